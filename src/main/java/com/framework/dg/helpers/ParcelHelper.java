/*
 * Writes nullable values to an Android Parcel and reads them back. Each value is stored as a
 * presence byte, 0 for null and 1 otherwise, followed by the value only when it is present. Each
 * read method consumes the same layout. Reads must therefore happen in the same order and with the
 * same types as the writes, or later fields are misread.
 */
package com.framework.dg.helpers;

import android.os.Parcel;

import java.util.Date;

public class ParcelHelper
{
	public static void writeString(Parcel out, String str)
	{
		out.writeByte(str == null ? (byte)0 : (byte)1);
		if (str != null)
			out.writeString(str);
	}

	public static void writeBoolean(Parcel out, Boolean bool)
	{
		out.writeByte(bool == null ? (byte)0 : (byte)1);
		// The Boolean takes a second byte, 1 for true and 0 for false.
		if (bool != null)
			out.writeByte(bool ? (byte)1 : (byte)0);
	}
	
	public static void writeLong(Parcel out, Long value)
	{
		out.writeByte(value == null ? (byte)0 : (byte)1);
		if (value != null)
			out.writeLong(value);
	}

	public static void writeInt(Parcel out, Integer value)
	{
		out.writeByte(value == null ? (byte)0 : (byte)1);
		if (value != null)
			out.writeInt(value);
	}

	public static void writeDouble(Parcel out, Double value)
	{
		out.writeByte(value == null ? (byte)0 : (byte)1);
		if (value != null)
			out.writeDouble(value);
	}

	public static void writeFloat(Parcel out, Float value)
	{
		out.writeByte(value == null ? (byte)0 : (byte)1);
		if (value != null)
			out.writeFloat(value);
	}

	public static void writeDate(Parcel out, Date value)
	{
		out.writeByte(value == null ? (byte)0 : (byte)1);
		// A Date is stored only as its epoch milliseconds, so readDate returns a new Date instance
		// rather than the original one.
		if (value != null)
			out.writeLong(value.getTime());
	}

	public static String readString(Parcel in)
	{
		byte exists = in.readByte();
		// Any nonzero presence byte counts as present, not just 1.
		return (exists == 0 ? null : in.readString());
	}

	public static Boolean readBoolean(Parcel in)
	{
		byte exists = in.readByte();
		// Only a stored byte of exactly 1 reads back as true; any other value reads as false.
		return (exists == 0 ? null : (in.readByte() == 1));
	}
	
	public static Long readLong(Parcel in)
	{
		byte exists = in.readByte();
		return (exists == 0 ? null : in.readLong());
	}

	public static Integer readInt(Parcel in)
	{
		byte exists = in.readByte();
		return (exists == 0 ? null : in.readInt());
	}

	public static Double readDouble(Parcel in)
	{
		byte exists = in.readByte();
		return (exists == 0 ? null : in.readDouble());
	}

	public static Float readFloat(Parcel in)
	{
		byte exists = in.readByte();
		return (exists == 0 ? null : in.readFloat());
	}

	public static Date readDate(Parcel in)
	{
		byte exists = in.readByte();
		return (exists == 0 ? null : new Date(in.readLong()));
	}

}
