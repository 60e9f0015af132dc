/*
 * Turns a millisecond count into a zero-padded minutes:seconds string and cuts strings to a set
 * length with an ellipsis.
 */
package com.nordaza.code.activity.music;

public class TimeFormatter {
	/**
	 * Truncates to whole seconds. Minutes do not wrap into hours: 125000 gives "02:05", and
	 * 3725000 gives "62:05".
	 */
	public static String formatMillis(int orig){
		int tmpSeconds = orig/1000;
		int seconds = tmpSeconds%60;
		int minutes = (tmpSeconds)/60;
		String result = "";
		result += minutes>=10?minutes:"0"+minutes;
		result += ":";
		result += seconds>=10?seconds:"0"+seconds;
		
		return result;
	}
	
	/**
	 * Keeps the first length characters and adds "..." only if something was cut: "abcdef" with 4
	 * gives "abcd...", while "abc" with 10 stays "abc".
	 */
	public static String ellipsize(String orig,int length){
		if(orig.length()<length){
			length = orig.length();
		}
		String result = orig.substring(0, length);
		if(length<orig.length()){
			result += "...";
		}
		return result;
	}
	
	
	/**
	 * Same arithmetic as the int version, for durations beyond the int range.
	 */
	public static String formatMillis(long orig){
		long tmpSeconds = orig/1000;
		long seconds = tmpSeconds%60;
		long minutes = (tmpSeconds)/60;
		String result = "";
		result += minutes>=10?minutes:"0"+minutes;
		result += ":";
		result += seconds>=10?seconds:"0"+seconds;
		
		return result;
	}
}
