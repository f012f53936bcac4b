package t1;

/**
 * Stand-in for the ads SDK's singleton whose class the crash shield checks.
 */
public final class c_2 {
    public static final c_2 a = new c_2();
}
