/*
 * Turns a secret string into the Base64 DES ciphertext that StringCryptoUtil.decrypt reads back,
 * using one fixed key for every call.
 */
package com.zaltatro.game.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Encrypts a secret before it is sent (passwords, pay passwords, answers, ID numbers): DES
 * (ECB, PKCS5 padding) of its UTF-8 bytes under the 8-byte key the server shares, as Base64
 * without line breaks. StringCryptoUtil.decrypt(text, "YOUR_KEY") reverses it.
 */
public class CryptoUtil {

	private static final String KEY = "YOUR_KEY";

	/** The encrypted text, "" if the cipher is not to be had. */
	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// A fresh Cipher is made and initialised on each call, so concurrent callers share no
			// cipher state.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure lands here, including a null text whose getBytes throws, so callers get
			// "" rather than an exception.
			return "";
		}
	}
}
