/*
 * An immutable value read by e_2.a. e is fixed at construction from the other three fields.
 */
package d0;

/**
 * A font request: which provider (authority and package) to ask, and the query to send it.
 */
public final class f_2 {
    public final String a;
    public final String b;
    public final String c;
    /** Identifies the request, e.g. "authority-package-query"; k_2.a builds cache keys from it. */
    public final String e;

    public f_2(String authority, String packageName, String query) {
        this.a = authority;
        this.b = packageName;
        this.c = query;
        // A null part joins as the text "null", as Java string concatenation does.
        this.e = authority + "-" + packageName + "-" + query;
    }
}
