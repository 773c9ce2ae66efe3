/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, under the class's KEY.
 * The ciphertext travels as Base64 without line breaks. Both methods log and return null on any
 * failure, such as input that is not valid Base64.
 */
package com.jalraro.favechic.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

	/**
	 * The key bytes come from the platform default charset.
	 */
	private static final byte[] KEY = "fAv3cH1c".getBytes();

	public static String encryptDes(String plain) {
		try {
			byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(
					plain.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	public static String decryptDes(String stored) {
		try {
			byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(
					Base64.decode(stored, Base64.NO_WRAP));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	/**
	 * A new Cipher is made for each call, so concurrent calls share no cipher state.
	 */
	private static Cipher getCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"));
		return cipher;
	}

}
