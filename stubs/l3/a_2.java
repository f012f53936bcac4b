package l3;

/**
 * Stand-in for the crash report store: the length of the name prefix that orders its files.
 */
public final class a_2 {
    public static final int e = 15;
}
