/*
 * Robolectric tests of the main screen, each one opening it through the base fixture's start() and
 * then moving the main looper's clock forward so that timed work runs. Every test checks only what
 * the user can see or what the app stores: folders on the storage root, view visibility, pixels
 * drawn by the battery view, toasts, dialogs and the saved run counter. The last test calls
 * start() twice, with close() in between, to see what changes from one run to the next.
 */
package com.torneNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.AN98.R;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class MainScreenTest extends MainScreenTestBase {

	/**
	 * Moves the paused main looper's clock forward by millis and runs every message that falls due
	 * in that time, delayed posts included.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startMakesTheFoldersAndShowsTheLaunchImageForTwoSeconds() throws Exception {
		start();
		assertTrue(new File(sdcard.getRoot(), "AN98/snap").isDirectory());
		assertTrue(new File(sdcard.getRoot(), "AN98/record").isDirectory());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.launchImageView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewPreviewStatus).getVisibility());

		// With 1800 ms added to whatever start() has already let run, the launch image must be
		// gone.
		idle(1800);
		assertEquals(View.GONE, activity.findViewById(R.id.launchImageView).getVisibility());
	}

	@Test
	public void menuButtonShowsAndHidesTheSpinners() throws Exception {
		start();
		View menu = activity.findViewById(R.id.menulayout);
		assertEquals(View.GONE, menu.getVisibility());
		click(R.id.imageViewMenu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(R.id.imageViewMenu);
		assertEquals(View.GONE, menu.getVisibility());
	}

	/** Length of the charge bar, drawn from the left after the outline and a gap. */
	private int chargeLength() {
		// The view must already be laid out, since createBitmap throws for a width or height of 0.
		View battery = activity.findViewById(R.id.verticalBattery);
		Bitmap drawn = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
		battery.draw(new Canvas(drawn));
		int length = 0;
		// Scans the middle row from x = 4 and stops at the first pixel whose ARGB value is 0
		// (fully transparent). For a bar covering x = 4 to 63 the result is 60. If no such pixel
		// exists, getPixel runs past the width and throws.
		while (drawn.getPixel(4 + length, battery.getHeight() / 2) != 0) {
			length++;
		}
		return length;
	}

	@Test
	public void batteryViewDrawsTheBroadcastLevel() throws Exception {
		start();
		Host.battery(100, 100);
		// Lets the main-looper work queued by the level change run before the view is drawn again.
		idle(10);
		int full = chargeLength();
		Host.battery(30, 100);
		idle(10);
		// A level of 30 out of 100 must draw 0.3 of the full length, give or take one pixel. For
		// example, a full bar of 60 expects 18, so 17 to 19 passes.
		assertEquals(full * 0.3, chargeLength(), 1);
	}

	@Test
	public void backToastsFirstAndAgainOnlyAfterTwoSeconds() throws Exception {
		start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// 2100 ms is longer than the two-second window, so the next press counts as a first press
		// again: it shows a second toast and does not finish the activity.
		idle(2100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		idle(2100);
	}

	@Test
	public void everyStartIsCountedAndPast300TheCameraStaysUnconnected() throws Exception {
		// The counter is preset so that this start raises it to 300. That is the last run that
		// still connects and shows no dialog; run 301 stays unconnected and shows a dialog.
		App.getInstance().mConf.setAppRunCnt(299);
		Host.plugCamera(true);
		start();
		assertEquals(300, App.getInstance().mConf.getAppRunCnt());
		assertTrue(connected());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Tears down the first activity. The @After close() then tears down the one that the
		// second start() builds.
		close();

		start();
		assertEquals(301, App.getInstance().mConf.getAppRunCnt());
		assertFalse(connected());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
