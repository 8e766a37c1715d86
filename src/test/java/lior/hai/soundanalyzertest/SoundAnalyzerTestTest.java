/*
 * Robolectric tests of the tuner screen fed by a synthetic microphone. Each test sets the tone's
 * frequency and loudness, opens the screen through the menu's Tune action, then waits while the
 * recorder thread analyses audio and the main looper applies its updates. The class-wide stats
 * server records which counters the screen posts, so the ad and entry tests wait for names to
 * appear in its set. Private view fields are read by reflection to check the needle angle and view
 * sizes.
 */
package lior.hai.soundanalyzertest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import hai.lior.tunerslib.MenuActivity;
import io.presage.Presage;
import lior.hai.soundanalyzertest.Classes.RecorderThread;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import stats.StatsServer;
import tuner.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SoundAnalyzerTestTest {
    private static StatsServer stats;
    /**
     * These are volatile because the recorder thread reads them inside the audio source while the
     * test thread changes them mid-test. An amplitude of 0 means silence until a test raises it.
     */
    private volatile double toneHz = 110;
    private volatile int amplitude = 0;
    /**
     * Set by open() and torn down in close(), so every test must open the screen.
     */
    private ActivityController<SoundAnalyzerTest> controller;

    @BeforeClass
    public static void startStats() throws Exception {
        stats = new StatsServer(80);
    }

    @AfterClass
    public static void stopStats() {
        stats.stop();
    }

    @Before
    public void feedTheMicrophone() {
        // A string-like tone, its first four harmonics falling as 1/k and peaking near amplitude;
        // about 20 ms a read, so the recorder does not flood the main thread
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    double tone = 0;
                    for (int k = 1; k <= 4; k++) {
                        // The sample index restarts at 0 on each read, so every buffer begins at
                        // the same phase. 8000 is the sample rate the tone is built for.
                        tone += Math.sin(2 * Math.PI * toneHz * k * i / 8000) / k;
                    }
                    data[offset + i] = (short) (amplitude * tone / 1.5);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        AppSettings.instance = null;
        // Resetting these statics leaves neither ad source with an ad and empties the counter set,
        // so awaitCounters sees only this test's posts.
        Presage.getInstance().adAvailable = false;
        InterstitialAd.fill = false;
        InterstitialAd.last = null;
        stats.counters.clear();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Opens the tuner screen as the menu's Tune button does. */
    private SoundAnalyzerTest open() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Called directly with a null view; the intent it starts is what the tuner screen is built
        // from.
        menu.onTuneClick(null);
        controller = Robolectric.buildActivity(SoundAnalyzerTest.class, shadowOf(menu).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the object's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static TextView note(SoundAnalyzerTest tuner, int cell) {
        // Note cells have ids 8888001 plus their position: cell 2 is the detected note, cells 1
        // and 3 are its neighbours, and cell 4 shows "+".
        return tuner.findViewById(8888001 + cell);
    }

    /** Lets the recorder run until the middle note reads text. */
    private static void awaitNote(SoundAnalyzerTest tuner, String text) throws InterruptedException {
        // The loop waits up to 100 rounds of 50 ms, about five seconds. A further wait then lets a
        // pending update land before the final check, which fails if the text never appeared.
        for (int i = 0; i < 100 && !note(tuner, 2).getText().toString().equals(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(text, note(tuner, 2).getText().toString());
    }

    private static void awaitCounters(String... names) throws InterruptedException {
        // Waits about ten seconds at most; the failure message prints the counters that did
        // arrive.
        for (int i = 0; i < 200 && !stats.counters.containsAll(Arrays.asList(names)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(stats.counters + "", stats.counters.containsAll(Arrays.asList(names)));
    }

    @Test
    public void theScreenBuildsItsSections() {
        SoundAnalyzerTest tuner = open();
        RelativeLayout main = tuner.findViewById(R.id.main_layout);
        // The seven children hold the mic, frequency and note titles at positions 0, 2 and 4.
        assertEquals(7, main.getChildCount());
        assertEquals(tuner.getString(R.string.mic_title), ((TextView) main.getChildAt(0)).getText().toString());
        assertEquals(tuner.getString(R.string.freq_title), ((TextView) main.getChildAt(2)).getText().toString());
        assertEquals(tuner.getString(R.string.note_title), ((TextView) main.getChildAt(4)).getText().toString());
        assertEquals("+", note(tuner, 4).getText().toString());
        View row = (View) note(tuner, 4).getParent();
        assertTrue(note(tuner, 4).getRight() <= row.getWidth() - row.getPaddingRight());
    }

    @Test
    public void aSteadyToneIsNamedWithItsNeighboursAndSilenceShowsADash() throws Exception {
        amplitude = 16000;
        SoundAnalyzerTest tuner = open();
        // 110 Hz is A2, so its neighbours read G# and A#, the colour is the in-tune green and the
        // needle rests at 0.
        awaitNote(tuner, "A");
        assertEquals("G#", note(tuner, 1).getText().toString());
        assertEquals("A#", note(tuner, 3).getText().toString());
        assertEquals(0xFF00E676, note(tuner, 2).getCurrentTextColor());
        assertEquals(150f, (float) field(field(tuner, "mic_image"), "range"), 0f);
        assertEquals(8192, ((float[]) field(field(tuner, "freq_image"), "ampsIndexes")).length);
        assertEquals(0f, (float) field(field(tuner, "meter_image"), "rot"), 0f);

        // At amplitude 1000 the screen treats the input as silence: the note and its neighbour
        // show a dash and the needle drops to -83.
        amplitude = 1000;
        awaitNote(tuner, "-");
        assertEquals("-", note(tuner, 1).getText().toString());
        assertEquals(-83f, (float) field(field(tuner, "meter_image"), "rot"), 0f);
    }

    @Test
    public void theColourAndNeedleFollowHowFarOffTheToneIs() throws Exception {
        amplitude = 16000;
        // 111 Hz is 1200 × log2(111/110), about 15.7 cents above A2; it reads orange with the
        // needle at 15. 113 Hz is about 46.6 cents sharp.
        toneHz = 111;
        SoundAnalyzerTest tuner = open();
        awaitNote(tuner, "A");
        assertEquals(0xFFFF9100, note(tuner, 2).getCurrentTextColor());
        assertEquals(15f, (float) field(field(tuner, "meter_image"), "rot"), 0f);
        toneHz = 113;
        // The colour changes only once new readings replace old ones, so awaitNote is repeated up
        // to 40 times until red shows.
        for (int i = 0; i < 40 && note(tuner, 2).getCurrentTextColor() != 0xFFFF1744; i++) {
            awaitNote(tuner, "A");
        }
        assertEquals(0xFFFF1744, note(tuner, 2).getCurrentTextColor());
        assertEquals(45f, (float) field(field(tuner, "meter_image"), "rot"), 0f);
    }

    @Test
    public void theMaxPeakModeNamesASteadyTone() throws Exception {
        amplitude = 16000;
        // 196 Hz is G3. The mode is switched on the running recorder by reflection after the
        // screen opens.
        toneHz = 196;
        SoundAnalyzerTest tuner = open();
        ((RecorderThread) field(tuner, "thread_recorder")).freq_mode = RecorderThread.MAX_PEAK;
        awaitNote(tuner, "G");
    }

    @Test
    public void theWakeLockAndRecorderFollowTheLifecycle() throws Exception {
        SoundAnalyzerTest tuner = open();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        RecorderThread first = (RecorderThread) field(tuner, "thread_recorder");
        assertTrue(lock.isHeld());
        // Pausing releases the wake lock and ends the recorder thread; join waits up to five
        // seconds for it.
        controller.pause();
        assertFalse(lock.isHeld());
        first.join(5000);
        assertFalse(first.isAlive());
        controller.resume();
        assertTrue(lock.isHeld());
        // Resuming starts a new recorder rather than reusing the ended one.
        assertNotSame(first, field(tuner, "thread_recorder"));
        controller.userLeaving();
        assertFalse(lock.isHeld());
    }

    @Test
    public void openingPostsTheEntryAndTheAdsThatWereNotShown() throws Exception {
        open();
        awaitCounters("app_entry", "ogury_ad_no_display", "mob_ad_no_display");
    }

    @Test
    public void anOguryAdStopsThereAndAnAdMobAdIsShownAndClicked() throws Exception {
        Presage.getInstance().adAvailable = true;
        open();
        awaitCounters("ogury_ad_display");
        // While the first source shows its ad, no InterstitialAd is shown.
        assertNull(InterstitialAd.last);
        // The first screen is closed by hand because the next open() replaces controller, which
        // close() then tears down.
        controller.pause().stop().destroy();

        Presage.getInstance().adAvailable = false;
        InterstitialAd.fill = true;
        open();
        awaitCounters("mob_ad_display");
        InterstitialAd.last.click();
        awaitCounters("mob_ad_click");
        // Counters are cleared only before the test, so this check covers both openings: neither
        // posted the interstitial's no-display counter.
        assertFalse(stats.counters.contains("mob_ad_no_display"));
    }
}
