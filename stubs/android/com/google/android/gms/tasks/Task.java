// Stand-in for Play services' Task: the outcome of an asynchronous call; listeners run on the
// main looper once it completes.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    /** The listener is skipped when the activity is destroyed by the time it would run. */
    public abstract Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener);

    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);
}
