package com.framework.dg.helpers;

public class DoubleHelper
{
	/**
	 * 
	 * Attempts to cast an object as a double value.  Function will return null if cast is not
	 * possible.
	 */
	public static Double withObject(Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof Double)
			return (Double)obj;
		else if (obj instanceof Float)
			return ((Float)obj).doubleValue();
		else if (obj instanceof Long)
			return ((Long)obj).doubleValue();
		else if (obj instanceof Integer)
			return ((Integer)obj).doubleValue();
		else if (obj instanceof Short)
			return ((Short)obj).doubleValue();
		else
			return null;
	}
}
