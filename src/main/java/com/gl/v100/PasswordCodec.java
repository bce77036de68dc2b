/*
 * encode and decrypt undo each other using one fixed key, and each byte is also XORed with its own
 * index.
 */
package com.gl.v100;

/**
 * 本地密码编码：长度字节 + 密码，补齐到 16 字节的倍数，与密钥异或后转十六进制（至少 32 位）。可逆。
 */
public class PasswordCodec {
	private static final byte[] KEY = "kc@fourcall#2014".getBytes();

	public static String encode(String text) {
		try {
			byte[] src = (text == null ? "" : text).getBytes("UTF-8");
			int n = Math.min(src.length, 255);
			// The length byte plus the text is rounded up to a multiple of 16: 5 bytes of text
			// need 6 and give 16, while 16 bytes need 17 and give 32.
			byte[] buf = new byte[((n + 1 + 15) / 16) * 16];
			buf[0] = (byte) n;
			System.arraycopy(src, 0, buf, 1, n);
			for (int i = 0; i < buf.length; i++) {
				buf[i] ^= KEY[i % KEY.length] ^ i;
			}
			return CipherUtils.toHex(buf);
		} catch (Exception e) {
			return "";
		}
	}

	/** 不是本类编出的文本原样返回 */
	public static String decrypt(String text) {
		byte[] buf = CipherUtils.fromHex(text);
		if (buf == null || buf.length == 0 || buf.length % 16 != 0) {
			return text;
		}
		for (int i = 0; i < buf.length; i++) {
			buf[i] ^= KEY[i % KEY.length] ^ i;
		}
		int n = buf[0] & 0xff;
		// A length larger than the buffer means encode did not produce this input, so it comes
		// back as is.
		if (n + 1 > buf.length) {
			return text;
		}
		try {
			return new String(buf, 1, n, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
