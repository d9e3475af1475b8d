/*
 * Compresses a file and encrypts the compressed bytes into another file, creating the
 * destination's parent folders first; the decoder reverses these steps.
 */
package com.jp.kakisoft.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class Encoder extends Security {
	public static void encode(
			final String inFile,
			final String outFile,
			final String mode,
			final String keys
			) throws Exception {
        final File dst = new File(outFile);
        final File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

		OutputStream os = null;
		InputStream is = null;
		try {
			// The same mode string names both the key algorithm and the cipher transformation.
			final Key key = new SecretKeySpec(keys.getBytes(), mode);
			Cipher cipher = Cipher.getInstance(mode);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			os = new FileOutputStream(dst);
			os = new CipherOutputStream(os, cipher);
			// Writes go through deflate first, then the cipher, then the file.
			os = new DeflaterOutputStream(os);
			is = new FileInputStream(inFile);
			final byte[] buf = new byte[8192];
			for (;;) {
			    final int n = is.read(buf);
			    if (n <= 0) {
			        break;
			    }
			    os.write(buf, 0, n);
			}
			is.close();
			// Closing the outermost stream finishes the deflate data and the cipher's final block;
			// without it the file would be left truncated.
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
