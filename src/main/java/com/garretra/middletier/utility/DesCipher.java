/*
 * Symmetric string encryption: encrypt turns UTF-8 text into Base64 ciphertext, and decrypt
 * reverses it with the same key, both building the key through makeKey. Neither method throws;
 * every failure comes back as "", so an empty result cannot be told apart from an empty plain
 * text.
 */
package com.garretra.middletier.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the given key (its first 8 bytes); the ciphertext travels as Base64 text.
 */
public class DesCipher {

	private static SecretKey makeKey(String key) throws Exception {
		// DESKeySpec takes the first 8 bytes of the UTF-8 key and throws when there are fewer,
		// which both callers turn into "".
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
	}

	/** The encrypted text, or "" when it cannot be encrypted (e.g. a key shorter than 8 bytes). */
	public static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
			// NO_WRAP keeps the Base64 on one line, and decrypt decodes with the same flag.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** The plain text, or "" on any failure (wrong key, text that is not ours). */
	public static String decrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
			// The decrypted bytes are read as UTF-8, matching how encrypt turned the text into
			// bytes.
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
