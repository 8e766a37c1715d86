/*
 * A fixed table of instruments and their named tunings, written as plain strings that the
 * Instrument constructor turns into TuningNotes. Slots in the array are what the rest of the app
 * stores: a saved instrument index picks an entry here, a tuning's index equals its slot, and
 * entry 0 supplies the default tunings in AppSettings.
 */
package catalog;

import tuner.TuningNotes;

/**
 * Instruments and their usual tunings, strings (or courses) lowest first. The menu offers the
 * first 31.
 */
public class InstrumentCatalog {

    /**
     * An instrument's display name and its tunings, built once when the class initialises and
     * shared by every reader of the static array.
     */
    public static class Instrument {
        public final String name;
        public final TuningNotes[] tunings;

        /** pairs: a tuning's name, then its notes separated by spaces */
        Instrument(String name, String... pairs) {
            this.name = name;
            // Arguments pair up by integer division, so Ukulele's six strings give three tunings,
            // and an odd trailing name would be dropped without error.
            tunings = new TuningNotes[pairs.length / 2];
            for (int i = 0; i < tunings.length; i++) {
                // Even slots hold names and odd slots hold notes. Splitting on one space turns "E2
                // A2" into two notes, but a doubled space would add an empty note. The loop
                // counter becomes the index, so tunings[i].index == i.
                tunings[i] = new TuningNotes(i, pairs[2 * i], pairs[2 * i + 1].split(" "));
            }
        }
    }

    /**
     * Moving or inserting an entry changes which instrument a saved index selects. Notes follow
     * string order rather than pitch: Ukulele Standard starts at G4, above C4, and the 12-string
     * lists each course's two strings side by side.
     */
    public static final Instrument[] instruments = {
            new Instrument("Guitar", "Standard", "E2 A2 D3 G3 B3 E4", "Drop D", "D2 A2 D3 G3 B3 E4",
                    "Half step down", "D#2 G#2 C#3 F#3 A#3 D#4", "Open G", "D2 G2 D3 G3 B3 D4",
                    "Open D", "D2 A2 D3 F#3 A3 D4", "DADGAD", "D2 A2 D3 G3 A3 D4"),
            new Instrument("Bass", "Standard", "E1 A1 D2 G2", "Drop D", "D1 A1 D2 G2"),
            new Instrument("Ukulele", "Standard", "G4 C4 E4 A4", "Low G", "G3 C4 E4 A4", "D tuning", "A4 D4 F#4 B4"),
            new Instrument("Violin", "Standard", "G3 D4 A4 E5"),
            new Instrument("Viola", "Standard", "C3 G3 D4 A4"),
            new Instrument("Cello", "Standard", "C2 G2 D3 A3"),
            new Instrument("Double Bass", "Standard", "E1 A1 D2 G2", "Solo", "F#1 B1 E2 A2"),
            new Instrument("Mandolin", "Standard", "G3 D4 A4 E5"),
            new Instrument("Banjo (5-string)", "Open G", "G4 D3 G3 B3 D4", "Double C", "G4 C3 G3 C4 D4"),
            new Instrument("7-String Guitar", "Standard", "B1 E2 A2 D3 G3 B3 E4"),
            new Instrument("12-String Guitar", "Standard", "E3 E2 A3 A2 D4 D3 G4 G3 B3 B3 E4 E4"),
            new Instrument("5-String Bass", "Standard", "B0 E1 A1 D2 G2"),
            new Instrument("6-String Bass", "Standard", "B0 E1 A1 D2 G2 C3"),
            new Instrument("Baritone Ukulele", "Standard", "D3 G3 B3 E4"),
            new Instrument("Tenor Banjo", "Standard", "C3 G3 D4 A4", "Irish", "G2 D3 A3 E4"),
            new Instrument("Mandola", "Standard", "C3 G3 D4 A4"),
            new Instrument("Octave Mandolin", "Standard", "G2 D3 A3 E4"),
            new Instrument("Mandocello", "Standard", "C2 G2 D3 A3"),
            new Instrument("Tenor Guitar", "Standard", "C3 G3 D4 A4", "Chicago", "D3 G3 B3 E4"),
            new Instrument("Baritone Guitar", "Standard", "B1 E2 A2 D3 F#3 B3"),
            new Instrument("Balalaika", "Prima", "E4 E4 A4"),
            new Instrument("Irish Bouzouki", "GDAD", "G2 D3 A3 D4"),
            new Instrument("Greek Bouzouki", "Four-course", "C3 F3 A3 D4", "Three-course", "D3 A3 D4"),
            new Instrument("Charango", "Standard", "G4 C5 E5 A4 E5"),
            new Instrument("Cavaquinho", "Standard", "D4 G4 B4 D5"),
            new Instrument("Cuatro", "Venezuelan", "A3 D4 F#4 B3"),
            new Instrument("Tres", "Cuban", "G3 C4 E4"),
            new Instrument("Oud", "Arabic", "C2 F2 A2 D3 G3 C4"),
            new Instrument("Lute", "Renaissance", "G2 C3 F3 A3 D4 G4"),
            new Instrument("Dobro", "Open G", "G2 B2 D3 G3 B3 D4"),
            new Instrument("Lap Steel", "C6", "C3 E3 G3 A3 C4 E4", "Open E", "E2 B2 E3 G#3 B3 E4"),
            new Instrument("Pedal Steel", "E9", "B2 D3 E3 F#3 G#3 B3 E4 G#4 D#4 F#4"),
            new Instrument("Bandurria", "Spanish", "G#3 C#4 F#4 B4 E5 A5"),
            new Instrument("Guitalele", "Standard", "A2 D3 G3 C4 E4 A4"),
    };
}
