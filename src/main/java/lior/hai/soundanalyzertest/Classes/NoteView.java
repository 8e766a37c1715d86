/*
 * Builds a row of five text views: a "-" marker, the previous note, the current note, the next
 * note and a "+" marker, each sized as a fraction of the width passed to initVars. setTextFields
 * then fills in the note names and restyles the current note by how far the pitch is off, so
 * initVars must run first to create the views it writes into. Note cells get a background image
 * stretched to the cell. On small or normal screens every cell is 1.2 times wider.
 */
package lior.hai.soundanalyzertest.Classes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import lior.hai.soundanalyzertest.R;
import lior.hai.soundanalyzertest.SoundAnalyzerTest;

public class NoteView extends LinearLayout {
	
	TextView prevNote;
	TextView currNote;
	TextView nextNote;
	
	TextView prev,next;
	
	/**
	 * Ids are pre-incremented, so the first view gets 8888001 and each later one gets the next
	 * number.
	 */
	private int curId=8888000;
	protected int getCurId() {
		return ++curId;
	}

	
	private int w,h;
	private int w_w,w_h;
	private int margin=0;
	
	public NoteView(Context context) {
		super(context);
	}

	public void initVars(int w,int h,int margin) {
		w_w=w;
		this.w=w;

		w_h=h;
		this.h=h;
		
		this.margin=margin;
		this.w-=this.margin;
		
		prev=createSimpleTextViewParams(prev, "-", -1, 
				R.style.note_dir, Gravity.CENTER);
		addView(prev);
		
		prevNote=createTextViewParams(prevNote, "-", -1, 
				R.style.note, Gravity.CENTER,4,-1);
		addView(prevNote);
		
		currNote=createTextViewParams(currNote, "-", -1, 
				R.style.note_middle_def, Gravity.CENTER,3,0);
		addView(currNote);

		nextNote = createTextViewParams(prevNote, "-", -1, 
				R.style.note, Gravity.CENTER,4,1);
		addView(nextNote);
		
		next=createSimpleTextViewParams(next, "+", -1, 
				R.style.note_dir, Gravity.CENTER);
		addView(next);
		
 
	}

	protected TextView createTextViewParams(TextView tv,
			String txt, int belowId, int resid, int gravity,float w_perc,int side) {
		LinearLayout.LayoutParams layoutParams;
		tv = new TextView(this.getContext());
		tv.setId(this.getCurId());
		tv.setText(txt);
		tv.setTextAppearance(this.getContext().getApplicationContext(), resid);
		tv.setGravity(gravity);
		tv.setTypeface(SoundAnalyzerTest.typeFace);
		// Cell width is the usable width divided by w_perc, which is 3 for the middle note and 4
		// for its neighbours; w=420 gives 140 and 105, or 168 and 126 after the 1.2 enlargement.
		int ww=(int) (w/(w_perc));
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL 
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				ww*=1.2;
			}
		// Cells are half as tall as they are wide, e.g. 140x70, and the note background is
		// stretched to exactly that size.
		int hh=(int)((float)ww/2.0);
		tv.setBackgroundDrawable(getDrawable(R.drawable.note_bg,ww,hh));
		
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Only the side notes, marked with side 1 or -1, are moved down, so the middle note sits
		// higher than its neighbours.
		if(side==1)
			layoutParams.topMargin=(int)(hh/6.2f);
		// For example, a 105x52 side cell gets a top margin of (int)(52/6.2)=8 px.
		if(side==-1)
			layoutParams.topMargin=(int)(hh/6.2f);
		
			
		layoutParams.width = ww;
		layoutParams.height = hh;
		tv.setLayoutParams(layoutParams);
		return tv;

	}
	
	protected TextView createSimpleTextViewParams(TextView tv,
			String txt, int belowId, int resid, int gravity) {
		LinearLayout.LayoutParams layoutParams;
		tv = new TextView(this.getContext());
		tv.setId(this.getCurId());
		tv.setText(txt);
		tv.setTextAppearance(this.getContext().getApplicationContext(), resid);
		tv.setGravity(gravity);
		tv.setTypeface(SoundAnalyzerTest.typeFace);
		// Takes the width left after one cell of w/3 and two of w/4, enlarged by 1.2 on small and
		// normal screens as in createTextViewParams, and splits it between the two markers; e.g.
		// w=420 on a large screen gives (420-140-105-105)/2 = 35, and nothing is left on a normal one.
		float cells=w/3.0f+w/4.0f+w/4.0f;
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL 
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			cells*=1.2;
		}
		int ww=(int)((w-cells)/2.0f);
		// Markers are twice as tall as they are wide and are pushed down by a fifth of their
		// width; a 35-px marker is 70 px tall with a 7-px top margin.
		int hh=ww*2;

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin=(int)(ww/5.0f);
		layoutParams.width = ww;
		layoutParams.height = hh;
		tv.setLayoutParams(layoutParams);
		return tv;

	}

	

		
	 /**
	  * Decodes the resource and stretches it to exactly width by height without filtering, then
	  * sets the drawable's bounds to that size.
	  */
	 protected Drawable getDrawable(final int source,int width,int height) {
		  
			  Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), source);
			  bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			  BitmapDrawable BD = new BitmapDrawable(bitmap);
			  BD.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			  return BD;
	  
	 }
	 
	 public void setTextFields(String text,String textPrev,String textNext,float diff) {
		 // A null current note falls back to the placeholder, which also selects the default style
		 // below; the neighbour texts are shown as given.
		 if(text==null) {
			 text="-";
		 }
		currNote.setText(text);
		prevNote.setText(textPrev);
		nextNote.setText(textNext);
		
		int styleid=R.style.note_middle_def;
		// diff is scaled by 15, so the note is green within 2/3 either way, orange within 4/3 and
		// red beyond; e.g. 0.5 gives 7.5 (green), 1 gives 15 (orange) and -2 gives -30 (red).
		float df=diff*15.0f;
		if(text.equals("-")) {
			styleid=R.style.note_middle_def;
		}
		else if(df<10 && df>-10) {
			styleid=R.style.note_middle_green;
		}
		else if(df<20 && df>-20) {
			styleid=R.style.note_middle_orange;
		}
		else {
			styleid=R.style.note_middle_red;
		}
		
		currNote.setTextAppearance(this.getContext().getApplicationContext(), styleid);
		// The typeface is set again after the style change, so the note keeps the shared typeface.
		currNote.setTypeface(SoundAnalyzerTest.typeFace);
	 }
	
}
