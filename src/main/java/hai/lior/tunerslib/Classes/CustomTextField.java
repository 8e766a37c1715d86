package hai.lior.tunerslib.Classes;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import util.TypefaceCache;

import java.util.HashMap;

/**
 * Classes.CustomTextField is a derived class of TextView, aimed to permit
 * us to use a custom font from the resources in the application
 */

public class CustomTextField extends AppCompatTextView {

    public CustomTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        // set custom font, cached by its asset path
        HashMap<String, Typeface> fontCache = TypefaceCache.cache;
        Typeface typeface = fontCache.get("fonts/FbBagEng-Regular.otf");
        // On a miss the font is loaded from assets once and stored, so later fields share one
        // Typeface; if loading throws, typeface stays null and nothing is cached.
        if (typeface == null) {
            try {
                AssetManager assetsMan = context.getAssets();
                typeface = Typeface.createFromAsset(assetsMan, "fonts/FbBagEng-Regular.otf");
                fontCache.put("fonts/FbBagEng-Regular.otf", typeface);
            } catch (Exception ignored) { }
        }
        // A null typeface here leaves the view with the default font.
        setTypeface(typeface);
    }

}
