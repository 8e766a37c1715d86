package tuner;

import android.content.Context;
import android.content.SharedPreferences;

import catalog.InstrumentCatalog;

/**
 * The tuner's saved settings, read once from SharedPreferences; the screens write each change back
 * under the same keys.
 */
public class AppSettings {
    public static final String prefsName = "tuner_settings";
    /** Shared by every screen once the first one has made it. */
    public static AppSettings instance;
    /** The tunings offered when the tuning source is not "instrument": the guitar's. */
    public static TuningNotes[] defaultTunings = InstrumentCatalog.instruments[0].tunings;

    public Context context;
    /** "instrument" takes the tunings of the active instrument, anything else defaultTunings. */
    public String tuningSource;
    public int activeInstrument;
    public int tuningIndex;
    public boolean octaveNormalize;

    public AppSettings(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The defaults apply on first run: tunings come from the instrument, which is index 0, and
        // octave normalising is off.
        tuningSource = prefs.getString("tuning_source", "instrument");
        // No range check is made here, so a stored index past the catalog's end is kept as is.
        activeInstrument = prefs.getInt("instrument_index", 0);
        tuningIndex = prefs.getInt("tuning_index", 0);
        octaveNormalize = prefs.getBoolean("octave_normalize_flag", false);
    }
}
