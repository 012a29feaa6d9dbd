/*
 * Stand-in for the phone around the app when Robolectric hosts it: a storage volume, the battery,
 * the shutter sound's media info and a UVC camera that can be plugged in and out.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import com.AN98.R;

public final class Host {

	public static final int VENDOR_ID = 0x1234;
	public static final int PRODUCT_ID = 0x5678;
	public static final String DEVICE_NAME = "/dev/bus/usb/001/002";

	private Host() {
	}

	/**
	 * Gives the phone a storage volume at root and only then starts the app, which takes its first
	 * volume for AN98/ (the test class needs @LazyApplication(LazyLoad.ON)). Then the battery
	 * reports 80 % and the shutter sound can play.
	 */
	public static Context start(File root) {
		root.mkdirs();
		new ShadowStorageManager().addStorageVolume(
				new StorageVolumeBuilder("primary", root, "sdcard", UserHandle.SYSTEM, "mounted")
						.setIsPrimary(true).build());
		Context context = RuntimeEnvironment.getApplication();
		battery(80, 100);
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.drawable.kaca),
				new ShadowMediaPlayer.MediaInfo(120, 0));
		return context;
	}

	public static void battery(int level, int scale) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
	}

	/**
	 * Plugs the camera in; with permission the app may open it without asking the user.
	 */
	public static UsbDevice plugCamera(boolean hasPermission) {
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", DEVICE_NAME);
		ReflectionHelpers.setField(device, "mVendorId", VENDOR_ID);
		ReflectionHelpers.setField(device, "mProductId", PRODUCT_ID);
		ReflectionHelpers.setField(device, "mClass", UsbConstants.USB_CLASS_VIDEO);
		ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
		usbManager().addOrUpdateUsbDevice(device, hasPermission);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		return device;
	}

	public static void unplugCamera(UsbDevice device) {
		usbManager().removeUsbDevice(device);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	/**
	 * Lets time pass for the app: the camera's threads in real time and the main thread's clock in
	 * step with them.
	 */
	public static void pass(long millis) throws InterruptedException {
		for (long done = 0; done < millis; done += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static ShadowUsbManager usbManager() {
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
	}
}
