package l3;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the crash report store: the charset of its files and the length of the name prefix
 * that orders them.
 */
public final class a_2 {
    public static final Charset d_3 = StandardCharsets.UTF_8;
    public static final int e = 15;
}
