/*
 * Converts bytes to single-line Base64 text and back with Android's Base64 NO_WRAP, returning null
 * for null or empty input.
 */
package com.zenrivio.droidkit.util;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Util
{
	public static String encode(byte[] src){
		if (src == null) {
			return null;
		}
		return Base64.encodeToString(src, Base64.NO_WRAP);
	}

	public static String decode(String code){
		if (TextUtils.isEmpty(code)) {
			return null;
		}
		byte[] bt = Base64.decode(code.getBytes(), Base64.NO_WRAP);
		// The decoded bytes become a String in the platform default charset.
		return new String(bt);
	}
}
