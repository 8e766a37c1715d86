/*
 * Shows a semicircular tuning meter: a background image with a needle image stacked below it in a
 * vertical layout, and the needle is pulled up over the background. The needle turns with a rotate
 * animation each time a new pitch reading arrives. initVars must run once before rotateDial,
 * because it creates dial_image and sets ww and hh, which give the rotation pivot. rot holds the
 * last target angle, so each animation starts where the previous one stopped.
 */
package lior.hai.soundanalyzertest.Classes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lior.hai.soundanalyzertest.R;

public class MeterView extends LinearLayout {
    private int w_w;    // device's width
    private int w_h;    // device's height
    private int margin = 0;
    private ImageView meter_image;
    private ImageView dial_image;
    private int w, h, ww, hh;
    /**
     * Starts a private id counter that no code here reads.
     */
    private int curId = 7777000;
    private float rot = 0;

    public MeterView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Only width and margins shape the drawing; h is half the usable width, not derived from
     * height. Example: width 1080 and margins 40 give w 1040 and h 520.
     */
    public void initVars(int width, int height, int margins) {
        w_w = width;
        w = width;
        w_h = height;
        h = height;
        margin = margins;
        w = w - margin;
        h = w / 2;

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.meter_bg);
        meter_image = new ImageView(getContext());
        meter_image.setImageBitmap(bm);
        addView(meter_image);

        Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.dial);
        // The needle is a tenth of the usable width and three times as tall as it is wide, so w
        // 1040 gives a 104 by 312 bitmap.
        ww = w / 10;
        hh = ww * 3;
        Bitmap b2 = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);

        float ratioX = ww / (float) bm2.getWidth();
        float ratioY = hh / (float) bm2.getHeight();
        float middleX = ww / 2.0f;
        float middleY = hh / 2.0f;

        dial_image = new ImageView(getContext());
        // The scale is taken about the bitmap centre and the source is drawn centred there, so the
        // dial image is stretched to exactly fill ww by hh.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(b2);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm2, middleX - bm2.getWidth() / 2, middleY - bm2.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        dial_image.setImageBitmap(b2);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A negative top margin lifts the needle over the background: h 520 gives -390, and small
        // or normal screens raise that to -585.
        p.topMargin = (int)(-h * 0.75f);
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            p.topMargin = (int)(p.topMargin * 1.5f);
        }
        // This centres the needle horizontally: w 1040 and ww 104 give 520 - 52 = 468, plus 0.8%
        // of the background bitmap's width.
        p.leftMargin = (w / 2)  - (ww / 2) + (int)(bm.getWidth() * 0.008f);
        dial_image.setLayoutParams(p);
        addView(dial_image);
    }

    public void rotateDial(float diff, String note) {
        // Each unit of diff is 15 degrees, and anything inside ±2.5 degrees snaps to 0. For
        // example, diff 0.1 gives 1.5, which becomes 0, and diff 2 gives 30.
        float angle = diff * 15;
        if (angle < 2.5 && angle > -2.5)
            angle = 0;
        // The "-" note parks the needle at -83 degrees and uses a slower 400 ms sweep; any reading
        // that lands on exactly -83 also gets 400 ms.
        if (note.equals("-"))
            angle = -83;
        int duration = (angle == -83) ? 400 : 200;

        // The pivot sits at the needle's horizontal centre, at 1/1.2 of its height: hh 312 gives a
        // pivot at 260 px.
        RotateAnimation rotation = new RotateAnimation(rot, angle, (ww / 2), (int)(hh  / 1.2));
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(duration); // Use 0 ms to rotate instantly
        rotation.setFillEnabled(true);
        // Fill-after keeps the needle at its end angle between readings, and saving the angle in
        // rot makes the next sweep start from that position.
        rotation.setFillAfter(true);
        dial_image.startAnimation(rotation);
        rot = angle;
    }

}
