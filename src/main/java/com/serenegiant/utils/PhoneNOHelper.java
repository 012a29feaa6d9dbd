/*
 * Checks that the whole string is an eleven-digit mobile number with one of the listed prefixes;
 * null or empty gives false.
 */
package com.serenegiant.utils;

import android.text.TextUtils;

public class PhoneNOHelper {
	
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "(13[0123456789][0-9]{8}|14[57][0-9]{8}|15[012356789][0-9]{8}|17[5678][0-9]{8}|18[0123456789][0-9]{8})";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

}
