package com.dordeto.CheckmarkLite.Utility;

public final class StringUtils {
	
	private StringUtils() {		
	}
	
	/**
	 * Each of | : " < > ? / and backslash becomes a space, so the length is unchanged. Null input
	 * throws.
	 */
	public static String getValidFileName(String strTitle) {
		
		String strFileName = strTitle;
		
		// Replace characters that are not allowed in file names with spaces
		strFileName = strFileName.replaceAll("[|:\"<>?/]", " ").replace('\\', ' ');
		
		return strFileName;
	}

}
