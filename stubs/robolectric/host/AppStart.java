/*
 * The start: Robolectric hosts MainActivity on an 800x480 landscape screen with the stand-in
 * camera plugged in, shows a few seconds of frames, prints what the screen shows and writes the
 * window to target/screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.AN98.R;
import com.torneNo.App;
import com.torneNo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.start(new File("target/sdcard").getAbsoluteFile());
		Host.plugCamera(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		Spinner sizes = (Spinner) activity.findViewById(R.id.spinnerSelectVideoSize);
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < sizes.getCount(); i++) {
			list.append(i == sizes.getSelectedItemPosition() ? "\n    * " : "\n      ").append(sizes.getItemAtPosition(i));
		}
		View window = activity.getWindow().getDecorView();
		System.out.println("AN98 main screen, landscape " + window.getWidth() + "x" + window.getHeight());
		System.out.println("  clock:          " + ((TextView) activity.findViewById(R.id.textViewTime)).getText());
		System.out.println("  launch image:   " + shown(activity.findViewById(R.id.launchImageView)));
		System.out.println("  no-camera icon: " + shown(activity.findViewById(R.id.imageViewPreviewStatus)));
		System.out.println("  snapshots in:   " + App.getInstance().mDir.getPicturePath());
		System.out.println("  view mode:      " + ((Spinner) activity.findViewById(R.id.spinnerViewMode)).getSelectedItem());
		System.out.println("  resolutions:" + list);

		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  window written to target/screen.png");
		controller.pause().stop().destroy();
	}

	private static String shown(View view) {
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
