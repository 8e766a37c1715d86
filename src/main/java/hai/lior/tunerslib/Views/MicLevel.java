/*
 * Draws a meter that shows the left part of a background image in proportion to a level value.
 * Once BitmapLoaderTask returns the image, rescaleLevel fits it to the view and sets a base
 * bitmap. Each onDraw then draws, over that base, a left-hand slice of the scaled image whose
 * width comes from level.
 */
package hai.lior.tunerslib.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import hai.lior.tunerslib.R;

import util.BitmapLoaderTask;

import listeners.BitmapListener;

import widget.LevelImageView;

/*
  MicLevel draws the level-meter of the microphone captured sound
 */

public class MicLevel extends LevelImageView implements BitmapListener {

    public int scaledWidth = 100;
    public int scaledHeight = 200;
    public int viewWidth = 100;
    public int viewHeight = 200;
    /**
     * Share of the view's width and height that the meter fills.
     */
    public final double widthRatio = 0.97, heightRatio = 0.65;
    public int offsetX = 1;
    public int offsetY = 1;
    /**
     * Read on each onDraw, where a value of 150 maps to the full width.
     */
    public float level = 0;
    public Bitmap sourceBitmap = null;
    public Bitmap levelBitmap = null;

    public MicLevel(final Context context, AttributeSet attrs) {
        super(context, attrs);
        final BitmapLoaderTask bmpLoaderTask = new BitmapLoaderTask(context.getResources(), this);
        bmpLoaderTask.execute(R.drawable.backgroundmeter, scaledWidth, scaledHeight);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
            sourceBitmap = bitmap;
            rescaleLevel();
    }

    public final void rescaleLevel() {
        viewWidth = Math.max(getWidth(), 10);
        viewHeight = Math.max(getHeight(), 20);
        // A 200x400 view gives a 194x260 scaled image with offsetX 3 and offsetY 70, which centres
        // the meter.
        scaledWidth = Math.max((int) (widthRatio * viewWidth), 10);
        scaledHeight = Math.max((int) (heightRatio * viewHeight), 20);
        offsetX = Math.max((viewWidth - scaledWidth) / 2, 0);
        offsetY = Math.max((viewHeight - scaledHeight) / 2, 0);
        // sourceBitmap is replaced by its scaled copy, so the crop in onDraw works in scaled
        // pixels.
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, false);
        levelBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(levelBitmap);
        canvas.drawBitmap(sourceBitmap, offsetX, offsetY, null);
        this.setImageBitmap(levelBitmap);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped until the bitmap has loaded and been rescaled.
        if ((levelBitmap != null) && (sourceBitmap != null)) {
            levelBitmap.eraseColor(Color.TRANSPARENT);
            int levelOfs = Math.round(level / 150 * scaledWidth);
            // Clamped to 1..scaledWidth because createBitmap needs a positive width no wider than
            // the source; level 75 with a width of 194 gives 97.
            if (levelOfs <= 0) {
                levelOfs = 1;
            } else if (levelOfs >= scaledWidth) {
                levelOfs = scaledWidth;
            }
            final Bitmap levelChunk = Bitmap.createBitmap(sourceBitmap, 0, 0, levelOfs, scaledHeight);
            canvas.drawBitmap(levelChunk, offsetX, offsetY, null);
        }
    }

}
