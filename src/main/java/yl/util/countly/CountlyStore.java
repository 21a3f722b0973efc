package yl.util.countly;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps the rows waiting to be reported and the paths of the crash files waiting to be uploaded, in
 * SharedPreferences so they outlive the process. Rows (and paths) are joined by ROW_DELIMITER.
 * A fetch takes what waits into the batch being sent; clearInfo/clearFile drop the batch once sent, and an
 * unsent batch (or a file put back by appendFile) waits again from the next push on (see restore).
 */
public class CountlyStore {
    private static final String PREFS = "countly_store";
    private static final String INFO = "info";
    private static final String SENDING = "sending";
    private static final String FILE = "file";
    private static final String FAILED = "failed";
    private static final String FETCHED = "fetched";

    private final SharedPreferences prefs_;
    private final int recordLimit_;

    CountlyStore(Context context, int recordLimit) {
        prefs_ = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        recordLimit_ = recordLimit;
    }

    private String get(String key) {
        return prefs_.getString(key, "");
    }

    private static String join(String first, String second) {
        // An empty side adds no delimiter: join("", "a") is "a", and join("a", "b") is a,
        // ROW_DELIMITER, b.
        return first.length() == 0 ? second : second.length() == 0 ? first : first + Countly.ROW_DELIMITER + second;
    }

    /** Drops the oldest entries until at most maxRows (when > 0) remain and they fill at most maxSize chars. */
    private static String trim(String rows, int maxRows, int maxSize, boolean deleteFiles) {
        // Writing | for ROW_DELIMITER: "a|bb|c" with maxRows 2 and a large maxSize cuts "a|" (2
        // chars) and leaves "bb|c". The + 1 counts the delimiter after each dropped entry.
        String[] list = rows.split(String.valueOf(Countly.ROW_DELIMITER));
        int cut = 0;
        for (int from = 0; cut < rows.length()
                && (rows.length() - cut > maxSize || (maxRows > 0 && list.length - from > maxRows)); from++) {
            cut += list[from].length() + 1;
            if (deleteFiles) {
                // Dropped entries are file paths here, and their files are deleted with them so no
                // dropped crash file stays on disk.
                new File(list[from]).delete();
            }
        }
        // Everything cut, including a cut past the end, gives "" rather than an out-of-range
        // substring.
        return cut >= rows.length() ? "" : rows.substring(cut);
    }

    synchronized void addInfo(String row) {
        // commit writes at once, so a row added just before a crash is kept.
        prefs_.edit().putString(INFO, trim(join(get(INFO), row), recordLimit_, Countly.SIZE_LIMIT, false)).commit();
    }

    synchronized void addFile(String path) {
        // maxRows 0 turns off the row count, so files are limited only by the total length of
        // their paths.
        prefs_.edit().putString(FILE, trim(join(get(FILE), path), 0, Countly.FILE_LIMIT, true)).commit();
    }

    /** Puts what the last push could not send back in front of what waits. */
    synchronized void restore() {
        // One commit. SENDING goes before INFO, and FAILED and FETCHED before FILE, so older
        // entries stay in front and trim drops them first.
        prefs_.edit()
                .putString(INFO, trim(join(get(SENDING), get(INFO)), recordLimit_, Countly.SIZE_LIMIT, false))
                .putString(FILE, trim(join(join(get(FAILED), get(FETCHED)), get(FILE)), 0, Countly.FILE_LIMIT, true))
                .putString(SENDING, "").putString(FAILED, "").putString(FETCHED, "").commit();
    }

    public synchronized int infoSize() {
        return get(INFO).length();
    }

    public synchronized String fetchInfo() {
        // A batch still in SENDING is sent again together with the new rows, so a failed send
        // loses nothing until clearInfo.
        String rows = join(get(SENDING), get(INFO));
        prefs_.edit().putString(SENDING, rows).putString(INFO, "").commit();
        return rows;
    }

    public synchronized void clearInfo() {
        prefs_.edit().putString(SENDING, "").commit();
    }

    public synchronized int fileSize() {
        return get(FILE).length();
    }

    public synchronized String fetchFile() {
        String files = get(FILE);
        // FETCHED holds this batch until clearFile deletes it or restore puts it back.
        prefs_.edit().putString(FETCHED, files).putString(FILE, "").commit();
        return files;
    }

    public synchronized void appendFile(String path) {
        prefs_.edit().putString(FAILED, join(get(FAILED), path)).commit();
    }

    /** The fetched files are done with: the uploaded ones are deleted, the ones put back stay. */
    public synchronized void clearFile() {
        // Paths in FAILED are kept, so their files are still there for the next push.
        delete(get(FETCHED), get(FAILED));
        prefs_.edit().putString(FETCHED, "").commit();
    }

    synchronized void clearData() {
        // Deletes every crash file the store knows of, in any state, before all keys are cleared.
        delete(join(join(get(FILE), get(FETCHED)), get(FAILED)), "");
        prefs_.edit().clear().commit();
    }

    private static void delete(String paths, String keep) {
        String row = String.valueOf(Countly.ROW_DELIMITER);
        for (String path : paths.split(row)) {
            // Delimiters on both sides make this match whole paths only, so keeping "a" does not
            // keep "ab".
            if (path.length() != 0 && !(row + keep + row).contains(row + path + row)) {
                new File(path).delete();
            }
        }
    }
}
