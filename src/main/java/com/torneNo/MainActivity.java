/*
 * Drives a landscape, full-screen viewer for a USB video camera. A USB monitor reports attach,
 * connect and detach, and each event becomes a message on mSignalHandler, which opens or closes
 * the camera and updates the UI on the thread that built it. While isConnect holds, frames arrive
 * as bitmaps and are drawn into a StreamView. Snaps, recording time and errors come through the
 * same camera callback. The resolution spinner is filled from the camera's abilities, with
 * parallel arrays holding the numbers behind each entry. onCreate wires the views once; onResume
 * rebuilds the callback and monitor, and onPause undoes it.
 */
package com.torneNo;

import TalriNo.USBMonitor;
import TalriNo.USBMonitor.UsbControlBlock;
import TalriNo.UVCCamera;
import TalriNo.st_AbilityInfo;

import ChirdSdk.ChirdCoder.AvcEncoder;
import ChirdSdk.StreamView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AN98.R;
import com.brisaRa.FileActivity;

import customDialog.WarningDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.BatteryView;
import utils.ConfUtils;

public class MainActivity extends Activity {

	/**
	 * Created once with the activity; onResume reinstalls its callback and initialises it each
	 * time, and onPause closes it if it is open.
	 */
	private UVCCamera mCamera = new UVCCamera();
	/**
	 * Rebuilt on every onResume by USBListener and null until the first one, so onPause relies on
	 * onResume having run before it.
	 */
	private USBMonitor mUSBMonitor;
	
	private FrameLayout mVideoLayout;
	private StreamView mStreamView;
	
	private ImageView imageViewPreViewPhoto;		//预览按钮
	private ImageView imageViewTakeShot;			//拍照和录像按键
	private ImageView imageViewRotation;			//图像旋转按钮
	private LinearLayout linearLayoutRotation;
		private ImageView imageViewRotation1;		//图像向右转90°
		private ImageView imageViewRotation2;		//图像向左转90°
		private ImageView imageViewRotation3;		//图像翻转180°
		private ImageView imageViewRotation4;		//图像垂直镜像
		private ImageView imageViewRotation5;		//图像水平镜像
	private ImageView imageViewPreviewStatus;		//连接状态提示
	private TextView textViewRecordingTime;			//录像时间计时
	
	private ImageView launchImageView;				//程序启动时启动画面
	private ImageView imageViewMenu;
	private LinearLayout menulayout;
	
	private Spinner spinnerSelectVideoSize;			//视频分辨率选择控件
	private List<String> cameraSizeList;
	private ArrayAdapter<String> cameraSizeAdapter;
	private Spinner spinnerViewMode;				//图像显示模式选择控件
	private List<String> showModeList;				
	private ArrayAdapter<String> showModeAdapter;

	private TextView textViewTime;					//显示时间

	private WarningDialog WarmDialog;			//提示框


	/**
	 * True only between a successful open in connectDevice and a detach or pause; frames are
	 * drawn, and further connect messages are ignored, only while it holds.
	 */
	private boolean isConnect = false;				//相机是否打开连接
	
	/**
	 * Message codes handled in SignalProcessing; each one is posted through SendMessage.
	 */
	private final int SIGNAL_USB_ATTACHED = 0;
	private final int SIGNAL_USB_DETACHED = 1;
	private final int SIGNAL_USB_CAMERA_CONNECT = 2;
	private final int SIGNAL_LAUNCHIMAGE = 3;
	private final int SIGNAL_RECORD_ERROR = 4;
	private Handler mSignalHandler = null;
	
	/**
	 * States of the rotation control: hidden in record mode, or shown with its panel of five
	 * actions closed or open. rotationStatue starts at 1, the closed state.
	 */
	private final int ROTATION_HIDDEN = 0;
	private final int ROTATION_PANEL_CLOSED = 1;
	private final int ROTATION_PANEL_OPEN = 2;
	private int rotationStatue = 1;
	private int horAnge = 0;			//图像旋转角度
	private int vertAnge = 0;			//图像旋转角度

