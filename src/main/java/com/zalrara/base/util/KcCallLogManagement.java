/*
 * Works on the shared lists in ContactCache. copyStaticCallLogsToViewList replaces the displayed
 * call log with the cached one. searchDial rebuilds dialSearchResults for the typed digits.
 * Contact numbers are matched first and then call log numbers, with each digit string kept once,
 * so a number held by a contact shows the contact's name. Results that start with the input are
 * moved to the front.
 */
package com.zalrara.base.util;

import com.gl.v100.CallLogData;
import com.gl.v100.CallLogRecord;
import com.gl.v100.ContactCache;
import com.zalrara.base.item.KcContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/** 拨号页的通话记录列表与按号码搜索 */
public class KcCallLogManagement {

	/** 把缓存的通话记录复制到拨号页显示的列表 */
	public static void copyStaticCallLogsToViewList() {
		// Cleared before copying, so the view list mirrors the cache instead of growing.
		ContactCache.callLogViewList.clear();
		ContactCache.callLogViewList.addAll(ContactCache.callLogs);
	}

	/**
	 * 拨号搜索：号码含有输入数字的联系人号码（每个号码一条），再加上联系人里没有的通话记录号码；
	 * 以输入开头的号码排在前面，结果放入 ContactCache.dialSearchResults。
	 */
	public static void searchDial(String input) {
		ContactCache.dialSearchResults.clear();
		final String key = digits(input);
		// Input with no digits leaves the results empty.
		if (key.length() == 0) {
			return;
		}
		ArrayList<KcContactItem> found = new ArrayList<KcContactItem>();
		HashSet<String> seen = new HashSet<String>();
		for (Object o : ContactCache.contacts) {
			KcContactItem c = (KcContactItem) o;
			ArrayList<String> numbers = new ArrayList<String>(c.phoneNumbers);
			// Falls back to the single number when the contact has no number list.
			if (numbers.isEmpty() && c.phoneNumber != null) {
				numbers.add(c.phoneNumber);
			}
			for (String n : numbers) {
				// Dedup works on digits only, so "138-0000" and "1380000" count as one number.
				if (digits(n).contains(key) && seen.add(digits(n))) {
					// The contact's location is attached only to its primary number; other numbers
					// get an empty location.
					found.add(item(c.name, n, n.equals(c.phoneNumber) ? c.location : ""));
				}
			}
		}
		for (Object o : ContactCache.callLogs) {
			CallLogRecord r = ((CallLogData) o).getFirstRecord();
			if (r != null && digits(r.phoneNumber).contains(key) && seen.add(digits(r.phoneNumber))) {
				found.add(item(r.name, r.phoneNumber, ((CallLogData) o).getLocation()));
			}
		}
		// Only prefix versus non-prefix is ranked. Collections.sort is stable, so each group keeps
		// its contact-then-call-log order. For "138", "13800" comes before "0138".
		Collections.sort(found, new Comparator<KcContactItem>() {
			public int compare(KcContactItem a, KcContactItem b) {
				return (digits(a.phoneNumber).startsWith(key) ? 0 : 1) - (digits(b.phoneNumber).startsWith(key) ? 0 : 1);
			}
		});
		ContactCache.dialSearchResults.addAll(found);
	}

	private static KcContactItem item(String name, String number, String location) {
		KcContactItem item = new KcContactItem();
		item.name = name;
		item.phoneNumber = number;
		item.location = location == null ? "" : location;
		item.phoneNumbers.add(number);
		return item;
	}

	private static String digits(String s) {
		// Strips everything but digits; null becomes "", which every key lacks, so it never
		// matches.
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}
}
