/*
 * Times a TCP connect to host:port on a background thread and sends the resulting quality code to
 * the handler.
 */
package com.gl.v100;

import android.os.Handler;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络质量探测: 在超时内连接直拨服务器 "host:port", 按耗时向 handler 发送
 * 800 (连不上, 差), 801 (较差, 超过超时的一半), 803 (一般, 超过六分之一), 802 (好).
 */
public class ServerProbe {
    public void probe(final String address, final int timeout, final boolean retry, final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                long t = measure(address, timeout);
                // A failed first attempt is tried once more when retry is set; a slow attempt that
                // succeeded is not retried.
                if (t < 0 && retry) {
                    t = measure(address, timeout);
                }
                handler.sendEmptyMessage(quality(t, timeout));
            }
        }, "server-probe").start();
    }

    /** 连接耗时 (毫秒), 失败为 -1 */
    static long measure(String address, int timeout) {
        try {
            int i = address.lastIndexOf(':');
            String host = i < 0 ? address : address.substring(0, i);
            // Without a colon the port defaults to 5060; a non-numeric port throws and counts as a
            // failure (-1).
            int port = i < 0 ? 5060 : Integer.parseInt(address.substring(i + 1).trim());
            long start = System.currentTimeMillis();
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host.trim(), port), timeout);
            } finally {
                // The socket is closed whether or not the connect succeeds, because only the
                // connect time is measured.
                s.close();
            }
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int quality(long elapsed, int timeout) {
        // Example with timeout 3000: a failure or 3000 ms and more gives 800, 1600 gives 801 (over
        // 1500), 700 gives 803 (over 500), and 400 gives 802.
        if (elapsed < 0 || elapsed >= timeout) return 800;
        if (elapsed > timeout / 2) return 801;
        if (elapsed > timeout / 6) return 803;
        return 802;
    }
}
