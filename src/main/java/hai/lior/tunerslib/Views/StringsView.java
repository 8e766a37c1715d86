/*
 * Builds a row of labels, one for each string of the selected tuning, inside the inflated strings
 * panel. The constructor reads AppSettings, creating it if needed, and picks the tuning's names.
 * It then inflates a CustomTextField for each name, with the width shared equally.
 */
package hai.lior.tunerslib.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import hai.lior.tunerslib.R;

import util.AppSettings;
import util.TuningNotes;

import hai.lior.tunerslib.Classes.CustomTextField;

import data.InstrumentCatalog;

public class StringsView extends LinearLayout {
    public final Context context;
    public boolean stripSuffix = true;
    public int stringCount = 1;
    /**
     * Filled from the instrument catalog's tuning when tuningKind is "instrument", and from
     * AppSettings.tunings otherwise; tuningIndex selects within either one.
     */
    public final String[] stringNames;
    public final CustomTextField[] stringFields;

    public StringsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflate layout
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.strings_panel, null);
        addView(layout);
        // Get settings
        if (AppSettings.instance == null) AppSettings.instance = new AppSettings(context);
        AppSettings selSettings = AppSettings.instance;
        stripSuffix = selSettings.stripNoteSuffix;
        // Select table from type
        stringNames = ((selSettings.tuningKind.equals("instrument")) ?
                ((TuningNotes[]) InstrumentCatalog.instruments[selSettings.instrumentIndex].tunings)[selSettings.tuningIndex] :
                AppSettings.tunings[selSettings.tuningIndex]).names;
        // Get strings count
        stringCount = stringNames.length;
        // Get text field references
        stringFields = new CustomTextField[stringCount];
        // Each field gets an equal layout weight, so 6 strings give about 0.167 each.
        float equalWidth = 1.0F / stringCount;
        for (int i = 0; i < stringCount; i++) {
            CustomTextField stringField = (CustomTextField) View.inflate(context, R.layout.strings, null);
            // Ids start at 1000, so field i gets 1000 + i.
            stringField.setId(i + 1000);
            stringField.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, equalWidth));
            String stringName = stringNames[i];
            // if stripSuffix is true, drop the last character of the name
            if (stripSuffix) {stringName = stringName.substring(0, stringName.length() - 1); }
            // With stripSuffix set, a name such as "E2" shows as "E", and an empty name would
            // throw in substring.
            stringField.setText(stringName);
            stringFields[i] = stringField;
            layout.addView(stringField);
        }
    }

}
