package com.quadetec.android.quadetec.data.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Password hashing and the public-key encryption of the sign-up request. */
public class CryptoUtil {

	/** Asset holding the server's RSA public key (X.509 DER). */
	public static final String verifyFileName = "verify.der";

	/** SHA-256 of the UTF-8 text; 32 bytes (empty text for null). */
	public static byte[] sha256(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** RSA (PKCS#1) encryption of the text with the public key read from the stream. */
	public static byte[] encryptWithPublicKey(String text, InputStream keyStream) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = keyStream.read(chunk)) > 0)
				buffer.write(chunk, 0, n);
			keyStream.close();
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer.toByteArray()));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
