package w1;

/**
 * Stand-in for the ads SDK's record with an optional time, c.
 */
public final class a_2 {
    public final Long c;

    public a_2(Long time) {
        this.c = time;
    }
}
