package b.b.a.a;

/** Stand-in for the billing library's purchase flow params, shrunk. */
public class f {
    /** Developer id. */
    public String a;
    /** Account id. */
    public String b;
    /** The SKU this purchase replaces. */
    public String c;
    /** The replaced SKU's purchase token. */
    public String d;
    /** Obfuscated profile id. */
    public String e;
    /** Proration mode. */
    public int f;
    /** The product to buy. */
    public j g;
    /** VR purchase flow. */
    public boolean h;
}
