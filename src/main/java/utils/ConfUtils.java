/*
 * Wraps a private SharedPreferences file named ".Config" in typed getters and setters that store
 * every value as a string. Flags are "Yes" or "No", numbers are decimal text parsed back with
 * Integer.parseInt, and each getter passes its own default for a missing key. Saved devices share
 * one string of records "address,alias,password", each ended by ';'. The user methods split that
 * string and rewrite it whole on every change, treating the address as the key.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

// 系统配置工具类
public class ConfUtils {  
     
	private SharedPreferences mConfig;
	
	// 相机参数设置时用
	static final String CAMERA_FORMAT = "CAMERA_FORMAT";	
	static final String CAMERA_WIDTH = "CAMERA_WIDTH";	
	static final String CAMERA_HEIGHT = "CAMERA_HEIGHT";	
	static final String CAMERA_FPS = "CAMERA_FPS";
	static final String CAMERA_PARAM = "CAMERA_PARAM";
	
	// 连接目标
	static final String CONNECT_ALIAS = "CONNECT_ALIAS";
	static final String CONNECT_ADDRESS = "CONNECT_ADDRESS";
	static final String CONNECT_PASSWD = "CONNECT_PASSWD";
	
	// 所有p2p设备信息
	static final String USER_ALLP2PDEVINFO = "USER_ALLP2PDEVINFO";
	
	// 程序运行次数
	private int AppRunCnt=0;
	
	static final String VIDEOPARAMSET_VIEWPAGE = "VIDEOPARAMSET_VIEWPAGE";	// 视频参数设置页是否显示
	
	static final String GPIO_VIEWPAGE = "GPIO_VIEWPAGE";			// IO页是否显示
	
	static final String SERIAL_VIEWPAGE = "SERIAL_VIEWPAGE";		// 串口页是否显示
	
	static final String LOGO_DISPLAY = "LOGO_DISPLAY";				// LOGO是否显示
	
	static final String VIDEO_SHOW_MODE = "VIDEO_SHOW_MODE";		// 视频显示模式
		
	static final String SNAP_MUSIC = "SNAP_MUSIC";					// 拍照提示音开关
	
	static final String VIDEO_FRAME_BALL = "VIDEO_FRAME_BALL";		// 视频框内图标显示
	
	// 接口 视频显示模式
	public static final int SHOW_MODE_STANDARD = 1; // 标准
	public static final int SHOW_MODE_BEST_FIT = 4; // 最适应
	public static final int SHOW_MODE_FULLSCREEN = 8; // 填充全屏
	
	// 接口 相机参数变量位置
	public static final int CAMERA_PARAM_FORMAT = 0;	// 相机编码格式
	public static final int CAMERA_PARAM_WIDTH = 1;		// 相机宽度
	public static final int CAMERA_PARAM_HEIGHT = 2;	// 相机高度
	public static final int CAMERA_PARAM_FPS = 3;		// 相机帧率
	
	public ConfUtils(Context context) { 	
		mConfig = context.getSharedPreferences(".Config", Context.MODE_PRIVATE);	
	}
	
	// 两对读写更新函数 不要用户调用
	private String Config_Read(String key,String Default_val){
		// getString throws ClassCastException if the key holds a value that is not a string.
		return mConfig.getString(key, Default_val);
	}	
	private boolean Config_Write(String key, String value){
		SharedPreferences.Editor editor = mConfig.edit();
		editor.putString(key, value);
    	// commit() writes synchronously before returning; the method returns true whatever
    	// commit() reports, and so do the setters built on it.
    	editor.commit();
    	return true;
	}
	
	// 连接目标地址
	public String getConnectAddress(){
		return Config_Read(CONNECT_ADDRESS, "192.168.100.254");
	}
	
	public boolean setConnectAddress(String address){
		return Config_Write(CONNECT_ADDRESS, address);
	}
	
	// 连接目标别名
	public boolean setConnectAlias(String alias){
		return Config_Write(CONNECT_ALIAS, alias);
	}
	
	public String getConnectAlias(){
		return Config_Read(CONNECT_ALIAS, "chird_device");
	}
	
	// 连接目标密码
	public String getConnectPasswd(){
		return Config_Read(CONNECT_PASSWD, "chird");
	}
	
	public boolean setConnectPasswd(String passwd){
		return Config_Write(CONNECT_PASSWD, passwd);
	}
	
	// 用户信息相关函数
	public int getUserNum(){
		int Num = 0;
		
		String all = Config_Read(USER_ALLP2PDEVINFO, "");
		
		if(TextUtils.isEmpty(all)) return 0;
		else{
			// The log keeps only the text before each record's first comma, e.g. "a,b,c;d,e,f;"
			// logs "a;d;".
			Log.v("test","All:"+all.replaceAll(",[^;]*", ""));
			// Counts non-empty ';' segments: "a,b,c;d,e,f;" splits into two records and gives 2.
			String[] strr = all.split(";");
			for(String s : strr){
				if(!TextUtils.isEmpty(s)){
					Log.v("test","UserInfo:"+s.split(",")[0]);
					Num++;
				}
			}
			return Num;
		}	
	}

	/**
	 * Fields must not contain ',' or ';', since those separate fields and records; an address
	 * already stored makes this return false without writing.
	 */
	public boolean addUserDevInfo(String Address, String Alias, String Passwd){
		// 每条记录格式: 地址,别名,密码  记录之间以 ; 分隔
		String UserDev = Address+","+Alias+","+Passwd;
		
		String all = Config_Read(USER_ALLP2PDEVINFO, "");
		// With nothing stored, "".split(";") gives one empty segment, which the empty check skips.
		String[] strr = all.split(";");
		for(String s : strr){
			if(!TextUtils.isEmpty(s)){
				if(CheckAddress(s, Address)){
					Log.v("test","this address is exist...");
					return false;
				}
			}
		}
		all+=UserDev+";";		
		Config_Write(USER_ALLP2PDEVINFO, all);
		Log.v("test","Add all:"+all.replaceAll(",[^;]*", ""));
		return true;
	}	
	
	// 用新的信息替换地址相同的用户记录
	public boolean modifyUserDevInfo(String Address, String Alias, String Passwd){

		String UserDev = Address+","+Alias+","+Passwd;

		String all = Config_Read(USER_ALLP2PDEVINFO, "");
		String[] strr = all.split(";");
		String NewUser = "";
		boolean found = false;
		// Every record with a matching address is replaced; empty segments are written back as
		// bare ';', which counting and lookup skip. With nothing stored this writes ";" and
		// returns false.
		for(String s : strr){
			if(!TextUtils.isEmpty(s) && CheckAddress(s, Address)){
				NewUser += UserDev + ";";
				found = true;
			}else{
				NewUser += s + ";";
			}
		}
		
		Config_Write(USER_ALLP2PDEVINFO, NewUser);
		
		return found;
	}
	
	public void deleteUserDevInfo(String Address, String Alias, String Passwd){

		String NewUser = "";
		String UserDev = Address+","+Alias+","+Passwd;

		String all = Config_Read(USER_ALLP2PDEVINFO, "");
		String[] strr = all.split(";");

		// A record is removed only when address, alias and password all match exactly; every such
		// copy goes, and empty segments are dropped.
		for(String s : strr){
			if(!TextUtils.isEmpty(s)){
				if(!s.equals(UserDev)){
					NewUser += s + ";";
				}
			}
		}	
		Config_Write(USER_ALLP2PDEVINFO, NewUser);
	}
	
	private boolean CheckAddress(String UserInfo, String Address){
		// Compares the text before the first comma; a record without a comma is compared whole.
		String[] strr = UserInfo.split(",");
		Log.v("test", "["+strr[0]+"] ["+Address+"] -> "+strr[0].equals(Address));
		return strr[0].equals(Address);
	}
	
	// 传入小于getUserNum()的整数，依次取每个用户的设备信息
	public String getUserInfo(int Num){
		int Cnt = 0;
		String all = Config_Read(USER_ALLP2PDEVINFO, "");
		
		if(TextUtils.isEmpty(all)) return null;
		else{
			String[] strr = all.split(";");
			for(String s : strr){
				if(!TextUtils.isEmpty(s)){
					if(Num == Cnt){
						return s;
					}
					Cnt++;
				}
			}
			return null;
		}	
	}
	
	// 程序运行次数相关函数
	public void setAppRunCnt(int Cnt){
		String New = Integer.toString(Cnt);
		// Stored under the literal key "AppRunCnt" as decimal text.
		Config_Write("AppRunCnt", New);
	}
	
	public int getAppRunCnt(){
		String Cnt = "0";
		Cnt = Config_Read("AppRunCnt", "0");
		// A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(Cnt);
	}
	
	// 视频参数设置页面显示
	public boolean getVideoParamSetPage_isShow(){
		String ret = Config_Read(VIDEOPARAMSET_VIEWPAGE, "Yes");
		// Only the exact string "Yes" counts as shown; with the "Yes" default this page shows
		// until switched off, while the IO, serial and ball flags default to hidden.
		return ret.equals("Yes");
	}
	
	public void setVideoParamSetPage_isShow(boolean isShow){
		if(isShow == true){
			Config_Write(VIDEOPARAMSET_VIEWPAGE, "Yes");
		}else{
			Config_Write(VIDEOPARAMSET_VIEWPAGE, "No");
		}
	}
	
	// IO页显示
	public boolean getGpioPage_isShow(){
		String ret = Config_Read(GPIO_VIEWPAGE, "No");
		return ret.equals("Yes");
	}
	
	public void setGpioPage_isShow(boolean isShow){
		if(isShow == true){
			Config_Write(GPIO_VIEWPAGE, "Yes");
		}else{
			Config_Write(GPIO_VIEWPAGE, "No");
		}
	}
	
	// 串口页显示
	public boolean getSerialPage_isShow(){
		String ret = Config_Read(SERIAL_VIEWPAGE, "No");
		return ret.equals("Yes");
	}
	
	public void setSerialPage_isShow(boolean isShow){
		if(isShow == true){
			Config_Write(SERIAL_VIEWPAGE, "Yes");
		}else{
			Config_Write(SERIAL_VIEWPAGE, "No");
		}
	}
	
	// 视频框内Ball显示
	public boolean getVideoBall_isShow(){
		String ret = Config_Read(VIDEO_FRAME_BALL, "No");
		return ret.equals("Yes");
	}
	
	public void setVideoBall_isShow(boolean isShow){
		if(isShow == true){
			Config_Write(VIDEO_FRAME_BALL, "Yes");
		}else{
			Config_Write(VIDEO_FRAME_BALL, "No");
		}
	}

	// 拍照音效开关
	public boolean getSnapMusic_isOpen(){
		String ret = Config_Read(SNAP_MUSIC, "Yes");
		return ret.equals("Yes");
	}
	
	public void setSnapMusic_isOpen(boolean isShow){
		if(isShow == true){
			Config_Write(SNAP_MUSIC, "Yes");
		}else{
			Config_Write(SNAP_MUSIC, "No");
		}
	}

	// 视频图像的显示模式
	public int getVideoShowMode(){
		// The default "8" is SHOW_MODE_FULLSCREEN; the setter stores any int, not just the three
		// modes.
		String ret = Config_Read(VIDEO_SHOW_MODE, "8");
		return Integer.parseInt(ret);
	}
	
	public void setVideoShowMode(int showMode){
		Config_Write(VIDEO_SHOW_MODE, String.valueOf(showMode));
	}
	
	// 获取相机参数设置
	// Param 以上面接口说明的定义为准
	public int getCameraParam(int Param) {
		// Starting value for unknown Param indices, so getCameraParam(7) returns 1 without reading
		// preferences.
		String paramStr = "1";
		switch (Param) {
			case CAMERA_PARAM_FORMAT:
				paramStr = Config_Read(CAMERA_FORMAT, "1");
				break;
			case CAMERA_PARAM_WIDTH:
				paramStr = Config_Read(CAMERA_WIDTH, "640");
				break;
			case CAMERA_PARAM_HEIGHT:
				paramStr = Config_Read(CAMERA_HEIGHT, "480");
				break;
			case CAMERA_PARAM_FPS:
				paramStr = Config_Read(CAMERA_FPS, "30");
				break;
			default:
				break;
			}
		
		return Integer.parseInt(paramStr);
	}
	
	// 设置相机参数
	public void setCameraParam(int Format, int Width, int Height, int Fps) {
		Config_Write(CAMERA_FORMAT, String.valueOf(Format));
		Config_Write(CAMERA_WIDTH, String.valueOf(Width));
		Config_Write(CAMERA_HEIGHT, String.valueOf(Height));
		Config_Write(CAMERA_FPS, String.valueOf(Fps));
	}
}