	/**
	 * 0 snaps a still and 1 records video; mCaptureMode starts in snap mode and is flipped by the
	 * mode button.
	 */
	private final int CAPTURE_MODE_SNAP = 0;
	private final int CAPTURE_MODE_RECORD = 1;
	private int mCaptureMode = 0;				//抓拍录像模式

	/**
	 * Upper bound on stored abilities: entries beyond 80 still appear in the spinner text but have
	 * no numbers stored, so selecting them is ignored by the spinner listener.
	 */
	private final int ABI_MAX_NUM = 80;
	private int videoAbiNum = 0;				//当前支持的视频能力数量
	/**
	 * Parallel arrays: index i holds the format, width, height and max fps of spinner entry i, for
	 * every i below videoAbiNum.
	 */
	private int[] format = new int[ABI_MAX_NUM];
	private int[] width = new int[ABI_MAX_NUM];
	private int[] height = new int[ABI_MAX_NUM];
	private int[] fps = new int[ABI_MAX_NUM];
	public st_AbilityInfo videoAbiInfo = new st_AbilityInfo();

	
	private Handler BackHandler;
	/**
	 * Static, so the pending back-press state is shared by every instance in the process; set on
	 * the first back press and cleared two seconds later through BackHandler.
	 */
	private static boolean isExit = false;
	/**
	 * Launch count above which connectDevice refuses to open the camera.
	 */
	private final int APP_USE_CNT_MAX = 300;

	private int power;								//电量
	private BatteryView horizontalBattery;
	private TextView batteryTextView;

	/**
	 * Posts systemTimeRunnable every 30 seconds while resumed; onPause removes it.
	 */
	private Handler systemTimerHandle;				//用于定时更新显示系统时间控件
	private Runnable systemTimeRunnable;

