/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and exchanges ciphertext as uppercase
 * hex. The constructor builds the key by hashing the passphrase: SHA-256 gives a 32-byte key when
 * bits is 256, and MD5 gives 16 bytes otherwise. The IV is the MD5 of the IV string, or zeroIv
 * when none is given, and one Cipher instance is then obtained. Every encrypt and decrypt
 * re-initialises that shared Cipher before doFinal, so one instance must not be used by several
 * threads at once. Failures are rethrown as RuntimeException carrying only the message, except
 * that decrypt(String) logs and returns null.
 */
package com.quadetec.android.quadetec.data.util;

import android.util.Log;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * <b>AES 加解密工具</b>
 * 
 * &#064;java.security.Key			Key
 * &#064;javax.crypto.spec.IvParameterSpec		IvParameterSpec
 * &#064;javax.crypto.spec.SecretKeySpec		SecretKeySpec
 * </pre>
 */
public class AesCipher {

	/**
	 * Used when no IV string is passed; this one static instance is shared by every object.
	 */
	private static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 });
	private IvParameterSpec iv = null;
	private Key key = null;
	private Cipher cipher;

	public AesCipher(String aseKey, int bits, String aseIv) {
		if (bits == 256) {
			this.key = new SecretKeySpec(digest("SHA-256", aseKey), "AES");
		} else {
			this.key = new SecretKeySpec(digest("MD5", aseKey), "AES");
		}
		if (aseIv != null) {
			// MD5 yields 16 bytes, exactly the AES block size that CBC requires for an IV.
			this.iv = new IvParameterSpec(digest("MD5", aseIv));
		} else {
			this.iv = zeroIv;
		}

		initCipher();
	}

	/**
	 * 以指定演算法(alg)摘要内容(content)
	 * 
	 * @param alg
	 *            演算法
	 * @param content
	 *            内容
	 * @return 摘要
	 */
	private static byte[] digest(String alg, String content) {
		try {
			// The text is hashed as UTF-8 bytes, so the same passphrase gives the same key
			// whatever the platform's default charset is.
			return digest(alg, content.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 以指定演算法(alg)摘要内容(content)
	 * 
	 * @param alg
	 *            演算法
	 * @param content
	 *            内容
	 * @return 摘要
	 */
	private static byte[] digest(String alg, byte[] content) {
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
			md.update(content);
			return md.digest();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 初始化AES密码器
	 */
	private void initCipher() {
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * AES密码文本
	 * 
	 * @param sourceString
	 *            明文文本
	 * @return 密码
	 */
	public String encrypt(String sourceString) {
		try {
			return encrypt(sourceString.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * AES密码数据
	 * 
	 * @param data
	 *            明文数据
	 * @return 密码
	 */
	public String encrypt(byte[] data) {
		try {
			// Re-initialising on each call starts a fresh CBC chain with the same key and IV, so
			// equal plaintexts produce equal hex output.
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			return toHex(cipher.doFinal(data));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * AES解密文本
	 * 
	 * @param sourceString
	 *            密码文本
	 * @return 明文
	 */
	public String decrypt(String sourceString) {
		try {
			// Catches the RuntimeException from the byte overload, so a wrong key, bad padding or
			// bad hex yields null instead of an exception.
			return decrypt(fromHex(sourceString));
		} catch (Exception e) {
			Log.e("dana", "ex.getMessage()" + e.getMessage());
			return null;
		}
	}

	/**
	 * AES解密数据
	 * 
	 * @param encryptData
	 *            密码数据
	 * @return 明文
	 */
	public String decrypt(byte[] encryptData) {
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] decryptedData = (cipher.doFinal(encryptData));
			return new String(decryptedData, "UTF-8");
		} catch (Exception e) {
			Log.e("dana", "ex.getMessage()" + e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 字节数组转16进制字串
	 * 
	 * @param b
	 *            字节数组
	 * @return 16进制字串
	 */
	public static String toHex(byte[] b) {
		// Each byte is masked to 0..255 and written as two digits. For example, byte -1 gives "ff"
		// and byte 10 gives "a", which is padded to "0a"; the result is uppercased to "FF0A".
		StringBuffer buffer = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				buffer.append("0");// 补0
			}
			buffer.append(s);
		}
		return buffer.toString().toUpperCase();
	}

	/**
	 * 16进制字串转字节数组
	 * 
	 * @param hexString
	 *            16进制字串
	 * @return 字节数组
	 */
	private static byte[] fromHex(String hexString) {
		 // A null string, or one shorter than two characters, yields an empty array rather than an
		 // error.
		 if (hexString == null || hexString.length() < 2)
		 return new byte[0];

		hexString = hexString.toLowerCase();
		// Whitespace is stripped after lowercasing, so "FF 0a" parses as two bytes. The length is
		// halved with integer division, so an odd trailing digit is ignored ("ff0" gives one
		// byte). A pair that is not hex throws NumberFormatException.
		hexString = hexString.replaceAll("\\s+", "");

		final byte[] byts = new byte[hexString.length() / 2];
		for (int i = 0; i < byts.length; ++i) {
			byts[i] = (byte) (Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16) & 0xFF);
		}
		Log.e("dana", "result" + byts);
		return byts;
	}
}
