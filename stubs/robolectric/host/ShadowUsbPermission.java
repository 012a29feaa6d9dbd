/*
 * Stand-in for Android's USB permission dialog, which a Robolectric host does not show: a shadow
 * of UsbManager that keeps the app's request until the test answers it as the user would.
 */
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowUsbPermission extends ShadowUsbManager {

	private static UsbDevice sAskedDevice;
	private static PendingIntent sAskedIntent;

	@Resetter
	public static void reset() {
		ShadowUsbManager.reset();
		sAskedDevice = null;
		sAskedIntent = null;
	}

	@Implementation
	protected void requestPermission(UsbDevice device, PendingIntent pi) {
		// Only the latest request is kept, and its intent waits for answer() instead of a dialog.
		sAskedDevice = device;
		sAskedIntent = pi;
	}

	/** The device the app asked for, or null. */
	public static UsbDevice asked() {
		return sAskedDevice;
	}

	/** The user's answer to the open request: granted or refused. */
	public static void answer(boolean granted) throws PendingIntent.CanceledException {
		Context context = RuntimeEnvironment.getApplication();
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (granted) {
			((ShadowUsbPermission) Shadow.extract(manager)).grantPermission(sAskedDevice);
		}
		Intent result = new Intent()
				.putExtra(UsbManager.EXTRA_DEVICE, sAskedDevice)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
		PendingIntent pi = sAskedIntent;
		sAskedDevice = null;
		sAskedIntent = null;
		pi.send(context, 0, result);
	}
}
