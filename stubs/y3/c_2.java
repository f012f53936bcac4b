package y3;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push messaging service: one instance with one token, made on the first fetch
 * after start or after it was deleted. Its work runs on the executor h.
 */
public final class c_2 {
    private static final c_2 instance = new c_2();
    public final Executor h = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "messaging");
        thread.setDaemon(true);
        return thread;
    });
    private String token;

    public static c_2 g() {
        return instance;
    }

    public Task<h_2> a() {
        return Tasks.call(h, () -> new h_2(currentToken()));
    }

    private synchronized String currentToken() {
        // A random local UUID, unlike Firebase Messaging, whose token its server issues.
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }

    public synchronized void deleteToken() {
        token = null;
    }
}
