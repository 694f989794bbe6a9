/*
 * Downloads one file with an HTTP GET and writes its bytes through FileUtils.write2SDFromInput,
 * reporting the outcome to a listener. downloadFile stores the target path, file name and listener
 * in fields, and then starts the request. The response callback reads those fields later, so a
 * second call before the first finishes replaces the target and the listener the first callback
 * uses.
 */
package com.dorrenex.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// 只有一个下载东西的任务
public class FileDownloader
{
	private String mPath = null;
	private String mFileName = null;

	private onDownloadListener mDownloadListener;

	public interface onDownloadListener
	{
		void onDownloadFinished(int status);
		void onDownloadFailed(String msg);
	}

	public void downloadFile(String url, String path, String fileName, onDownloadListener listener)
	{
		mPath = path;
		mFileName = fileName;
		mDownloadListener = listener;
		getInputStreamFromURL(url);
	}

	public void getInputStreamFromURL(String urlStr)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// Patterns the whole Content-Type must match; the charset parameter may be absent.
		String[] allowedTypes = new String[]
				{
						"application/pdf(;charset=utf-8)?",
						"application/msword(;charset=utf-8)?",
						"application/msexcel(;charset=utf-8)?",
						"application/x-ppt(;charset=utf-8)?",
						"application/vnd.ms-works(;charset=utf-8)?",
						"application/x-msdownload(;charset=utf-8)?",
						"image/png(;charset=utf-8)?",
						"image/jpeg(;charset=utf-8)?",
						"text/plain(;charset=utf-8)?"
				};

		// BinaryHttpResponseHandler sends responses whose Content-Type matches none of
		// allowedTypes to onFailure, not onSuccess.
		client.get(urlStr, new BinaryHttpResponseHandler(allowedTypes) {
			@Override
			public void onSuccess(byte[] binaryData) {

				InputStream stream = new ByteArrayInputStream(binaryData);

				FileUtils fileUtils = new FileUtils();
				// A null result means the write failed, and the listener gets a failure even
				// though the download succeeded.
				File file = fileUtils.write2SDFromInput(mPath, mFileName, stream);
				if(file == null)
				{
					mDownloadListener.onDownloadFailed("下载失败");
				}
				else
				{
					// 1 is the only status value ever passed on success.
					mDownloadListener.onDownloadFinished(1);
				}
				if(stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mDownloadListener.onDownloadFailed(error.getMessage());
			}
		});

	}
}
