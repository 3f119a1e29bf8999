/*
 * Hashes strings to lowercase hex MD5 and builds a time-plus-random value for use as a report
 * timestamp.
 */
package cn.dalvotor.commonsdk.module.reporter.report;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 错误上报用的 md5 工具
 */
public class MD5Provider {

	private static final Random RANDOM = new Random();

	/**
	 * 当前时间加随机数的 md5，作为上报的 ts
	 */
	public static String getRandomMd5string() {
		// nextInt(100000) appends 0 to 99999, so two calls in the same millisecond usually still
		// differ.
		return md5string(System.currentTimeMillis() + "" + RANDOM.nextInt(100000));
	}

	/**
	 * 小写 32 位 md5
	 */
	public static String md5string(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a signed byte such as -1 into 255, printed "ff"; 16
				// digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
