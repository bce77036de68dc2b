package com.gl.v100;

import java.io.Serializable;

/** One call of the call log. IncallActivity writes the called* fields; the lists read name/phoneNumber/location. */
public class CallLogRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * -1 means not stored yet; addRecord sets the row id.
	 */
	public long recordId = -1; // -999: 不显示通话记录列表
	public String name, phoneNumber, location;
	public String calledName, calledNumber, localName;
	public long callTime;
	/**
	 * Empty rather than null, so the lists can test duration and fee with CallHelper.isEmpty.
	 */
	public String duration = "";
	public String callType = "2";
	public int status;
	public String fee = "";
}
