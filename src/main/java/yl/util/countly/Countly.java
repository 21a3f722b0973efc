/*
 * Process-wide front end to a CountlyQueue. init creates the queue and a single-thread scheduler
 * that calls the queue's onTimer every PUSH_DELAY milliseconds. The event methods (lifecycle, key,
 * crash, step, info) forward to the queue only while ENABLE_LOGGING is set and init has created
 * the queue. Until then the calls are silently dropped. The forwarding methods are synchronized on
 * the shared instance and print any exception instead of throwing. Limits, delay and URLs are
 * public static fields changed by init and the setters.
 */
package yl.util.countly;

import android.content.Context;
import android.view.KeyEvent;

import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Countly {
    /**
     * Holder idiom. The instance is built once, on the first sharedInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static final Countly instance = new Countly();
    }

    public static final String TAG = "countly";

    public static final char COL_DELIMITER = '\t';
    /**
     * CountlyProcessor splits the store's file list on this character, so each line holds one
     * path.
     */
    public static final char ROW_DELIMITER = '\n';

    /**
     * Holds the last value given to onNetStateChange or setNetState.
     */
    public static int NET_STATE = 0;
    /**
     * 262144 bytes. setSizeLimit accepts only values below 4194304.
     */
    public static int SIZE_LIMIT = 256 * 1024;
    public static int FILE_LIMIT = 1024;
    /**
     * Milliseconds between the end of one timer run and the start of the next, because the task is
     * scheduled with fixed delay. Assigning the field directly does not reschedule the timer;
     * setPushDelay does.
     */
    public static int PUSH_DELAY = 5 * 1000;//5秒钟一发送
    public static int KEYDOWN_LIMIT = 3;

    public static boolean ENABLE_LOGGING = true;
    /**
     * init fills these only while they are null, so a URL set earlier through a setter wins over
     * the init arguments.
     */
    public static String REPORT_URL = null;
    public static String UPLOAD_URL = null;

    private CountlyQueue countlyQueue_;
    private ExceptionHandler exceptionHandler_;
    private ScheduledExecutorService timerService_;

    /**
     * Whole seconds since the epoch. For example, 5500 ms gives 5.
     */
    public static int currentTimestamp() {
        long ms = System.currentTimeMillis();
        return (int) (ms / 1000);
    }

    /**
     * Runs on the timer thread. synchronized keeps it from overlapping event calls on the queue.
     * The catch matters because a scheduled task that throws is never run again.
     */
    private synchronized void onTimer() {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onTimer();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Countly sharedInstance() {
        return SingletonHolder.instance;
    }

    public synchronized void clearData() {
        if (countlyQueue_ != null) {
            countlyQueue_.clearData();
        }
    }

    public synchronized void info(String info) {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.info(info);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless context is non-null and baseUrl is non-empty. Repeated calls create the
     * queue, handler and timer only once, but queue.init runs on every call.
     */
    public synchronized void init(final Context context, final String baseUrl, final int recordLimit, String countlyUrl,String uploadUrl) {
        try {
            if (context != null && baseUrl != null && baseUrl.length() != 0) {

                if (REPORT_URL == null) {
                    REPORT_URL = countlyUrl;
                }

                if (UPLOAD_URL == null) {
                    // A non-empty uploadUrl is used as is. Otherwise countlyUrl's scheme, host and
                    // port are kept, and its path and query are replaced by "/upload". If both are
                    // empty, UPLOAD_URL stays null.
                    if (uploadUrl == null || uploadUrl.equals("")) {
                        if (countlyUrl == null || countlyUrl.equals("")) {

                        } else {
                            // A malformed countlyUrl throws here. The catch at the end then skips
                            // creating the handler, queue and timer for this call.
                            URL theUrl = new URL(countlyUrl);
                            UPLOAD_URL = new URL(theUrl, "/upload").toString();
                        }
                    } else {
                        UPLOAD_URL = uploadUrl;
                    }
                }

                if (exceptionHandler_ == null) {
                    exceptionHandler_ = new ExceptionHandler();
                }

                if (countlyQueue_ == null) {
                    countlyQueue_ = new CountlyQueue(baseUrl, recordLimit);
                    // The timer exists only alongside the queue, so the first tick comes
                    // PUSH_DELAY ms after the first successful init.
                    timerService_ = Executors.newSingleThreadScheduledExecutor();
                    timerService_.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            onTimer();
                        }
                    }, PUSH_DELAY, PUSH_DELAY, TimeUnit.MILLISECONDS);
                }

                if (countlyQueue_ != null) {
                    countlyQueue_.init(context);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void javaCrash(String crashReport, String stackTrace) {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.javaCrash(crashReport, stackTrace);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void nativeCrash(String uncaughtException, String errorMessage) {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.nativeCrash(uncaughtException, errorMessage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onCreate() {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onCreate();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onDestroy() {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onDestroy();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onKeyDown(keyCode, event);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onNetStateChange(int netStat) {
        try {
            // Stored even when logging is off or init has not run, unlike the forwarded calls.
            NET_STATE = netStat;
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onNetStateChange(netStat);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onPause() {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onPause();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onResume() {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onResume();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onStart() {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onStart();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void onStop() {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.onStop();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void scriptError(String errorCode, String errorMessage) {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.scriptError(errorCode, errorMessage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void setEnable(boolean enableInfo) {
        // When false, every forward and timer push becomes a no-op, but the scheduler keeps
        // ticking.
        ENABLE_LOGGING = enableInfo;
    }

    public synchronized void setFileLimit(int fileLimit) {
        // Values of 4 MiB or more are ignored without notice.
        if (fileLimit < (1024 * 1024 * 4)) {
            FILE_LIMIT = fileLimit;
        }
    }

    public void setNetState(int state) {
        NET_STATE = state;
    }

    public synchronized void setPushDelay(int pushDelay) {
        // Delays of 100 ms or less are ignored. Before init, timerService_ is null, so the lines
        // after the assignment throw and are caught. The stored delay is then used when init
        // builds the timer.
        if (pushDelay > 100) {
            try {
                PUSH_DELAY = pushDelay;
                timerService_.shutdownNow();
                // a shut down executor rejects new tasks, so start a fresh one
                timerService_ = Executors.newSingleThreadScheduledExecutor();
                timerService_.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        onTimer();
                    }
                }, PUSH_DELAY, PUSH_DELAY, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public synchronized void setReportUrl(String countlyUrl) {
        REPORT_URL = countlyUrl;
    }

    public synchronized void setSizeLimit(int sizeLimit) {
        if (sizeLimit < (1024 * 1024 * 4)) {
            SIZE_LIMIT = sizeLimit;
        }
    }

    public synchronized void setUploadUrl(String uploadUrl) {
        UPLOAD_URL = uploadUrl;
    }

    public synchronized void step(String stepId) {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.step(stepId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void warn(String warn) {
        try {
            if (ENABLE_LOGGING) {
                if ((countlyQueue_ != null)) {
                    countlyQueue_.info(warn);
                    // Queues the text like info, then asks the queue to push now instead of
                    // waiting for the next tick.
                    countlyQueue_.push();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
