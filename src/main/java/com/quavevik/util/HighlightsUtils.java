/*
 * Holds mutable static values shared process-wide: a base server address, plus paging, position
 * and code strings that any class can read and overwrite.
 */
package com.quavevik.util;

/**
 * This class is used to store static variables
 * 
 */

public class HighlightsUtils {
	public static String url = "http://server.example/app/";
	public static int pos = 0;
	public static String studyType = "";
	public static String project_sn = "";
	public static String project_page = "0";
	public static String project_cnt = "0";
	public static String stepPos = "";
	public static String checkupCode = "";
	public static boolean unsramble = false;
}
