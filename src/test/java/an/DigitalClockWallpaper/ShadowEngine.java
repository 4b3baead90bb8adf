/*
 * Takes over the host side of WallpaperService.Engine under Robolectric. show feeds an engine the
 * create, surface-created, surface-changed and visible callbacks in the order a window system
 * would. Because getSurfaceHolder answers with the same Screen, each lockCanvas by the engine gets
 * a fresh Bitmap sized by setFixedSize, and each unlockCanvasAndPost publishes it as lastFrame and
 * counts it. isPreview always answers false.
 */
package an.DigitalClockWallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the wallpaper window that Android attaches to an engine: Robolectric cannot attach one on SDK 35,
 * so this plays the host's part of WallpaperService.Engine. Its surface is a Bitmap that each frame is drawn into.
 */
@Implements(className = "android.service.wallpaper.WallpaperService$Engine")
public class ShadowEngine {
	public final Screen screen = new Screen();

	/** Plays the window system: gives the engine a surface of the given size and shows it. */
	public static Screen show(WallpaperService.Engine engine, int width, int height) {
		// Shadow.extract returns the ShadowEngine attached to this very engine, so this Screen is
		// the one getSurfaceHolder later hands back.
		Screen screen = ((ShadowEngine) Shadow.extract(engine)).screen;
		// lockCanvas builds its bitmap from these fields, so they must be set before any callback
		// that may draw.
		screen.setFixedSize(width, height);
		engine.onCreate(screen);
		engine.onSurfaceCreated(screen);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return screen;
	}

	@Implementation
	protected boolean isPreview() {
		return false;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return screen;
	}

	/** The screen: sized by setFixedSize, it keeps the last frame posted and counts the frames. */
	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		public int width;
		public int height;
		public int frames;
		public Bitmap lastFrame;
		private Bitmap drawing;

		@Override
		public void setFixedSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public Canvas lockCanvas() {
			// A new bitmap on every lock leaves the previously posted lastFrame untouched while
			// the next frame is drawn.
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Publishes the bitmap from the latest lockCanvas; the canvas argument itself is not
			// read.
			lastFrame = drawing;
			frames++;
		}
	}
}
