/*
 * Owns one socket to the push server. connect parses the address, opens the socket with a 10 s
 * timeout, sets up the streams and then starts KcPacketReader on this object. send writes whole
 * packets under the same lock as connect, and any failure in either one goes through shutdown.
 * shutdown stops the reader and closes the socket.
 */
package com.zalrara.base.tcp;

import android.content.Context;

import com.gl.v100.AppConfig;
import com.zalrara.base.common.CustomLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** TCP link to the push server (AppConfig.getPushAddress, "host:port"); a KcPacketReader thread reads it. */
public class KcTcpConnection {
	private static final String TAG = "KcTcpConnection";
	/** Time of the last packet read. */
	public static long READTCPPACKAGETIME = 0;
	public InputStream reader;
	private OutputStream writer;
	private Socket socket;
	private KcPacketReader packetReader;
	private volatile boolean connected;

	public synchronized boolean connect(Context ctx) {
		String addr = AppConfig.getPushAddress(ctx);
		// lastIndexOf splits at the last colon. An address with no colon makes substring throw
		// inside the try, and that ends in shutdown.
		int colon = addr.lastIndexOf(':');
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))), 10000);
			reader = socket.getInputStream();
			writer = socket.getOutputStream();
			connected = true;
			// Reset on connect, so the link starts out with a fresh read time.
			READTCPPACKAGETIME = System.currentTimeMillis();
			// The reader starts only after the streams and the connected flag are set.
			packetReader = new KcPacketReader(this);
			packetReader.start();
		} catch (Exception e) {
			CustomLog.v(TAG, "connect " + addr + " failed: " + e);
			shutdown("connect");
		}
		return connected;
	}

	public boolean isConnected() {
		return connected;
	}

	public synchronized boolean send(KcDataPack pack) {
		// Returns false without writing when the link is down.
		if (!connected) return false;
		try {
			writer.write(pack.toBytes());
			writer.flush();
			return true;
		} catch (Exception e) {
			// Any write failure marks the link down and closes it.
			shutdown("send: " + e);
			return false;
		}
	}

	/**
	 * Not synchronized, so the reader or a failing connect can call it. Errors while closing are
	 * ignored.
	 */
	public void shutdown(String reason) {
		CustomLog.v(TAG, "shutdown: " + reason);
		connected = false;
		if (packetReader != null) packetReader.shutdown();
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
		}
	}
}
