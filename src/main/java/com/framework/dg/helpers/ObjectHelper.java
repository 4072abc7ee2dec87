package com.framework.dg.helpers;

import org.json.JSONObject;

public class ObjectHelper
{
	private static Object JSONNULL = JSONObject.NULL;

	public static boolean equals(Object a, Object b)
	{
		// JSONObject.NULL is mapped to Java null first, so the JSON null marker and a real null
		// compare as equal.
		if (a == JSONNULL) a = null;
		if (b == JSONNULL) b = null;

		// Float/Double and Integer/Long pairs are widened before comparing, so Integer 5 equals
		// Long 5L, which plain equals would reject. Float 1.5f equals Double 1.5, but 0.1f widens
		// to a value other than 0.1 and compares unequal. Other mixed types, such as Short with
		// Integer, fall through to equals and give false.
		if (a == null && b != null) return false;
		else if (b == null && a != null) return false;
		else if (a == null) return true;
		else if (a instanceof Float && b instanceof Double)
			return b.equals(((Float)a).doubleValue());
		else if (b instanceof Float && a instanceof Double)
			return a.equals(((Float)b).doubleValue());
		else if (a instanceof Integer && b instanceof Long)
			return b.equals(((Integer)a).longValue());
		else if (b instanceof Integer && a instanceof Long)
			return a.equals(((Integer)b).longValue());
		else
			return a.equals(b);
	}

}
