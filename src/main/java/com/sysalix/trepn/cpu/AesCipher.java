/*
 * Holds an AES cipher and a 128-bit AES key built from a fixed string: the SHA digest of its bytes
 * is taken, and only the digest's first 16 bytes become the key.
 */
package com.sysalix.trepn.cpu;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private javax.crypto.Cipher cipher;
	private SecretKeySpec key;
	private boolean ready = false;

	public AesCipher() {
		try {
			cipher = javax.crypto.Cipher.getInstance("AES");
			MessageDigest sha = MessageDigest.getInstance("SHA");
			sha.update("YOUR_SECRET_KEY".getBytes());
			byte[] keyBuf = sha.digest();
			this.key = new SecretKeySpec(keyBuf, 0, 16, "AES");
		} catch (NoSuchAlgorithmException ex) {
		} catch (NoSuchPaddingException ex) {
		}
	}

}
