package org.kobjects.base64;

/**
 * Stand-in for the kobjects library's Base64 (not served by Maven Central): MIME Base64, lines of
 * 76 characters joined by "\r\n", as DataUtil.BuildWebProxy expects when it strips them.
 */
public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getMimeEncoder().encodeToString(data);
	}
}
