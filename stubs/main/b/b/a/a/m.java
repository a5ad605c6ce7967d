package b.b.a.a;

import java.util.List;

/** Stand-in for the billing library's purchases-updated listener, shrunk. */
public interface m {
    /** A purchase's result, with the products it made owned (null when none). */
    void a(g result, List<String> skus);
}