	AudioManager mAudioManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main);

		WarmDialog = new WarningDialog(MainActivity.this);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		
		// Order matters: views must be found before listeners attach to them, mSignalHandler must
		// exist before launchShowProcess posts to it, and the size list built in
		// selectCameraSizeListener must exist before onResume refills it.
		GetViewId();
		SignalProcessing();
		ImageRotationOnClickListener();
		SnapAndRecordOnClickListener();
		otherButtonOnClickListener();
		showModeListener();
		selectCameraSizeListener();
		launchShowProcess();
		appUseCntLimit();
	}

	/**
	 * Adds one to the stored run count each time onCreate runs; isUseLimit reads it back.
	 */
	private void appUseCntLimit()
	{
		int Cnt = App.getInstance().mConf.getAppRunCnt();
		Cnt++;
		App.getInstance().mConf.setAppRunCnt(Cnt);
	}

	/**
	 * Shows a three-second warning dialog and returns true once the stored count exceeds 300, so
	 * with 301 stored the camera stays closed.
	 */
	private boolean isUseLimit()
	{
		boolean limited = false;
		if(App.getInstance().mConf.getAppRunCnt() > APP_USE_CNT_MAX) {
			WarmDialog.createDialog(MainActivity.this, "", "", "", null, 3000);
			limited = true;
		}
		return limited;
	}

	/**
	 * Shows the splash image and hides it two seconds later by posting SIGNAL_LAUNCHIMAGE, so the
	 * hide runs through the same handler as the USB events.
	 */
	private void launchShowProcess()
	{
		launchImageView.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SendMessage(SIGNAL_LAUNCHIMAGE, 0, 0, 0);
			}
		}, 2000);
	}
	
	/**
	 * Finds the views, inserts the StreamView into the video frame with the saved show mode, and
	 * sets the starting rotation and capture-mode visuals. imageViewCaptureMode and
	 * imageViewTakeShot are looked up before setSnapOrRecordMode because it changes both.
	 */
	private void GetViewId() {
		mVideoLayout = (FrameLayout) findViewById(R.id.VideoLayout);

		mStreamView = new StreamView(this, null);
		mVideoLayout.addView(mStreamView);
		mStreamView.setShowMode(App.getInstance().mConf.getVideoShowMode());

		launchImageView = (ImageView) findViewById(R.id.launchImageView);
		textViewTime = (TextView) findViewById(R.id.textViewTime);

		imageViewPreviewStatus = (ImageView) findViewById(R.id.imageViewPreviewStatus);

		imageViewRotation = (ImageView) findViewById(R.id.imageViewRotation);
		imageViewRotation.setBackgroundResource(0);
		linearLayoutRotation = (LinearLayout) findViewById(R.id.linearLayoutRotation);
		imageViewRotation1 = (ImageView) findViewById(R.id.imageViewRotation1);
		imageViewRotation2 = (ImageView) findViewById(R.id.imageViewRotation2);
		imageViewRotation3 = (ImageView) findViewById(R.id.imageViewRotation3);
		imageViewRotation4 = (ImageView) findViewById(R.id.imageViewRotation4);
		imageViewRotation5 = (ImageView) findViewById(R.id.imageViewRotation5);
		rotationStatue = ROTATION_PANEL_CLOSED;
		setImageRotationStatue(rotationStatue);

		horizontalBattery = (BatteryView) findViewById(R.id.verticalBattery);

		spinnerSelectVideoSize = (Spinner) findViewById(R.id.spinnerSelectVideoSize);
		spinnerViewMode = (Spinner) findViewById(R.id.spinnerViewMode);

		imageViewCaptureMode = (ImageView) findViewById(R.id.imageViewCaptureMode);
		imageViewTakeShot = (ImageView) findViewById(R.id.imageViewShot);
		setSnapOrRecordMode(mCaptureMode);

		textViewRecordingTime = (TextView) findViewById(R.id.textViewRecordingTime);

		imageViewPreViewPhoto = (ImageView) findViewById(R.id.imageViewPreView);
		imageViewMenu = (ImageView) findViewById(R.id.imageViewMenu);
		menulayout = (LinearLayout)findViewById(R.id.menulayout);
		menulayout.setVisibility(View.GONE);
	}
	
	/**
	 * Spinner positions 0, 1 and 2 map to full-screen, best-fit and standard modes, both for the
	 * initial selection and in the listener; any stored mode other than the first two selects
	 * position 2.
	 */
	private void showModeListener() {
		showModeList = new ArrayList<String>();
		showModeList.add(getResources().getString(R.string.fit_to_window));
		showModeList.add(getResources().getString(R.string.fit_to_video));
		showModeList.add(getResources().getString(R.string.standard_size));

		showModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, showModeList);
		showModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerViewMode.setAdapter(showModeAdapter);
		if(App.getInstance().mConf.getVideoShowMode() == ConfUtils.SHOW_MODE_FULLSCREEN) {
			spinnerViewMode.setSelection(0);
		}
		else if(App.getInstance().mConf.getVideoShowMode() == ConfUtils.SHOW_MODE_BEST_FIT) {
			spinnerViewMode.setSelection(1);
		}
		else {
			spinnerViewMode.setSelection(2);
		}

		// Each choice is saved to the settings and applied to the view at once, so the next
		// creation restores it through GetViewId.
		spinnerViewMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					App.getInstance().mConf.setVideoShowMode(ConfUtils.SHOW_MODE_FULLSCREEN);
					mStreamView.setShowMode(ConfUtils.SHOW_MODE_FULLSCREEN);
				}
				else if(position == 1){
					App.getInstance().mConf.setVideoShowMode(ConfUtils.SHOW_MODE_BEST_FIT);
					mStreamView.setShowMode(ConfUtils.SHOW_MODE_BEST_FIT);
				}
				else {
					App.getInstance().mConf.setVideoShowMode(ConfUtils.SHOW_MODE_STANDARD);
					mStreamView.setShowMode(ConfUtils.SHOW_MODE_STANDARD);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Rebuilds the resolution list: for each reported format it asks for the resolutions and fps
	 * under that format and adds one text entry per resolution, storing the numbers in the
	 * parallel arrays. Two formats with three resolutions each give six entries, indices 0 to 5.
	 * If the ability query fails, the list holds only the not-found entry and videoAbiNum stays 0.
	 */
	private void getCameraInfoFillList() {
		cameraSizeList.clear();
		// Reset first so entries from a camera that has gone cannot be selected.
		videoAbiNum = 0;
		if (mCamera != null && mCamera.nativeGetAbility(videoAbiInfo) >= 0) {
			for (int i = 0; i < videoAbiInfo.FormatNum; i++) {
				// Reuses videoAbiInfo as output, so its ResoluNum, width, height and maxfps
				// describe only the current format while the inner loop reads them.
				mCamera.nativeGetResoluAndFpsByFormat(videoAbiInfo.format[i], videoAbiInfo);
				for (int idx = 0; idx < videoAbiInfo.ResoluNum; idx++) {
					cameraSizeList.add(videoAbiInfo.width[idx] + "" + videoAbiInfo.height[idx] + ", " + videoAbiInfo.GetFormatString(videoAbiInfo.format[i])
							+ ", " + videoAbiInfo.maxfps[idx] + "fps");
					if (videoAbiNum < ABI_MAX_NUM) {
						format[videoAbiNum] = videoAbiInfo.format[i];
						width[videoAbiNum] = videoAbiInfo.width[idx];
						height[videoAbiNum] = videoAbiInfo.height[idx];
						fps[videoAbiNum] = videoAbiInfo.maxfps[idx];
						videoAbiNum++;
					}
				}
			}
			// Selects the entry whose format, width and height match the camera's current setting;
			// the loop does not stop at a match, so if several match, the last one is selected.
			if(mCamera != null && mCamera.isOpen()) {
				int ret = mCamera.nativeGetParam(videoAbiInfo);
				if(ret >= 0) {
					for(int i = 0; i < videoAbiNum; i++) {
						if(format[i] == videoAbiInfo.setFormat
								&& width[i] == videoAbiInfo.setWidth
								&& height[i] == videoAbiInfo.setHeight) {
							spinnerSelectVideoSize.setSelection(i);
						}
					}
				}
			}
		}
		else {
			cameraSizeList.add(getResources().getString(R.string.not_found_camera));
		}
		// The adapter wraps cameraSizeList itself, so the clearing and adding above is what the
		// spinner shows once notified.
		cameraSizeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Creates the list and adapter once in onCreate; later refills in getCameraInfoFillList change
	 * this same list.
	 */
	private void selectCameraSizeListener() {
		cameraSizeList = new ArrayList<String>();
		cameraSizeList.add(getResources().getString(R.string.not_found_camera));
		cameraSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameraSizeList);
		cameraSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSelectVideoSize.setAdapter(cameraSizeAdapter);

		spinnerSelectVideoSize.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Without an open camera, or abilities, the list holds only the "not found" entry.
				if (mCamera.isOpen() && position < videoAbiNum) {
					// Applies the chosen format, size and fps to the camera and saves them, so
					// connectDevice opens with them next time.
					int f = format[position];
					int w = width[position];
					int h = height[position];
					int s = fps[position];
					mCamera.nativeSetParam(f, w, h, s);
					App.getInstance().mConf.setCameraParam(f, w, h, s);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Wraps the values in a Message for mSignalHandler; this must not run before SignalProcessing
	 * has created the handler.
	 */
	private void SendMessage(int signal, int arg1, int arg2, Object obj) {
		Message msg = new Message();
		msg.what = signal;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mSignalHandler.sendMessage(msg);
	}
	

	private void SignalProcessing() {
		// Built on the thread running onCreate, so USB and splash events are handled there
		// whatever thread posts them.
		mSignalHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Attach only asks for permission; the connect message follows from onConnect once
				// the monitor supplies a control block.
				case SIGNAL_USB_ATTACHED:
					if (mUSBMonitor != null) {
						mUSBMonitor.requestPermission((UsbDevice) msg.obj);
					}
					break;
					
				case SIGNAL_USB_DETACHED:
					// Clears isConnect first so late frames are not drawn, then empties the
					// resolution list, blanks the view and shows the not-connected icon before
					// closing.
					isConnect = false;
					getCameraInfoFillList();			//删除支持的视频类型
					mStreamView.clearScreen();
					imageViewPreviewStatus.setVisibility(View.VISIBLE);
					mCamera.close();
					
					break;
				case SIGNAL_USB_CAMERA_CONNECT:
					// A repeat connect while connected is skipped; the status icon hides only if
					// this or an earlier open succeeded.
					if (isConnect == false) {
						connectDevice((UsbControlBlock) msg.obj);
					}
					if(isConnect == true) {	
						imageViewPreviewStatus.setVisibility(View.GONE);
					}
					mStreamView.setShowMode(App.getInstance().mConf.getVideoShowMode());
					
					break;
					
				case SIGNAL_LAUNCHIMAGE:
					launchImageView.setVisibility(View.GONE);
					break;
					
				case SIGNAL_RECORD_ERROR:
					Toast.makeText(MainActivity.this, "Mobile phone no hardware coding, Video is not available", Toast.LENGTH_SHORT).show();
					break;
					
				default:
					break;
				}
			}
		};
	}

	/**
	 * Each monitor event becomes a message instead of acting directly, so the camera is touched
	 * only from the handler's thread; disconnect and cancel do nothing.
	 */
	private void USBListener() {
		mUSBMonitor = new USBMonitor(this, new USBMonitor.OnDeviceConnectListener() {

			@Override
			public void onAttach(UsbDevice device) {
				SendMessage(SIGNAL_USB_ATTACHED, 0, 0, device);
			}

			@Override
			public void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew) {
				SendMessage(SIGNAL_USB_CAMERA_CONNECT, 0, 0, ctrlBlock);
			}

			@Override
			public void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock) {
			}

			@Override
			public void onDettach(UsbDevice device) {
				SendMessage(SIGNAL_USB_DETACHED, 0, 0, null);
			}

			@Override
			public void onCancel(UsbDevice device) {
				
			}
		});
	}
	
	/**
	 * Installs the camera callback, then initialises the camera and sets the picture folder;
	 * isConnect is reset because any earlier connection ended in onPause.
	 */
	private void UVCCameraListener() {
		mCamera.setClientCallBack(new UVCCamera.CameraBitmapCallBack() {
			@Override
			public void videoStreamBitmapCallBack(Bitmap bitmap) {
				// Frames arriving while not connected are dropped.
				if(isConnect) {
					mStreamView.showBitmap(bitmap);

				}
			}

			@Override
			public void snapCallBack() {
				Toast.makeText(getApplicationContext(), "still images captured", Toast.LENGTH_SHORT).show();
				playSnapMusic();

			}

			@Override
			public void recordTimeCountCallBack(String times) {
				textViewRecordingTime.setText(times);
			}

			@Override
			public void recordCallBack() {
				Toast.makeText(getApplicationContext(), "the recording has stoped.", Toast.LENGTH_SHORT).show();
				setRecordViewStatue(false);
			}

			@Override
			public void test(int rn, int usblist, int cameralist, int cameravid, int camerapid) {
			}

			@Override
			public void errorCodeCallBack(int error, String Serror) {
				Toast.makeText(getApplicationContext(), Serror + String.valueOf(error), Toast.LENGTH_SHORT).show();
			}
		});
		mCamera.nativeInitCamera();				//初始化相机参数
		mCamera.setSnapSavePath(App.getInstance().mDir.getPicturePath());
		isConnect = false;
	}
	
	/**
	 * Opens the camera with the saved format and size, passing the control block's ids, file
	 * descriptor, bus and device numbers and the USB file-system path. A negative return leaves
	 * isConnect false; otherwise the resolution list is refilled before isConnect is set. Past the
	 * run-count limit nothing is opened.
	 */
	private void connectDevice(UsbControlBlock ctrlBlock) {
		if (isUseLimit()) {
			return;
		}

		int format = App.getInstance().mConf.getCameraParam(ConfUtils.CAMERA_PARAM_FORMAT);
		int width = App.getInstance().mConf.getCameraParam(ConfUtils.CAMERA_PARAM_WIDTH);
		int height = App.getInstance().mConf.getCameraParam(ConfUtils.CAMERA_PARAM_HEIGHT);
		
		int ret = mCamera.open(ctrlBlock.getVenderId(), ctrlBlock.getProductId(), ctrlBlock.getFileDescriptor(),
				ctrlBlock.getBusNum(), ctrlBlock.getDevNum(), getUSBFSName(ctrlBlock), format, width, height);
		if (ret < 0) {
			isConnect = false;
			Log.v("test", "open camera fail....");
		} else {
			getCameraInfoFillList();
			isConnect = true;
		}
	}
	
	/**
	 * Applies the saved format, size and fps to the camera, the same values the resolution spinner
	 * stores.
	 */
	public void setCameraParame() {
		int format = App.getInstance().mConf.getCameraParam(ConfUtils.CAMERA_PARAM_FORMAT);
		int width = App.getInstance().mConf.getCameraParam(ConfUtils.CAMERA_PARAM_WIDTH);
		int height = App.getInstance().mConf.getCameraParam(ConfUtils.CAMERA_PARAM_HEIGHT);
		int fps = App.getInstance().mConf.getCameraParam(ConfUtils.CAMERA_PARAM_FPS);
		
		mCamera.nativeSetParam(format, width, height, fps);
	}


	/**
	 * Shows the time at once and then every 30 seconds; the runnable reposts itself, so it keeps
	 * going until onPause removes it.
	 */
	private void AudioAndSystemTimeShowListener() {
		textViewTime.setText(getTimesString());
		systemTimerHandle = new Handler();
		systemTimeRunnable = new Runnable() {
			@Override
			public void run() {
				textViewTime.setText(getTimesString());
				systemTimerHandle.postDelayed(this, 30000);
			}
		};
		systemTimerHandle.postDelayed(systemTimeRunnable, 30000);
	}


	/**
	 * The main rotation button toggles the panel only while the camera is open and the panel is
	 * closed or open; in the hidden state neither branch applies. The panel buttons turn right,
	 * turn left, turn right twice for 180 degrees, and mirror vertically or horizontally.
	 */
	private void ImageRotationOnClickListener() {
		imageViewRotation.setOnClickListener(new OnClickListener() {	//旋转
			@Override
			public void onClick(View v) {
				if (mCamera.isOpen()) {
					if (rotationStatue == ROTATION_PANEL_CLOSED)
						rotationStatue = ROTATION_PANEL_OPEN;
					else if (rotationStatue == ROTATION_PANEL_OPEN)
						rotationStatue = ROTATION_PANEL_CLOSED;
					setImageRotationStatue(rotationStatue);
				}
			}
		});

		imageViewRotation1.setOnClickListener(new OnClickListener() {	//向右
			@Override
			public void onClick(View v) {
				if (mCamera.isOpen()) {
					mCamera.setRotationTurnRight();
				}
			}
		});
		imageViewRotation2.setOnClickListener(new OnClickListener() {	//向左
			@Override
			public void onClick(View v) {
				if (mCamera.isOpen()) {
					mCamera.setRotationTurnLeft();
				}
			}
		});
		imageViewRotation3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCamera.setRotationTurnRight();
				mCamera.setRotationTurnRight();
			}
		});
		imageViewRotation4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCamera.setRotationVerticalMirror();

			}
		});
		imageViewRotation5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCamera.setRotationHorizontalMirror();

			}
		});

	}


	/**
	 * Any value other than 0 or 1 opens the panel and highlights the button.
	 */
	private void setImageRotationStatue(int statue) {

		if (statue == ROTATION_HIDDEN) {
			imageViewRotation.setVisibility(View.GONE);
			linearLayoutRotation.setVisibility(View.GONE);
		}
		else if (statue == ROTATION_PANEL_CLOSED) {
			imageViewRotation.setBackgroundResource(0);
			linearLayoutRotation.setVisibility(View.GONE);
		}
		else {
			imageViewRotation.setBackgroundResource(R.drawable.ratation_background1);
			linearLayoutRotation.setVisibility(View.VISIBLE);
		}
	}

	private ImageView imageViewCaptureMode;			//录像拍照模式切换
	/**
	 * Snap mode shows the rotation button with its panel closed; record mode hides the rotation
	 * control. Each mode shows the other mode's icon on the switch button and its own icon on the
	 * shot button.
	 */
	private void setSnapOrRecordMode(int mode) {
		if(mode == CAPTURE_MODE_SNAP) {
			rotationStatue = ROTATION_PANEL_CLOSED;
			setImageRotationStatue(rotationStatue);
			imageViewRotation.setVisibility(View.VISIBLE);
			imageViewCaptureMode.setImageResource(R.drawable.c_mode_video);
			imageViewTakeShot.setImageResource(R.drawable.c_shot);
		}
		else if(mode == CAPTURE_MODE_RECORD) {
			rotationStatue = ROTATION_HIDDEN;
			setImageRotationStatue(rotationStatue);
			imageViewRotation.setVisibility(View.GONE);
			imageViewCaptureMode.setImageResource(R.drawable.c_mode_camera);
			imageViewTakeShot.setImageResource(R.drawable.c_record);
		}
	}

	/**
	 * While recording, rotation is reset on the camera, the preview, mode and menu buttons are
	 * hidden, which keeps the mode from being switched mid-recording, and the timer is shown.
	 */
	private void setRecordViewStatue(boolean isrecord) {
		if(isrecord) {
			mCamera.resetRotation();
			imageViewPreViewPhoto.setVisibility(View.GONE);
			imageViewCaptureMode.setVisibility(View.GONE);
			imageViewMenu.setVisibility(View.GONE);
			textViewRecordingTime.setVisibility(View.VISIBLE);
			imageViewTakeShot.setImageResource(R.drawable.c_recording);
		} else {
			textViewRecordingTime.setVisibility(View.GONE);
			imageViewMenu.setVisibility(View.VISIBLE);
			imageViewPreViewPhoto.setVisibility(View.VISIBLE);
			imageViewCaptureMode.setVisibility(View.VISIBLE);
			imageViewTakeShot.setImageResource(R.drawable.c_record);
		}
	}

	private void SnapAndRecordOnClickListener() {
		imageViewCaptureMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCaptureMode = (mCaptureMode == CAPTURE_MODE_SNAP)?CAPTURE_MODE_RECORD:CAPTURE_MODE_SNAP;
				setSnapOrRecordMode(mCaptureMode);
			}
		});

		// In record mode the same button starts or stops: without H264 encoding support an error
		// toast is posted; otherwise a stopped camera starts recording into the record folder
		// under a timestamp name, and the UI switches only if startRecord returns a non-negative
		// value.
		imageViewTakeShot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCamera.isOpen()) {
					if(mCaptureMode == CAPTURE_MODE_SNAP) {
						if(mCamera.isOpen()) {
							mCamera.snapShot();
						}
					}
					else if(mCaptureMode == CAPTURE_MODE_RECORD)
					{
						if(mCamera.isOpen()) {
							if(AvcEncoder.isH264CodecSupport() == false) {
								Log.v("test", "");
								SendMessage(SIGNAL_RECORD_ERROR, 0, 0, 0);
							}
							else {
								if(mCamera.isRecord() == false) {
									int ret = mCamera.startRecord(App.getInstance().mDir.getRecordPath() + getTimesStringName());
									if(ret >= 0) {
										setRecordViewStatue(true);
										menulayout.setVisibility(ViewGroup.GONE);
									}
								}
								else {
									mCamera.stopRecord();
									setRecordViewStatue(false);
								}
							}
						}
					}
				}
			}
		});
	}

	private void otherButtonOnClickListener() {
		imageViewPreViewPhoto.setOnClickListener(new OnClickListener() {			//预览并跳转
			@Override
			public void onClick(View v) {
				gotoFileActivityPage();

			}
		});

		// Toggles the menu between gone and visible.
		imageViewMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(menulayout.getVisibility() == ViewGroup.GONE) {
					menulayout.setVisibility(ViewGroup.VISIBLE);

				}
				else {
					menulayout.setVisibility(ViewGroup.GONE);

				}
			}
		});

		// The status icon is shown while not connected; tapping it registers the monitor again to
		// retry detection.
		imageViewPreviewStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUSBMonitor != null) {
					mUSBMonitor.register();
				}
			}
		});

	}

	/**
	 * Opens the file browser with request code 12.
	 */
	private void gotoFileActivityPage() {
		Intent intent = new Intent(this, FileActivity.class);
		startActivityForResult(intent, 12);
	}

	/**
	 * Every resume starts disconnected and rebuilds the camera callback and USB monitor before
	 * registering, then sets up back handling, refills the resolution list and starts the battery
	 * receiver and clock.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isConnect = false;
		imageViewPreviewStatus.setVisibility(View.VISIBLE);
		
		UVCCameraListener();
		USBListener();

		if (mUSBMonitor != null) {
			mUSBMonitor.register();
		}
		quitListener();
		getCameraInfoFillList();
		registerBattery();

		AudioAndSystemTimeShowListener();
	}

	/**
	 * Releases what onResume set up: the monitor, an open camera, the battery receiver and the
	 * clock runnable.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mUSBMonitor.unregister();
		if (mCamera.isOpen()) {
			mCamera.close();
		}

		isConnect = false;
		unregisterBattery();
		systemTimerHandle.removeCallbacks(systemTimeRunnable);
	}
	
	private void quitListener() {
		BackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isExit = false;
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back presses so that only exit decides whether the activity ends.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The first press shows a hint and arms isExit for two seconds; a second press in that window
	 * finishes the activity and ends the process.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_try_text), Toast.LENGTH_SHORT).show();
			BackHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Converts the level to a percentage of the scale: level 90 with scale 200 shows 45.
	 */
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { // 更新电池状态信息
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int power = level * 100 / scale;
				horizontalBattery.setPower(power);
			}
		}
	};

	private void registerBattery() {
		// 设置接收广播的类型
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// 注册接收器，注册后才能起作用
		registerReceiver(batteryChangedReceiver, intentFilter);
	}

	private void unregisterBattery()
	{
		unregisterReceiver(batteryChangedReceiver);
	}
	
	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}
	
	/**
	 * Derives the USB file-system root by dropping the last two path parts of the device name: for
	 * /dev/bus/usb/001/002 the split gives an empty first part, then dev, bus, usb, 001 and 002,
	 * and joining parts 0 to 3 yields /dev/bus/usb. A name with two or fewer parts, or an empty
	 * result, falls back to /dev/bus/usb/.
	 */
	private final String getUSBFSName(UsbControlBlock ctrlBlock) {
		String result = null;
		final String name = ctrlBlock.getDeviceName();
		final String[] v = !TextUtils.isEmpty(name) ? name.split("/") : null;
		if ((v != null) && (v.length > 2)) {
			final StringBuilder sb = new StringBuilder(v[0]);
			for (int i = 1; i < v.length-2; i++)
				sb.append("/").append(v[i]);
			result = sb.toString();
		}
		if (TextUtils.isEmpty(result)) {
			result = "/dev/bus/usb/";
		}
		return result;
	}

	/**
	 * Hours and minutes on a 24-hour clock, for the clock view.
	 */
	private String getTimesString() {
		SimpleDateFormat dateFormat24 = new SimpleDateFormat("HH:mm");
		return dateFormat24.format(Calendar.getInstance().getTime());
	}

	/**
	 * Builds a file name shaped yyyy-MM-dd_HHmmss, with the space replaced and colons removed, so
	 * names sort by time.
	 */
	private String getTimesStringName() {
		SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat24.format(Calendar.getInstance().getTime()).replace(" ", "_").replace(":", "");
	}

	/**
	 * Plays the shutter sound, releasing the player once it finishes, then pauses the calling
	 * thread for 20 ms.
	 */
	private void playSnapMusic() {
		MediaPlayer mp = MediaPlayer.create(this, R.drawable.kaca);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
