/*
 * Keeps a root folder with snap and record subfolders, creating them at construction and again
 * before handing out a path whenever the root is missing, unreadable or unwritable. Save names
 * come from the current local time with spaces and colons replaced, as in yyyy-MM-dd_HH-mm-ss-SS.
 */
package utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

// 目录工具类  
public class DirUtils { 	
	
	private String 		mRootPath = null;
	private String 		mPicPath = null;
	private String 		mRecordPath = null;
	
	public DirUtils(String rootpath) {  
		mRootPath = rootpath;		
		// These paths end in '/', so save names first come out as ".../snap//name.jpg";
		// checkDefaultDir rebuilds them without the slash.
		mPicPath = mRootPath+"/snap/";
		mRecordPath = mRootPath+"/record/";
		createDirs(mRootPath);
		createDirs(mPicPath);
		createDirs(mRecordPath);
	}
	
	//获得目录
	public String getPicturePath(){
		checkDefaultDir();
		return mPicPath;
	}
	
	public String getRecordPath(){
		checkDefaultDir();
		return mRecordPath;
	}
	
	/**
	 * True only for a non-null path that exists and is both writable and readable.
	 */
	public boolean isExistAndWrite(String path) {
        boolean exist = false;
        if (path != null) {
            File dir = new File(path);
            if (dir.exists()) {
                if (dir.canWrite()) {
                    if (dir.canRead()) {
                        exist = true;
                    }
                }
            }
        }
        return exist;
    }
	    
    /**
     * Returns true whatever mkdirs reports.
     */
    private boolean createDirs(String path) {
        File newPath = new File(path);

        if (!newPath.exists()) {
            newPath.mkdirs();
        }

        return true;
    }	
	
    // 根目录不可用时重新生成子目录
    private void checkDefaultDir() {
        if (mRootPath == null || !isExistAndWrite(mRootPath)) {
            mPicPath = mRootPath+"/snap";
    		mRecordPath = mRootPath+"/record";
    		createDirs(mRootPath);
    		createDirs(mPicPath);
    		createDirs(mRecordPath);
        }
    }  
  
    private String getTimesString() {  
        // SS is milliseconds padded to two digits, so two calls in the same millisecond return the
        // same name.
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");  
        String times = dateFormat24.format(Calendar.getInstance().getTime());  
        times = times.replace(" ", "_");  
        times = times.replace(":", "-");  
        return times;  
    }  
      
    /** 
     * 获取照片文件保存路径 
     */  
    public String getPictureSaveFileName() {  
        checkDefaultDir();  
        File file = new File(mPicPath);  
        if (!file.exists()) {  
            file.mkdirs();  
        }  
        return mPicPath + "/" + getTimesString() + ".jpg";  
    }  
    
    public String getRecordSaveFileName(){
    	checkDefaultDir();  
        File file = new File(mRecordPath);  
        if (!file.exists()) {  
            file.mkdirs();  
        }
        // Record names carry no extension.
        return mRecordPath + "/" + getTimesString()  ;
    }
}
