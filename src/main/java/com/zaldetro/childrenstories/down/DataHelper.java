/*
 * OrmLite SQLite open helper for childrenstories.db at version 1, with a single table mapped from
 * DownVideo. Both onCreate and onUpgrade only create that table if it is missing. getDownVideoDao
 * hands out one cached Dao until close clears it. Async obtains the helper through
 * OpenHelperManager and releases it after each task.
 */
package com.zaldetro.childrenstories.down;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database (childrenstories.db) holding the download records. Obtained through
 * OpenHelperManager.getHelper(context, DataHelper.class).
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DataHelper";
	private static final String DATABASE_NAME = "childrenstories.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<DownVideo, Integer> downVideoDao = null;

	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, DownVideo.class);
		} catch (SQLException e) {
			Log.e(TAG, "create table failed", e);
			// Wrapped in an unchecked exception because the override cannot throw SQLException;
			// the failure propagates to the code that opened the database.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Only version 1 exists; make sure the table is there.
		onCreate(db, connectionSource);
	}

	/**
	 * The Dao is created once and reused.
	 */
	public Dao<DownVideo, Integer> getDownVideoDao() {
		if (downVideoDao == null) {
			try {
				downVideoDao = getDao(DownVideo.class);
			} catch (SQLException e) {
				Log.e(TAG, "getDao failed", e);
				throw new RuntimeException(e);
			}
		}
		return downVideoDao;
	}

	@Override
	public void close() {
		super.close();
		// Cleared after closing, so the next getDownVideoDao call builds a new Dao instead of
		// returning the old one.
		downVideoDao = null;
	}

}
