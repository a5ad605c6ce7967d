package b.b.a.a;

/** Stand-in for the billing library's result (response code and debug message), shrunk. */
public class g {
    /** The response code: 0 is OK. */
    public int a;
    /** The debug message. */
    public String b;

    public static a_2 a() {
        return new a_2();
    }

    /** The result's builder. */
    public static class a_2 {
        public int a;
        public String b;

        public g a() {
            g result = new g();
            result.a = a;
            result.b = b;
            return result;
        }
    }
}
