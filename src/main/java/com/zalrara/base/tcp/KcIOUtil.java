/*
 * Reads and writes big-endian integers and length-prefixed UTF-8 strings on byte streams, and
 * splits separator-delimited text into trimmed pieces. Each writeStrN method writes the byte
 * length in N bits and then the bytes. The readStr8 and readStr16 methods read such a length as an
 * unsigned value and then decode exactly that many bytes, so a string written by writeStr8 or
 * writeStr16 reads back with the matching reader.
 */
package com.zalrara.base.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class KcIOUtil {
    public final static String CHARSET = "utf-8";
	public final static String PHONE_SPLIT_MARK = "|";
	
	public KcIOUtil() {

	}
	
	
	/**
	 * Adds each trimmed, non-empty piece of inputText between literal occurrences of spliter to
	 * al, in order, and leaves al unchanged on null input or an empty separator; for example " a
	 * |b||c " split on "|" gives "a", "b", "c", because the empty piece between the two bars is
	 * dropped.
	 */
	public static void SplitStr(String inputText, String spliter, ArrayList al) {
		if ((inputText == null) || (al == null)) {
			return;
		}
		if ((spliter == null) || (spliter.length() == 0)) {
			return;
		}

		String str = null;
		StringBuffer buffer = new StringBuffer(inputText);

		int p = 0;
		do {
			int index = buffer.indexOf(spliter, p);
			if (index == -1) {
				str = buffer.substring(p);

				if (str != null) {
					str = str.trim();
					if (str.length() > 0) {
						al.add(str);
					}
				}

				break;
			} else {
				str = buffer.substring(p, index);

				// Moves past the whole separator, so separators longer than one character are
				// matched as a unit.
				p = index + spliter.length();

				if (str != null) {
					str = str.trim();
					if (str.length() > 0) {
						al.add(str);
					}
				}

				// A separator at the very end leaves no trailing piece, so the loop stops here
				// instead of searching from the end of the buffer.
				if (p >= buffer.length()) {

					break;
				}
			}

		} while (true);

	}

    public static byte readByte(DataInputStream dis) throws IOException {
        return dis.readByte();
    }

    public static long readLong(DataInputStream dis) throws IOException {
        return dis.readLong();
    }

    public static short readShort(DataInputStream dis) throws IOException {
        return dis.readShort();
    }

    public static String readStr16(DataInputStream dis) throws IOException {
        String str = "";
        // Masking makes the length unsigned (0 to 65535); bytes 0xFF 0xFE give 65534 rather than a
        // negative size.
        int len = dis.readShort() & 0XFFFF;
        if (len > 0) {
            byte[] b = new byte[len];
            dis.readFully(b);
            str = new String(b, CHARSET);
        }
        return str;
    }

    public static String readStr8(DataInputStream dis) throws IOException {
        String str = "";
        int len = dis.readByte() & 0xFF;
        if (len > 0) {
            byte[] b = new byte[len];
            dis.readFully(b);
            str = new String(b, CHARSET);
        }
        return str;
    }

    public static void writeByte(OutputStream dos, byte b)
            throws IOException {
        dos.write(b);
    }

    public static void writeInt(DataOutputStream dos, int value)
            throws IOException {
        dos.writeInt(value);
    }

    public static void writeLong(DataOutputStream dos, long value)
            throws IOException {
        dos.writeLong(value);
    }

    public static void writeShort(OutputStream dos, short s)
            throws IOException {
        // Writes the high byte first, which is the order DataInputStream.readShort expects; 300
        // becomes 0x01 then 0x2C.
        dos.write((byte) ((s >> 8) & 0xFF));
        dos.write((byte) (s & 0xFF));
    }

    public static void writeStr16(DataOutputStream dos, String str)
            throws IOException {
        if (str != null) {
            final byte[] b = str.getBytes(CHARSET);
            writeShort(dos, (short) b.length);
            dos.write(b);
        } else {
            // A null string is written as length zero, so it reads back as the empty string.
            writeShort(dos, (short) 0);
        }
    }

    public static void writeStr32(DataOutputStream dos, String str)
            throws IOException {
        if (str != null) {
            final byte[] b = str.getBytes(CHARSET);
            dos.writeInt(b.length);
            dos.write(b);
        } else {
            dos.writeInt(0);
        }
    }

    public static void writeStr8(DataOutputStream dos, String str) throws IOException {
        if (str != null) {
            final byte[] b = str.getBytes(CHARSET);
            // Only the low 8 bits of the byte length are written.
            dos.write((byte) b.length);
            dos.write(b);
        } else {
            dos.write(0);
        }
    }
}
