package com.framework.dg.helpers;

public class FloatHelper
{
	/**
	 * 
	 * Attempts to cast an object as a Float value.  Function will return null if cast is not
	 * possible.
	 */
	public static Float withObject(Object obj)
	{
		// Only Double, Float, Integer and Short convert. Long, Byte, strings and all other types
		// give null. A Double is narrowed, so it can lose precision or overflow to infinity.
		if (obj == null)
			return null;
		else if (obj instanceof Double)
			return ((Double)obj).floatValue();
		else if (obj instanceof Float)
			return (Float)obj;
		else if (obj instanceof Integer)
			return (float)((Integer)obj).intValue();
		else if (obj instanceof Short)
			return (float)((Short)obj).shortValue();
		else
			return null;
	}

	/**
	 * 
	 * Attempts to cast an object as a Float value.  Function will return the default value if cast is not
	 * possible.
	 */
	public static Float withObject(Object obj, float defaultValue)
	{
		if (obj == null)
			return defaultValue;
		else if (obj instanceof Double)
			return ((Double)obj).floatValue();
		else if (obj instanceof Float)
			return (Float)obj;
		else if (obj instanceof Integer)
			return (float)((Integer)obj).intValue();
		else if (obj instanceof Short)
			return (float)((Short)obj).shortValue();
		else
			return defaultValue;
	}

	public static float[] toArray(Float[] all)
	{
		// Null elements are skipped, so they come out as 0.0f.
		float[] arrayFloats = new float[all.length];
		for (int i = 0; i < all.length; i++) 
		{
			Float f = all[i];
			if (f != null) 
			{ 
				arrayFloats[i] = f.floatValue(); 
			}
		}
		return arrayFloats;
	}    
}
