package com.jp.kakisoft.p01.ranking;

import java.security.MessageDigest;

/**
 * The player's id in the ranking: a hex SHA-1 digest of a text.
 */
public class HashUtil {

	public static String createHashString(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
