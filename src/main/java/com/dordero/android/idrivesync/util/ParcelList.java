package com.dordero.android.idrivesync.util;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a list in an Intent extra. The elements are written with Parcel.writeList, so strings,
 * String[] rows, Integers and nested lists of strings all come back as they went in.
 */
@SuppressWarnings("rawtypes")
public class ParcelList implements Parcelable {

	private ArrayList list;

	public ParcelList() {
	}

	private ParcelList(Parcel in) {
		list = in.readArrayList(ParcelList.class.getClassLoader());
	}

	public void setList(ArrayList list) {
		this.list = list;
	}

	public ArrayList getList() {
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(list);
	}

	public static final Parcelable.Creator<ParcelList> CREATOR = new Parcelable.Creator<ParcelList>() {
		public ParcelList createFromParcel(Parcel in) {
			return new ParcelList(in);
		}

		public ParcelList[] newArray(int size) {
			return new ParcelList[size];
		}
	};
}
