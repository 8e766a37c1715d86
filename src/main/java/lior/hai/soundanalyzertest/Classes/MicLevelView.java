/*
 * Shows an input level as a horizontal bar. initVars scales a background image and a fill image to
 * the given width and centres them. reDraw clamps a level to 0..150 and requests a redraw, and
 * onDraw paints the background with a left slice of the fill whose width follows the level. reDraw
 * does nothing until initVars has run.
 */
package lior.hai.soundanalyzertest.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import lior.hai.soundanalyzertest.R;

public class MicLevelView extends ImageView {
	
private static final String TAG = "LIOR";
private final static int MIN_RANGE =0;
private final static int MAX_RANGE =150;
private Bitmap bg_bitmap;
private Bitmap fill_bitmap;
private Bitmap bitmap;
private Canvas canvas;
private int margin=0;
private Boolean isInit=false;
/**
 * The size of the scaled background; w_w and w_h keep the size passed to initVars, and w_w is used
 * to centre the bar.
 */
private int w,h;
private int w_w,w_h;
private float range=1;


public MicLevelView(Context context) {
	super(context);
}

public void initVars(int w,int h,int margin) {
	w_w=w;
	this.w=w;

	w_h=h;
	this.h=h;
	
	this.margin=margin;
	this.w-=this.margin;
	
	bg_bitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.mic_lvl_bg);
	fill_bitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.mic_lvl_fill);
	
	// The factor fits the image to the width less the margin while keeping its aspect ratio; e.g.
	// w=500, margin=20 and a 240-px image give factor 2 and a 480-px bar drawn (500-480)/2=10 px
	// from the left.
	double factor = (float)(this.w)/bg_bitmap.getWidth();
	this.w = (int) ((float)bg_bitmap.getWidth()* (float)factor);
	this.h = (int) ((float)bg_bitmap.getHeight()* (float)factor);
	bg_bitmap=Bitmap.createScaledBitmap(bg_bitmap, this.w, this.h, false);
	
	// The fill is scaled by the same factor, with its height rounded to nearest, so it lines up
	// when centred inside the background.
	fill_bitmap=Bitmap.createScaledBitmap(fill_bitmap, (int)(fill_bitmap.getWidth()*factor), (int)(factor*fill_bitmap.getHeight()+0.5), false);
    bitmap = Bitmap.createBitmap(bg_bitmap.getWidth(), 
    		bg_bitmap.getHeight(),
    		Bitmap.Config.ARGB_8888); 
    canvas = new Canvas(bitmap);

    canvas.drawBitmap(bg_bitmap, (w_w-this.w)/2, 0, null); 	
    canvas.drawBitmap(fill_bitmap, (w_w-this.w)/2+(bg_bitmap.getWidth()-fill_bitmap.getWidth())/2, (bg_bitmap.getHeight()-fill_bitmap.getHeight())/2, null);

	this.setImageBitmap(bitmap);
	isInit=true;
}

public void reDraw(float amp) {
	if(isInit) {
		if(amp>MAX_RANGE) {
			amp=MAX_RANGE;
		}
		if(amp<MIN_RANGE) {
			amp=MIN_RANGE;
		}
		
		range=amp;
		
	    this.invalidate();
	}
}

@Override
protected void onDraw(Canvas c) {
    super.onDraw(c);
    
	bitmap.eraseColor(Color.TRANSPARENT);

	// fill width is proportional to the level within MAX_RANGE
	float factor=range/MAX_RANGE;
	// For example, a level of 75 with a 200-px fill keeps round(0.5*200)=100 px.
	int width= Math.round(factor*fill_bitmap.getWidth());
	// Bitmap.createBitmap rejects a zero width, so a level of 0 still shows a 1-px sliver.
	if(width<=0) {
		width=1;
	}
	Bitmap bmp=Bitmap.createBitmap(fill_bitmap, 0, 0, width, 
			fill_bitmap.getHeight());
	
    c.drawBitmap(bg_bitmap, (w_w-w)/2, 0, null); 	
    c.drawBitmap(bmp, (w_w-w)/2+(bg_bitmap.getWidth()-fill_bitmap.getWidth())/2, (bg_bitmap.getHeight()-fill_bitmap.getHeight())/2, null);
}
}
