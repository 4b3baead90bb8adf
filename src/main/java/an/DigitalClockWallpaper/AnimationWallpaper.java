/*
 * Runs a wallpaper animation loop: each engine posts a Runnable to its Handler every 40 ms while
 * visible, and each tick calls iteration() then drawFrame(). Surface, offset and visibility
 * callbacks draw a frame at once and restart the loop; hiding the wallpaper or destroying the
 * surface or the engine cancels the pending tick. Subclasses supply drawFrame() and must reach
 * this iteration() through super to keep ticking.
 */
package an.DigitalClockWallpaper;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public abstract class AnimationWallpaper extends WallpaperService {
	
int count=0;
 

	
	 
	@Override 
	public void onDestroy(){ 
		Log.i("HEART", "ONDESTROY");
		
		
		
		super.onDestroy(); 
		
	}
	
	protected abstract class AnimationEngine extends Engine {
		private boolean isVisible;
		private Handler hand = new Handler();
		private Runnable runner = new Runnable() {
			public void run() {
				iteration();
				drawFrame();
			}
		};
	 
		@Override
		public void onDestroy() {
			super.onDestroy();
			hand.removeCallbacks(runner);
		}
		
		 
		@Override
		public void onVisibilityChanged(boolean visible) {
			this.isVisible = visible;
			if (visible) {
				iteration();
				drawFrame();
			}
			else {
				hand.removeCallbacks(runner);
			}
		}
		 
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			iteration();
			drawFrame();
		}
		 
		@Override 
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.isVisible = false;
			hand.removeCallbacks(runner);
			 
		}
		 
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			iteration();
			drawFrame();
		}
		 
		protected void iteration() {
			count++;
			// Removing any queued tick before reposting keeps only one pending, so repeated
			// callbacks never stack timers.
			hand.removeCallbacks(runner);
			if (isVisible) {
				hand.postDelayed(runner, 40);
			}
		}
		abstract protected void drawFrame();
	}
}
