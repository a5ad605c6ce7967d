package b.b.a.a;

/** Stand-in for the billing library's setup listener, shrunk. */
public interface e {
    /** The setup result. */
    void a(g result);
}
