/*
 * Robolectric tests of the main screen with a simulated USB camera: plugging it in before or after
 * start, permission answers, unplugging, the resolution and view-mode spinners, snapshots,
 * rotation and the capture-mode button. The assertions read what a user would see: spinner
 * entries, pixels drawn by the video area, saved picture files and toasts. As the pixel checks
 * read them, the camera's frames are red top left, green top right, blue bottom left and white
 * bottom right.
 */
package com.torneNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.AN98.R;

import host.Host;
import host.ShadowUVCCamera;
import host.ShadowUsbPermission;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraTest extends MainScreenTestBase {

	/**
	 * Entries read as text, width and height run together, as in "640480, MJPEG, 30fps".
	 */
	private List<String> sizes() {
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerSelectVideoSize);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add((String) spinner.getItemAtPosition(i));
		}
		return items;
	}

	/** The colour that the video area shows at x, y. */
	private int shown(int x, int y) {
		// Draws the first child of the video area into a bitmap of its own size and reads one
		// pixel.
		View view = ((ViewGroup) activity.findViewById(R.id.VideoLayout)).getChildAt(0);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	@Test
	public void cameraAttachedBeforeStartConnectsAndShowsFrames() throws Exception {
		Host.plugCamera(true);
		start();

		assertTrue(connected());
		assertEquals(Color.RED, shown(10, 10));
		assertEquals(Color.WHITE, shown(790, 470));
		// MJPEG modes are listed before YUYV ones and the first entry is selected.
		assertEquals(Arrays.asList("640480, MJPEG, 30fps", "1280720, MJPEG, 30fps", "640480, YUYV, 30fps",
				"320240, YUYV, 30fps"), sizes());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerSelectVideoSize)).getSelectedItemPosition());
	}

	@Test
	public void cameraAttachedLaterConnectsWithTheSavedSize() throws Exception {
		// Format 0 at 320x240 and 30 fps; once the camera arrives it matches entry 3, "320240,
		// YUYV, 30fps".
		App.getInstance().mConf.setCameraParam(0, 320, 240, 30);
		start();
		assertTrue(!connected());
		// With no camera the spinner holds only this placeholder.
		assertEquals(Arrays.asList("Camera not found"), sizes());

		Host.plugCamera(true);
		Host.pass(300);

		assertTrue(connected());
		assertEquals(3, ((Spinner) activity.findViewById(R.id.spinnerSelectVideoSize)).getSelectedItemPosition());
	}

	@Test
	public void refusedPermissionLeavesTheCameraUnconnectedUntilARescanIsGranted() throws Exception {
		start();
		// With false, plugging in leads to a permission request naming this device.
		UsbDevice camera = Host.plugCamera(false);
		Host.pass(100);
		assertEquals(camera, ShadowUsbPermission.asked());

		ShadowUsbPermission.answer(false);
		Host.pass(300);
		assertTrue(!connected());

		// Tapping the preview status icon asks for the permission again.
		click(R.id.imageViewPreviewStatus);
		Host.pass(100);
		assertEquals(camera, ShadowUsbPermission.asked());
		ShadowUsbPermission.answer(true);
		Host.pass(300);
		assertTrue(connected());
		assertEquals(Color.RED, shown(10, 10));
	}

	@Test
	public void unpluggingClosesTheCameraAndClearsTheVideo() throws Exception {
		UsbDevice camera = Host.plugCamera(true);
		start();

		Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerSelectVideoSize);
		click(R.id.imageViewMenu);
		// A non-default size is chosen first, to show that unplugging keeps it stored.
		spinner.setSelection(3);
		Host.pass(300);
		Host.unplugCamera(camera);
		Host.pass(300);

		assertTrue(!connected());
		// The video area is cleared to black once the camera is gone.
		assertEquals(Color.BLACK, shown(10, 10));
		assertEquals(Arrays.asList("Camera not found"), sizes());
		assertEquals("Camera not found", ((TextView) spinner.getSelectedView()).getText().toString());
		// The "not found" entry leaves the chosen resolution stored.
		assertEquals(320, App.getInstance().mConf.getCameraParam(1));
	}

	@Test
	public void resolutionAndViewModeChangeWhatTheVideoShows() throws Exception {
		Host.plugCamera(true);
		start();
		Spinner sizes = (Spinner) activity.findViewById(R.id.spinnerSelectVideoSize);
		Spinner modes = (Spinner) activity.findViewById(R.id.spinnerViewMode);

		// Standard size: the frame at its own size, centred in the 800x480 video area.
		modes.setSelection(2);
		Host.pass(300);
		assertEquals(1, App.getInstance().mConf.getVideoShowMode());
		assertEquals(Color.RED, shown(100, 10));

		sizes.setSelection(3);
		Host.pass(300);
		assertEquals(0, App.getInstance().mConf.getCameraParam(0));
		assertEquals(320, App.getInstance().mConf.getCameraParam(1));
		assertEquals(240, App.getInstance().mConf.getCameraParam(2));
		assertEquals(30, App.getInstance().mConf.getCameraParam(3));
		// At its own size the 320x240 frame spans x 240 to 560 and y 120 to 360 of the 800x480
		// area, so 100,10 is outside and black while 250,130 lies in its red quadrant.
		assertEquals(Color.BLACK, shown(100, 10));
		assertEquals(Color.RED, shown(250, 130));

		// Fit to video: 320x240 scaled to 640x480, with black bars left and right.
		modes.setSelection(1);
		Host.pass(300);
		assertEquals(4, App.getInstance().mConf.getVideoShowMode());
		// Scaled to 640x480 and centred the frame spans x 80 to 720, so x 100 is red and x 790
		// falls in the black bar.
		assertEquals(Color.RED, shown(100, 10));
		assertEquals(Color.BLACK, shown(790, 10));

		// Fit to window: stretched over the whole area.
		modes.setSelection(0);
		Host.pass(300);
		assertEquals(8, App.getInstance().mConf.getVideoShowMode());
		// Stretched, the green top right quadrant reaches the area's right edge.
		assertEquals(Color.GREEN, shown(790, 10));
	}

	/**
	 * Names of pictures already counted, so each newPicture call sees only files added since the
	 * last call.
	 */
	private final List<String> seen = new ArrayList<String>();

	/** Taps the shot button and returns the one new picture in AN98/snap, or null. */
	private Bitmap shot() throws Exception {
		Host.pass(100);
		click(R.id.imageViewShot);
		Host.pass(300);
		return newPicture();
	}

	private Bitmap newPicture() {
		Bitmap picture = null;
		for (File file : new File(App.getInstance().mDir.getPicturePath()).listFiles()) {
			if (!seen.contains(file.getName())) {
				seen.add(file.getName());
				// At most one new picture may appear per call.
				assertNull(picture);
				picture = BitmapFactory.decodeFile(file.getPath());
				assertNotNull(picture);
			}
		}
		return picture;
	}

	/** The picture's quadrants, top left, top right, bottom left, bottom right, as colours. */
	private static List<Integer> quadrants(Bitmap picture) {
		int w = picture.getWidth();
		int h = picture.getHeight();
		List<Integer> colours = new ArrayList<Integer>();
		for (int[] at : new int[][] {{w / 4, h / 4}, {3 * w / 4, h / 4}, {w / 4, 3 * h / 4}, {3 * w / 4, 3 * h / 4}}) {
			int c = picture.getPixel(at[0], at[1]);
			// Each channel is cut at 128, so JPEG noise still gives one of eight clear colours.
			colours.add(Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0));
		}
		return colours;
	}

	@Test
	public void snapshotsSaveTheShownFrameWithToastAndSound() throws Exception {
		final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer created is collected so the shutter sound's final state can be
		// checked.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				sounds.add(shadow);
			}
		});
		start();
		// Without a camera the shot button saves no file.
		assertNull(shot());

		Host.plugCamera(true);
		Host.pass(300);
		Bitmap picture = shot();
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		// The snapshot is the full 640x480 frame, upright.
		assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE), quadrants(picture));
		assertEquals("still images captured", ShadowToast.getTextOfLatestToast());
		// Played to its end, then released.
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());

		// A press of the camera's own button also saves a picture.
		ShadowUVCCamera.pressButton();
		Host.pass(300);
		assertNotNull(newPicture());
	}

	@Test
	public void rotationPanelOpensOnlyWithACameraAndTurnsTheSnapshots() throws Exception {
		start();
		View panel = activity.findViewById(R.id.linearLayoutRotation);
		click(R.id.imageViewRotation);
		// With no camera the rotation button leaves the panel hidden.
		assertEquals(View.GONE, panel.getVisibility());

		Host.plugCamera(true);
		Host.pass(300);
		click(R.id.imageViewRotation);
		assertEquals(View.VISIBLE, panel.getVisibility());

		click(R.id.imageViewRotation1);
		Bitmap right = shot();
		assertEquals(480, right.getWidth());
		// 480 wide with red top right: the frame turned a quarter clockwise.
		assertEquals(Arrays.asList(Color.BLUE, Color.RED, Color.WHITE, Color.GREEN), quadrants(right));
		click(R.id.imageViewRotation2);
		assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE), quadrants(shot()));
		click(R.id.imageViewRotation3);
		assertEquals(Arrays.asList(Color.WHITE, Color.BLUE, Color.GREEN, Color.RED), quadrants(shot()));
		// Button 3 and then button 4 are tapped a second time before the next button, and the next
		// shot shows only the next change: upside down for 3, flipped top to bottom for 4 and
		// mirrored left to right for 5.
		click(R.id.imageViewRotation3);
		click(R.id.imageViewRotation4);
		assertEquals(Arrays.asList(Color.BLUE, Color.WHITE, Color.RED, Color.GREEN), quadrants(shot()));
		click(R.id.imageViewRotation4);
		click(R.id.imageViewRotation5);
		assertEquals(Arrays.asList(Color.GREEN, Color.RED, Color.WHITE, Color.BLUE), quadrants(shot()));

		click(R.id.imageViewRotation);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void captureModeButtonSwitchesBetweenSnapAndRecord() throws Exception {
		start();
		ImageView mode = (ImageView) activity.findViewById(R.id.imageViewCaptureMode);
		ImageView shot = (ImageView) activity.findViewById(R.id.imageViewShot);

		// The first tap switches to recording: camera icon on the mode button, record icon on the
		// shot button, rotation button hidden; the second tap switches back.
		mode.performClick();
		assertEquals(R.drawable.c_mode_camera, shadowOf(mode.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.c_record, shadowOf(shot.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewRotation).getVisibility());

		mode.performClick();
		assertEquals(R.drawable.c_mode_video, shadowOf(mode.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.c_shot, shadowOf(shot.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewRotation).getVisibility());
	}
}
