/*
 * Robolectric tests of video recording on the main screen. Each test plugs in a camera before
 * start(), switches capture mode, and taps the shot button once to start a recording and once to
 * stop it, moving host time on with Host.pass. The tests then check the timer, the toast and the
 * files in the record folder. The file is opened with jcodec to check the codec, the frame size,
 * the frame count and the colour of each quadrant. Further tests cover pausing mid-recording, two
 * recordings in a row and the clock.
 */
package com.torneNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.AN98.R;

import host.Host;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

public class RecordTest extends MainScreenTestBase {

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String[] recordings() {
		// list() gives null when the path is not a folder, and Arrays.sort then throws a
		// NullPointerException. The sort makes the order of the names stable.
		String[] names = new File(App.getInstance().mDir.getRecordPath()).list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void recordingWritesAnH264Mp4WhileTheTimerCounts() throws Exception {
		Host.plugCamera(true);
		start();
		// Switching capture mode first makes the later shot-button taps start and stop a
		// recording.
		activity.findViewById(R.id.imageViewCaptureMode).performClick();
		TextView timer = (TextView) activity.findViewById(R.id.textViewRecordingTime);

		activity.findViewById(R.id.imageViewShot).performClick();
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertEquals("00:00", timer.getText().toString());
		assertEquals(View.GONE, visibility(R.id.imageViewPreView));
		assertEquals(View.GONE, visibility(R.id.imageViewCaptureMode));
		assertEquals(View.GONE, visibility(R.id.imageViewMenu));
		// After 2100 ms of host time, the timer must read exactly "00:01".
		Host.pass(2100);
		assertEquals("00:01", timer.getText().toString());

		activity.findViewById(R.id.imageViewShot).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.imageViewPreView));
		assertEquals(View.GONE, timer.getVisibility());
		// The stop toast comes after the click returns. The loop waits at most 100 steps of 100
		// ms, and the text, spelling included, must match exactly.
		for (int i = 0; i < 100 && !"the recording has stoped.".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Host.pass(100);
		}
		assertEquals("the recording has stoped.", ShadowToast.getTextOfLatestToast());

		String[] names = recordings();
		assertEquals(1, names.length);
		// Example name shape: four-digit year, two-digit month and day, an underscore, six digits,
		// then ".mp4". On failure, the assert message shows the name that was actually found.
		assertTrue(names[0], names[0].matches("\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.mp4"));
		File file = new File(App.getInstance().mDir.getRecordPath(), names[0]);
		MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
		DemuxerTrack video = demuxer.getVideoTracks().get(0);
		DemuxerTrackMeta meta = video.getMeta();
		assertEquals(Codec.H264, meta.getCodec());
		assertEquals(640, meta.getVideoCodecMeta().getSize().getWidth());
		assertEquals(480, meta.getVideoCodecMeta().getSize().getHeight());
		assertTrue(meta.getTotalFrames() > 1);

		// Each quadrant's colour reaches its edges: the chroma at its corners is that at its middle.
		Picture frame = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file)).getNativeFrame();
		// Size of a chroma plane; for a 640x480 4:2:0 frame this is 320x240. Planes 1 and 2 are
		// the two chroma planes.
		int cw = frame.getPlaneWidth(1);
		int ch = frame.getPlaneHeight(1);
		for (int plane = 1; plane <= 2; plane++) {
			byte[] data = frame.getPlaneData(plane);
			for (int q = 0; q < 4; q++) {
				// Quadrant q is 0 for top-left, 1 for top-right, 2 for bottom-left and 3 for
				// bottom-right. With cw = 320 and ch = 240, q = 3 gives left = 160 and top = 120.
				int left = (q % 2) * cw / 2;
				int top = (q / 2) * ch / 2;
				// The sample at the quadrant's centre. For q = 3 that is row 180, column 240 of
				// the plane.
				int middle = data[(top + ch / 4) * cw + left + cw / 4];
				for (int[] at : new int[][] {{0, 0}, {cw / 2 - 1, 0}, {0, ch / 2 - 1}, {cw / 2 - 1, ch / 2 - 1}}) {
					// Each of the four corners must be within 4 of the centre. The bytes are
					// signed and are compared as they are.
					assertEquals(middle, data[(top + at[1]) * cw + left + at[0]], 4);
				}
			}
		}
	}

	@Test
	public void pausingWhileRecordingEndsTheFrameThreadAndTheTimer() throws Exception {
		Host.plugCamera(true);
		start();
		click(R.id.imageViewCaptureMode);
		click(R.id.imageViewShot);
		Host.pass(1100);
		controller.pause();
		// Right after pause() returns, no thread whose class name ends in DataPollThread may still
		// be alive. So pausing must end that thread, not just signal it to stop.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(thread.getClass().getName().endsWith("DataPollThread") && thread.isAlive());
		}
		TextView timer = (TextView) activity.findViewById(R.id.textViewRecordingTime);
		// The timer is read 100 ms after the pause. If it still shows the same text 2500 ms later,
		// it has stopped counting.
		Host.pass(100);
		String shown = timer.getText().toString();
		Host.pass(2500);
		assertEquals(shown, timer.getText().toString());

		controller.resume();
		// After resume, 300 ms must be enough for the camera to connect again.
		Host.pass(300);
		assertTrue(connected());
	}

	@Test
	public void twoRecordingsGiveTwoFiles() throws Exception {
		Host.plugCamera(true);
		start();
		activity.findViewById(R.id.imageViewCaptureMode).performClick();
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.imageViewShot).performClick();
			Host.pass(1100);
			activity.findViewById(R.id.imageViewShot).performClick();
			Host.pass(500);
		}
		// Writing the files can lag behind the clicks, so the loop waits up to 100 steps of 100 ms
		// for both of them.
		for (int i = 0; i < 100 && recordings().length < 2; i++) {
			Host.pass(100);
		}
		assertEquals(2, recordings().length);
	}

	@Test
	public void clockShowsTheTimeAndIsRefreshedEvery30Seconds() throws Exception {
		SimpleDateFormat minutes = new SimpleDateFormat("HH:mm");
		String before = minutes.format(new Date());
		start();
		TextView clock = (TextView) activity.findViewById(R.id.textViewTime);
		String shown = clock.getText().toString();
		// Either the minute read before start() or the current one is accepted, because the minute
		// can roll over while start() runs.
		assertTrue(shown, shown.equals(before) || shown.equals(minutes.format(new Date())));

		// Blanking the text shows that the value checked afterwards comes from a refresh, not from
		// the first time the text was set.
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(minutes.format(new Date()), clock.getText().toString());
	}
}
