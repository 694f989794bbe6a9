/*
 * Builds log tags by putting a fixed prefix before a class's simple name.
 */
package com.dorrenex.client;

/**
 * Utility class for dealing with the log.
 */
public class LogUtil {

	/**
	 * Creates a log TAG based on the specified class name.
	 *
	 * @param clazz
	 *            the class
	 * @return a log TAG
	 */
	public static String makeLogTag(Class clazz) {
		return "Androidpn_" + clazz.getSimpleName();
	}

}
