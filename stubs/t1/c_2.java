package t1;

/**
 * Stand-in for the ads SDK's class that the crash shield checks.
 */
public final class c_2 {
}
