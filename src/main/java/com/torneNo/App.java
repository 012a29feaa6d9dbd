/*
 * Application subclass that publishes itself through a static accessor on startup and builds the
 * shared config and directory helpers. The directory root is a folder under the first storage
 * volume, found through a reflective call to the storage service; getInstance() returns null until
 * onCreate has run.
 */
package com.torneNo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.Method;

import utils.ConfUtils;
import utils.DirUtils;

public class App extends Application {
	
	private static App mInstance;  
	public ConfUtils mConf;
	public DirUtils mDir;

	public static App getInstance() {  
		return mInstance;  
	}  
	
	@Override  
	public void onCreate() {  
		super.onCreate();   
		mInstance = this;  
		
		// If the reflective lookup fails this returns the external storage directory instead.
		String filename=getInSdCardPath();
		filename+="/AN98";
		
		mConf = new ConfUtils(App.this);  
		// DirUtils creates the root, snap and record folders at once; mkdirs failures are not
		// reported.
		mDir =new DirUtils(filename);  
		
	}
	
	// 通过反射调用 StorageManager.getVolumePaths() 取第一个存储卷路径
	@SuppressLint("NewApi")
    private String getInSdCardPath() {
        String position = null;
        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is looked up by name at runtime; a missing method or failed call goes
            // to the catch.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            Object invoke = getVolumePathsMethod.invoke(sm);
            // Takes the first volume path; an empty array throws, which the catch turns into the
            // external storage directory.
            position = ((String[]) invoke)[0];
        } catch (Exception e) {
            Log.e("video", "getPrimaryStoragePath() failed", e);
            position = Environment.getExternalStorageDirectory().getPath();
        }
        return position;
    }
	
	// 通过反射调用 StorageManager.getVolumePaths() 取第二个存储卷路径
	@SuppressLint("NewApi")
	private String getOutSdCardPath() {
	    String position = null;
	    StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
	    try {
	        Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
	        Object invoke = getVolumePathsMethod.invoke(sm);
	        // Index 1 is the second volume; with fewer than two the access throws and null is
	        // returned.
	        position = ((String[]) invoke)[1];
	    } catch (Exception e) {
	        Log.e("video", "getSecondaryStoragePath() failed", e);
	    }
	    return position;
	}
	  
}
