/*
 * Passes each result on to the c_2 dispatcher, replacing a null result with a font-load-error
 * failure first.
 */
package d0;

import android.provider.FontsContract.FontRequestCallback;

public final class h_2 implements f0.a_2<k_2.a_2> {
    public final c_2 a;

    public h_2(c_2 dispatcher) {
        this.a = dispatcher;
    }

    @Override // f0.a_2
    public final void a(k_2.a_2 result) {
        k_2.a_2 resultOrFailure = result == null ? new k_2.a_2(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR) : result;
        this.a.a(resultOrFailure);
    }
}
