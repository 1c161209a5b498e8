package com.norritec.d7.soa.test.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static string helpers; every method throws NullPointerException on a null argument except
 * isBlank, isNotBlank and the null check paths they guard.
 */
public class StringUtils {

	public static boolean isBlank(String str) {
		// Null counts as blank, and so does a string of only whitespace, since trim removes every
		// char up to U+0020.
		return (str == null || str.trim().length() == 0);
	}
	
	public static boolean isNotBlank(String str) {
		return !(str == null || str.trim().length() == 0);
	}
	
	/**
	 * Formats the stack trace of Throwable <code>t</code> as a string.
	 * @param t Throwable whose trace is to be converted
	 * @return stack trace as String
	 */
	public static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		// t must not be null. The writer keeps the whole trace in memory, and toString returns it
		// including the trailing line separator.
		PrintWriter pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		return sw.toString();
	}
	
	/**
	 * Generates a random UUID.
	 * 
	 * @return a 128-bit pseudo-random UUID
	 */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Determine if the passed ID is in the format of a MAC Address.
	 * 
	 * e.g. should be of the form: 00:D0:2D:A1:84:11
	 * 
	 * @param id ID to check
	 * @return if id is in MAC Address form
	 */
	public static boolean isMACAddress(String id) {
		// Accepts any letter or digit pair, not only hex, and ':' and '-' may be mixed, e.g.
		// "ZZ-00:11-22:33:44". A null id throws NullPointerException.
		return Pattern.matches("^([0-9A-Za-z]{2}[:-]){5}([0-9A-Za-z]{2})$", id);
	}
	
	/**
	 * Formats an ID as a MAC address.
	 * 
	 * MAC address will be of the form: 00:D0:2D:A1:84:11
	 * 
	 * @param id original string ID
	 * @return the MAC address for this ID (left padded)
	 */
	public static String idToMAC(String id) {
		//first pad the id with leading zeros to make it 12 characters long
		StringBuilder sb = new StringBuilder(id);
		// Shorter ids are zero-padded on the left, e.g. "D02DA18411" becomes "00D02DA18411" and
		// then "00:D0:2D:A1:84:11". Characters past the twelfth are dropped by the substrings
		// below.
		String paddedID = leftPad(sb, '0', 12);
		
		sb = new StringBuilder();
		sb.append(paddedID.substring(0, 2)).append(":");
		sb.append(paddedID.substring(2, 4)).append(":");
		sb.append(paddedID.substring(4, 6)).append(":");
		sb.append(paddedID.substring(6, 8)).append(":");
		sb.append(paddedID.substring(8, 10)).append(":");
		sb.append(paddedID.substring(10, 12));
		
		return sb.toString();
	}
	
	/**
	 * Deletes colons from input String returning pure ID, without MAC formatting
	 * 
	 * @param id mac address to decode
	 * @return original ID string
	 */
	public static String macToID(String id) {
		StringBuilder sb = new StringBuilder(id);
		// Each pass searches again from the start, because deleting shifts later positions. Only
		// ':' is removed; '-' separators stay, and leading zeros are kept, so idToMAC("D1") maps
		// back to "0000000000D1".
		for(int pos = sb.indexOf(":"); pos >= 0; pos = sb.indexOf(":")) {
			sb.deleteCharAt(pos);
		}
		return sb.toString();
	}
	
	/**
	 * Pads a string to a specified length by appending the specified character.
	 * 
	 * For example:
	 * 
	 * rightPad("abcdef", '0', 8) => "abcdef00"
	 * rightPad("abcdef", '0', 6) => "abcdef"
	 * rightPad("abcdef", '0', 4) => "abcdef"
	 *  
	 * @param s String to pad
	 * @param pad char to pad the string with
	 * @param totalLength length until which the pads should continue
	 * @return a new String of length totalLength if s.length() <= totalLength else s
	 */
	public static String rightPad(String s, char pad, int totalLength) {
		return rightPad(new StringBuilder(s), pad, totalLength);
	}
	
	/**
	 * Pads a string to a specified length by appending the specified character.
	 * 
	 * For example:
	 * 
	 * rightPad(new StringBuilder("abcdef"), '0', 8) => "abcdef00"
	 * rightPad(new StringBuilder("abcdef"), '0', 6) => "abcdef"
	 * rightPad(new StringBuilder("abcdef"), '0', 4) => "abcdef"
	 *  
	 * @param sb String to pad
	 * @param pad char to pad the string with
	 * @param totalLength length until which the pads should continue
	 * @return sb.toString() where sb is first padded to a length of totalLength (if sb.length() < totalLength)
	 */
	public static String rightPad(StringBuilder sb, char pad, int totalLength) {
		// Appends nothing when totalLength is at most the current length. The caller's builder is
		// changed in place.
		for(int i = sb.length(); i < totalLength; i++) {
			sb.append(pad);
		}
		return sb.toString();
	}
	
	/**
	 * Pads a string to a specified length by prepending the specified character.
	 * 
	 * For example:
	 * 
	 * leftPad("abcdef", '0', 8) => "00abcdef"
	 * leftPad("abcdef", '0', 6) => "abcdef"
	 * leftPad("abcdef", '0', 4) => "abcdef"
	 *  
	 * @param s String to pad
	 * @param pad char to pad the string with
	 * @param totalLength length until which the pads should continue
	 * @return a new String of length totalLength if s.length() <= totalLength else s
	 */
	public static String leftPad(String s, char pad, int totalLength) {
		return leftPad(new StringBuilder(s), pad, totalLength);
	}
	
	/**
	 * Pads a string to a specified length by prepending the specified character.
	 * 
	 * For example:
	 * 
	 * leftPad(new StringBuilder("abcdef"), '0', 8) => "00abcdef"
	 * leftPad(new StringBuilder("abcdef"), '0', 6) => "abcdef"
	 * leftPad(new StringBuilder("abcdef"), '0', 4) => "abcdef"
	 *  
	 * @param sb String to pad
	 * @param pad char to pad the string with
	 * @param totalLength length until which the pads should continue
	 * @return sb.toString() where sb is first padded to a length of totalLength (if sb.length() < totalLength)
	 */
	public static String leftPad(StringBuilder sb, char pad, int totalLength) {
		// Each insert at 0 shifts the whole content. The passed builder is changed in place, and
		// nothing is done when it is already at least totalLength long.
		for(int i = sb.length(); i < totalLength; i++) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}
	
	
}
