/*
 * Resolves app folders on external storage when it is mounted, and otherwise under the app's
 * internal files directory, creating them when they are missing. On top of that it provides unique
 * image file names, the fixed audio recording file, whole-file reads into memory and file
 * recreation.
 */
package com.jalraro.favechic.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
	public static final String DOWNLOAD_DIR = "/Favechic/Image";
	public static final String AUDIO_DIR = "/Favechic/Audio";
	public static final String FILE_EXTENSION = ".jpg";

	/**
	 * Get or create the appropriate directory for the app. If sdcard is available
	 * return it below the external storage. Otherwise below the app's files directory.
	 *
	 * @return directory
	 */
	public static File getDownloadDir(final Context ctx) {
		File myPath;
		boolean isSdAvailable = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdAvailable) {
			myPath = Environment.getExternalStorageDirectory();
		} else {
			myPath = ctx.getFilesDir();
		}
		// DOWNLOAD_DIR starts with a slash, but File(parent, child) still resolves it below
		// myPath.
		File dir = new File(myPath, DOWNLOAD_DIR);
		if (!dir.exists()) {
			// create
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Get file object based on specified name and the default extension.
	 *
	 * @param ctx
	 * @param name
	 *            is the file name
	 * @return new file
	 */
	public static File getFile(final Context ctx, String name) {
		return getFile(ctx, name, FILE_EXTENSION);
	}

	/**
	 * Get file object based on specified name and extension,
	 * the final file URI will be returned based on unique file name.
	 * Other file(s) with similar name the final output file will be
	 * having number appended.
	 *
	 * Example : Test.doc, Test(1).doc ....
	 *
	 * @param ctx
	 * @param name
	 * @param extension
	 * @return unique file
	 */
	public static File getFile(final Context ctx, String name, final String extension) {
		if (name == null) {
			name = "Temp";
		}
		File dir = getDownloadDir(ctx);
		// use unique path by incrementing index if file exist.
		int idx = 1;
		File myPath = new File(dir, name + extension);
		// Only checks existence and creates nothing. If Test.jpg and Test(1).jpg exist, the result
		// is Test(2).jpg.
		while (myPath.exists()) {
			myPath = new File(dir, name + "(" + idx++ + ")" + extension);
		}
		return myPath;
	}


	public static File getAudioTempFile(final Context ctx) {
		File myPath;
		boolean isSdAvailable = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdAvailable) {
			myPath = Environment.getExternalStorageDirectory();
		} else {
			myPath = ctx.getFilesDir();
		}
		File dir = new File(myPath, AUDIO_DIR);
		if (!dir.exists()) {
			// create
			dir.mkdirs();
		}
		// The name is always the same, so every call returns the same file and each new recording
		// replaces the last one. The recorder writes this file and the player reads it.
		return new File(dir, "audio.wav");
	}

	public static byte[] convertFileToByteArray(File file) {
		byte[] b = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until read returns -1. On any IOException, including a missing
			// file, it returns null rather than a partial array.
			byte[] buf = new byte[8192];
			while (true) {
				int len = fis.read(buf);
				if (len == -1) {
					break;
				}
				bos.write(buf, 0, len);
			}
			b = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return b;
	}

	/**
	 * Returns false for a null file or when createNewFile throws. An existing file is deleted
	 * first.
	 */
	public static boolean createNewFile(File outputFile) {
		boolean isSuccess = false;
		if (outputFile != null) {
			if (outputFile.exists()) {
				// delete existing file
				outputFile.delete();
			}
			try {
				outputFile.createNewFile();
				isSuccess = true;
			} catch (IOException e) {
				Logger.log(e);
			}
		}
		return isSuccess;
	}
}
