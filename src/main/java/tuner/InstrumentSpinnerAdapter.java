package tuner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** Lists instrument names in the instrument spinner, one row of the given layout each. */
public class InstrumentSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * ArrayAdapter uses this list directly, so the row at position i is names.get(i).
     */
    public InstrumentSpinnerAdapter(Context context, int layout, ArrayList<String> names) {
        super(context, layout, names);
    }
}
