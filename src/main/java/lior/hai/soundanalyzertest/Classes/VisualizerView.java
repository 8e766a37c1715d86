/*
 * Plots an amplitude array as a green polyline over a background image. initVars scales the
 * background to the width less the margin and sets the plot height and gain. reDraw stores the
 * array and requests a redraw, and onDraw draws the first half of the array from left to right
 * around the vertical middle.
 */
package lior.hai.soundanalyzertest.Classes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import lior.hai.soundanalyzertest.R;

public class VisualizerView extends ImageView {
private float[] ampsIndexes;
private Bitmap bg_bitmap;
private Bitmap bitmap;
private Canvas canvas;
private Paint paint;
private int margin;
private int stepsW=4;
private Boolean isInit=false;
private int w,h;
private int w_w,w_h;
private float space;
private int force=350;

public VisualizerView(Context context) {
	super(context);
}

public void initVars(int w,int h,int margin) {
	ampsIndexes=new float[0];
	w_w=w;
	this.w=w;

	w_h=h;
	this.h=h;
	
	this.margin=margin;
	this.w-=this.margin;
	this.h=this.w/4;

	bg_bitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.freq_bg);
	double factor = (float)(this.w)/bg_bitmap.getWidth();
	this.w = (int) ((float)bg_bitmap.getWidth()* (float)factor);
	// Height follows the image's aspect ratio divided by 1.5; small and normal screens then cut it
	// to 70% and lower the gain to 300.
	this.h = (int) ((float)bg_bitmap.getHeight()* (float)factor/1.5f);
	
	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL 
			|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	{
		this.h*=0.7f;
		force=300;
	}

	bg_bitmap=Bitmap.createScaledBitmap(bg_bitmap, this.w, this.h, false);
    bitmap = Bitmap.createBitmap(
		 this.w, 
		 this.h,
 		 Bitmap.Config.ARGB_8888); 
    canvas = new Canvas(bitmap);
    canvas.drawBitmap(bg_bitmap, 0, 0, null); 

    paint = new Paint();
	paint.setColor(0xff01b101);
	paint.setStrokeWidth(1);
	
	this.setImageBitmap(bitmap);
	
	
	isInit=true;
    
}

public void reDraw(float[] amps) {
	if(isInit) {
		ampsIndexes=amps;
		
	    this.invalidate();
	}
}

@Override
protected void onDraw(Canvas c) {
    super.onDraw(c);
    
    if(!isInit) {
    	return;
    }
    if(ampsIndexes.length==0) {
    	return;
    }
    int prevX;
    int prevY;
    
    int len=ampsIndexes.length/2;
    int curX,curY;
    
	bitmap.eraseColor(Color.TRANSPARENT);
	
    c.drawBitmap(bg_bitmap, margin/2, 0, null); 	
    


    // Points are taken every stepsW entries, giving about half as many points as usable pixels;
    // e.g. len 4096 and w 480 give 472.32 px, stepsW (int)(8.67)*2=16, 256 points and a space of
    // 1.85 px.
    stepsW=(int)(len/(w-(w*0.016f)))*2;
	
    space=(w-(w*0.016f))/((float)len/stepsW);
    
    
    // The plot starts 0.8% of the width inside the background, at mid height, and spans the width
    // less 0.8% on each side.
    prevX=margin/2+(int)(w*0.008f);
    prevY=h/2;
    for(int i=0;i<len;i+=stepsW) {
    	curX=margin/2+(int)(w*0.008f)+(int) ((Math.floor(i/stepsW))*space);
    	// Each value is scaled by force and drawn upward from the middle, so 0.1 with force 350
    	// rises 35 px; the result is then clamped to 10 px inside the top and bottom.
    	curY=(int)(h/2-(ampsIndexes[i]*force));
        
        if(curY<10) {
        	curY=10;
        }
        if(curY>h-10) {
        	curY=h-10;
        }
        
        c.drawLine(prevX, prevY, curX, curY, paint);
        
        prevX=curX;
        prevY=curY;
    }
}
}
