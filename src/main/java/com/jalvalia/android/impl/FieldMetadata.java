/*
 * Describes one named, typed schema field with four flags and carries it across an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same order: name, type name, then the
 * required, updateable, key and parent flags as one byte each. CREATOR rebuilds instances through
 * that constructor.
 */
package com.jalvalia.android.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvalia.android.EValueType;

public class FieldMetadata implements Parcelable {

	private String name; 
	private EValueType type;
	
	private boolean required;
	private boolean updateable;
	private boolean key;
	private boolean hasParent;
	
	public FieldMetadata(){
		
	}
	
	/**
	 * With this constructor key and hasParent stay false.
	 */
	public FieldMetadata(String name, EValueType type, boolean required,
			boolean updateable) {
		this.name = name;
		this.type = type;
		this.required = required;
		this.updateable = updateable;
	}
	public FieldMetadata(String name, EValueType type, boolean required,
			boolean updateable, boolean key, boolean parent) {
		this(name, type, required, updateable);
		this.key = key;
		this.hasParent = parent;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes, and any nonzero byte reads as true. The
	 * type comes back through EValueType.valueOf on the written name, so that name must match a
	 * constant.
	 */
	public FieldMetadata(Parcel in) {
		name = in.readString();
		type = EValueType.valueOf(in.readString());
		required = in.readByte() == 0 ? false : true;
		updateable = in.readByte() == 0 ? false : true;
		key = in.readByte() == 0 ? false: true;
		hasParent = in.readByte() == 0 ? false: true;
	}
	
	public String getName() {
		return name;
	}
	public EValueType getType() {
		return type;
	}
	public boolean hasParent() {
		return hasParent;
	}
	public boolean isKey() {
		return key;
	}

	public boolean isRequired() {
		return required;
	}
	public boolean isUpdateable() {
		return updateable;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// Stores the enum by its name so the reader can look it up with valueOf.
		dest.writeString(String.valueOf(type));
		dest.writeByte(required ? (byte) 1 : 0);
		dest.writeByte(updateable ? (byte) 1 : 0);
		dest.writeByte(key ? (byte) 1 : 0);
		dest.writeByte(hasParent ? (byte) 1 : 0);
	}
	
	public final static Parcelable.Creator<FieldMetadata> CREATOR = new Creator<FieldMetadata>() {
		
		@Override
		public FieldMetadata[] newArray(int size) {
			return new FieldMetadata[size];
		}
		
		@Override
		public FieldMetadata createFromParcel(Parcel source) {
			FieldMetadata fmd = new FieldMetadata(source);
			return fmd;
		}
	};

	
	
	
}
