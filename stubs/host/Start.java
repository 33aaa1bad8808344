/*
 * Starts the app in its host, as a phone's launcher would: `mvn test -Dtest=Start` (see README).
 * Robolectric stands in for the phone. The activity is created through its real onCreate, the main
 * loop runs in step with real time until the company logo has made way for the title, then the
 * frames that show are printed and a screenshot of the window is written to target/start.png.
 */
package host;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import jp.co.obleza.PokeTap.PokeTapActivity;
import jp.co.obleza.PokeTap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ActivityController<PokeTapActivity> controller = Robolectric.buildActivity(PokeTapActivity.class).setup();
		PokeTapActivity activity = controller.get();
		View logo = activity.findViewById(R.id.CorpLogoFrameLayout);
		new MainLoop().runUntil(() -> logo.getVisibility() != View.VISIBLE, 10000);

		ViewGroup root = activity.findViewById(R.id.RootLayout);
		for (int i = 0; i < root.getChildCount(); i++) {
			View frame = root.getChildAt(i);
			if (frame.getVisibility() == View.VISIBLE) {
				System.out.println("showing: " + activity.getResources().getResourceEntryName(frame.getId()));
			}
		}
		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(screenshot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
		// Unlike a phone, where the activity lives on until the user leaves, it is paused, stopped
		// and destroyed right after the screenshot.
		controller.pause().stop().destroy();
	}
}
