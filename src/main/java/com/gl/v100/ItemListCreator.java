/*
 * Rebuilds a KcMakeMoenyItemList from a Parcel: an int item type first, then a list whose elements
 * load through KcMakeMoenyItemList's class loader.
 */
package com.gl.v100;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrara.base.item.KcMakeMoenyItemList;

import java.util.ArrayList;

/** 按 writeToParcel 的顺序读回：先类型，再列表 */
public class ItemListCreator implements Parcelable.Creator<KcMakeMoenyItemList> {
	@Override
	public KcMakeMoenyItemList createFromParcel(Parcel source) {
		KcMakeMoenyItemList list = new KcMakeMoenyItemList();
		list.setItemType(source.readInt());
		ArrayList items = new ArrayList();
		source.readList(items, KcMakeMoenyItemList.class.getClassLoader());
		list.setItems(items);
		return list;
	}

	@Override
	public KcMakeMoenyItemList[] newArray(int size) {
		// Array of the requested size with every slot null, as the Parcelable.Creator contract
		// expects.
		return new KcMakeMoenyItemList[size];
	}
}
