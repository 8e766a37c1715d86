package tuner;

/**
 * One tuning of an instrument: its name and the notes of its strings, lowest first. index is its
 * position in its instrument's list of tunings.
 */
public class TuningNotes {
    public final int index;
    public final String name;
    public final String[] notes;

    public TuningNotes(int index, String name, String... notes) {
        // This equals the tuning's position because InstrumentCatalog passes its loop counter.
        this.index = index;
        this.name = name;
        // The caller's array is kept as given, not copied.
        this.notes = notes;
    }

    /** What the tuning spinner shows, e.g. "Standard (E2 A2 D3 G3 B3 E4)". */
    @Override
    public String toString() {
        return name + " (" + String.join(" ", notes) + ")";
    }
}
