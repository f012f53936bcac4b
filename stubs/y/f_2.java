package y;

import android.graphics.Typeface;

/**
 * Stand-in for the resources helper that holds the font callback type.
 */
public final class f_2 {
    /**
     * Stand-in for the font callback: d receives a loaded typeface.
     */
    public abstract static class e_2 {
        public abstract void d(Typeface typeface);
    }
}
