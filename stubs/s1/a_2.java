package s1;

/**
 * Stand-in for the ads SDK's ordered entry: b orders two entries by the value each holds.
 */
public final class a_2 {
    private final int value;

    public a_2(int value) {
        this.value = value;
    }

    public int b(a_2 other) {
        return Integer.compare(value, other.value);
    }
}
