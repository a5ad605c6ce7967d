package b.b.a.a;

import android.content.Context;

/** Stand-in for the billing library's broadcast manager, shrunk: the context and the receiver. */
public class x {
    public final Context a;
    public final y b;

    public x(Context a, m listener) {
        this.a = a;
        this.b = new y(this, listener);
    }
}
