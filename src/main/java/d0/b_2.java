/*
 * Runnable posted for a font result with a nonzero code; the constructor does not store that code,
 * and run only reads the adapter's callback field.
 */
package d0;

public final class b_2 implements Runnable {
    public final j1.a_2 d;

    public b_2(j1.a_2 callback, int code) {
        this.d = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        y.f_2.e_2 fontCallback;
        j1.a_2 callback = this.d;
        z.e_2.a_2 adapter = (z.e_2.a_2) callback;
        fontCallback = adapter.e;
    }
}
