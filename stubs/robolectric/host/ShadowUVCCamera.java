/*
 * Stand-in for the UVC camera and its native driver (libnativeCamera), which the host has not got:
 * a Robolectric shadow of TalriNo.UVCCamera's native methods. It opens only while a camera is in
 * UsbManager's device list, offers MJPEG 640x480 and 1280x720 and YUYV 640x480 and 320x240 at
 * 30 fps, and draws a test picture whose four quadrants are red, green, blue and white.
 */
package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;

import TalriNo.UVCCamera;
import TalriNo.st_AbilityInfo;
import TalriNo.st_FrameInfo;

@Implements(value = UVCCamera.class, isInAndroidSdk = false)
public class ShadowUVCCamera {

	public static final int FORMAT_YUYV = 0;
	public static final int FORMAT_MJPEG = 1;
	public static final int FPS = 30;
	/** format, width, height of each mode; the first is taken for a mode the camera lacks. */
	static final int[][] MODES = {
		{FORMAT_MJPEG, 640, 480}, {FORMAT_MJPEG, 1280, 720},
		{FORMAT_YUYV, 640, 480}, {FORMAT_YUYV, 320, 240},
	};
	/** Top left, top right, bottom left, bottom right. */
	public static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};

	private static volatile boolean sButtonPressed = false;

	private volatile boolean isOpen = false;
	private volatile int mVendorId;
	private volatile int mProductId;
	private volatile int mMode = 0;
	private long mNextFrameTime = 0;
	private final Paint mPaint = new Paint();

	/** The camera's own shutter button: the next frame asks for a snapshot. */
	public static void pressButton() {
		sButtonPressed = true;
	}

	@Resetter
	public static void reset() {
		sButtonPressed = false;
	}

	@Implementation
	protected static void __staticInitializer__() {
		// No libnativeCamera to load.
	}

	@Implementation
	protected int nativeInitCamera() {
		return 0;
	}

	@Implementation
	protected int nativeUninitCamera() {
		return 0;
	}

	@Implementation
	protected int nativeOpenCamera(int venderId, int productId, int fileDescriptor, int busnum, int devaddr,
			String usbfs, int format, int width, int height) {
		if (!isPlugged(venderId, productId)) {
			return -1;
		}
		mVendorId = venderId;
		mProductId = productId;
		mMode = findMode(format, width, height);
		isOpen = true;
		return 0;
	}

	@Implementation
	protected int nativeCloseCamera() {
		isOpen = false;
		return 0;
	}

	@Implementation
	protected int nativeSetParam(int format, int width, int height, int fps) {
		if (!isOpen) {
			return -1;
		}
		mMode = findMode(format, width, height);
		return 0;
	}

	@Implementation
	protected int nativeGetParam(st_AbilityInfo info) {
		if (!isOpen) {
			return -1;
		}
		info.setFormat = MODES[mMode][0];
		info.setWidth = MODES[mMode][1];
		info.setHeight = MODES[mMode][2];
		return 0;
	}

	@Implementation
	protected int nativeGetAbility(st_AbilityInfo info) {
		if (!isReady()) {
			return -1;
		}
		info.FormatNum = 2;
		info.format[0] = FORMAT_MJPEG;
		info.format[1] = FORMAT_YUYV;
		return 0;
	}

	@Implementation
	protected int nativeGetResoluAndFpsByFormat(int format, st_AbilityInfo info) {
		if (!isReady()) {
			return -1;
		}
		info.ResoluNum = 0;
		for (int[] mode : MODES) {
			if (mode[0] == format) {
				info.width[info.ResoluNum] = mode[1];
				info.height[info.ResoluNum] = mode[2];
				info.maxfps[info.ResoluNum] = FPS;
				info.ResoluNum++;
			}
		}
		return info.ResoluNum > 0 ? 0 : -1;
	}

	/**
	 * Waits for the next frame (at most timeout ms), then draws it into bmp and, when data is
	 * given, writes it there as NV21. -3 tells that bmp is not the frame's size; -1 that there is
	 * no frame.
	 */
	@Implementation
	protected int getVideoStreamData(int timeout, Bitmap bmp, st_FrameInfo frameInfo, byte[] data, int recordFlag) {
		if (!isReady()) {
			sleep(timeout);
			return -1;
		}
		long now = System.currentTimeMillis();
		if (mNextFrameTime > now) {
			sleep(mNextFrameTime - now);
		}
		mNextFrameTime = Math.max(now, mNextFrameTime) + 1000 / FPS;

		int width = MODES[mMode][1];
		int height = MODES[mMode][2];
		frameInfo.width = width;
		frameInfo.height = height;
		frameInfo.fps = FPS;
		frameInfo.datalen = width * height * 3 / 2;
		frameInfo.snapFlag = 0;
		if (bmp.getWidth() != width || bmp.getHeight() != height) {
			return -3;
		}
		Canvas canvas = new Canvas(bmp);
		for (int q = 0; q < 4; q++) {
			int left = (q % 2) * width / 2;
			int top = (q / 2) * height / 2;
			mPaint.setColor(QUADRANTS[q]);
			canvas.drawRect(left, top, left + width / 2, top + height / 2, mPaint);
		}
		if (data != null && data.length >= frameInfo.datalen) {
			fillNV21(data, width, height);
		}
		if (sButtonPressed) {
			sButtonPressed = false;
			frameInfo.snapFlag = 1;
		}
		return 0;
	}

	// Full-range BT.601, as JPEG uses it.
	private static void fillNV21(byte[] data, int width, int height) {
		int frameSize = width * height;
		for (int q = 0; q < 4; q++) {
			int c = QUADRANTS[q];
			int r = Color.red(c);
			int g = Color.green(c);
			int b = Color.blue(c);
			byte y = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
			byte u = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
			byte v = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
			int left = (q % 2) * width / 2;
			int top = (q / 2) * height / 2;
			for (int row = top; row < top + height / 2; row++) {
				Arrays.fill(data, row * width + left, row * width + left + width / 2, y);
			}
			for (int row = top / 2; row < (top + height / 2) / 2; row++) {
				for (int col = left; col < left + width / 2; col += 2) {
					data[frameSize + row * width + col] = v;
					data[frameSize + row * width + col + 1] = u;
				}
			}
		}
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	private static int findMode(int format, int width, int height) {
		for (int i = 0; i < MODES.length; i++) {
			if (MODES[i][0] == format && MODES[i][1] == width && MODES[i][2] == height) {
				return i;
			}
		}
		return 0;
	}

	private boolean isReady() {
		return isOpen && isPlugged(mVendorId, mProductId);
	}

	private static boolean isPlugged(int vendorId, int productId) {
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : manager.getDeviceList().values()) {
			if (device.getVendorId() == vendorId && device.getProductId() == productId) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
