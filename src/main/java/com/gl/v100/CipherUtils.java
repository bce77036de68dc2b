/*
 * Holds encode together with the XOR and hex helpers shared with the decoder; fromHex reverses
 * toHex.
 */
package com.gl.v100;

/**
 * 带密钥的可逆编码：UTF-8 字节与密钥循环异或后转十六进制；PasswordCipher.decrypt 是它的逆。
 */
public class CipherUtils {
	public static String encode(String text, String key) {
		try {
			return toHex(xor((text == null ? "" : text).getBytes("UTF-8"), key));
		} catch (Exception e) {
			return "";
		}
	}

	static byte[] xor(byte[] data, String key) {
		// A null or empty key falls back to a fixed built-in key; the key bytes use the platform
		// default charset, whereas the text uses UTF-8.
		byte[] k = (key == null || key.length() == 0 ? "kc" : key).getBytes();
		for (int i = 0; i < data.length; i++) {
			// Changes data in place and returns the same array; the key repeats, so a 2-byte key
			// XORs bytes 0, 2 and 4 with its first byte.
			data[i] ^= k[i % k.length];
		}
		return data;
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Writes two lowercase digits per byte, high nibble first; masking removes sign
			// extension, so byte -1 gives "ff".
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}

	/** 非十六进制文本返回 null */
	static byte[] fromHex(String s) {
		// Odd-length input cannot be whole bytes, so it returns null.
		if (s == null || s.length() % 2 != 0) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for a non-hex character, which ends decoding with null.
			if (hi < 0 || lo < 0) {
				return null;
			}
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
