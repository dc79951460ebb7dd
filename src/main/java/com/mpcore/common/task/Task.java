package com.mpcore.common.task;

/**
 * Work for a TaskRunner: onBegin, readToken (the work itself) and onEnd run in turn in the
 * background.
 */
public abstract class Task {

    public static final class Status {

        public static final int FINISHED = 1;
    }

    public interface Listener {

        void onStatus(int status);
    }

    /**
     * Runs between onBegin and onEnd; an exception here skips onEnd and FINISHED.
     */
    public abstract void readToken();

    public abstract void onBegin();

    public abstract void onEnd();
}
