package com.framework.dg.helpers;

public class BooleanHelper
{
	/**
	 * 
	 * Attempts to cast an object as a boolean value.  Function will return null if cast is not
	 * possible.
	 */
	public static Boolean withObject(Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof Boolean)
			return (Boolean)obj;
		else
			return null;
	}
}
