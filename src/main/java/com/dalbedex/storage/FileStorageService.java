package com.dalbedex.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Saves and loads text files in the application's private storage.
 */
public class FileStorageService {

	/**
	 * Both methods lock the class, so a load never runs while a save through this class is
	 * writing.
	 */
	public synchronized static void SaveFile(Context context, String name, String content) {
		try {
			// Replaces any existing file. A failed save is only logged, and the caller is not
			// told.
			FileOutputStream out = context.getApplicationContext().openFileOutput(name, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file does not exist or cannot be read.
	 */
	public synchronized static String LoadFile(Context context, String name) {
		try {
			FileInputStream in = context.getApplicationContext().openFileInput(name);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				content.write(buffer, 0, read);
			}
			in.close();
			// Decoding happens once at the end, so a UTF-8 character split across two buffers
			// stays whole.
			return content.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
