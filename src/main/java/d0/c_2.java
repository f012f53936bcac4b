package d0;

import android.graphics.Typeface;
import android.os.Handler;

public final class c_2 {
    public final j1.a_2 a;
    public final Handler b;

    public c_2(j1.a_2 callback, Handler handler) {
        this.a = callback;
        this.b = handler;
    }

    /**
     * Code 0 carries a typeface, which is posted through a_2; any other code is posted through b_2
     * on the same handler.
     */
    public final void a(k_2.a_2 result) {
        int code = result.b;
        if (code == 0) {
            Typeface typeface = result.a;
            j1.a_2 callback = this.a;
            Handler handler = this.b;
            handler.post(new a_2(callback, typeface));
            return;
        }
        j1.a_2 callback2 = this.a;
        Handler handler2 = this.b;
        handler2.post(new b_2(callback2, code));
    }
}
