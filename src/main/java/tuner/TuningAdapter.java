package tuner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** Lists the tunings of the current instrument in the tuning spinner. */
public class TuningAdapter extends ArrayAdapter<TuningNotes> {
    public TuningAdapter(Context context, ArrayList<TuningNotes> tunings) {
        // Each row shows TuningNotes.toString(): the tuning's name with its notes.
        super(context, android.R.layout.simple_spinner_item, tunings);
    }
}
