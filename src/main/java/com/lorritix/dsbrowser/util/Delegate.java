/*
 * Passes one object and one int through static fields. getObject hands the object out once and
 * then clears it, while getInt can be read repeatedly.
 */
package com.lorritix.dsbrowser.util;

public class Delegate {
	private static Object obj;
	private static int index;

	public static void setObject(Object o) {
		obj = o;
	}

	public static void setInt(int i) {
		index = i;
	}

	public static Object getObject() {
		Object o = obj;
		obj = null;
		return o;
	}

	public static int getInt() {
		return index;
	}
}
