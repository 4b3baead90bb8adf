/*
 * Runs ValentinesWallpaper on the ShadowEngine host and checks what it draws pixel for pixel. Each
 * test gets a new engine and shows it through show, which leaves the first posted frame on the
 * Screen. assertFrameShows redraws the expected picture on its own with the same font, size and
 * placement and compares the two bitmaps. setUp fixes the zone and clock so the drawn time is
 * known, and the tests advance the main looper by hand to count frames. Preferences stored before
 * show, or changed through the settings activity, decide what the engine draws.
 */
package an.DigitalClockWallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import java.security.Permission;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode makes Bitmap and Canvas really rasterise, which the sameAs and getPixel
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValentinesWallpaperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WallpaperService.Engine engine;

	@Before
	public void setUp() {
		// With UTC and the fixed clock below, the drawn time is 13:05:09 in every test, whatever
		// the machine's own zone is.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		SystemClock.setCurrentTimeMillis(1797426309000L); // 2026-12-16 13:05:09 UTC
	}

	private ShadowEngine.Screen show(int width, int height) {
		// The engine is kept in the field so that tests can later send it visibility, surface and
		// destroy callbacks.
		engine = Robolectric.setupService(ValentinesWallpaper.class).onCreateEngine();
		return ShadowEngine.show(engine, width, height);
	}

	private int colourOf(int background) {
		// The decoded drawable's top-left pixel serves as the background's colour, and it is
		// compared with frame pixels where no text falls.
		return BitmapFactory.decodeResource(app.getResources(), background).getPixel(0, 0);
	}

	/** The frame must be the background with the time in black, centred, its baseline at 300/800 of the height. */
	private void assertFrameShows(Bitmap frame, int background, String time, float textSize) {
		Bitmap expected = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(expected);
		canvas.drawColor(colourOf(background));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		// Any other typeface would change the glyphs and the measured width, and sameAs would then
		// fail.
		paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "font/DS-DIGI.TTF"));
		// Both coordinates are truncated to int. At 480x800 the baseline is 800 * 300 / 800 = 300,
		// and x is 240 minus half the measured text width.
		canvas.drawText(time, (int) (frame.getWidth() / 2d - paint.measureText(time) / 2),
				(int) (frame.getHeight() * 300 / 800d), paint);
		// sameAs needs the same size, the same config and every pixel equal, so a text position
		// that is off by one pixel fails.
		assertTrue("the frame does not show " + time + " at " + textSize + " px", expected.sameAs(frame));
	}

	@Test
	public void pickerFindsTheWallpaperAndItsSettingsActivity() throws Exception {
		PackageManager pm = app.getPackageManager();
		// Exactly one service in the package must answer the wallpaper intent, and it must be
		// guarded by BIND_WALLPAPER as the system requires.
		List<ResolveInfo> found = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
		// The WallpaperInfo constructor parses the service's wallpaper meta-data and throws if it
		// is absent, so building it already checks that XML.
		WallpaperInfo info = new WallpaperInfo(app, found.get(0));
		assertEquals(ValentinesWallpaper.class.getName(), info.getServiceName());
		assertEquals(Preferences.class.getName(), info.getSettingsActivity());
		assertEquals(app.getString(R.string.Title), info.loadLabel(pm).toString());
		assertEquals(app.getString(R.string.Description), info.loadDescription(pm).toString());
	}

	@Test
	public void visibleEngineDrawsTheTimeEvery40msUntilHiddenOrDestroyed() {
		ShadowEngine.Screen screen = show(480, 800);
		// The first frame is posted during show itself, before any looper time has passed.
		assertFrameShows(screen.lastFrame, R.drawable.clock_back, "13:05:09", 100);
		int frames = screen.frames;
		// No frame comes in the first 39 ms and one comes at exactly 40 ms. Over the next 400 ms
		// there are 400 / 40 = 10 more, which makes 11 beyond the starting count.
		ShadowLooper.idleMainLooper(39, MILLISECONDS);
		assertEquals(frames, screen.frames);
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertEquals(frames + 1, screen.frames);
		ShadowLooper.idleMainLooper(400, MILLISECONDS);
		assertEquals(frames + 11, screen.frames);

		// While hidden, the engine posts nothing for 400 ms.
		engine.onVisibilityChanged(false);
		ShadowLooper.idleMainLooper(400, MILLISECONDS);
		assertEquals(frames + 11, screen.frames);

		// Between becoming visible again and onDestroy exactly one more frame is posted, and none
		// follows in the 400 ms after destruction.
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		ShadowLooper.idleMainLooper(400, MILLISECONDS);
		assertEquals(frames + 12, screen.frames);
	}

	@Test
	public void turnedSurfaceGetsTheBackgroundScaledToItsNewSize() {
		ShadowEngine.Screen screen = show(480, 800);
		// The Screen is resized before onSurfaceChanged because the redraw made there locks a
		// canvas of the Screen's current size.
		screen.setFixedSize(800, 480);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, 800, 480);
		// 166 is 100 * 800 / 480 = 166.7 with the fraction dropped, so the type grows with the
		// width.
		assertFrameShows(screen.lastFrame, R.drawable.clock_back, "13:05:09", 166);
	}

	@Test
	public void withoutSecondsTheTimeIsHoursAndMinutesInLargerType() {
		// The value is stored before show, so even the very first frame reflects it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("seconds", false).commit();
		assertFrameShows(show(480, 800).lastFrame, R.drawable.clock_back, "13:05", 150);
	}

	@Test
	public void eachBackValuePicksItsBackgroundAndZeroFallsBackToTheFirst() {
		// The array is indexed by the back value: 0 and 1 both give clock_back, so six values
		// yield five distinct colours.
		int[] backgrounds = {R.drawable.clock_back, R.drawable.clock_back, R.drawable.clock_back2,
				R.drawable.clock_back3, R.drawable.clock_back4, R.drawable.clock_back5};
		Set<Integer> colours = new HashSet<Integer>();
		for (int back = 0; back <= 5; back++) {
			// back is stored as a string, the form a ListPreference keeps its values in.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("back", "" + back).commit();
			int colour = colourOf(backgrounds[back]);
			// Pixel (5,5) lies in a corner the text does not reach at 480x800, so it shows the
			// bare background.
			assertEquals("back " + back, colour, show(480, 800).lastFrame.getPixel(5, 5));
			colours.add(colour);
		}
		assertEquals(5, colours.size());
	}

	@Test
	public void settingsScreenStoresEachChangeForTheNextFrame() {
		ShadowEngine.Screen screen = show(480, 800);
		// The settings activity and the shown engine share the default preferences, so changes
		// made here reach the engine that is already running.
		Preferences settings = Robolectric.setupActivity(Preferences.class);
		CheckBoxPreference seconds = (CheckBoxPreference) settings.findPreference("seconds");
		ListPreference back = (ListPreference) settings.findPreference("back");
		assertTrue(seconds.isChecked());
		assertEquals("1", back.getValue());

		// A click toggles the checkbox and stores seconds as off, as a tap would.
		seconds.performClick(settings.getPreferenceScreen());
		assertTrue(back.getOnPreferenceChangeListener().onPreferenceChange(back, "3")); // as the list's dialog does
		// The listener only approves the change; setValue is what stores "3", as the list's dialog
		// does after approval.
		back.setValue("3");
		// Each change is logged in order under PreferenceKey and PreferenceVal, so key entry 0 is
		// the seconds click and value entry 1 is the back choice.
		assertEquals("seconds", ShadowLog.getLogsForTag("PreferenceKey").get(0).msg);
		assertEquals("3", ShadowLog.getLogsForTag("PreferenceVal").get(1).msg);

		// One 40 ms tick is enough for the next frame to show both changes.
		ShadowLooper.idleMainLooper(40, MILLISECONDS);
		assertFrameShows(screen.lastFrame, R.drawable.clock_back3, "13:05", 150);
	}

	@Test
	public void unreachableCounterServerDoesNotStopTheEngineNorBlockTheMainThread() throws Exception {
		// Records the thread of each connection attempt to a clock-counter host. A
		// CopyOnWriteArrayList is used because that thread may add entries while this one polls.
		final List<Thread> lookups = new CopyOnWriteArrayList<Thread>();
		System.setSecurityManager(new SecurityManager() { // Android forbids the network on the main thread
			// Allowing every permission is what lets the finally block remove this manager again.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkConnect(String host, int port) {
				// checkConnect is called on the connecting thread before a host is resolved or a
				// socket connects, so no server needs to answer.
				if (host.startsWith("clock-counter")) lookups.add(Thread.currentThread());
			}
		});
		try {
			engine = Robolectric.setupService(ValentinesWallpaper.class).onCreateEngine();
			// Only onCreate is called, with no surface shown, so any counter request must start
			// from it.
			engine.onCreate(((ShadowEngine) Shadow.extract(engine)).screen);
			// Polls up to 500 times at 10 ms, about five seconds, for the first lookup.
			for (int wait = 0; wait < 500 && lookups.isEmpty(); wait++) Thread.sleep(10);
		} finally {
			// Clearing the manager in finally means a failure cannot leave it installed for later
			// tests.
			System.setSecurityManager(null);
		}
		// mWindowFlags is read by reflection because the engine has no getter for it; a clear
		// FLAG_NOT_TOUCHABLE bit means touch events stayed enabled.
		int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals("touch events enabled", 0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		assertFalse("the counter request was sent", lookups.isEmpty());
		assertFalse("the counter request ran on the main thread", lookups.contains(Looper.getMainLooper().getThread()));
	}
}
