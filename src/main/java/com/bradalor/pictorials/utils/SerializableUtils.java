/*
 * Casts Serializable values to boxed types and passes null through, except toBoolean, which turns
 * null into false. A value of any other type throws ClassCastException.
 */
package com.bradalor.pictorials.utils;

import java.io.Serializable;
import java.util.Date;

public class SerializableUtils {
	
	public static Long toLong(Serializable s) {
		return s == null ? null : ((Long) s);
	}
	
	public static Integer toInteger(Serializable s) {
		return s == null ? null : ((Integer) s);
	}
	
	public static Date toDate(Serializable s) {
		return s == null ? null : ((Date) s);
	}
	
	public static Double toDouble(Serializable s) {
		return s == null ? null : ((Double) s);
	}
	
	public static Boolean toBoolean(Serializable s) {
		return s == null ? false : ((Boolean) s);
	}
	
	public static Float toFloat(Serializable s) {
		return s == null ? null : ((Float) s);
	}
}
