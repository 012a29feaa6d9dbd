/*
 * Returns the hardware serial string reported by the platform's Build class.
 */
package com.serenegiant.utils;

import android.os.Build;

public class PhoneSerialInfoHelper {
	
	public static String getSerial(){
		return Build.SERIAL;
	}

}
