/*
 * Robolectric unit tests of helper classes, all built on the application context. They cover
 * ConfUtils records and defaults stored in the ".Config" preferences, and DirUtils folder
 * creation, including after the folders are deleted. They also check the lines and timed closing
 * of WarningDialog, preview-size listing by CameraSizeHelper using a Camera shadow that counts
 * open cameras, and PhoneNOHelper number checks.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.AN98.R;
import com.serenegiant.utils.CameraSizeHelper;
import com.serenegiant.utils.PhoneNOHelper;
import com.torneNo.App;

import customDialog.WarningDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Robolectric builds a fresh application for each test, so the preferences start empty, which
	 * the default checks rely on.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void confUtilsKeepsDeviceRecordsByAddress() {
		ConfUtils conf = new ConfUtils(context);
		assertTrue(conf.addUserDevInfo("10.0.0.1", "door", "pw1"));
		assertTrue(conf.addUserDevInfo("10.0.0.2", "yard", "pw2"));
		// An address already stored is refused even with a different name and password, so the
		// count stays at 2.
		assertFalse(conf.addUserDevInfo("10.0.0.1", "other", "pw3"));
		assertEquals(2, conf.getUserNum());

		// Records are found by address and read back as "address,name,password".
		conf.modifyUserDevInfo("10.0.0.1", "gate", "pw9");
		assertEquals("10.0.0.1,gate,pw9", conf.getUserInfo(0));
		// Deleting requires the password to match as well; with the wrong one the count stays at
		// 2.
		conf.deleteUserDevInfo("10.0.0.1", "gate", "wrong");
		assertEquals(2, conf.getUserNum());
		conf.deleteUserDevInfo("10.0.0.1", "gate", "pw9");
		assertEquals(1, conf.getUserNum());
		assertEquals("10.0.0.2,yard,pw2", conf.getUserInfo(0));
		assertNull(conf.getUserInfo(1));

		// Writes the raw stored form directly: records separated by ';', where empty segments do
		// not count. ";a,b,c;;d,e,f;" therefore gives two records. Because the existing conf sees
		// this at once, it reads the preferences on each call. commit() writes synchronously, so
		// the read that follows sees the new value.
		context.getSharedPreferences(".Config", Context.MODE_PRIVATE).edit()
				.putString("USER_ALLP2PDEVINFO", ";a,b,c;;d,e,f;").commit();
		assertEquals(2, conf.getUserNum());
		assertEquals("d,e,f", conf.getUserInfo(1));

		// No password reaches the log.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// All three test passwords contain "pw", so any log message that includes one of them
			// fails here.
			assertFalse(item.msg, item.msg.contains("pw"));
		}
	}

	@Test
	public void confUtilsFlagsAndParametersHaveDefaults() {
		ConfUtils conf = new ConfUtils(context);
		assertTrue(conf.getVideoParamSetPage_isShow());
		assertTrue(conf.getSnapMusic_isOpen());
		assertFalse(conf.getGpioPage_isShow());
		assertFalse(conf.getSerialPage_isShow());
		assertFalse(conf.getVideoBall_isShow());
		conf.setVideoParamSetPage_isShow(false);
		conf.setGpioPage_isShow(true);
		assertFalse(conf.getVideoParamSetPage_isShow());
		assertTrue(conf.getGpioPage_isShow());

		assertEquals(ConfUtils.SHOW_MODE_FULLSCREEN, conf.getVideoShowMode());
		assertEquals(1, conf.getCameraParam(ConfUtils.CAMERA_PARAM_FORMAT));
		assertEquals(640, conf.getCameraParam(ConfUtils.CAMERA_PARAM_WIDTH));
		assertEquals(480, conf.getCameraParam(ConfUtils.CAMERA_PARAM_HEIGHT));
		assertEquals(30, conf.getCameraParam(ConfUtils.CAMERA_PARAM_FPS));
		// Index 9 also returns 1.
		assertEquals(1, conf.getCameraParam(9));
		conf.setCameraParam(0, 320, 240, 15);
		// A new ConfUtils reads back 240, so setCameraParam stores the value, not just the
		// instance. The argument order is format, width, height, fps.
		assertEquals(240, new ConfUtils(context).getCameraParam(ConfUtils.CAMERA_PARAM_HEIGHT));
	}

	@Test
	public void dirUtilsMakesTheFoldersAgainWhenTheRootIsGone() throws Exception {
		// The app on a phone that lists no storage volume keeps AN98 on the external storage.
		assertEquals(Environment.getExternalStorageDirectory() + "/AN98/snap/", App.getInstance().mDir.getPicturePath());

		String root = folder.getRoot() + "/AN98";
		// The constructor itself creates the snap and record folders under root.
		DirUtils dir = new DirUtils(root);
		assertEquals(root + "/snap/", dir.getPicturePath());
		assertEquals(root + "/record/", dir.getRecordPath());
		assertTrue(new File(root, "record").isDirectory());
		// The path ends in "/" and the name adds another "/", hence the double slash. The file
		// name ends with a dash, digits and ".jpg".
		assertTrue(dir.getPictureSaveFileName().matches(root + "/snap//\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d+\\.jpg"));
		assertTrue(dir.getRecordSaveFileName().matches(root + "/record//[-_\\d]+"));

		// Children are deleted before the root, because File.delete fails on a folder that is not
		// empty.
		new File(root, "snap").delete();
		new File(root, "record").delete();
		new File(root).delete();
		// Once the root is gone, getPicturePath returns the path without a trailing slash and
		// recreates both folders.
		assertEquals(root + "/snap", dir.getPicturePath());
		assertTrue(new File(root, "snap").isDirectory());
		assertTrue(new File(root, "record").isDirectory());
	}

	@Test
	public void warningDialogShowsOnlyTheGivenLines() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// A line given as "" and a line given as null are both hidden. A time of 0 leaves the back
		// button to close the dialog.
		new WarningDialog(activity).createDialog(activity, "Title", "first", "", null, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.TitleTextView).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ContentTextView0).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.ContentTextView1).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.ContentTextView2).getVisibility());
		dialog.findViewById(R.id.BackTextView).performClick();
		assertFalse(dialog.isShowing());

		// With a time of 2000, the back button is hidden, a null title is hidden too, and the
		// dialog closes by itself after 2000 ms.
		new WarningDialog(activity).createDialog(activity, null, "timed", null, null, 2000);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.BackTextView).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.TitleTextView).getVisibility());
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(dialog.isShowing());
	}

	/** The host camera, counting the opened cameras that are not released. */
	@Implements(Camera.class)
	public static class ShadowCountedCamera extends ShadowCamera {
		/**
		 * open() adds one and release() takes one away, so 0 after a call means every camera it
		 * opened was released.
		 */
		static int opened = 0;

		@Implementation
		protected static Camera open() {
			opened++;
			// Hands over to ShadowCamera's own open, so the normal shadow behaviour is kept.
			return ShadowCamera.open();
		}

		@Implementation
		protected void release() {
			opened--;
			super.release();
		}
	}

	@Test
	@Config(shadows = ShadowCountedCamera.class)
	public void cameraSizeHelperListsThePreviewSizes() {
		// The host camera offers 320x240 and 640x480, and is free again afterwards.
		assertEquals("320 * 240,640 * 480,", CameraSizeHelper.getCameraSupportSize());
		assertEquals(0, ShadowCountedCamera.opened);
	}

	@Test
	public void phoneNOHelperChecksMobileNumbers() {
		// Eleven digits with the prefixes 138 and 175 are accepted; the prefix 174, ten digits, an
		// empty string and null all give false without throwing.
		assertTrue(PhoneNOHelper.isMobileNO("13812345678"));
		assertTrue(PhoneNOHelper.isMobileNO("17512345678"));
		assertFalse(PhoneNOHelper.isMobileNO("17412345678"));
		assertFalse(PhoneNOHelper.isMobileNO("1381234567"));
		assertFalse(PhoneNOHelper.isMobileNO(""));
		assertFalse(PhoneNOHelper.isMobileNO(null));
	}
}
