/*
 * Saves a Properties object to a file in the Android folder under the external storage root and
 * reads it back. Both saveProperties and loadProperties get the root from getStoragePath and
 * create the folder first if it is absent. Errors are swallowed, and a failed load returns empty
 * Properties.
 */
package com.zalvinor;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

final class ConfigFileStore {

	static void saveProperties(Properties p, String filePath) {
		String storage = getStoragePath();
		// This changes the caller's object, so the LastSaveTime entry (epoch milliseconds as a
		// string) stays in p after the call.
		p.put("LastSaveTime", System.currentTimeMillis() + "");
		FileOutputStream fos = null;
		try {
			File dir = new File(storage + "/Android");
			if (!dir.exists())
				dir.mkdirs();
			File f = new File(storage + "/Android", filePath);
			fos = new FileOutputStream(f);
			p.save(fos, null);
		} catch (Exception e) {
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Returns null unless external storage is in the mounted state.
	 */
	static String getStoragePath() {
		String SDPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			// 这里是获取SD卡的根目录
			SDPath = Environment.getExternalStorageDirectory().toString();
		}
		return SDPath;
	}

	static Properties loadProperties(String filePath) {
		Properties p = new Properties();
		String storage = getStoragePath();
		FileInputStream fis = null;
		try {
			File dir = new File(storage + "/Android");
			if (!dir.exists())
				dir.mkdirs();
			File f = new File(storage + "/Android", filePath);
			fis = new FileInputStream(f);
			p.load(fis);
		} catch (Exception e) {
			// p.load may have read some entries before it failed, so the whole set is replaced and
			// a failed read yields no entries at all.
			p = new Properties();
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
				}
		}
		return p;
	}

}
