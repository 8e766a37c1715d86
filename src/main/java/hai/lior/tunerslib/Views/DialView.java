/*
 * Shows a dial image loaded from a drawable, scaled to the view's current size and placed near the
 * bottom centre. The constructor asks BitmapLoaderTask for the resource, and onBitmapLoaded then
 * creates the ImageView and calls scaleDial. scaleDial writes into dialImage, so it must run after
 * that.
 */
package hai.lior.tunerslib.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hai.lior.tunerslib.R;

import util.BitmapLoaderTask;

import listeners.BitmapListener;

public class DialView extends LinearLayout implements BitmapListener {
    /**
     * Stays null until onBitmapLoaded runs.
     */
    public ImageView dialImage = null;
    public Bitmap sourceBitmap = null;
    public int dialWidth = 120;
    public int dialHeight = 360;
    public int viewWidth = 120;
    public int viewHeight = 360;
    public float rotation = 0;

    public DialView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapLoaderTask bmpLoaderTask = new BitmapLoaderTask(getResources(), this);
        bmpLoaderTask.execute(R.drawable.ic__rotaryscale_png, dialWidth, dialHeight);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        sourceBitmap = bitmap;
        dialImage = new ImageView(getContext());
        this.addView(dialImage);
        scaleDial(sourceBitmap);
    }

    public final void scaleDial(Bitmap sourceBitmap) {
        // The 12 and 36 floors keep dialWidth at least 1 and dialHeight at least 3 before the view
        // is laid out, because createBitmap rejects a zero size.
        viewWidth = Math.max(getWidth(), 12);
        viewHeight = Math.max(getHeight(), 36);
        // The dial width is an eighth of the view width and its height is three times that, so a
        // 400x600 view gives a 50x150 dial.
        dialWidth = viewWidth / 8;
        dialHeight = 3 * dialWidth;

        Bitmap scaledBitmap = Bitmap.createBitmap(dialWidth, dialHeight, Bitmap.Config.ARGB_8888);
        float widthScale = (float) dialWidth / sourceBitmap.getWidth();
        float heightScale = (float) dialHeight / sourceBitmap.getHeight();
        float pivotX = dialWidth / 2F, pivotY = dialHeight / 2F;
        Matrix scalingMatrix = new Matrix(); scalingMatrix.setScale(widthScale, heightScale, pivotX, pivotY);
        Canvas canvas = new Canvas(scaledBitmap); canvas.setMatrix(scalingMatrix);
        // Drawing the source centred on the pivot and scaling about that same pivot makes it fill
        // the target bitmap exactly.
        canvas.drawBitmap(sourceBitmap, pivotX - sourceBitmap.getWidth() / 2, pivotY - sourceBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        dialImage.setImageBitmap(scaledBitmap);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dial sits 1.05 dial heights above the bottom: for a view 600 high and a dial 150
        // high, topMargin is 600 - 157 = 443, and a leftMargin of 200 - 25 = 175 centres it.
        layoutParams.topMargin = viewHeight - (int) (1.05 * dialHeight);
        layoutParams.leftMargin = (viewWidth / 2) - (dialWidth / 2);
        dialImage.setLayoutParams(layoutParams);
    }

}
