package cn.obvifen.sdk.common.utils;

/**
 * Hands a background task's result to its onResult on the UI thread (see TaskRunner).
 */
class ResultPoster implements Runnable {
    final TaskRunner runner;
    final Object result;

    ResultPoster(TaskRunner runner, Object result) {
        this.runner = runner;
        this.result = result;
    }

    @Override
    public void run() {
        // The result goes through unchanged, so onResult must cast it to the type it expects.
        runner.task.onResult(result);
    }
}
