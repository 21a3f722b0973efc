/*
 * Tests CountlyStore's two queues, info rows and crash file paths, each fetched joined by
 * newlines. The limits come from Countly's static SIZE_LIMIT and FILE_LIMIT, which the tests
 * shrink and tearDown restores for later tests.
 */
package yl.util.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CountlyStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Saved when the test instance is built, before the test body changes these statics.
     */
    private final int sizeLimit = Countly.SIZE_LIMIT;
    private final int fileLimit = Countly.FILE_LIMIT;

    @After
    public void tearDown() {
        Countly.SIZE_LIMIT = sizeLimit;
        Countly.FILE_LIMIT = fileLimit;
    }

    @Test
    public void recordLimitAndSizeLimitDropTheOldestRows() {
        // A record limit of 3 keeps only the newest three of the five rows.
        CountlyStore store = new CountlyStore(context, 3);
        for (String row : new String[]{"r1", "r2", "r3", "r4", "r5"}) {
            store.addInfo(row);
        }
        assertEquals("r3\nr4\nr5", store.fetchInfo());
        store.clearInfo();
        // With SIZE_LIMIT 9, three 4-character rows plus separators need 14 characters, so the
        // oldest is dropped, leaving "bbbb\ncccc" at exactly 9.
        Countly.SIZE_LIMIT = 9;
        store.addInfo("aaaa");
        store.addInfo("bbbb");
        store.addInfo("cccc");
        assertEquals("bbbb\ncccc", store.fetchInfo());
        // A row longer than the whole limit empties the queue rather than being kept.
        store.addInfo("toolongforthelimit");
        assertEquals(0, store.infoSize());
    }

    @Test
    public void fileLimitDropsAndDeletesTheOldestFilesAndFailedOnesWaitForTheNextPush() throws Exception {
        CountlyStore store = new CountlyStore(context, 0);
        File[] files = new File[3];
        for (int i = 0; i < files.length; i++) {
            files[i] = File.createTempFile("crash" + i, ".txt");
        }
        // Fits exactly the last two paths plus one newline, so adding the third path drops the
        // first.
        Countly.FILE_LIMIT = files[1].getPath().length() + files[2].getPath().length() + 1;
        for (File file : files) {
            store.addFile(file.getPath());
        }
        // A path dropped for size also has its file deleted.
        assertFalse(files[0].exists());
        assertEquals(files[1].getPath() + "\n" + files[2].getPath(), store.fetchFile());
        // Re-appending path 2 before clearing keeps that file on disk and, after restore(), back
        // in the queue, while clear deletes file 1.
        store.appendFile(files[2].getPath());
        store.clearFile();
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
        assertEquals(0, store.fileSize());
        store.restore();
        assertEquals(files[2].getPath(), store.fetchFile());
    }
}
