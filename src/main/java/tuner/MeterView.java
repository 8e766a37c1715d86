package tuner;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The menu's meter preview: a needle image that the caller builds and adds, turned to value
 * degrees about a point near its foot, as the tuner screen turns its own needle.
 */
public class MeterView extends LinearLayout {
    public float value;
    public int mode;
    public int meterWidth;
    public int needleWidth;
    public int needleHeight;
    public ImageView needle;

    public MeterView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void update(float value, int mode) {
        // The animation starts from the last value so the needle moves on from where it stood.
        RotateAnimation rotation = new RotateAnimation(this.value, value, needleWidth / 2f, needleHeight / 1.2f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(200);
        rotation.setFillEnabled(true);
        // Without fill-after, the needle would snap back to its start angle once the 200 ms end.
        rotation.setFillAfter(true);
        // needle must be set before the first update.
        needle.startAnimation(rotation);
        // This is stored only after starting, so the next call animates on from this angle.
        this.value = value;
        this.mode = mode;
    }
}
