/*
 * Keeps one row per user name in an SQLite table and returns rows newest first. Every write goes
 * through values(), which stamps time with the current clock, so inserting or updating an account
 * moves it to the head of getAccounts(). Each public method opens the database, does its work and
 * closes the helper before returning, so no connection is held between calls.
 */
package cn.obvifen.sdk.login.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The accounts logged in on this device (SQLite), the last one first.
 */
public class AccountStore extends SQLiteOpenHelper {
	private static final String TABLE = "account";

	public AccountStore(Context context) {
		super(context, "obvifen_account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// user_name is the primary key, so the table holds at most one row per name; query() does
		// not read time back into AccountRecord2, it only sorts on it.
		db.execSQL("CREATE TABLE " + TABLE + " (user_name TEXT PRIMARY KEY, password TEXT,"
				+ " uid TEXT, state INTEGER, auto_login INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<AccountRecord2> getAccounts() {
		return query(null, null);
	}

	public AccountRecord2 getAccount(String userName) {
		ArrayList<AccountRecord2> list = query("user_name = ?", new String[] { userName });
		// Takes the first row, and the primary key allows at most one; returns null when the name
		// is not stored.
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean exists(AccountRecord2 record) {
		return getAccount(record.userName) != null;
	}

	public void insert(AccountRecord2 record) {
		// This does not overwrite: a second row with the same user_name breaks the primary key,
		// SQLiteDatabase.insert then returns -1 and the old row stays. Existing names go through
		// update().
		getWritableDatabase().insert(TABLE, null, values(record));
		close();
	}

	public void update(AccountRecord2 record) {
		// Touches only a row whose name already exists; for an unknown name nothing changes and no
		// row is added.
		getWritableDatabase().update(TABLE, values(record), "user_name = ?",
				new String[] { record.userName });
		close();
	}

	public void delete(String userName) {
		getWritableDatabase().delete(TABLE, "user_name = ?", new String[] { userName });
		close();
	}

	private ContentValues values(AccountRecord2 record) {
		ContentValues values = new ContentValues();
		values.put("user_name", record.userName);
		values.put("password", record.password);
		values.put("uid", record.uid);
		values.put("state", record.state);
		values.put("auto_login", record.autoLogin);
		// A fresh timestamp on every write is what moves the written account to the front of the
		// list.
		values.put("time", System.currentTimeMillis());
		return values;
	}

	private ArrayList<AccountRecord2> query(String where, String[] args) {
		ArrayList<AccountRecord2> list = new ArrayList<AccountRecord2>();
		// A null where and args select every row. Rows with equal time fall back to rowid, so the
		// row inserted last comes first.
		Cursor cursor = getReadableDatabase().query(TABLE, null, where, args, null, null,
				"time DESC, rowid DESC");
		try {
			while (cursor.moveToNext()) {
				AccountRecord2 record = new AccountRecord2();
				record.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
				record.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
				record.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
				record.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				record.autoLogin = cursor.getInt(cursor.getColumnIndexOrThrow("auto_login"));
				list.add(record);
			}
		} finally {
			// The cursor and database are closed even when reading throws, for example when
			// getColumnIndexOrThrow finds no such column.
			cursor.close();
			close();
		}
		return list;
	}
}
