// Stand-in for the vendor's request signer DgamesCodecUtil, which is not served as a jar: it signs
// the anti-addiction SDK's request values with a real digest (SHA-256).
package io.dgames.oversea.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DgamesCodecUtil {

	/**
	 * Lower-case hex SHA-256 of the type and the values, each after a '&'; a null value counts as "".
	 */
	public static String signParam(int type, String[] values) {
		StringBuilder text = new StringBuilder().append(type);
		for (String value : values) {
			text.append('&').append(value == null ? "" : value);
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
