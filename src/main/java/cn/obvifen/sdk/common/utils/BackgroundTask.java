/*
 * Defines a background job: start runs doInBackground on a new thread through TaskRunner, which
 * then calls onCancelled if setCancelled(true) was called, or else posts the result to the UI
 * thread of getActivity.
 */
package cn.obvifen.sdk.common.utils;

import android.app.Activity;

/**
 * An abstract-interface to support any task to do in background
 */
public abstract class BackgroundTask {
    /**
     * Left package-private so that TaskRunner can read it once doInBackground returns.
     */
    boolean cancelled = false;

    private Thread worker = null;

    protected abstract Object doInBackground();
    protected abstract void onResult(Object result);
    protected abstract void onCancelled();

    public abstract Activity getActivity();

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void start(){
        worker = new Thread(new TaskRunner(this));
        worker.start();
    }
}
