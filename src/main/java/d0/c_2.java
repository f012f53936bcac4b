/*
 * Sends a font result to the handler's thread: code 0 posts a_2 with the typeface, and any other
 * code posts b_2.
 */
package d0;

import android.os.Handler;

public final class c_2 {
    public final j1.a_2 a;
    public final Handler b;

    public c_2(j1.a_2 callback, Handler handler) {
        this.a = callback;
        this.b = handler;
    }

    public final void a(k_2.a_2 result) {
        int code = result.b;
        if (code == 0) {
            this.b.post(new a_2(this.a, result.a));
            return;
        }
        this.b.post(new b_2(this.a, code));
    }
}
