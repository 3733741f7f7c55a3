// Stand-in helper for the Play services and Firebase stand-ins: a Task completed by its producer
// with setResult or setException, from any thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CompletableTask<T> extends Task<T> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendentes = new ArrayList<>();
    private boolean completa;
    private T result;
    private Exception exception;

    public synchronized void setResult(T result) {
        this.result = result;
        completar();
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
        completar();
    }

    private void completar() {
        completa = true;
        for (Runnable r : pendentes) {
            main.post(r);
        }
        pendentes.clear();
    }

    /** Runs r on the main looper once the task is complete. */
    private synchronized void quandoCompleta(Runnable r) {
        if (completa) {
            main.post(r);
        } else {
            pendentes.add(r);
        }
    }

    @Override
    public synchronized boolean isSuccessful() {
        return completa && exception == null;
    }

    @Override
    public synchronized T getResult() {
        // Before completion this returns null, where Play services throws IllegalStateException;
        // failure throws IllegalStateException here, RuntimeExecutionException there.
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    @Override
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Skipped only if the activity is destroyed; Play services removes activity-scoped
        // listeners at onStop.
        quandoCompleta(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        quandoCompleta(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
