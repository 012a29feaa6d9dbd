/*
 * Drives a USB video camera through a native library: a background thread reads frames and hands
 * them to a client callback after optional rotation, mirroring, snapshot saving and video
 * encoding. open() starts the native camera and a DataPollThread. close() clears isThreadRun,
 * waits for that thread, and only then closes the native side. The public setters only change
 * shared fields (rotation, mirror flags, pending snapshots, record state), and the poll thread
 * reads these on every frame. Status events go through a Handler, so the snapshot, record-stop and
 * timer callbacks run on the thread that built the camera, while frames are delivered straight
 * from the poll thread.
 */
package TalriNo;

import ChirdSdk.ChirdCoder.AvcEncoder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

//原生模块，用来实现UVC摄像机的功能
public class UVCCamera{

	/**
	 * Message codes posted to mSignalHandler; handleMessage maps each one to a single client
	 * callback.
	 */
	private static final int  SIGNAL_RECORD_TIME = 1;
	private static final int  SIGNAL_RECORD_STOP = 2;
	private static final int  SIGNAL_SNAP = 3;
	private static final int  SIGNAL_ERROR = 4;

	private boolean isOpen = false;
	private volatile boolean isThreadRun = false;
	
	/**
	 * Rotation in degrees, where 360 means none because the poll thread takes it modulo 360; right
	 * turns add 90 without wrapping, so 450 acts as 90.
	 */
	private int mBitmapRotate = 360;
	private boolean mHorizontalMirror = false;
	private boolean mVerticalMirror = false;
	
	/**
	 * Pending snapshot requests; while a path is set, the poll thread saves one frame per pass and
	 * decrements this.
	 */
	private int mSnapCnt = 0;
	private String mSnapPath = null;
	
	private boolean isRecord = false;
	/**
	 * Seconds shown by the record timer; each tick reports it and then increments it, and it is
	 * reset to 0 only when the record-stop message is handled.
	 */
	private int  mRecordTimes = 0;
	private Handler mRecordTimeHandler = null;
	private Runnable RecordTimeRunnable = null;
	
	public st_AbilityInfo videoAbiInfo = new st_AbilityInfo();
	
	private Handler mSignalHandler = null;
	
	private CameraBitmapCallBack  mCallBack = null;
	private String mRecordFileName = null;
	private DataPollThread mPollThread = null;
	
    static {
		System.loadLibrary("nativeCamera");
	}
	
    public native int nativeOpenCamera(int  VenderId,int ProductId,int fileDescriptor, int busnum , int devaddr , String usbfs , int format , int width , int height);
    public native int nativeCloseCamera();
    public native int nativeInitCamera();
    public native int nativeUninitCamera();
    /**
     * Fills bmp and frameInfo with the next frame, and fills data with the raw frame when
     * recording; the poll loop treats -1 as no frame, -3 as a size change, and 0 or more as a
     * usable frame.
     */
    public native int getVideoStreamData(int  timeut,Bitmap bmp,st_FrameInfo frameInfo,byte[] data,int recordFlag);
    public native int nativeSetParam(int mode , int minval, int maxval, int Defval);
    public native int nativeGetParam(st_AbilityInfo stParam);
    public native int nativeGetAbility(st_AbilityInfo stParam);
    public native int nativeGetResoluAndFpsByFormat(int fps,st_AbilityInfo stParam);
    
    public native int CameraCapture_getBitmapPoll(int  timeut,Bitmap bmp,st_FrameInfo frameInfo);
    
    public interface CameraBitmapCallBack{
		public void videoStreamBitmapCallBack(Bitmap bmp);
		public void test(int mode, int minval, int maxval, int Defval,int Defval_out);
		public void snapCallBack();
		public void recordCallBack();
		public void recordTimeCountCallBack(String RecordTimes);
		public void errorCodeCallBack(int Errorcode,String ErrorType);
	}
    
    /**
     * Both Handlers are created here and bind to the calling thread's Looper, so the camera must
     * be built on a thread that has one.
     */
    public UVCCamera(){
    	mSnapCnt = 0;
    	mCallBack = null;
    	SignalProcessing();
    	nativeInitCamera();
    }
	
