/*
 * Builds File objects from paths under the external storage root and copies an input stream into a
 * new file there, creating its folders first. Both methods go through FileObject, so every path
 * shares the root read when the instance is made.
 */
package com.dorrenex.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under external storage. Every path is relative to it, e.g. "mmoa/a.doc".
 */
public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		// The root ends with a separator, so a relative name is simply appended to it.
		SDPATH = Environment.getExternalStorageDirectory() + File.separator;
	}

	public File FileObject(String fileName) {
		return new File(SDPATH + fileName);
	}

	public boolean isFileExist(String fileName) {
		return FileObject(fileName).exists();
	}

	/**
	 * Creates the folder path if needed, writes the stream to path/fileName and returns the file.
	 * Returns null when anything fails.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			File dir = FileObject(path);
			// isDirectory is checked first because mkdirs returns false for a folder that already
			// exists; only a folder that is absent and cannot be made ends the call with null.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
			file = new File(dir, fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
