/*
 * Shared fixture for the main-screen tests. Before each test, Host.start receives a fresh
 * TemporaryFolder as the storage root, so start() must come after that. start() then takes
 * MainActivity through setup() (create, start, resume, visible) and calls Host.pass(300). close()
 * runs after each test, and connected() treats a hidden preview-status image as a live camera.
 */
package com.torneNo;

import android.view.View;

import com.AN98.R;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The app on a host phone with an empty storage volume; start() opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class MainScreenTestBase {

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() {
		Host.start(sdcard.getRoot());
	}

	protected void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Host.pass(300);
	}

	@After
	public void close() {
		// Stays null in a test that never calls start(), so there is nothing to tear down.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	protected boolean connected() {
		return activity.findViewById(R.id.imageViewPreviewStatus).getVisibility() == View.GONE;
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
	}
}
