package d0;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public final class j_2 implements f0.a_2 {
    public final String a;

    public j_2(String key) {
        this.a = key;
    }

    // Hands the result to every callback that was waiting on the same key.
    @Override // f0.a_2
    public final void a(Object obj) {
        k_2.a_2 result = (k_2.a_2) obj;
        ArrayList callbacks;
        // The list is removed under the lock and the callbacks run outside it, so each one is
        // called at most once per key. A key with no list calls nobody.
        synchronized (k_2.c) {
            SimpleArrayMap<String, ArrayList<f0.a_2<k_2.a_2>>> pending = k_2.d;
            callbacks = pending.getOrDefault(this.a, null);
            if (callbacks == null) {
                return;
            }
            pending.remove(this.a);
        }
        for (int i = 0; i < callbacks.size(); i++) {
            ((f0.a_2) callbacks.get(i)).a(result);
        }
    }
}
