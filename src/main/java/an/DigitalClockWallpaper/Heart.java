/*
 * Models one particle drifting straight from its start by a random offset over a fixed number of
 * steps while fading in and out; frame() advances one step and isDone() tells the caller to drop
 * it.
 */
package an.DigitalClockWallpaper;

import android.graphics.Bitmap;

public class Heart {
	public float x;
	public float y;
	
	
	public float origX;
	public float origY;
	public float origRadius;
	public float deltaX;
	public float deltaY;
	public float deltaRadius;
	public int alpha;
	public int color;
	public int steps;
	public int currentStep;
    public Bitmap bmpHeart;
	
	public Heart(float x, float y, int steps,Bitmap bmpHeart, int heartStyle){
		this.x = x;
		this.origX = x;
		// Style 0 gives offsets of -20 to 20 px per axis, and larger styles reach up to 780; any
		// other style leaves both offsets at zero.
		switch(heartStyle){
		case 0: this.deltaX = (float)(40.0*Math.random() - 20.0);
				this.deltaY = (float)(40.0*Math.random() - 20.0);
				break;
		case 1:	this.deltaX = (float)(200.0*Math.random() - 20.0);
				this.deltaY = (float)(200.0*Math.random() - 20.0);
				break;
		case 2:	this.deltaX = (float)(500.0*Math.random() - 20.0);
				this.deltaY = (float)(500.0*Math.random() - 20.0);
				break;
		case 3:	this.deltaX = (float)(800.0*Math.random() - 20.0);
				this.deltaY = (float)(800.0*Math.random() - 20.0);
				break;
		}
		this.y = y;
		this.origY = y;
		this.bmpHeart = bmpHeart;
		this.alpha = 0;
		this.steps = steps;
	}
	
	public void frame() {
		this.currentStep++;
		float percentLife = ((float)currentStep/steps);
		this.x = this.origX + (deltaX*percentLife);
		this.y = this.origY + (deltaY*percentLife);
		// Alpha rises to 128 over the first quarter of the life, then falls linearly to 0 at the
		// end, e.g. halfway gives 85.
		if(percentLife <= 0.25){
			this.alpha = (int)(512f*percentLife);
		}else{
			//alpha
			this.alpha = (int)(-0x80*(percentLife-1) / 0.75f);
		}
		
	}

	public boolean isDone() {
		return this.currentStep > this.steps;
	}
}
