/*
 * Tests Countly against the stub server's /report and /upload routes: event calls become
 * tab-separated rows, warn() pushes queued rows at once, and crashes become files that are
 * uploaded and then removed from the local countly directory. setUp resets the static URLs,
 * enables recording, inits with both URLs, sets a 60-second push delay so the timer stays out of
 * most tests, and clears data left by earlier tests.
 */
package yl.util.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.CountlyRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CountlyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Countly countly = Countly.sharedInstance();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Reset so URLs from an earlier test do not carry over.
        Countly.REPORT_URL = null;
        Countly.UPLOAD_URL = null;
        countly.setEnable(true);
        // Net state becomes the third column of each row; onNetStateChange(2) changes it for its
        // own row and the rows after.
        countly.setNetState(0);
        countly.init(context, "game", 100, server.url() + "/report", server.url() + "/upload");
        countly.setPushDelay(60000);
        countly.clearData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 polls, 100 ms apart (ten seconds), then asserts the condition.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> rows(int count) throws InterruptedException {
        await(() -> CountlyRoutes.rows(server).size() >= count);
        return CountlyRoutes.rows(server);
    }

    @Test
    public void eventsBecomeRowsThatWarnPushesAndAFailedPushKeeps() throws Exception {
        countly.onCreate();
        countly.step("login");
        countly.scriptError("E1", "bad\tvalue");
        countly.onNetStateChange(2);
        countly.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 5));
        countly.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        countly.warn("now");
        List<String> rows = rows(6);
        assertEquals(6, rows.size());
        // Row columns: game name, timestamp in seconds, net state, event name, then the event's
        // arguments.
        String[] first = rows.get(0).split("\t");
        assertEquals("game", first[0]);
        assertTrue(Math.abs(Countly.currentTimestamp() - Integer.parseInt(first[1])) < 60);
        assertEquals("0 onCreate", first[2] + " " + first[3]);
        // The tab inside the argument is turned into a space so it cannot split columns.
        assertTrue(rows.get(2).endsWith("\tscriptError\tE1\tbad value"));
        assertTrue(rows.get(3).endsWith("\t2\tonNetStateChange\t2"));
        // Only the key-down with repeat count 0 becomes a row, holding key code 4 (KEYCODE_BACK)
        // and repeat 0; the repeated one yields none, which is why six rows arrive.
        assertTrue(rows.get(4).endsWith("\t2\tonKeyDown\t4\t0"));
        assertTrue(rows.get(5).endsWith("\t2\tinfo\tnow"));

        // A push to a missing route fails; "kept" stays queued and goes out with "later" in the
        // next successful push.
        countly.setReportUrl(server.url() + "/missing");
        countly.warn("kept");
        countly.setReportUrl(server.url() + "/report");
        countly.warn("later");
        rows = rows(8);
        assertEquals(8, rows.size());
        assertTrue(rows.get(6).endsWith("\tinfo\tkept"));
        assertTrue(rows.get(7).endsWith("\tinfo\tlater"));
    }

    @Test
    public void aFailedReportEndsItsPushThoughRowsKeepComing() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Counts each post and records a new row while the push is in flight; the null answer
        // makes the report fail.
        server.route("/down", (params, body, exchange) -> {
            posts.incrementAndGet();
            countly.info("during");
            return null;
        });
        countly.setReportUrl(server.url() + "/down");
        countly.warn("first");
        countly.setReportUrl(server.url() + "/report");
        countly.warn("after");
        assertEquals(6, rows(6).size());
        // The failing route is posted to exactly four times although each post queues another row,
        // so a failed report ends its push instead of running on.
        assertEquals(4, posts.get());
    }

    @Test
    public void crashesAreWrittenAsFilesAndUploaded() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // A default handler that only records, so the worker's crash can be checked without ending
        // the test process.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
        try {
            // Constructing ExceptionHandler installs it; the assertSame below shows it passes the
            // throwable on to the handler that was default before.
            new ExceptionHandler();
            RuntimeException boom = new RuntimeException("boom");
            Thread thread = new Thread(() -> {
                throw boom;
            }, "worker");
            thread.start();
            thread.join();
            assertSame(boom, handedOn.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        countly.javaCrash("java report", "java trace");
        countly.nativeCrash("SIGSEGV", "native message");
        countly.warn("push");
        // Three files: the worker's uncaught exception, javaCrash and nativeCrash; each one's text
        // is looked for in the joined bodies.
        await(() -> CountlyRoutes.files(server).size() == 3);
        String all = String.join("|", CountlyRoutes.files(server).values());
        for (String part : new String[]{"worker: java.lang.RuntimeException: boom", "at yl.util.countly.CountlyTest",
                "java report\njava trace", "\tnativeCrash\nSIGSEGV\nnative message"}) {
            assertTrue(part, all.contains(part));
        }
        // After upload, the local countly files directory is emptied.
        await(() -> new java.io.File(context.getFilesDir(), "countly").list().length == 0);
    }

    @Test
    public void disabledRecordsNothingClearEmptiesAndTheTimerPushes() throws Exception {
        // Nothing is recorded while disabled, and clearData drops the queued "cleared" row, so
        // only "on" is sent.
        countly.setEnable(false);
        countly.info("off");
        countly.setEnable(true);
        countly.info("cleared");
        countly.clearData();
        countly.info("on");
        // With a 150 ms delay the timer pushes without warn(); the 400 ms wait then shows that no
        // second row follows.
        countly.setPushDelay(150);
        List<String> rows = rows(1);
        Thread.sleep(400);
        assertEquals(1, CountlyRoutes.rows(server).size());
        assertTrue(rows.get(0).endsWith("\tinfo\ton"));
    }

    @Test
    public void derivedUploadUrlKeepsSchemeAndPort() throws Exception {
        // With no upload URL, init derives server.url() + "/upload" from the report URL, keeping
        // its scheme, host and port.
        Countly.UPLOAD_URL = null;
        countly.init(context, "game", 100, server.url() + "/report", null);
        assertEquals(server.url() + "/upload", Countly.UPLOAD_URL);
        countly.javaCrash("report", "trace");
        countly.warn("push");
        await(() -> CountlyRoutes.files(server).size() == 1);
    }
}
