package d0;

import java.util.ArrayList;

public final class j_2 implements f0.a_2<k_2.a_2> {
    public final String a;

    public j_2(String key) {
        this.a = key;
    }

    // Hands the result to every callback that was waiting on the same key.
    @Override // f0.a_2
    public final void a(k_2.a_2 result) {
        ArrayList<f0.a_2<k_2.a_2>> callbacks;
        // The list is removed under the lock and the callbacks run outside it, so each one is
        // called at most once per key. A key with no list calls nobody.
        synchronized (k_2.c) {
            callbacks = k_2.d.getOrDefault(this.a, null);
            if (callbacks == null) {
                return;
            }
            k_2.d.remove(this.a);
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).a(result);
        }
    }
}
