package com.framework.dg.helpers;

public class LongHelper
{
	/**
	 * 
	 * Attempts to cast an object as a long value.  Function will return null if cast is not
	 * possible.
	 */
	public static Long withObject(Object obj)
	{
		// Only Long, Integer and Short convert, each widening without loss. Double, Float, Byte
		// and strings give null.
		if (obj == null)
			return null;
		else if (obj instanceof Long)
			return (Long)obj;
		else if (obj instanceof Integer)
			return ((Integer)obj).longValue();
		else if (obj instanceof Short)
			return ((Short)obj).longValue();
		else
			return null;
	}

	/**
	 * 
	 * Attempts to cast an object as a long value.  Function will return the default value if 
	 * cast is not possible.
	 */
	public static Long withObject(Object obj, long defaultValue)
	{
		if (obj == null)
			return defaultValue;
		else if (obj instanceof Long)
			return (Long)obj;
		else if (obj instanceof Integer)
			return ((Integer)obj).longValue();
		else if (obj instanceof Short)
			return ((Short)obj).longValue();
		else
			return defaultValue;
	}    

	public static long[] toArray(Long[] all)
	{
		// Null elements are left at the array default and come out as 0L, the same as a real zero.
		long[] arrayLongs = new long[all.length];
		for (int i = 0; i < all.length; i++) 
		{
			Long l = all[i];
			if (l != null) 
			{ 
				arrayLongs[i] = l.longValue(); 
			}
		}
		return arrayLongs;
	} 

}
