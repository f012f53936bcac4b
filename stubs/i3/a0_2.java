package i3;

/**
 * Stand-in for the cache that holds the key type c_2.
 */
public final class a0_2 {
    /**
     * Stand-in for a cache key: a returns its String key.
     */
    public static final class c_2 {
        private final String key;

        public c_2(String key) {
            this.key = key;
        }

        public String a() {
            return key;
        }
    }
}
