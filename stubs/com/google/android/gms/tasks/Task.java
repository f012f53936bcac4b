/*
 * Unlike Play services' abstract Task, this concrete stub has only the two listener adders, with
 * no getResult, isComplete or continuations.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' Task: a result or a failure that comes once; listeners are called on
 * the main thread, those added after it came as well.
 */
public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception failure;

    synchronized void complete(T result, Exception failure) {
        this.complete = true;
        this.result = result;
        this.failure = failure;
        successListeners.forEach(this::deliver);
        failureListeners.forEach(this::deliver);
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (complete) deliver(listener);
        else successListeners.add(listener);
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (complete) deliver(listener);
        else failureListeners.add(listener);
        return this;
    }

    private void deliver(OnSuccessListener<? super T> listener) {
        if (failure == null) main.post(() -> listener.onSuccess(result));
    }

    private void deliver(OnFailureListener listener) {
        if (failure != null) main.post(() -> listener.onFailure(failure));
    }
}
