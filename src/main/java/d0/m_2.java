/*
 * e_2.a builds one per cursor row. a already includes the row's file id, and c is true only when
 * the row's italic column held 1.
 */
package d0;

import android.net.Uri;

/**
 * One font offered by a provider: where to open it, its weight and italic flag, and its result
 * code (0 is ok).
 */
public final class m_2 {
    public final Uri a;
    public final int b;
    public final boolean c;
    public final int e;

    public m_2(Uri uri, int weight, boolean italic, int resultCode) {
        this.a = uri;
        this.b = weight;
        this.c = italic;
        this.e = resultCode;
    }
}
