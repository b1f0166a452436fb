package com.zaldetro.childrenstories.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

public class Tools {
	private static final double EARTH_RADIUS = 6378137.0; // 米

	/**
	 * Distance in metres between two points in degrees (haversine).
	 */
	public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes, 32 chars.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always there
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies what the URL serves into the file. On failure the streams are closed and the partial
	 * file is deleted, so it does not pass for a cached one next time, and false is returned.
	 */
	public static boolean saveUrlToFile(String url, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			fos = new FileOutputStream(file);
			is = new URL(url).openStream();
			for (int data = is.read(); data != -1; data = is.read()) {
				fos.write(data);
			}
			fos.close();
			is.close();
			return true;
		} catch (IOException e) {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (IOException e2) {
			}
			file.delete();
			return false;
		}
	}
}
