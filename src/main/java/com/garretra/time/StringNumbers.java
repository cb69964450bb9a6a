/*
 * Tests and conversions for numeric text that return a value instead of throwing: a prefix lookup
 * in an array, digit and signed-integer checks, and reading of a leading integer.
 */
package com.garretra.time;

public class StringNumbers {

	/**
	 * Returns the first index whose string begins str, so an empty entry matches any str.
	 */
	public static int indexOfPrefix(String[] strs, String str) {
		for (int i = 0; i < strs.length; ++i) {
			int len = strs[i].length();
			if (str.length() < len)
				continue;
			if (strs[i].equals(str.substring(0, len))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A lone minus sign fails, and a leading plus sign is not accepted.
	 */
	public static boolean isSignedInteger(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		char c0 = str.charAt(0);
		if (str.length() == 1) {
			return c0 >= '0' && c0 <= '9';
		}
		return (c0 == '-' || (c0 >= '0' && c0 <= '9')) && isDigits(str.substring(1));
	}

	public static boolean isDigits(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}

		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	public static boolean startsWithDigit(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		char c0 = str.charAt(0);
		return c0 >= '0' && c0 <= '9';
	}

	/**
	 * Reads digits after an optional minus, stopping at the first non-digit: 12ab gives 12 and -7x
	 * gives -7. A bare minus or a non-digit start gives 0.
	 */
	public static int parseLeadingInt(String str) {
		if (str == null || str.length() == 0) {
			return 0;
		}
		char[] chrs = str.toCharArray();
		boolean neg = false;
		int n = 0;
		if (chrs[0] == '-') {
			neg = true;
		} else if (chrs[0] < '0' || chrs[0] > '9') {
			return 0;
		} else {
			n = chrs[0] - '0';
		}

		for (int i = 1; i < chrs.length; ++i) {
			if (chrs[i] >= '0' && chrs[i] <= '9') {
				n = n * 10 + chrs[i] - '0';
			} else {
				break;
			}
		}
		if (neg) {
			return -n;
		} else {
			return n;
		}
	}

}
