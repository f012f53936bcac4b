/*
 * Runnable posted for a successful font result; it passes the stored Typeface to the font callback
 * held in field e of the callback adapter.
 */
package d0;

import android.graphics.Typeface;

public final class a_2 implements Runnable {
    public final j1.a_2 d;
    public final Typeface e;

    public a_2(j1.a_2 callback, Typeface typeface) {
        this.d = callback;
        this.e = typeface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        y.f_2.e_2 fontCallback = ((z.e_2.a_2) this.d).e;
        if (fontCallback != null) {
            fontCallback.d(this.e);
        }
    }
}
