/*
 * Tracks USB devices through the system UsbManager and reports them to one
 * OnDeviceConnectListener. register installs a broadcast receiver for attach, detach and the
 * private permission action, and a non-null mPermissionIntent marks that it is installed.
 * requestPermission either opens the device at once or hands the PendingIntent to the system,
 * whose answer comes back through mUsbReceiver. processConnect opens the device and keeps its
 * UsbControlBlock in mCtrlBlocks by device name, so that a later detach can close that connection
 * and report onDisconnect before onDettach. Asking the user needs register first; otherwise the
 * request ends in onCancel.
 */
package TalriNo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

/**
 * Watches the USB host port: reports attached and detached devices, asks for permission and opens
 * the devices it may use.
 */
public class USBMonitor {

	/**
	 * The permission PendingIntent broadcasts this action and the receiver's filter listens for
	 * the same string, so the two must stay equal.
	 */
	private static final String ACTION_USB_PERMISSION = "TalriNo.USB_PERMISSION";

	private final Context mContext;
	private final UsbManager mUsbManager;
	private final OnDeviceConnectListener mListener;
	/**
	 * Non-null while registered.
	 */
	private PendingIntent mPermissionIntent = null;
	/**
	 * Open devices keyed by getDeviceName: at most one block per name, replaced when the device
	 * connects again and removed when it is detached.
	 */
	private final HashMap<String, UsbControlBlock> mCtrlBlocks = new HashMap<String, UsbControlBlock>();

	public interface OnDeviceConnectListener {
		public void onAttach(UsbDevice device);
		public void onDettach(UsbDevice device);
		public void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
		public void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
		public void onCancel(UsbDevice device);
	}

	public USBMonitor(Context context, OnDeviceConnectListener listener) {
		mContext = context;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mListener = listener;
	}

	/**
	 * Listens for attach, detach and permission answers, then reports each device that is already
	 * attached. Calling it again only reports them again.
	 */
	public synchronized void register() {
		if (mPermissionIntent == null) {
			// setPackage restricts the broadcast to this app's package, so the permission answer
			// returns to this app's receiver.
			mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
					new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			mContext.registerReceiver(mUsbReceiver, filter);
		}
		// Runs on every call, registered or not, so devices plugged in before register still reach
		// onAttach.
		for (UsbDevice device : mUsbManager.getDeviceList().values()) {
			mListener.onAttach(device);
		}
	}

	public synchronized void unregister() {
		if (mPermissionIntent != null) {
			mContext.unregisterReceiver(mUsbReceiver);
			// Clearing the intent marks the monitor unregistered; a later requestPermission for a
			// device without permission then ends in onCancel.
			mPermissionIntent = null;
		}
	}

	/**
	 * Connects at once when the permission is already held; otherwise the system asks the user and
	 * the answer arrives through the receiver.
	 */
	public synchronized void requestPermission(UsbDevice device) {
		// With the permission already held the device is opened synchronously, inside this call.
		if (mUsbManager.hasPermission(device)) {
			processConnect(device);
		} else if (mPermissionIntent != null) {
			mUsbManager.requestPermission(device, mPermissionIntent);
		} else {
			// Without the receiver no answer could arrive, so the request is cancelled at once.
			mListener.onCancel(device);
		}
	}

	/**
	 * Reached from requestPermission and from the receiver once permission is granted; openDevice
	 * gives null when the device cannot be opened, which the listener sees as onCancel.
	 */
	private void processConnect(UsbDevice device) {
		UsbDeviceConnection connection = mUsbManager.openDevice(device);
		if (connection == null) {
			mListener.onCancel(device);
			return;
		}
		UsbControlBlock ctrlBlock = new UsbControlBlock(device, connection);
		// put returns the block that held the same name before; closing it keeps one open
		// connection per device name. createNew is true on every call from here.
		UsbControlBlock old = mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
		if (old != null) {
			old.close();
		}
		mListener.onConnect(device, ctrlBlock, true);
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// Broadcasts that carry no device are ignored.
			if (device == null) {
				return;
			}
			if (ACTION_USB_PERMISSION.equals(action)) {
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					processConnect(device);
				} else {
					mListener.onCancel(device);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mListener.onAttach(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				// Only connected devices have a block, so onDisconnect is reported only for them,
				// and always before onDettach.
				UsbControlBlock ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
				if (ctrlBlock != null) {
					ctrlBlock.close();
					mListener.onDisconnect(device, ctrlBlock);
				}
				mListener.onDettach(device);
			}
		}
	};

	/**
	 * An opened device: its ids, the file descriptor of its connection and its place on the bus,
	 * which the native driver needs.
	 */
	public static final class UsbControlBlock {
		private final UsbDevice mDevice;
		private final UsbDeviceConnection mConnection;
		private int mBusNum = 0;
		private int mDevNum = 0;

		private UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
			mDevice = device;
			mConnection = connection;
			// The name is /dev/bus/usb/<bus>/<device>.
			String[] v = device.getDeviceName().split("/");
			// For "/dev/bus/usb/001/002" the split gives "", "dev", "bus", "usb", "001", "002", so
			// bus 1 and device 2; names with fewer than three parts, or whose last two parts are
			// not numbers, keep both at 0.
			if (v.length > 2) {
				try {
					mBusNum = Integer.parseInt(v[v.length - 2]);
					mDevNum = Integer.parseInt(v[v.length - 1]);
				} catch (NumberFormatException e) {
					mBusNum = 0;
					mDevNum = 0;
				}
			}
		}

		public int getVenderId() {
			return mDevice.getVendorId();
		}

		public int getProductId() {
			return mDevice.getProductId();
		}

		/**
		 * Descriptor of the connection opened in processConnect; it belongs to that connection and
		 * is no longer valid once close has run.
		 */
		public int getFileDescriptor() {
			return mConnection.getFileDescriptor();
		}

		public int getBusNum() {
			return mBusNum;
		}

		public int getDevNum() {
			return mDevNum;
		}

		public String getDeviceName() {
			return mDevice.getDeviceName();
		}

		private void close() {
			mConnection.close();
		}
	}
}
