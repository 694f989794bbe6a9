/*
 * Holds int constants for tab types; the one shown is 5.
 */
package com.dorrenex.common;

public class TabType {
	

	//已收公告通知
    public static final int ALREADY_RECEIVER_NOTICE  = 5 ;

}
