/*
 * Parcelable holder pairing an int item type with a raw ArrayList of items. writeToParcel writes
 * the type first and then the list, and the ItemListCreator used as CREATOR rebuilds the object in
 * that order.
 */
package com.zalrara.base.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.gl.v100.ItemListCreator;

import java.util.ArrayList;

public  class KcMakeMoenyItemList implements Parcelable{
	
	public final static Creator CREATOR = new ItemListCreator();
	
	/**
	 * Starts with an empty list, so getItems returns non-null until setItems is given null.
	 */
	public KcMakeMoenyItemList() {
		items = new ArrayList();
	}
	
	/**
	 * The instance setters delegate to the static ones, which assign the fields directly and store
	 * the given list reference as is.
	 */
	public void setItemType(int type) {
		KcMakeMoenyItemList.setItemType(this, type);
	}
	
	public void setItems(ArrayList items) {
		KcMakeMoenyItemList.setItems(this, items);
	}
	
	public static void setItems(KcMakeMoenyItemList itemList, ArrayList items) {
		itemList.items = items;
	}

	public static void setItemType(KcMakeMoenyItemList itemList, int itemType) {
		itemList.itemType = itemType;
	}
	
	public int getItemType() {
		return itemType;
	}
	
	public ArrayList getItems() {
		return items;
	}
	
	private int itemType;
	private ArrayList items;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(itemType);
		dest.writeList(items);
	}
}
