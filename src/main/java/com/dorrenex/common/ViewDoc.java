/*
 * Maps a file name's extension to a MIME type, then sends a view intent for the file's Uri so the
 * system offers the apps that handle that type.
 */
package com.dorrenex.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens a downloaded file in another app chosen by its extension.
 */
public class ViewDoc {

	/**
	 * Starts ACTION_VIEW on the file in a new task, since callers pass the application context.
	 */
	public void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		context.startActivity(intent);
	}

	private String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		String end = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		if (end.equals("doc")) {
			return "application/msword";
		} else if (end.equals("xls")) {
			return "application/vnd.ms-excel";
		} else if (end.equals("ppt")) {
			return "application/vnd.ms-powerpoint";
		} else if (end.equals("pdf")) {
			return "application/pdf";
		} else if (end.equals("txt")) {
			return "text/plain";
		} else if (end.equals("png") || end.equals("jpg")) {
			return "image/*";
		} else if (end.equals("wps")) {
			return "application/vnd.ms-works";
		}
		return "*/*";
	}
}
