/*
 * Holds one menu entry (a title, image resource ids for the on and off states, an on flag, an
 * enabled flag and an integer id) and carries it across Android Parcels. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and equality and hashing use the
 * title alone.
 */
package com.branoro.aircondition.obm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuBean implements Parcelable{

	private String title;
	private int imageOn;
	private int imageOff;
	/**
	 * Constructors that don't set these leave an entry off and enabled; the Parcel constructor
	 * overwrites both.
	 */
	private boolean isOn = false;
	private boolean isAble = true;
	private int vId;
	
	public MenuBean() {
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes (title, imageOn, imageOff, isOn, vId,
	 * isAble); reordering either side shifts every later value.
	 */
	protected MenuBean(Parcel in) {
		title = in.readString();
		imageOn = in.readInt();
		imageOff = in.readInt();
		isOn = in.readByte() != 0;
		vId= in.readInt();
		isAble = in.readByte() != 0;
	}

	public MenuBean(String title, int imageOn, int imageOff) {
		this.title = title;
		this.imageOn = imageOn;
		this.imageOff = imageOff;
	}

	public MenuBean(String title, int imageOn, int imageOff, boolean isOn) {
		this.title = title;
		this.imageOn = imageOn;
		this.imageOff = imageOff;
		this.setOn(isOn);
	}
	
	public MenuBean(String title, int imageOn, int imageOff, boolean isOn,int vId) {
		this.title = title;
		this.imageOn = imageOn;
		this.imageOff = imageOff;
		this.setOn(isOn);
		this.setvId(vId);
	}

	public static final Creator<MenuBean> CREATOR = new Creator<MenuBean>() {
		@Override
		public MenuBean createFromParcel(Parcel in) {
			return new MenuBean(in);
		}

		@Override
		public MenuBean[] newArray(int size) {
			return new MenuBean[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MenuBean that = (MenuBean) o;

		return title.equals(that.title);

	}

	@Override
	public int hashCode() {
		return title.hashCode();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageOn() {
		return imageOn;
	}

	public void setImageOn(int imageOn) {
		this.imageOn = imageOn;
	}

	public int getImageOff() {
		return imageOff;
	}

	public void setImageOff(int imageOff) {
		this.imageOff = imageOff;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	public boolean isAble() {
		return isAble;
	}

	public void setAble(boolean isAble) {
		this.isAble = isAble;
	}

	public int getvId() {
		return vId;
	}

	public void setvId(int vId) {
		this.vId = vId;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeInt(imageOn);
		out.writeInt(imageOff);
		// Booleans travel as one byte, 1 for true and 0 for false, which the reader turns back
		// with != 0.
		out.writeByte((byte)(isOn ?1:0));
		out.writeInt(vId);
		out.writeByte((byte)(isAble ?1:0));
	}

	@Override
	public int describeContents() {
		return 0;
	}



}
