/*
 * Mutable progress record that one transfer thread writes and other threads read; the byte counts
 * and speeds are volatile, so those writes become visible across threads.
 */
package com.dorrenex.network;

/**
 * 网络速度检测信息
 * 
 */
public class NetWorkSpeedInfo  {
	public NetWorkSpeedInfo(){

	}
	/**
	 * 网络速度
	 */
	public volatile long speed = 0;
	/**
	 * 当前网速
	 */
	public volatile long currentSpeed = 0;
	/**
	 * 已完成的字节数
	 */
	public volatile long hadFinishedBytes = 0;
	/**
	 * 总字节数
	 */
	public volatile long totalBytes = 1024;
	
	/**
	 * 网络类型
	 */
	public int networkType = 0;
	
	/**
	 * 当前已下载的百分比(downloadPercent<=1000)
	 */
	public int downloadPercent = 0;


}
