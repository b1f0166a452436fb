package com.zaldetro.childrenstories.down;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Reads and writes download records. Database errors are logged, not thrown.
 */
public class DownVideoService {

	private static final String TAG = "DownVideoService";

	private Dao<DownVideo, Integer> dao;

	public DownVideoService(Dao<DownVideo, Integer> dao) {
		this.dao = dao;
	}

	/**
	 * The record of this story id, or null when there is none.
	 */
	public DownVideo load(int id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, "load " + id + " failed", e);
			return null;
		}
	}

	/**
	 * Stores the record unless one with the same id exists; the existing one is kept as it is.
	 */
	public void insert(DownVideo video) {
		try {
			dao.createIfNotExists(video);
		} catch (SQLException e) {
			Log.e(TAG, "insert " + video.getId() + " failed", e);
		}
	}

	public void update(DownVideo video) {
		try {
			dao.update(video);
		} catch (SQLException e) {
			Log.e(TAG, "update " + video.getId() + " failed", e);
		}
	}

}
