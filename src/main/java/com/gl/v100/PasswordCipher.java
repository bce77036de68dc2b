/*
 * Hex-decodes the text, XORs it with the key through CipherUtils and reads the result as UTF-8;
 * non-hex input or any failure returns the input unchanged.
 */
package com.gl.v100;

/**
 * 服务端下发密码的解码（CipherUtils.encode 的逆）；不是十六进制的文本原样返回。
 */
public class PasswordCipher {
	public static String decrypt(String text, String key) {
		byte[] b = CipherUtils.fromHex(text);
		if (b == null) {
			return text;
		}
		try {
			return new String(CipherUtils.xor(b, key), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
