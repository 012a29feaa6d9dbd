/*
 * Robolectric tests that drive the file browser opened from the main screen's gallery button, and
 * the photo viewer it starts. openBrowser writes two red 400x300 JPEGs and an empty video into the
 * app's picture and record folders before the main screen starts. Robolectric only records started
 * activities, so open builds each one from the recorded intent and keeps it in opened for close to
 * finish. Results travel back by hand through receiveResult with the intent that started the
 * viewer.
 */
package com.brisaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.AN98.R;
import com.torneNo.App;
import com.torneNo.MainScreenTestBase;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowserTest extends MainScreenTestBase {

	/**
	 * Every activity built by open; close finishes them before the base class cleans up.
	 */
	private final List<Activity> opened = new ArrayList<Activity>();
	/**
	 * b.jpg, the file most tests select and then check by path after share, delete or save.
	 */
	private File photo;
	private File video;

	/** Two 400x300 photos and a video on the card, then the gallery button of the main screen. */
	private FileActivity openBrowser() throws Exception {
		String snap = App.getInstance().mDir.getPicturePath();
		photo = new File(snap, "b.jpg");
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Both photos are the same red picture, so the tests tell them apart only by name.
		picture.eraseColor(Color.RED);
		for (File file : new File[] {photo, new File(snap, "a.jpg")}) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		video = new File(App.getInstance().mDir.getRecordPath(), "c.mp4");
		// An empty file is enough: the adapter shows the record icon for videos without reading
		// them.
		new FileOutputStream(video).close();

		start();
		click(R.id.imageViewPreView);
		// The shadow holds the intent the main screen started instead of launching it.
		return (FileActivity) open(shadowOf(activity).getNextStartedActivityForResult());
	}

	/** Starts the activity that the intent names, as the system would. */
	private Activity open(ShadowActivity.IntentForResult started) {
		// Only the viewer and the browser are started here; any class name not ending in
		// PhotoAlbum is built as FileActivity.
		Class<? extends Activity> type = started.intent.getComponent().getClassName().endsWith("PhotoAlbum")
				? PhotoAlbum.class : FileActivity.class;
		Activity next = Robolectric.buildActivity(type, started.intent).setup().get();
		// Runs what setup posted to the main looper before the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		opened.add(next);
		return next;
	}

	@Override
	@After
	public void close() {
		for (Activity activity : opened) {
			activity.finish();
		}
		super.close();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> rows(Activity browser) {
		ListView list = (ListView) browser.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		// Reads the rows laid out on screen, which with three files are all of them.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.FileNameTv)).getText().toString());
		}
		return names;
	}

	@Test
	public void galleryButtonOpensThePhotoTabThenTheVideoTab() throws Exception {
		FileActivity browser = openBrowser();
		assertEquals("2", text(browser, R.id.NumberTv));
		List<String> names = rows(browser);
		assertTrue(names.containsAll(Arrays.asList("a.jpg", "b.jpg")));
		ListView list = (ListView) browser.findViewById(R.id.listView);
		// Year, month and day with dots, the clock time, then the size in KB, joined by two spaces
		// as FileListAdapter joins createTime and size.
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.FileInfoTv)).getText().toString()
				.matches("\\d{4}\\.\\d\\d\\.\\d\\d  \\d\\d:\\d\\d:\\d\\d  [\\d.]+KB"));
		// The selected tab's text takes this colour; after switching, the photo tab turns white.
		assertEquals(Color.rgb(0, 0xBB, 0x9C), ((TextView) browser.findViewById(R.id.SnapTv)).getCurrentTextColor());

		browser.findViewById(R.id.RecordTv).performClick();
		// The tab switch updates the list through the main looper, so it has to run before the
		// rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(browser, R.id.NumberTv));
		assertEquals(Arrays.asList("c.mp4"), rows(browser));
		assertEquals(Color.WHITE, ((TextView) browser.findViewById(R.id.SnapTv)).getCurrentTextColor());
		assertEquals(R.drawable.shape_radius_right_select,
				shadowOf(browser.findViewById(R.id.RecordTv).getBackground()).getCreatedFromResId());
	}

	@Test
	public void foldersThatCannotBeListedShowNoFiles() throws Exception {
		for (String folder : new String[] {App.getInstance().mDir.getPicturePath(), App.getInstance().mDir.getRecordPath()}) {
			// Each folder is replaced by a plain file, so listing it fails; both tabs must still
			// show a count of 0.
			new File(folder).delete();
			new File(folder).createNewFile();
		}
		start();
		click(R.id.imageViewPreView);
		FileActivity browser = (FileActivity) open(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("0", text(browser, R.id.NumberTv));
		browser.findViewById(R.id.RecordTv).performClick();
		assertEquals("0", text(browser, R.id.NumberTv));
	}

	@Test
	public void tappingAPhotoOpensTheViewerAndAVideoThePlayer() throws Exception {
		FileActivity browser = openBrowser();
		ListView list = (ListView) browser.findViewById(R.id.listView);
		int row = rows(browser).indexOf("b.jpg");
		// Row index passed as both position and id, matching getItemId.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent viewer = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(PhotoAlbum.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the photo's full path in the "fileName" extra.
		assertEquals(photo.getPath(), viewer.getStringExtra("fileName"));

		browser.findViewById(R.id.RecordTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent player = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertEquals(Uri.fromFile(video), player.getData());
	}

	/** Swipes the row left and taps the menu button with that title. */
	private static void swipeAndTap(ListView list, int row, String title) {
		// Drags from x 600 to 300 across the row's vertical centre within 100 ms, then taps each
		// direct child of the swiped row whose text equals the title.
		View view = list.getChildAt(row);
		float y = view.getTop() + view.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup swiped = (ViewGroup) list.getChildAt(row);
		for (int i = 0; i < swiped.getChildCount(); i++) {
			View child = swiped.getChildAt(i);
			if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) {
				child.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent shared(Activity from) {
		// Sharing goes through a chooser; the actual ACTION_SEND intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void swipingARowOffersShareAndDelete() throws Exception {
		FileActivity browser = openBrowser();
		ListView list = (ListView) browser.findViewById(R.id.listView);
		int row = rows(browser).indexOf("b.jpg");

		swipeAndTap(list, row, "Share");
		Intent send = shared(browser);
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// "Delect" is the delete button's title; the file goes, its row disappears and the count
		// drops to 1 without reopening the browser.
		swipeAndTap(list, row, "Delect");
		assertFalse(photo.exists());
		assertEquals(Arrays.asList("a.jpg"), rows(browser));
		assertEquals("1", text(browser, R.id.NumberTv));

		browser.findViewById(R.id.RecordTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		swipeAndTap(list, 0, "Share");
		assertEquals("video/*", shared(browser).getType());
	}

	@Test
	public void backTextClosesTheBrowser() throws Exception {
		FileActivity browser = openBrowser();
		browser.findViewById(R.id.BackTv).performClick();
		assertTrue(browser.isFinishing());
	}

	/**
	 * Kept so that receiveResult can answer the request that started the viewer.
	 */
	private Intent viewerIntent;

	private PhotoAlbum openViewer(FileActivity browser) {
		ListView list = (ListView) browser.findViewById(R.id.listView);
		int row = rows(browser).indexOf("b.jpg");
		list.performItemClick(list.getChildAt(row), row, row);
		ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
		viewerIntent = started.intent;
		return (PhotoAlbum) open(started);
	}

	/** One finger, or two, at the given x, y pairs. */
	private static MotionEvent touch(int action, float... xy) {
		// Half the values give the pointer count; pointers get ids 0, 1 in order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// One event carrying all n pointers, with no meta or button state and precision 1.
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Spreads two fingers around the centre of the view to twice their distance. */
	private static void spread(View view) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 50, y));
		// The pointer index in the action bits tells the view that pointer 1 went down.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - 50, y, x + 50, y));
		// The fingers go from 100 px apart to 200 px apart around the centre, so the scale
		// doubles.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - 100, y, x + 100, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 100, y));
	}

	private static float[] matrix(View view) {
		float[] values = new float[9];
		((ZoomImageView) view).getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void viewerZoomsDragsAndResetsThePhoto() throws Exception {
		PhotoAlbum viewer = openViewer(openBrowser());
		View zoom = viewer.findViewById(R.id.zoom_image_view);
		float[] fitted = matrix(zoom);
		// In the 800x432 view the height limits the fit, so the scale is 432/300.
		assertEquals(432 / 300f, fitted[0], 0.01);

		spread(zoom);
		assertEquals(2 * fitted[0], matrix(zoom)[0], 0.01);
		float[] zoomed = matrix(zoom);
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 130));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 130));
		// The drag adds the finger's 50,30 offset to the translation and leaves the scale alone.
		assertEquals(zoomed[2] + 50, matrix(zoom)[2], 0.01);
		assertEquals(zoomed[5] + 30, matrix(zoom)[5], 0.01);

		viewer.findViewById(R.id.refreshButton).performClick();
		// The refresh button restores the fitted matrix value for value.
		assertTrue(Arrays.equals(fitted, matrix(zoom)));
	}

	@Test
	public void confirmSavesTheVisiblePartAndTheBrowserReloads() throws Exception {
		FileActivity browser = openBrowser();
		PhotoAlbum viewer = openViewer(browser);
		spread(viewer.findViewById(R.id.zoom_image_view));
		viewer.findViewById(R.id.confirmButton).performClick();

		assertTrue(viewer.isFinishing());
		// Result code 1 asks the browser to reload the folder.
		assertEquals(1, shadowOf(viewer).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		// The view is 800x432; at twice the fitted scale it shows 278x150 of the 400x300 photo.
		assertEquals(278, saved.getWidth(), 1);
		assertEquals(150, saved.getHeight(), 1);

		// Deleting the photo before delivering the result shows the browser reads the folder again
		// rather than keeping its old list.
		photo.delete();
		shadowOf(browser).receiveResult(viewerIntent, 1, shadowOf(viewer).getResultIntent());
		assertEquals("1", text(browser, R.id.NumberTv));
	}

	@Test
	public void collectAddsThePhotoToTheGalleryAndShowsATwoSecondNote() throws Exception {
		PhotoAlbum viewer = openViewer(openBrowser());
		viewer.findViewById(R.id.collectButton).performClick();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getUri());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The note stays open until two seconds of delayed tasks have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void viewerSharesDeletesOrCancels() throws Exception {
		FileActivity browser = openBrowser();
		PhotoAlbum viewer = openViewer(browser);
		viewer.findViewById(R.id.shareButton).performClick();
		assertEquals(Uri.fromFile(photo), shared(viewer).getParcelableExtra(Intent.EXTRA_STREAM));

		viewer.findViewById(R.id.cancelButton).performClick();
		// Cancel returns 0 and leaves the file in place.
		assertEquals(0, shadowOf(viewer).getResultCode());
		assertTrue(photo.exists());

		viewer = openViewer(browser);
		viewer.findViewById(R.id.delectButton).performClick();
		assertEquals(1, shadowOf(viewer).getResultCode());
		assertFalse(photo.exists());
		// Delete returns 1; after the result the reloaded list holds only a.jpg.
		shadowOf(browser).receiveResult(viewerIntent, 1, shadowOf(viewer).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("a.jpg"), rows(browser));
		assertEquals("1", text(browser, R.id.NumberTv));
	}
}
