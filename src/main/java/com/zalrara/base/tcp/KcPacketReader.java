/*
 * Runs a background thread that reads framed packets from the connection's input stream, decodes
 * each header and body into a KcDataPack, and acts on login, kick-out, connection-limit and
 * push-message replies. The loop ends when shutdown sets done, when the stream ends, or on any
 * error other than a socket timeout; that last case also shuts the connection down. After each
 * packet the thread records the time in KcTcpConnection.READTCPPACKAGETIME.
 */
package com.zalrara.base.tcp;

import com.zalrara.base.application.KcApplication;
import com.zalrara.base.common.CustomLog;
import com.zalrara.base.common.KcBizUtil;
import com.zalrara.base.common.KcRc4;
import com.zalrara.base.dataprovider.KcUserConfig;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.net.SocketTimeoutException;

public class KcPacketReader extends Thread{

	private static final String TAG = "DataPack";
	private KcTcpConnection connection;
	protected boolean done = false;

	public KcPacketReader(KcTcpConnection connection) {
		this.connection = connection;
		
	}
	
	/**
	 * Packets with no body are ignored; a body that is not valid JSON is printed and dropped.
	 */
	private void HandleDataPack(KcDataPack dataPack) {
		
		if (dataPack.body == null || dataPack.body.length()==0) {
			return;
		}

		try {
			
			JSONObject jo = new JSONObject(dataPack.body);
			
			switch (dataPack.lordFunction) {
			case 0:

				// Within function 0, sub-function 3 is a server kick-out, 2 closes the connection
				// when result is "5", and 1 stores the returned sid when result is "0".
				if (dataPack.timeFunction == 3) {
					
					connection.shutdown("服务端kick out");
					KcUserConfig.setData(KcApplication.getContext(), "jkey_iskickout", false);

				} else if (dataPack.timeFunction == 2) {
					
					String result = jo.getString("result");
					if (result.equals("5")) {

			        	connection.shutdown("服务器达到最大连接数");
						
					}

				} else if (dataPack.timeFunction == 1) {

					String result = jo.getString("result");

					if (result.equals("0")) {
						
						try {
							String sid = jo.getString("sid");
							if (sid!=null) {
								KcUserConfig.setData(KcApplication.getContext(), "tcpsid", sid);
							}
							
						} catch (Exception e1) {

						}
						
					} 
						

				}

				break;
			case 6:

				try {
					
					// The message id is saved before the push message is fetched, so the stored id
					// is kept even if the fetch throws.
					KcUserConfig.setData(KcApplication.getContext(), "jkey_getpushmsgid", jo.getString("msg_id"));
					
					KcBizUtil.getInstance().getPushMsg(KcApplication.getContext(), jo.getString("msg_id"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	@Override
	public void run() {
		CustomLog.v(TAG, "--------------START READER THREAD-----------------");
		
		do {
			// done is only checked between packets, so a reader blocked on the stream stops only
			// after its read returns.
			if (done) break;
			try {
	            DataInputStream reader=new DataInputStream(connection.reader);
	            byte[] buff=new byte[8];
	            // The header is 8 bytes, and a short read is completed with readFully below.
	            int intLen=reader.read(buff);

	            if (intLen==-1) {
	            	break;
				}


	            if (intLen<8) {
	                CustomLog.v(TAG, "reader.read length = "+intLen);
	                reader.readFully(buff, intLen, 8 - intLen);
	            }


	            // A first byte other than 32 is treated as a bad frame, so all currently buffered
	            // bytes are discarded to try to realign on the next packet.
	            if (buff[0]!=32) {
	                reader.skip(reader.available());

	                continue;
	            }


	            KcDataPack dataPack=new KcDataPack();
	            dataPack.ver=32;
	            dataPack.logId=buff[1];
	            // Only the low 6 bits of byte 2 carry the main function code.
	            dataPack.lordFunction=(byte) (buff[2]&0x3f);
	            dataPack.timeFunction=buff[3];
	            // Bytes 4-5 and 6-7 are big-endian 16-bit values; for example 0x01 and 0x2C give
	            // 256 + 44 = 300.
	            dataPack.serialId= (short) (((short) (buff[4] << 8)) + ((short) (buff[5] & 0xFF)));
	            dataPack.length=(short) (((short) (buff[6] << 8)) + ((short) (buff[7]&0xFF)));

	            if (dataPack.length>0) {

	                byte[] bodyBuff = new byte[dataPack.length];
	                // read returns -1 at end of stream; it is clamped to 0 so readFully below
	                // still requests the full body length.
	                final int readlen=Math.max(reader.read(bodyBuff), 0);

	                if (readlen!= dataPack.length) {
	                    reader.readFully(bodyBuff, readlen, dataPack.length - readlen);
	                }

	                try {
	                    // A log id of 1 means the body is RC4-encrypted with a fixed key, and any
	                    // other value means it is plain text.
	                    if (dataPack.logId==1) {
	                        dataPack.body = KcRc4.decry_RC4(bodyBuff, "RC4_KEY_PLACEHOLDER");
	                    }else{
	                        dataPack.body=new String(bodyBuff);
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    CustomLog.v(TAG,"PacketReader RC4 解析:"+e.toString());
	                }

	            }

	            CustomLog.v(TAG, "READ_BODY:"+dataPack.body);

	            HandleDataPack(dataPack);

	            KcTcpConnection.READTCPPACKAGETIME=System.currentTimeMillis();

	            sleep(10);
	            

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			CustomLog.v(TAG, "PacketReader  消息操作有异常:" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure closes the connection and ends the thread.
			connection.shutdown("read");
			CustomLog.v(TAG, "PacketReader  消息操作有异常:" + e.toString());
			break;
			
		}
		
		} while (true);

		
	
	}

	public void shutdown() {
		done = true;
	}


}
