/*
 * Reverses CryptoUtil.encrypt for a text and a key the caller supplies. It returns a string and
 * never throws.
 */
package com.zaltatro.game.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Decrypts a field the server sent encrypted: Base64 of DES (ECB, PKCS5 padding) of the UTF-8
 * text under the given 8-byte key, the encoding CryptoUtil.encrypt makes.
 */
public class StringCryptoUtil {

	/** The plain text, "" when the text does not decrypt under the key. */
	public static String decrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A wrong key or malformed Base64 normally throws in decode or doFinal and ends here
			// with "".
			return "";
		}
	}
}
