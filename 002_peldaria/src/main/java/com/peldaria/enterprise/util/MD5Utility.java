/*
 * Hashes a byte array, or only its first target bytes, with MD5 and returns the digest as a
 * 32-character lowercase hex string typed as Object; main hashes a sample text and prints the
 * result.
 */
package com.peldaria.enterprise.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Utility {

	public Object getContent(byte[] request, Integer target) throws Exception {

		MessageDigest m = MessageDigest.getInstance("MD5");

		m.reset();
		if (target == null) {
			m.update(request);
		} else {
			// Math.min caps the hashed prefix at the array length, so a target larger than the
			// data hashes all of it.
			m.update(request, 0, Math.min(target, request.length));
		}

		byte[] digest = m.digest();

		BigInteger bigInt = new BigInteger(1, digest);

		String hashtext = bigInt.toString(16);

		// BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints as 31
		// characters and needs one '0' prepended to reach 32.
		while (hashtext.length() < 32) {
			hashtext = "0" + hashtext;
		}

		return hashtext;

	}

	public static void main(String[] args) throws Exception {

		MD5Utility md = new MD5Utility();

		String content = "You are not logged in.\nHeader: Cookie\n\t- Content: JSESSIONID=wnnbhmyzml3j7mpro848q2f0\nHeader: Host\n\t- Content: localhost:8080\nHeader: Accept\n\t- Content: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8\nHeader: Upgrade-Insecure-Requests\n\t- Content: 1\nHeader: Accept-Language\n\t- Content: es-ES,es;q=0.8\nHeader: Pragma\n\t- Content: no-cache\nHeader: Connection\n\t- Content: keep-alive\nHeader: User-Agent\n\t- Content: Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.80 Safari/537.36\nHeader: Cache-Control\n\t- Content: no-cache\nHeader: Accept-Encoding\n\t- Content: gzip,deflate";
		String response = (String) md.getContent(content.getBytes(),
				null);

		System.out.println("Response: " + response);

	}

}