	// send signal of handler
	private void SendMessage(int What,int Arg1,int Arg2,String Obj){
		Message message = new Message();
		message.what = What;
		message.arg1 = Arg1;
		message.arg2 = Arg2;
		message.obj  = Obj;
		mSignalHandler.sendMessage(message);
	}
	
	//signal of handler,signal process
    private void SignalProcessing(){
    	mRecordTimeHandler = new Handler();
    	RecordTimeRunnable =  new Runnable() {
							@Override
							public void run() {
								// The first tick comes one second after startRecord and sends 0,
								// shown as "00:00" like the immediate report; later ticks send 1,
								// 2 and so on.
								SendMessage(SIGNAL_RECORD_TIME,mRecordTimes++,0,null);
								mRecordTimeHandler.postDelayed(this, 1000);
							}
						};
		
		mSignalHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
				// With no callback set, every message is dropped, including the counter reset on
				// record stop.
				if(mCallBack == null){
					return ;
				}
				switch(msg.what){
				case SIGNAL_RECORD_STOP:
					mRecordTimes = 0;
					mCallBack.recordCallBack();
					break;
				case SIGNAL_RECORD_TIME:
					mCallBack.recordTimeCountCallBack(getRecordTimerString(msg.arg1));
					break;
				case SIGNAL_SNAP:
					mCallBack.snapCallBack();
					break;
				case SIGNAL_ERROR:
					mCallBack.errorCodeCallBack(msg.arg1,(String)msg.obj);
				}
			}
		};
    }
    
    //set CallBack
    public void setClientCallBack(CameraBitmapCallBack cb){
    	mCallBack = cb;
    }
    
    //reset rotation
    public void resetRotation(){
    	mBitmapRotate = 360;
    	mVerticalMirror = false;
    	mHorizontalMirror = false;
    }
    //set rotation angle
    public void setRotationTurnRight(){
    	mBitmapRotate += 90;
    }
    
    public void setRotationTurnLeft(){
    	mBitmapRotate -= 90;
    	// Left turns cycle 360, 270, 180, 90; the next turn gives 90 - 90 = 0, which is below 90
    	// and becomes 360 again.
    	if(mBitmapRotate < 90){
    		mBitmapRotate = 360;
    	}
    }
    
    //set rotation horizontal mirror
    public void setRotationHorizontalMirror(){
    	mHorizontalMirror = !mHorizontalMirror;
    }
    
    public void setRotationVerticalMirror(){
    	mVerticalMirror = !mVerticalMirror;
    }
    
    public void setSnapSavePath(String path){
    	mSnapPath = path;
    }
    
    /**
     * Only queues a request, and the poll thread saves the frame later; returns -1 without queuing
     * when the camera is not open.
     */
    public int snapShot(){
    	if(!isOpen){
    		return -1;
    	}
    	mSnapCnt++;
    	return 0;
    }
    
    public boolean isRecord(){
    	return isRecord;
    }
    
    //Start recording
    public int startRecord(String RecordFilePath){
    	// A call made while already recording is ignored and keeps the first file name and timer;
    	// the result is 0 either way.
    	if(!isRecord ){
    		mRecordFileName = RecordFilePath;
    		mRecordTimeHandler.postDelayed(RecordTimeRunnable,1000);
    		if(mCallBack != null)
    			mCallBack.recordTimeCountCallBack("00:00");
    		
    		isRecord = true;
    		// The poll thread picks this up on its next usable frame and then creates the encoder.
    		mRecordStatue = RECORD_STATUE_START;
    	}
    	return 0;
    } 
    //record status
    private static final int RECORD_STATUE_NONE = 0;
    private static final int RECORD_STATUE_START = 1;
    private static final int RECORD_STATUE_WRITEDATA = 2;
    private static final int RECORD_STATUE_STOP  = 3;
    
    /**
     * Written by startRecord and stopRecord and read by the poll thread, which keeps its own copy
     * in recordStatue.
     */
    private int mRecordStatue = RECORD_STATUE_NONE;
    //Stop recording
    public int stopRecord(){
    	isRecord = false;
    	// The poll thread adopts STOP only while its own state is WRITEDATA, so a stop that comes
    	// before the encoder exists never creates one.
    	mRecordStatue = RECORD_STATUE_STOP;
    	mRecordTimeHandler.removeCallbacks(RecordTimeRunnable);

    	return 0;
    } 

    public boolean isOpen(){
    	return isOpen;
    }

    //open camera
    public int open(int  VenderId,int ProductId,int fileDescriptor, int busnum , int devaddr , String usbfs , int format , int width , int height){
    	// A negative result is returned unchanged; success returns 0.
    	int Ret = nativeOpenCamera(VenderId, ProductId,fileDescriptor, busnum, devaddr, usbfs,format,width,height);
    	if(Ret < 0){
    		Log.v("test","open camera fail ret = "+Ret);
    	}else {
    		Log.v("test","open camera successful ret = "+Ret);
    		isOpen = true;
    		isRecord = false;
    		isThreadRun = true;
    		
			// Each successful open starts a new poll thread; close() ends it and waits for it.
			mPollThread = new DataPollThread();
			mPollThread.start();
			Ret = 0;
    	}
    	return Ret;
    }
    
    //close camera
    public int close()
    {
    	// The poll thread finishes its frame and ends before the native camera is closed.
    	isOpen = false;
    	mSnapCnt = 0;
    	isThreadRun = false;
    	mRecordTimeHandler.removeCallbacks(RecordTimeRunnable);
    	if (mPollThread != null) {
    		try {
    			mPollThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	nativeCloseCamera();
    	return 0;
    }  
    

	// format 00:00
    private String getRecordTimerString(int Time){
    	String Stime;
 
    	// Minutes then seconds, each padded to two digits: 75 gives "01:15"; minutes are not
    	// capped, so 3725 gives "62:05".
    	if ((Time/60) >= 10){
    	     Stime = String.valueOf(Time/60)+":";
    	}else   	{
    	     Stime = ("0"+String.valueOf(Time/60))+":";
    	}
    	if ((Time%60) >= 10){
    	     Stime += String.valueOf(Time%60);
    	}else   	{
    	     Stime += ("0"+String.valueOf(Time%60));
    	}
    	
    	return Stime;
    }
 
//fetch data threads
	class DataPollThread extends Thread{

		private st_FrameInfo frameInfo;
		private st_ErrorCode errorCode;
		
		private Bitmap bitmap = null;
		private Bitmap mBitmap = null;
		
		private AvcEncoder avcCodec;
		
		int  ret;

		private  int  Cnt = 0;
		private  boolean isRotation = false;

		private byte[] buffer = null;
		private boolean bNewBuffer = false;

		/**
		 * Size of the first bitmap; replaced from frameInfo on every pass.
		 */
		private  int width  = 640;
		private  int height = 480;

		private int framerate = 30;
		private int bitrate = 8500000;
		/**
		 * This thread's copy of the record state; it changes only at the checks made after a
		 * usable frame.
		 */
		private int recordStatue = RECORD_STATUE_NONE;

		int horiz = 1 ;
		int vert  = 1 ;
		int angle = 0;
		public void run() {
			frameInfo = new  st_FrameInfo();
			Log.v("test","\u9351\u55d7\ue62c\u95b2\u56ec\u6ce6\u9429\u544a\u6e80\u93c1\u7248\u5d41");

			// isThreadRun is checked once per pass, so close() waits at most for the current frame
			// read to finish.
			while (isThreadRun)
			{
				ret = -1;

				if (mBitmap != null)
				{
					// Once this thread's record state leaves NONE, a 2048*2048-byte buffer goes to
					// the native read to receive the raw frame for the encoder.
					if (!bNewBuffer && recordStatue > RECORD_STATUE_NONE)
					{
						buffer = new byte[2048 * 2048];
					}
					ret = getVideoStreamData(100, mBitmap, frameInfo, buffer, recordStatue);
					
					if (ret == -1)
					{
						// No frame this pass; looping back re-checks isThreadRun, so close() still
						// ends the thread.
						continue;
					}
					if (ret == -3) //size not same
					{
						// ret stays -3, so this pass shows nothing and the next read uses the
						// resized bitmap.
						reCreateBitmap(frameInfo.width, frameInfo.height);
					}
				}
				else
				{
					// First pass: the bitmap is created at 640x480, and ret stays -1, so nothing
					// is shown.
					reCreateBitmap(width, height);
				}
				
				width = frameInfo.width;
				height = frameInfo.height;
				
				
				if (ret >= 0)
				{
					// START is copied only from NONE and STOP only from WRITEDATA, so a recording
					// moves NONE, START, WRITEDATA, STOP, NONE in order.
					if (mRecordStatue == RECORD_STATUE_START && recordStatue == RECORD_STATUE_NONE)
					{
						recordStatue = mRecordStatue;
						
					}
					else if (mRecordStatue == RECORD_STATUE_STOP && recordStatue != RECORD_STATUE_NONE && recordStatue != RECORD_STATUE_START)
					{
						recordStatue = mRecordStatue;
					}
					
					if (isRecord && mRecordFileName != null && recordStatue == RECORD_STATUE_START)
					{
						avcCodec = new AvcEncoder(frameInfo.width, frameInfo.height,
								                  frameInfo.fps, framerate, mRecordFileName);
						avcCodec.StartEncoderThread();
						recordStatue = RECORD_STATUE_WRITEDATA;
						
						Log.v("test","\u5bee\ufffd\u6fee\u5b2a\u7d8d\u934d\ufffd");
					}
					else if (isRecord && recordStatue == RECORD_STATUE_WRITEDATA)
					{
						// An NV12 frame is width*height luma bytes plus half as many chroma bytes:
						// 640x480 gives 460800 bytes.
						byte[] bytes = new byte[frameInfo.width * frameInfo.height * 3 / 2];
						
						//NV12
						NV21ToNV12(buffer, bytes, frameInfo.width, frameInfo.height);
				        avcCodec.putYUVData(bytes, bytes.length);
					}
					else if (recordStatue == RECORD_STATUE_STOP)
					{
						// The stop message also resets the timer counter when the UI handles it.
						avcCodec.StopThread();
						recordStatue = RECORD_STATUE_NONE;
						SendMessage(SIGNAL_RECORD_STOP, 0, 0, null);
						Log.v("test","\u934b\u6ec4\ue11b\u8930\u66de\u511a");
					}
					
					bitmap = mBitmap;
					
					isRotation = false;
					// 450 gives 90, and 360 gives 0, which means no rotation.
					angle = mBitmapRotate % 360;
					if (angle != 0 || mHorizontalMirror || mVerticalMirror)
					{
						horiz = 1 ;
						vert = 1 ;

						if (mHorizontalMirror)
						{
							horiz = -1 ;
						}
						if (mVerticalMirror)
						{
							vert = -1 ;
						}
						isRotation = true;
						// rotateBitmap returns a new bitmap, recycled right after the callback;
						// unrotated frames share mBitmap, which is refilled on the next pass, so a
						// callback that keeps a frame must copy it.
						bitmap = rotateBitmap(mBitmap, angle,horiz, vert);
					}
				
					// The native side can request a snapshot through snapFlag, which counts the
					// same as a snapShot() call.
					if (frameInfo.snapFlag == 1)
					{
						mSnapCnt++;
					}
					
					if (mSnapCnt > 0 && mSnapPath != null)
					{
						mSnapCnt--;
						// The path is used as a prefix with nothing added, so it needs its own
						// trailing separator. The client hears of the snapshot once it is saved.
						if (SaveBitmap(mSnapPath + getTimesString() + ".jpg", bitmap))
							SendMessage(SIGNAL_SNAP, 0, 0, null);
					}				
					
					if(mCallBack != null && bitmap != null){
						// Runs on the poll thread, not through the Handler.
						mCallBack.videoStreamBitmapCallBack(bitmap);
						if (isRotation)
						{
							recoveryBitmapMemory(bitmap);
						}
					}
				}
			}
			// When the loop ends during recording, the encoder is stopped and the client is told,
			// so the encoder thread is not left running.
			if (recordStatue == RECORD_STATUE_WRITEDATA)
			{
				avcCodec.StopThread();
				recordStatue = RECORD_STATUE_NONE;
				SendMessage(SIGNAL_RECORD_STOP, 0, 0, null);
			}
			
			isRecord = false;
			isOpen = false;
		}
		
		/**
		 * Writes a JPEG at quality 100 and returns the compress result; returns false when the
		 * bitmap or name is null or the file cannot be opened.
		 */
		public boolean SaveBitmap(String name, Bitmap bmp)
		{
			boolean flag = false;
			if (bmp != null && name != null)
			{
				OutputStream fOut = null;
				try
				{
					fOut = new FileOutputStream(name);
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				if (fOut == null)
				{
					return false;
				}
				flag = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				try
				{
					fOut.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return flag;
		}
		
		private void recoveryBitmapMemory(Bitmap bmp){  
			if(bmp != null && !bmp.isRecycled()){  
				bmp.recycle();  
				System.gc();
			}  
		} 
		
		private int reCreateBitmap(int width,int height){
			// Rebuilds only when the bitmap is missing or its size differs, so calling this every
			// pass costs nothing when the size is unchanged.
			if(mBitmap == null || mBitmap.getWidth()!= width || mBitmap.getHeight() != height){
				synchronized(this){
					if(mBitmap != null && !mBitmap.isRecycled()){  
						mBitmap.recycle();
						mBitmap = null;
						System.gc();
					}
					try{
						mBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
					}catch (OutOfMemoryError e) {
						// Leaving mBitmap null makes the next pass of the poll loop try again
						// through its null branch.
						mBitmap = null;
						Log.v("test", "reCreateBitmap OutOfMemoryError");  
						return -1;
					}  
				}
			}
			return 0;
		}
		
		// 旋转图片
		private Bitmap rotateBitmap(Bitmap origin, float alpha, int horiz, int vert) {  
		    if (origin == null) {  
		        return null;  
		    }  
		    int width = origin.getWidth();  
		    int height = origin.getHeight();  
		    Matrix matrix = new Matrix();  
		    // postScale applies after the rotation, and a factor of -1 flips that axis.
		    matrix.setRotate(alpha);
		    // 镜像  
		    matrix.postScale(horiz, vert);
		    return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		}
		/*
		 * NV21 数据格式（Android支持）
		 * y + vu
		 * 
		 * NV12 数据格式
		 * y +uv 
		 * 
		 * */
		 private void NV21ToNV12(byte[] nv21,byte[] nv12,int width,int height){
		      // Copies the Y plane unchanged, then swaps each V,U pair of the interleaved chroma
		      // bytes: for a 4x2 frame, framesize is 8, and bytes 8 to 11 go from V0 U0 V1 U1 to
		      // U0 V0 U1 V1.
		      if(nv21 == null || nv12 == null)  return;
		      int framesize = width*height;
		      System.arraycopy(nv21, 0, nv12, 0, framesize);
		      for (int j = 0; j < framesize/2; j+=2)
		      {
		          nv12[framesize + j+1] = nv21[j+framesize];
		      }
		      for (int j = 0; j < framesize/2; j+=2)
		      {
		          nv12[framesize + j] = nv21[j+framesize+1];
		      }
		}
		 
		private String getTimesString(){
			SimpleDateFormat dateFormat24 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss:SS");
			Calendar calendar = Calendar.getInstance();
			String date = dateFormat24.format(calendar.getTime());
			// Spaces become underscores and colons become dashes, giving yyyy-MM-dd_HH-mm-ss-SS
			// for file names.
			date = date.replace(" ","_");
			date = date.replace(":","-");
			return date;
		}		
	}
}
