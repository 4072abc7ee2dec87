package com.framework.dg.helpers;

public class IntHelper
{
	/**
	 * 
	 * Attempts to cast an object as an int value.  Function will return null if cast is not
	 * possible.
	 */
	public static Integer withObject(Object obj)
	{
		// Only Integer and Short convert. Long, Byte, Double and strings give null rather than
		// being narrowed or parsed.
		if (obj == null)
			return null;
		else if (obj instanceof Integer)
			return (Integer)obj;
		else if (obj instanceof Short)
			return ((Short)obj).intValue();
		else
			return null;
	}

	/**
	 * 
	 * Attempts to cast an object as an int value.  Function will return the default value if cast
	 * is not possible.
	 */
	public static Integer withObject(Object obj, int defaultValue)
	{
		if (obj == null)
			return defaultValue;
		else if (obj instanceof Integer)
			return (Integer)obj;
		else if (obj instanceof Short)
			return (int)((Short)obj).shortValue();
		else
			return defaultValue;
	}
	
	public static int[] toArray(Integer[] all)
	{
		// Null elements are left at the array default, so they come out as 0.
		int[] arrayIntegers = new int[all.length];
		for (int index = 0; index < all.length; index++) 
		{
			Integer i = all[index];
			if (i != null) 
			{ 
				arrayIntegers[index] = i.intValue(); 
			}
		}
		return arrayIntegers;
	} 
}
