/*
 * Inflates the note panel and exposes its note name, frequency and cents text views as fields for
 * other code to fill. It also holds the strip-suffix setting, read once at construction.
 */
package hai.lior.tunerslib.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hai.lior.tunerslib.R;

import util.AppSettings;

public class NoteView extends LinearLayout {
    public final Context context;
    public boolean bMode = false;
    public final TextView noteName, frequencyText, centsText;

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflate layout
        View layout = View.inflate(context, R.layout.notepanel, null);
        addView(layout);
        // Get settings
        if (AppSettings.instance == null) AppSettings.instance = new AppSettings(context);
        bMode = AppSettings.instance.stripNoteSuffix;
        // Get text object references
        noteName = layout.findViewById(R.id.NoteType);
        frequencyText = layout.findViewById(R.id.FreqValue);
        centsText = layout.findViewById(R.id.OffTune);
    }

}
