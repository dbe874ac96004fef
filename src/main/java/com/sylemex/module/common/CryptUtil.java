/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, returns the ciphertext as lowercase
 * hex, and reverses that. The four public methods take the key and IV from getEncryptKey and
 * getEncryptIv, treat the text as UTF-8, and turn any failure into an empty string. The F variants
 * do the same work as the plain ones.
 */
package com.sylemex.module.common;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final public class CryptUtil {
	private static final char[] ENCRYPT_KEY 	= new char[] {};
	private static final char[] ENCRYPT_IV  	= new char[] {};
	private static final char[] ENCRYPT_SALT	= new char[] {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', '1', '2', '3', '4', '5', '6'};

	private static final String getEncryptKey() {
		String rKey = "abcdefghij123456" ; 
		return rKey;
	}

	private static final String getEncryptIv() {
		String rIv = "abcdefghij123456" ; 
		return rIv;
	}
	
	private static final String encrypt(String key, String iv, String clearText, boolean bEncodeUtf8) throws Exception {
		// Null or empty input throws before the cipher is built; the public wrappers catch this
		// and return an empty string.
		if (clearText == null || clearText.length() == 0) throw new Exception("[Encrypt] 평문이 널이거나 글자가 없습니다.");
		
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Key and IV bytes come from String.getBytes with the platform charset. The key's byte
			// length selects the AES size (16, 24 or 32), and the IV must be 16 bytes, or init
			// throws and this rethrows as "[encrypt] failed".
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
			byte[] encryptbyte = bEncodeUtf8 ? cipher.doFinal(clearText.getBytes("UTF-8")) : cipher.doFinal(clearText.getBytes());
			return bytesToHex(encryptbyte);
		} catch (Exception e) {
			throw new Exception("[encrypt] failed");
		}
	}

	private static final String decrypt(String key, String iv, String encryptedText, boolean bDecodeUtf8) throws Exception {
		if (encryptedText == null || encryptedText.length() == 0) throw new Exception("[decrypt] encryptedText Null or size 0");
		
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
			byte[] decryptbyte = cipher.doFinal(hexToBytes(encryptedText));
			String decrypted = bDecodeUtf8 ? new String(decryptbyte, "UTF-8") : new String(decryptbyte);
			return decrypted;
		} catch (Exception e) { 
			throw new Exception("[decrypt] failed");
		}
	}

	private static final String bytesToHex(byte[] data) {
		if (data == null) return null;
		int len = data.length;
		String str = "";
		for (int i = 0; i < len; i++) {
			// Masking with 0xFF turns a signed byte such as -1 into 255, and values below 16 get a
			// leading zero so every byte becomes two hex digits: 0x0A gives "0a" and 0xFF gives
			// "ff".
			if ((data[i] & 0xFF) < 16) str = str + "0" + java.lang.Integer.toHexString(data[i] & 0xFF);
			else                       str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
		}
		return str;
	}

	private static final byte[] hexToBytes(String hex) {
		byte[] buffer = null;
		// Input shorter than two characters yields null, which makes doFinal throw inside decrypt.
		// An odd trailing character is dropped, and "0aff" gives {10, -1}.
		if (hex != null && hex.length() >= 2) {
			int len = hex.length() / 2;
			buffer = new byte[len];
			for (int i = 0; i < len; i++) {
		    	  buffer[i] = (byte)java.lang.Integer.parseInt(hex.substring(i*2, i*2+2), 16);
	      	}
		}
		return buffer;
	}
	
	public static String decryptData(String encryptText) {
		String decrypted = "";
		try {
			decrypted = decrypt(getEncryptKey(), getEncryptIv(), encryptText, true);
		} catch (Exception e) {
		}
		return decrypted;
	}
	
	public static String encryptData(String clearText) {
		String encrypted = "";
		try {
			encrypted = encrypt(getEncryptKey(), getEncryptIv(), clearText, true);
		} catch (Exception e) {
		}
		return encrypted;
	}
	
	public static String decryptDataF(String encryptText) {
		String decrypted = "";
		try {
			decrypted = decrypt(getEncryptKey(), getEncryptIv(), encryptText, true);
		} catch (Exception e) {
		}
		return decrypted;
	}
	
	public static String encryptDataF(String clearText) {
		String encrypted = "";
		try {
			encrypted = encrypt(getEncryptKey(), getEncryptIv(), clearText, true);
		} catch (Exception e) {
		}
		return encrypted;
	}
}
