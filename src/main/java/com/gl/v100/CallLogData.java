/*
 * Serializable holder of one number's records, sent whole as an Intent extra; its first record
 * supplies the list row's name, number, time and location.
 */
package com.gl.v100;

import java.io.Serializable;
import java.util.ArrayList;

/** All call-log records of one number, newest first. */
public class CallLogData implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<CallLogRecord> records = new ArrayList<CallLogRecord>();

	public ArrayList<CallLogRecord> getRecords() {
		return records;
	}

	@SuppressWarnings("unchecked")
	public void setRecords(ArrayList list) {
		// Null becomes an empty list, so getRecords never returns null; the given list is stored
		// as is, without copying or checking element types.
		records = list != null ? list : new ArrayList<CallLogRecord>();
	}

	public CallLogRecord getFirstRecord() {
		// Returns null on an empty list, and getLocation passes that null through.
		return records.isEmpty() ? null : records.get(0);
	}

	public String getLocation() {
		CallLogRecord r = getFirstRecord();
		return r == null ? null : r.location;
	}
}
