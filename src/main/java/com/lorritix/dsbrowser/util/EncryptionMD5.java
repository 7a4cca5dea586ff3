/*
 * Builds the "&sign=" suffix for request urls: the MD5 of key followed by imei, as UTF-8, written
 * as lowercase hex.
 */
package com.lorritix.dsbrowser.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionMD5 {
	/**
	 * 请求地址末尾的签名：&sign= 加上 key+imei 的MD5（小写十六进制）
	 */
	public static String urlMd5(String key, String imei) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((key + imei).getBytes(StandardCharsets.UTF_8));
			StringBuilder sign = new StringBuilder("&sign=");
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so %02x always gives two digits; for
				// example, byte -1 becomes "ff". The 16 digest bytes give 32 hex characters.
				sign.append(String.format("%02x", b & 0xff));
			}
			return sign.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
