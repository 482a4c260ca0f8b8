// Stand-in for play-services-tasks' com.google.android.gms.tasks.Task: a task that has already failed (the only
// kind the stand-ins make). Listeners run on the main thread, as the library's default executor runs them.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private Task() {
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
