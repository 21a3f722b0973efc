/*
 * Prints what the Countly client sends to the stub server. Init gets a report URL and no upload
 * URL, pushes are spaced 500 ms apart, and a few lifecycle calls, events and two crashes are
 * recorded. It then waits up to five seconds for uploaded files and prints every received row,
 * with its column delimiter shown as " | ", and every file.
 */
package examples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.CountlyRoutes;
import stubserver.StubServer;
import yl.util.countly.Countly;

/**
 * Records a few events and a crash with yl.util.countly against the stand-in collector and prints
 * what arrived there: the rows (columns shown as " | ") and the crash files.
 */
@RunWith(RobolectricTestRunner.class)
public class CountlyExample {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in collector: " + server.url());
        Countly countly = Countly.sharedInstance();
        // Passing null as the upload URL makes init derive one from the report URL, printed on the
        // next line.
        countly.init(RuntimeEnvironment.getApplication(), "lhh-game", 100, server.url() + "/report", null);
        System.out.println("upload url derived from the report url: " + Countly.UPLOAD_URL);
        countly.setPushDelay(500);

        countly.onCreate();
        countly.onStart();
        countly.step("login");
        countly.info("player entered the game");
        countly.scriptError("E42", "nil value in main.lua");
        countly.javaCrash("IllegalStateException: no level", "at Game.load(Game.java:10)");
        countly.onStop();

        // Polls up to 50 times, 100 ms apart, until a crash file has arrived; rows and files are
        // printed either way.
        for (int i = 0; i < 50 && CountlyRoutes.files(server).isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("rows at /report:");
        for (String row : CountlyRoutes.rows(server)) {
            System.out.println("  " + row.replace(String.valueOf(Countly.COL_DELIMITER), " | "));
        }
        System.out.println("files at /upload:");
        for (Map.Entry<String, String> file : CountlyRoutes.files(server).entrySet()) {
            System.out.println("  " + file.getKey() + ":\n    " + file.getValue().replace("\n", "\n    "));
        }
        server.stop();
    }
}
