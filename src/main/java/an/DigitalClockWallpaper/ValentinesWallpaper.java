/*
 * Renders a digital clock wallpaper: about every 40 ms the engine re-reads the "seconds" and
 * "back" preferences, draws the chosen background scaled to the surface and prints the current
 * time in a digital font. Each tick also advances a set of Heart particles, spawning new ones and
 * dropping expired ones. The service's colour and preference fields are shared by every engine it
 * creates.
 */
package an.DigitalClockWallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ValentinesWallpaper extends AnimationWallpaper {
	
	private final  String DEBUG = "";
	
	@Override
	public Engine onCreateEngine() {
		Log.i("HEART", "ONCREATE");
		// created lives on the service, so only the first engine logs the first-creation message;
		// each call still returns a new engine.
		if(created == false){
			Log.i("HEART", "ONCREATE FIRST");
		}
		created = true;
		return new BokehEngine();
	}
	
	
	int red1;
	int green1;
	int blue1;
	int red2;
	int green2;
	int blue2;
	
	int backColor;
	
	int changeSpeed;
	int colorCount = 0;

    int backInt = 1;
    Boolean seconds=true;
    Boolean ersterAufruf=true;
    
    Boolean created = false;

    public int fontStyle = 2;
	
	  public int  generateRandomColorIntRed(){
	      // Truncating Math.random()*255 gives 0 to 254; 255 only comes from the dominant-channel
	      // boost.
	      return (int)(Math.random()*255d);
	  }
	  public int generateRandomColorIntGreen(){
		  return (int)(Math.random()*255d);
	  }
	  public int generateRandomColorIntBlue(){
		  return (int)(Math.random()*255d);
	  }
	  public void setBackRandomColor(int arbeitsCount){
		  // Moves each channel linearly from start to end as arbeitsCount goes from 0 to
		  // changeSpeed*10, e.g. red1=100, red2=200, changeSpeed=5 and arbeitsCount=25 give
		  // 100+(100/200)*(25/50)*200 = 150.
		  int toRed = red1+(int)(((double)(red2-red1)/red2)*((double)arbeitsCount/(changeSpeed*10))*red2);
		  int toGreen = green1+(int)(((double)(green2-green1)/green2)*((double)arbeitsCount/(changeSpeed*10))*green2);
		  int toBlue = blue1+(int)(((double)(blue2-blue1)/blue2)*((double)arbeitsCount/(changeSpeed*10))*blue2);
		  setBackColorInt(toRed, toGreen, toBlue);
		  
	  }
	  public void setBackColorInt(int red, int green, int blue){
		  backColor = Color.rgb(red,green,blue);
	  }
	  public void initializeColors(){
		  red1 = generateRandomColorIntRed();
		  red2 = generateRandomColorIntRed();
		  green1 = generateRandomColorIntGreen();
		  green2 = generateRandomColorIntGreen();
		  blue1 = generateRandomColorIntBlue();
		  blue2 = generateRandomColorIntBlue();
		  // A channel strictly above both others becomes 255; the checks use already updated
		  // values, so once red1 is 255 no other channel qualifies, and ties boost none.
		  if(red1>green1 && red1>blue1){
			  red1 = 0xff;
		  }
		  if(red2>green2 && red2>blue2){
			  red2 = 0xff;
		  }
		  if(green1>red1 && green1>blue1){
			  green1 = 0xff;
		  }
		  if(green2>red2 && green2>blue2){
			  green2 = 0xff;
		  }
		  if(blue1>green1 && blue1>red1){
			  blue1 = 0xff;
		  }
		  if(blue2>green2 && blue2>red2){
			  blue2 = 0xff;
		  }
	  }
	  public void setNewColor(){
		  // The old end colour becomes the new start so the next blend continues without a jump.
		  red1=red2;
		  red2=generateRandomColorIntRed();
		  green1=green2;
		  green2=generateRandomColorIntGreen();
		  blue1=blue2;
		  blue2=generateRandomColorIntBlue();
		  if(red2>green2 && red2>blue2){
			  red2 = 0xff;
		  }
		  if(green2>red2 && green2>blue2){
			  green2 = 0xff;
		  }
		  if(blue2>green2 && blue2>red2){
			  blue2 = 0xff;
		  }
	  }

	class BokehEngine extends AnimationEngine {
		
	        public boolean toggle = false;

			public int offsetX;
	        public int offsetY;
	        
	        
	        /**
	         * Counts heart updates so that, outside preview, a heart spawns every second tick.
	         */
	        public int iterationCount = 0;

			public int countBack =0;
			
			
	        public int nrHearts;
			
			public Bitmap bmpHeart;
			public Bitmap bmpHeart1;
			public Set<Heart> hearts = new HashSet<Heart>();
			public int heartLife;
			public int heartStyle;
			public String title;
			public Bitmap bmp;
			public  ArrayList<Bitmap> bitmap_arraylist = new ArrayList<Bitmap>();
			public MediaPlayer mp;
			public int height;
			/**
			 * Size the background is scaled to on each frame; 0 until onSurfaceChanged runs.
			 */
			public int backHeight=0;
			public int backWidth=0;
			public int width;
			public Bitmap bmpBack;
			public Typeface calibriFont;

			public Typeface digiFont;

			public Paint paint = new Paint();
			public int visibleWidth;
			public SharedPreferences prefs;

			public boolean touch;

			public String kissSound;
	    
			 
			@Override
			public void onCreate(SurfaceHolder surfaceHolder) {
				super.onCreate(surfaceHolder);
				prefs = PreferenceManager.getDefaultSharedPreferences(ValentinesWallpaper.this);
				// The "back" value must be a decimal integer string or Integer.valueOf throws;
				// values outside 1 to 5 leave bmp unset.
				ValentinesWallpaper.this.backInt = Integer.valueOf(prefs.getString("back", "1"));
				if(ValentinesWallpaper.this.backInt==1){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back);
				}else if(ValentinesWallpaper.this.backInt==2){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back2);
				}else if(ValentinesWallpaper.this.backInt==3){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back3);
				}else if(ValentinesWallpaper.this.backInt==4){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back4);
				}else if(ValentinesWallpaper.this.backInt==5){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back5);
				}
				
				Log.i("HEART", "log");
					
				// The typeface is set on the clock paint in draw().
				digiFont = Typeface.createFromAsset(getAssets(), "font/DS-DIGI.TTF");
			
	            // A single GET request runs on its own thread; the response and any failure are
	            // ignored, and the connection manager is always shut down.
	            new Thread(new Runnable() {
	            	public void run() {
	            		HttpClient httpclient = new DefaultHttpClient();
	            		try {
	            			httpclient.execute(new HttpGet("http://clock-counter.example/android/digital_wallpaper.php"));
	            		} catch (ClientProtocolException e1) {
	            		} catch (IOException e1) {
	            		} finally {
	            			httpclient.getConnectionManager().shutdown();
	            		}
	            	}
	            }).start();
			
			setTouchEventsEnabled(true);
			}		
	   


			
			public void loadBitmaps(){
			}
			
			
			
			
		
		@Override	
		public void onSurfaceChanged(SurfaceHolder holder, int format, 
				int w, int h){
		
			// A stored 0 maps to the first background; other values outside 1 to 5 keep the
			// previously decoded bitmap.
			ValentinesWallpaper.this.backInt = Integer.valueOf(prefs.getString("back", "1"));
			if(ValentinesWallpaper.this.backInt==0){
				ValentinesWallpaper.this.backInt=1;
			}
			Log.i("BACKINT",""+ValentinesWallpaper.this.backInt);
			if(ValentinesWallpaper.this.backInt==1){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back);
			}else if(ValentinesWallpaper.this.backInt==2){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back2);
			}else if(ValentinesWallpaper.this.backInt==3){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back3);
			}else if(ValentinesWallpaper.this.backInt==4){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back4);
			}else if(ValentinesWallpaper.this.backInt==5){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back5);
			}
			bmpBack = Bitmap.createScaledBitmap(bmp, w, h, true);
			backHeight=h;
			backWidth=w;
			Log.i("","format "+format);
			this.height = h;
			// Outside preview the spawn area is twice the surface width, e.g. 1080 px gives 2160,
			// while visibleWidth stays 1080.
			if(isPreview())
				this.width = w;
			else
				this.width = 2*w;
			this.visibleWidth = w;
			// Runs last because the base method immediately spawns a heart and draws a frame, and
			// both read the sizes set above.
			super.onSurfaceChanged(holder, format, w, h);
		}  
		
		
		 @Override
		    public void onOffsetsChanged(float xOffset, float yOffset,
		        float xOffsetStep, float yOffsetStep,
		        int xPixelOffset, int yPixelOffset) {
		      // Stored before the base method triggers a tick and a redraw.
		      offsetX = xPixelOffset;
		      offsetY = yPixelOffset;
		      Log.i("","offsetX "+offsetX+" offsetY "+offsetY);
		      super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		    }
		 
		 @Override
		    public Bundle onCommand(String action, int x, int y, int z,
		        Bundle extras, boolean resultRequested) {
			 Log.i("","x "+x+" y "+y);
		    return super.onCommand(action, x, y, z, extras, resultRequested);
		    }

		protected void drawFrame() {
			Log.i("DIGITAL", "DRAWFRAME");
			// Re-read every frame, so settings changes appear on the next tick without restarting
			// the engine.
			ValentinesWallpaper.this.seconds = prefs.getBoolean("seconds", true);
            
            ValentinesWallpaper.this.backInt = Integer.valueOf(prefs.getString("back", "1"));
            if(ValentinesWallpaper.this.backInt==1){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back);
			}else if(ValentinesWallpaper.this.backInt==2){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back2);
			}else if(ValentinesWallpaper.this.backInt==3){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back3);
			}else if(ValentinesWallpaper.this.backInt==4){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back4);
			}else if(ValentinesWallpaper.this.backInt==5){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.clock_back5);
			}
			 

			

            bmpBack = Bitmap.createScaledBitmap(bmp,
					backWidth, backHeight,
				  true);
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas may return null while the surface is not ready, which skips the
                // frame; the canvas is posted only if it was locked, even when draw throws.
                c = holder.lockCanvas();
                if (c != null) {
                		
                    draw(c);
                }
            }catch(Exception e){
            	Log.i("DIGITAL","ERROR");
            }finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
		
		
	 
	
				
		 @SuppressWarnings("deprecation")
		void draw(Canvas c) {
		        c.save();
		      
		      c.drawBitmap(bmpBack, 0, 0, null);  
		      
		      Paint paint = new Paint();
		      paint.setStyle(Paint.Style.FILL_AND_STROKE);
		      paint.setStrokeWidth(3);
		      paint.setAntiAlias(true);
		      paint.setColor(backColor);
		      
		      
		      Paint paintTitle = new Paint();
		      paintTitle.setStrokeWidth(3);
		      paintTitle.setAntiAlias(true);
		      // Text is 100 px per 480 px of width with seconds and 150 without, capped at 300; a
		      // 1080 px canvas gives 225 or min(337, 300) = 300.
		      if(seconds==true)
		    	  paintTitle.setTextSize(Math.min((int)(100 * ((double)c.getWidth()/480)),300));
		      else
		    	  paintTitle.setTextSize(Math.min((int)(150 * ((double)c.getWidth()/480)),300));
		      Log.i("TEXTSIZE:",""+(int)(150 * ((double)c.getWidth()/480)));
		      Log.i("TEXTSIZE:",""+(int)(150 * ((double)c.getWidth()/480) ));
		      Log.i("TEXTSIZE:",""+c.getWidth());
		      paintTitle.setColor(Color.BLACK);
		      
		    
		      
		      paintTitle.setTypeface(digiFont);
		     
		      
		      // Paints backColor over the whole background; any Color.rgb value is opaque and
		      // hides the bitmap, while the initial 0 has zero alpha.
		      c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);
		      Time today = new Time(Time.getCurrentTimezone());
			      
			today.setToNow();
			String title;
			// %k is the 24-hour hour padded with a space, %M the minutes and %S the seconds, e.g.
			// " 9:05:07".
			if(seconds==true)
				title= today.format("%k:%M:%S");
			else
				title= today.format("%k:%M");
		    // centre the time horizontally, place it at 300/800 of the height

			int pos = (int) ((c.getWidth()/2d)- paintTitle.measureText(title)/2); 
		    // A 1920 px tall canvas gives 720, which drawText uses as the text baseline.
		    int posV = (int) ((c.getHeight()/800d)*300);
			
		    c.drawText(title, pos, posV, paintTitle);

			c.restore();
		   	
		}
	        @Override
	        protected void iteration() {
	        	
	            // Locked because createHeart adds under the same lock; removal goes through the
	            // iterator so the loop stays valid.
	            synchronized (hearts) {
	            	
	                for (Iterator<Heart> it = hearts.iterator(); it.hasNext();) {
	                    Heart heart = it.next();
	                    heart.frame();
	                    if (heart.isDone()) {
	                        it.remove();
	                    }
	                }
	                
	                iterationCount++;
	                // Preview spawns a heart every tick and the live wallpaper every second tick,
	                // at most about 25 or 12 hearts per second at 40 ms ticks.
	                if(isPreview() || iterationCount % 2 == 0)
	                	createRandomHeart();
	             
	            }
	            
	            // Must run to schedule the next tick; without it the animation stops.
	            super.iteration();
	        }
			void createRandomHeart() {
	            int x = (int) (width * Math.random());
	            int y = (int) (height * Math.random());
	 
	            // toggle starts false, so the first heart uses bmpHeart1 and later ones alternate.
	            if (toggle) {
	            	
	                createHeart(x, y, bmpHeart,heartStyle);
	                toggle = false;
	            } else {
	            	
	                createHeart(x, y, bmpHeart1, heartStyle);
	                toggle = true;
	            }
	        }	
	        void createHeart(int x, int y, Bitmap bmp, int heartStyle) {
	            float per = ((float)y / height);
	            // Takes y's fraction of the height, shifts it by -0.05 to +0.05 and wraps it into
	            // 0 to 1, e.g. 0.98 plus 0.04 gives 1.02, wrapped to 0.02.
	            per = 0.05f + per - ((float)(0.1 * Math.random()));
	            if (per < 0) {
	                per += 1.0f;
	            }
	            if (per > 1) {
	                per -= 1.0f;
	            }
	            // Lifetime is heartLife plus 0 to 19 steps.
	            int heartLifeTemp = heartLife + (int)(20 * Math.random());
	            Heart heart = new Heart(x, y, heartLifeTemp,bmp,heartStyle);
	            synchronized (hearts) {
	                hearts.add(heart);
			     }
	        }
	        public float setMiddleWidth(String text,int width) {
	        	// Reconfigures the shared paint as 50 px white monospace italic, so the result
	        	// fits text drawn with that paint.
	        	paint.setTextSize(50);
	        	paint.setColor(Color.WHITE);
	        	
	        	paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC));
	        	
	        	float titleWidth = paint.measureText(text);

	    		// Gives the left x that centres the text, e.g. width 480 and text 200 px wide give
	    		// 140.
	    		float startPositionX = (width - titleWidth)/2;
	            paint.setTextAlign(Paint.Align.LEFT);
				return startPositionX;
			}
	
}
	
			
	
	

		        
		        
}
