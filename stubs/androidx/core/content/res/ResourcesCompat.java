/*
 * Always calls the two-argument framework getColor, which AndroidX avoids below API 23, where that
 * method does not exist.
 */
package androidx.core.content.res;

import android.content.res.Resources;

/** Stand-in for AndroidX Core's ResourcesCompat: the colour lookup, through the framework. */
public final class ResourcesCompat {
    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }
}
