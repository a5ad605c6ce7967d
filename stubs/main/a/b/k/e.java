package a.b.k;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base class, linked under its shrunk name. The app
 * calls nothing of it beyond {@link Activity}, so it adds nothing.
 */
public class e extends Activity {
}
