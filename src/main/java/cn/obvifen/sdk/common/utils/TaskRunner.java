package cn.obvifen.sdk.common.utils;

/**
 * A class to support running jobs/tasks in background
 * This is used with {@link BackgroundTask}
 */
class TaskRunner implements Runnable {
    final BackgroundTask task ;

    TaskRunner(BackgroundTask task){
        this.task = task;
    }


    @Override
    public void run() {
        Object result = task.doInBackground();
        // Cancellation is read only after the work ends. onCancelled then runs on this worker
        // thread, and a null Activity drops the result.
        if(task.cancelled){
            task.onCancelled();
        }else{
            // deliver the result on the UI thread
            if(task.getActivity() != null)
                task.getActivity().runOnUiThread(new ResultPoster(this,result));
        }

    }

}
