package cn.obvifen.sdk.login.remote;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The list of accounts saved on the device's shared storage, so every game of the platform can
 * offer them: one "name\tpassword\tstate\ttime" line each, the oldest first. A file "default" in
 * the same folder may hold an account ("name\tpassword") left there for the first login.
 */
public class AccountManager {
	public static final int STATE_VALID = 1;

	static File dir() {
		// The folder lives on shared external storage, not in the app's private files.
		return new File(Environment.getExternalStorageDirectory(), "obvifen");
	}

	public static synchronized ArrayList<AccountRecord> getAccounts(boolean validOnly) {
		ArrayList<AccountRecord> list = new ArrayList<AccountRecord>();
		for (String[] f : read(new File(dir(), "accounts"))) {
			// Lines without exactly four fields are skipped. A non-numeric state or time throws
			// out of this method.
			if (f.length == 4) {
				AccountRecord record = new AccountRecord(f[0], f[1],
						Integer.parseInt(f[2]), Long.parseLong(f[3]));
				if (!validOnly || record.state == STATE_VALID) {
					list.add(record);
				}
			}
		}
		return list;
	}

	/** Saves the record in place of the one with its name, as the newest. */
	public static synchronized void save(AccountRecord record) {
		ArrayList<AccountRecord> list = getAccounts(false);
		// Walks backwards so removals do not skip entries. Every record with the same name is
		// dropped.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).userName.equals(record.userName)) {
				list.remove(i);
			}
		}
		// A time of 0 is replaced by now. Any other time is kept as given.
		if (record.time == 0) {
			record.time = System.currentTimeMillis();
		}
		// Appended last, so the newest record is at the end.
		list.add(record);
		try {
			dir().mkdirs();
			// The whole file is rewritten. A name or password containing a tab or newline would
			// break its line.
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir(), "accounts")), "utf-8");
			for (AccountRecord r : list) {
				out.write(r.userName + "\t" + r.password + "\t" + r.state + "\t" + r.time + "\n");
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static AccountRecord loadDefaultAccount() {
		AccountRecord record = new AccountRecord();
		// The last line with at least two fields wins. With no file, the record is left as
		// constructed.
		for (String[] f : read(new File(dir(), "default"))) {
			if (f.length >= 2) {
				record.userName = f[0];
				record.password = f[1];
			}
		}
		return record;
	}

	private static ArrayList<String[]> read(File file) {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		if (!file.exists()) {
			return lines;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			for (String line; (line = in.readLine()) != null;) {
				// Blank lines are skipped.
				if (line.length() > 0) {
					// A limit of -1 keeps trailing empty fields, so an empty last field still
					// counts toward the four.
					lines.add(line.split("\t", -1));
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}
}
