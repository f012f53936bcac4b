package v1;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ads SDK's crash shield: once a throw has been recorded for an object, b says
 * that object is off, and callers skip it.
 */
public final class a_2 {
    private static final Set<Object> failed = Collections.synchronizedSet(new HashSet<>());

    public static boolean b(Object o) {
        return failed.contains(o);
    }

    public static void a(Throwable throwable, Object o) {
        failed.add(o);
    }
}
