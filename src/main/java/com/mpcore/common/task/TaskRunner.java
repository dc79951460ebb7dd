package com.mpcore.common.task;

import android.content.Context;

import com.mpcore.common.utils.thread.ThreadPoolManager;

/**
 * Runs a Task in the background and then tells its listener FINISHED on that thread.
 */
public class TaskRunner {

    /**
     * The context is not kept.
     */
    public TaskRunner(Context context) {
    }

    public void run(final Task task, final Task.Listener listener) {
        ThreadPoolManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                task.onBegin();
                task.readToken();
                task.onEnd();
                // Told on the pool thread, not the main thread; if the task throws, the listener
                // is never told.
                listener.onStatus(Task.Status.FINISHED);
            }
        });
    }
}
