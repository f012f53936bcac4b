package f0;

/**
 * Stand-in for the support library's consumer: takes one value.
 */
public interface a_2<T> {
    void a(T value);
}
