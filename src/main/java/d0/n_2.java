/*
 * Every thread it makes is named fonts and wraps the given runnable.
 */
package d0;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the font worker's threads: daemon threads that run at background priority.
 */
public final class n_2 implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(() -> {
            // The priority is set inside the wrapper because the one-argument setThreadPriority
            // changes the calling thread, which is the new thread only once it runs.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }, "fonts");
        thread.setDaemon(true);
        return thread;
    }
}
