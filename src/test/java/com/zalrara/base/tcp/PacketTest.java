/*
 * Checks the TCP packet format: the bytes KcDataPack writes, an eight-byte header followed by a
 * body encrypted with RC4, are read back by KcPacketReader, which stores the login reply's sid in
 * KcUserConfig. Reads are also cut to three bytes at a time to show that whole packets and
 * KcIOUtil's length-prefixed strings are still read. KcRc4 must round-trip text and must not
 * decrypt with another key.
 */
package com.zalrara.base.tcp;

import static org.junit.Assert.*;

import com.zalrara.base.common.KcRc4;
import com.zalrara.base.dataprovider.KcUserConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

	@Test
	public void headerIsBigEndianAndTheReaderReadsItBack() throws Exception {
		// A 300-character pad pushes the body past 255 bytes, so both length bytes are used.
		String json = "{\"result\":\"0\",\"sid\":\"a1b2\",\"pad\":\"" + new String(new char[300]).replace('\0', 'x') + "\"}";
		KcDataPack p = new KcDataPack(0, 1, json);
		p.logId = 1;
		p.serialId = 0x0102;
		byte[] b = p.toBytes();
		// serialId 0x0102 appears as 1 then 2 in bytes 4 and 5, high byte first.
		assertEquals(32, b[0]);
		assertEquals(1, b[1]);
		assertEquals(0, b[2]);
		assertEquals(1, b[3]);
		assertEquals(1, b[4]);
		assertEquals(2, b[5]);
		assertEquals(b.length - 8, ((b[6] & 0xff) << 8) | (b[7] & 0xff)); // 长度超过 255，两个字节
		assertNotEquals("logId 1 的包体经过 RC4", '{', b[8]);
		// the app's own reader: RC4 body decrypted, the login reply stores the sid
		KcTcpConnection cn = new KcTcpConnection();
		// The reader is replaced by a byte stream, so run reads exactly this packet with no
		// socket.
		cn.reader = new ByteArrayInputStream(b);
		new KcPacketReader(cn).run();
		assertEquals("a1b2", KcUserConfig.getDataString(RuntimeEnvironment.getApplication(), "tcpsid", ""));
	}

	/** At most three bytes a read, as a packet split across TCP segments arrives. */
	private static InputStream trickle(byte[] b) {
		return new ByteArrayInputStream(b) {
			@Override
			public synchronized int read(byte[] d, int off, int len) {
				// Hands out at most three bytes per call, so any reader that assumes one read
				// fills its buffer would get a broken packet.
				return super.read(d, off, Math.min(len, 3));
			}
		};
	}

	@Test
	public void packetsAndStringsSplitAcrossReadsAreReadWhole() throws Exception {
		KcTcpConnection cn = new KcTcpConnection();
		cn.reader = trickle(new KcDataPack(0, 1, "{\"result\":\"0\",\"sid\":\"c3d4\"}").toBytes());
		new KcPacketReader(cn).run();
		assertEquals("c3d4", KcUserConfig.getDataString(RuntimeEnvironment.getApplication(), "tcpsid", ""));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		// null strings must read back as empty strings.
		KcIOUtil.writeStr16(dos, null);
		KcIOUtil.writeStr8(dos, null);
		KcIOUtil.writeStr16(dos, "推送消息");
		KcIOUtil.writeStr8(dos, "sid");
		DataInputStream dis = new DataInputStream(trickle(out.toByteArray()));
		assertEquals("", KcIOUtil.readStr16(dis));
		assertEquals("", KcIOUtil.readStr8(dis));
		assertEquals("推送消息", KcIOUtil.readStr16(dis));
		assertEquals("sid", KcIOUtil.readStr8(dis));
	}

	@Test
	public void rc4RoundTrip() throws Exception {
		String text = "推送消息 msg_id=42";
		byte[] enc = KcRc4.encry_RC4(text, KcDataPack.RC4_KEY);
		// The ciphertext must differ from the plaintext's UTF-8 form, and the wrong key must not
		// give the text back.
		assertFalse(new String(enc, "utf-8").equals(text));
		assertEquals(text, KcRc4.decry_RC4(enc, KcDataPack.RC4_KEY));
		assertNotEquals(text, KcRc4.decry_RC4(enc, "other key"));
		// known RC4 vector (Key/Plaintext)
		assertArrayEquals(new byte[] { (byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3 },
				KcRc4.encry_RC4("Plaintext", "Key"));
	}
}
