/*
 * Holds one contact and can be sent through a Parcel. The three lists hold one entry per number at
 * the same index. phoneNumber, location and headImage hold a single value; the dial search uses
 * phoneNumber together with location. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so any new field must be added at the same spot in both.
 */
package com.zalrara.base.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 联系人: 一个联系人的姓名、排序键和全部号码 (phoneNumbers、locations、headImages 下标对应).
 */
public class KcContactItem implements Parcelable {
    public String contactId;
    public String name;
    /**
     * Starts as "#" until a sort key is assigned.
     */
    public String sortKey = "#";
    public String phoneNumber;
    public String location;
    public String headImage;
    public ArrayList<String> phoneNumbers = new ArrayList<String>();
    public ArrayList<String> locations = new ArrayList<String>();
    public ArrayList<String> headImages = new ArrayList<String>();

    public KcContactItem() {
    }

    private KcContactItem(Parcel in) {
        contactId = in.readString();
        name = in.readString();
        sortKey = in.readString();
        phoneNumber = in.readString();
        location = in.readString();
        headImage = in.readString();
        // Fills the lists already created by the field initializers, which run before this
        // constructor body.
        in.readStringList(phoneNumbers);
        in.readStringList(locations);
        in.readStringList(headImages);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(contactId);
        out.writeString(name);
        out.writeString(sortKey);
        out.writeString(phoneNumber);
        out.writeString(location);
        out.writeString(headImage);
        out.writeStringList(phoneNumbers);
        out.writeStringList(locations);
        out.writeStringList(headImages);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    public static final Parcelable.Creator<KcContactItem> CREATOR = new Parcelable.Creator<KcContactItem>() {
        public KcContactItem createFromParcel(Parcel in) {
            return new KcContactItem(in);
        }

        public KcContactItem[] newArray(int size) {
            return new KcContactItem[size];
        }
    };
}
