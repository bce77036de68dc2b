/*
 * Encodes an outgoing packet into bytes. Each packet takes the next serial number from a counter
 * shared across the process. toBytes gets the body from toJSON, encrypts it with RC4_KEY when
 * logId is 1 and otherwise sends it as plain bytes in KcIOUtil.CHARSET. It records the body length
 * and then writes the header fields before the body.
 */
package com.zalrara.base.tcp;

import com.zalrara.base.common.KcRc4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One packet of the push channel: an 8-byte big-endian header (ver 32, logId, lordFunction,
 * timeFunction, serialId, body length) and a JSON body, RC4-encrypted when logId is 1.
 */
public class KcDataPack {
	/**
	 * The key handed to KcRc4 for logId 1 bodies.
	 */
	public static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
	/**
	 * Shared by all packets and advanced under the class lock. Being a short, it wraps to negative
	 * values after 32767.
	 */
	private static short nextSerial;
	public byte ver = 32;
	public byte logId;
	public byte lordFunction;
	public byte timeFunction;
	public short serialId;
	public short length;
	public String body;
	public byte LOGIN_BRAND_THREE = 8;

	public KcDataPack() {
		synchronized (KcDataPack.class) {
			serialId = ++nextSerial;
		}
	}

	public KcDataPack(int lordFunction, int timeFunction, String body) {
		this();
		this.lordFunction = (byte) lordFunction;
		this.timeFunction = (byte) timeFunction;
		this.body = body;
	}

	public String toJSON() {
		return body;
	}

	public byte[] toBytes() throws IOException {
		String json = toJSON();
		// A null body gives an empty payload and a length of 0.
		byte[] b = json == null ? new byte[0] : logId == 1 ? KcRc4.encry_RC4(json, RC4_KEY) : json.getBytes(KcIOUtil.CHARSET);
		// Cast to short, so a body over 32767 bytes gives a wrong, wrapped length.
		length = (short) b.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream(8 + b.length);
		KcIOUtil.writeByte(out, ver);
		KcIOUtil.writeByte(out, logId);
		// Only the low six bits are sent: 0x41 goes out as 0x01.
		KcIOUtil.writeByte(out, (byte) (lordFunction & 0x3f));
		KcIOUtil.writeByte(out, timeFunction);
		KcIOUtil.writeShort(out, serialId);
		KcIOUtil.writeShort(out, length);
		out.write(b);
		return out.toByteArray();
	}
}
