/*
 * Decrypts a stream with a key built from a string and then inflates it, returning the wrapped
 * stream or copying all of it to an output stream and closing both.
 */
package com.jp.kakisoft.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class Decoder extends Security {
	public static InputStream getInputStream(final InputStream is,
			final String mode, final String keys) throws Exception {
		// The key bytes are the string in the default charset, so their length must suit the
		// algorithm.
		final Key key = new SecretKeySpec(keys.getBytes(), mode);
		final Cipher cipher = Cipher.getInstance(mode);
		cipher.init(Cipher.DECRYPT_MODE, key);
		final InputStream cipherStream = new CipherInputStream(is, cipher);
		// Inflate sits outside decrypt, undoing the encoder's compress-then-encrypt order.
		final InputStream inflaterStream = new InflaterInputStream(cipherStream);
		return inflaterStream;
	}

	public static void decoder(InputStream is, OutputStream os,
			final String mode, final String keys) throws Exception {
		try {
			is = getInputStream(is, mode, keys);
			final byte[] buf = new byte[8192];
			for (;;) {
				final int n = is.read(buf);
				if (n <= 0) {
					break;
				}
				os.write(buf, 0, n);
			}
			is.close();
			os.close();
		} catch (final Exception e) {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
			throw e;
		}
	}
}
