package de.elvano.schlemmerblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start, no test: the host's part of launching the app here. It runs the stand-in server,
 * points the app at it, hands the app the place a phone would have stored from an earlier run
 * (-Dstart.place, -Dstart.lat, -Dstart.lon; München by default), launches the manifest's launcher
 * entry, waits for the counts, prints the main screen and writes a screenshot under target/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		server.useForApp();
		try {
			Context app = RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString("SearchLocation", System.getProperty("start.place", "München"))
					.putFloat("SearchLatitude", Float.parseFloat(System.getProperty("start.lat", "48.1372")))
					.putFloat("SearchLongitude", Float.parseFloat(System.getProperty("start.lon", "11.5755")))
					.commit();

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
			launcher.setClassName(app, entry.activityInfo.name);
			Activity main = Robolectric.buildActivity(
					Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

			// the counts arrive through AQuery's callback; the logo's intro ends meanwhile
			long end = System.currentTimeMillis() + 15000;
			while (!loaded() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

			System.out.println("Main screen of " + app.getString(R.string.app_name) + ":");
			for (int i = 0; i < MainActivity.items.length; i++)
				System.out.println(String.format("  %-28s %3d", MainActivity.items[i].title, MainActivity.items[i].badge));
			System.out.println("  [" + ((Button) main.findViewById(R.id.buttonLocation)).getText() + "]  ["
					+ ((Button) main.findViewById(R.id.buttonDistance)).getText() + "]");

			View screen = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File picture = new File("target/main-screen.png");
			picture.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(picture)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + picture.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static boolean loaded() {
		for (int i = 0; i < MainActivity.items.length; i++)
			if (MainActivity.items[i].badge > 0)
				return true;
		return false;
	}
}
