/*
 * Static helpers that push or pull about 1 MiB over HTTP one byte at a time. After each byte they
 * update a NetWorkSpeedInfo with bytes done and average bytes per second since the stream opened.
 * Any exception ends the transfer silently, so callers read progress from the info object. The
 * returned buffer is null if the failure came before it was allocated.
 */
package com.dorrenex.network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ReadFile {
	
	/**
	 * 上传数据测试网速
	 * @param urlString 上传地址
	 * @param fileDownload 记录进度和速度的信息
	 */
	public static byte[] writeFileFromUrl(String urlString,  NetWorkSpeedInfo fileDownload) {
		URL url = null;
		OutputStream os= null;
		int totalSize= 0, 
		readedSize= 0;
		byte[] buf= null;
		byte[] bufPack;
		try {
			url = new URL(urlString);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setConnectTimeout(20000);
			((HttpURLConnection) con).setFixedLengthStreamingMode(1024*1024);
			os = con.getOutputStream();
			
			totalSize = 1024*1024;
			fileDownload.totalBytes = totalSize;
			buf = new byte[totalSize];
			
			long startTime = System.currentTimeMillis();
			
			bufPack = "0".getBytes();
			// Each byte is flushed on its own, so hadFinishedBytes and speed advance one byte at a
			// time.
			for (int i= 0;i < buf.length;i++) {
				os.write(bufPack);
				os.flush();
				fileDownload.hadFinishedBytes += 1;

				long intvalTime = System.currentTimeMillis() - startTime;
				if(intvalTime==0){
					fileDownload.speed = 1000;
				}else{
					// Multiplied first: 5000 bytes in 2000 ms gives 5000 × 1000 / 2000 = 2500 B/s.
					fileDownload.speed = fileDownload.hadFinishedBytes * 1000 / intvalTime;
				}
				if (readedSize < totalSize)
					buf[readedSize++] = 0;
			}
			// Reading the response stream waits for the server's reply to the full body.
			con.getInputStream().close();
		}catch (Exception ex) {
			// 出错时返回已写入的数据
		} finally {
			if (os!= null) {
				try {
					os.close();
				}catch (Exception ex) {
				}
			}
		}
		return buf;
	}
	
	/**
	 * 根据URL读取文件
	 * @param urlString 下载地址
	 * @param fileDownload 记录进度和速度的信息
	 */
	public static byte[] getFileFromUrl(String urlString,  NetWorkSpeedInfo fileDownload) {
		URL url = null;
		InputStream is= null;
		int totalSize= 0, 
		readedSize= 0;
		byte[] buf= null;
		try {
			url = new URL(urlString);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(20000);
			con.setReadTimeout(20 * 1000);
			is = con.getInputStream();
			totalSize = 1024*1024;
			fileDownload.totalBytes = totalSize;
			buf = new byte[totalSize];
			
			int i;
			long startTime = System.currentTimeMillis();
			while ((i = is.read()) != -1) {
				fileDownload.hadFinishedBytes += 1;

				long intvalTime = System.currentTimeMillis() - startTime;
				if(intvalTime==0){
					fileDownload.speed = 1000;
				}else{
					//计算根据当前的速度
					fileDownload.speed = fileDownload.hadFinishedBytes * 1000 / intvalTime;
				}
				
				// 缓冲区已满时停止读取
				if (readedSize >= totalSize)
					break;
				buf[readedSize++] = (byte) i;
			}
		}catch (Exception ex) {
			// 出错时返回已读取的数据
			
		} finally {
			if (is != null) {
				try {
					is.close();
					
				} catch (Exception ex) {
					
				}
			}
		}
		return buf;
	}
		
}
