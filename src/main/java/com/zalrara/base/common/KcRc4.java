/*
 * Symmetric RC4 over UTF-8: encry_RC4 encodes the text and runs the cipher, and decry_RC4 runs the
 * cipher and decodes the result. Both go through rc4, which XORs the data with the keystream, so
 * one function serves both ways.
 */
package com.zalrara.base.common;

import java.io.UnsupportedEncodingException;

/** RC4 stream cipher for the bodies of logId 1 TCP packets. */
public class KcRc4 {

	public static String decry_RC4(byte[] data, String key) throws UnsupportedEncodingException {
		return new String(rc4(data, key), "utf-8");
	}

	public static byte[] encry_RC4(String data, String key) throws UnsupportedEncodingException {
		return rc4(data.getBytes("utf-8"), key);
	}

	private static byte[] rc4(byte[] data, String key) throws UnsupportedEncodingException {
		byte[] k = key.getBytes("utf-8");
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			// The key repeats cyclically over the 256 steps, and the mask keeps each key byte
			// unsigned.
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			// The output has the same length as the input; the state is rebuilt on every call, so
			// each message starts a fresh keystream.
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
