package b1;

import java.util.concurrent.Callable;

import y3.c_2;

/**
 * Stand-in for the push messaging service's token work: built as (instance, 1) it deletes the
 * instance's token, so that the next fetch makes a new one.
 */
public final class s implements Callable<Void> {
    private final c_2 instance;
    private final int kind;

    public s(c_2 instance, int kind) {
        this.instance = instance;
        this.kind = kind;
    }

    @Override
    public Void call() {
        if (kind == 1) instance.deleteToken();
        return null;
    }
}
