/*
 * Runs the wallpaper end to end as a single JUnit test that prints each step. It resolves the
 * wallpaper service the way a picker would and opens the settings activity named in its meta-data.
 * Any seconds or back system property is applied there through that preference's change listener,
 * and the screen is rendered to target/settings.png. An engine is then shown on a ShadowEngine
 * surface at the real current time. After about a second of frames the last one is saved to
 * target/wallpaper.png, and the engine and service are torn down in host order.
 */
package an.DigitalClockWallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays Android's part (wallpaper picker, settings screen, window system) around the wallpaper.
 * Run it with {@code mvn -B test -Dtest=WallpaperHost [-Dseconds=false] [-Dback=3] [-Dwidth=480 -Dheight=800]}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {
	@Test
	public void run() throws Exception {
		// Sends Robolectric's captured log lines to standard output so that a run shows them.
		ShadowLog.stream = System.out;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

		// the wallpaper picker
		WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		System.out.println("Wallpaper: " + info.loadLabel(pm) + " - " + info.loadDescription(pm)
				+ "; settings: " + info.getSettingsActivity());

		// its settings screen, each given setting applied as a tap there would
		PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(PreferenceActivity.class)).setup().get();
		// Only keys given as system properties are applied; the others keep their stored values.
		for (String key : new String[] {"seconds", "back"}) {
			String value = System.getProperty(key);
			if (value == null) {
				continue;
			}
			Preference preference = settings.findPreference(key);
			// A checkbox takes a Boolean, and Boolean.valueOf turns anything but "true" (in any
			// case) into false; list values stay strings.
			Object newValue = preference instanceof CheckBoxPreference ? Boolean.valueOf(value) : value;
			// The value is stored only when the listener accepts it, but the line printed below
			// reports it either way.
			if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue)) {
				if (preference instanceof CheckBoxPreference) {
					((CheckBoxPreference) preference).setChecked((Boolean) newValue);
				} else {
					((ListPreference) preference).setValue(value);
				}
			}
			System.out.println("Setting " + key + " = " + value);
		}
		// Lets the main looper run its pending work, so the drawn screen reflects the changes.
		ShadowLooper.idleMainLooper();
		View screen = settings.getWindow().getDecorView();
		screen.jumpDrawablesToCurrentState(); // no drawable animation runs before the picture
		// The size comes from the decor view's laid-out width and height, which setup() has
		// already produced.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		save(picture, "target/settings.png");

		// the window system: the wallpaper's engine on a surface, shown for about a second
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// The service is created and bound before onCreateEngine, as the system binds a wallpaper
		// service before asking it for an engine.
		ServiceController<ValentinesWallpaper> service = Robolectric.buildService(ValentinesWallpaper.class).create().bind();
		WallpaperService.Engine engine = service.get().onCreateEngine();
		ShadowEngine.Screen surface =
				ShadowEngine.show(engine, Integer.getInteger("width", 480), Integer.getInteger("height", 800));
		// At one frame every 40 ms, as ValentinesWallpaperTest checks, this second adds about 25
		// frames after the one posted during show.
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		save(surface.lastFrame, "target/wallpaper.png");
		System.out.println("Frames drawn: " + surface.frames);
		// The teardown hides the engine, destroys its surface, destroys the engine, then unbinds
		// and destroys the service.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(surface);
		engine.onDestroy();
		service.unbind().destroy();
	}

	private static void save(Bitmap picture, String path) throws IOException {
		// try-with-resources closes the file even if compress throws. The quality of 100 has no
		// effect on lossless PNG, and the target directory must already exist.
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + path);
	}
}
