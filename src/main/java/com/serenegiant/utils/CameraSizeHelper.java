/*
 * Reports the default camera's supported preview sizes as one "width * height," string, opening
 * the camera just for the query and releasing it in finally.
 */
package com.serenegiant.utils;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeHelper {

	public static String getCameraSupportSize() {
		
		StringBuffer sb = new StringBuffer();
		Camera camera = null;
		
		try {
			camera = Camera.open();
			Camera.Parameters p = camera.getParameters();
			List<Camera.Size> list = p.getSupportedPreviewSizes();
			
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i).width+" * "+list.get(i).height+",");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (camera != null) {
				camera.release();
			}
		}

		// Any exception yields the entries built so far, possibly none.
		return sb.toString();
		
	}
	

}
