/*
 * Turns a path into a fixed-length lowercase hex folder name through an MD5 digest, and uses the
 * String hash code when the digest cannot be made.
 */
package com.garretra.middletier.hashing;

import java.security.MessageDigest;

/**
 * A folder name derived from a path, so each directory gets its own thumbnail cache.
 */
public class PathHashUtility {

	/** The MD5 of the path in hex, e.g. 32 characters for any path. */
	public static String hashPath(String path) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the unsigned byte value, so each byte prints as exactly two hex
				// digits; for example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(path.hashCode());
		}
	}
}
