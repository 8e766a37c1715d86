/*
 * Robolectric tests for the splash screen and the menu: the meter preview's sizing, the
 * best-octave toggle, the instrument and tuning spinners that save to SharedPreferences, the
 * panels that Back closes, and what free and premium users see. Before each test the shared
 * settings instance and the premium helper's flags and event log are reset, so the menu rereads
 * the preferences. Each test then opens the menu, clicks views and lets the main looper run before
 * checking views, saved preferences, started intents and the ad controller's request count.
 */
package hai.lior.tunerslib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import ads.AdController;
import catalog.InstrumentCatalog;
import com.zipoapps.premium.relaunch.RelaunchActivity;
import com.zipoapps.premiumhelper.PremiumHelper;
import config.PremiumKeys;
import lior.hai.soundanalyzertest.SoundAnalyzerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tuner.AppSettings;
import tuner.MeterView;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * The helper is a singleton that outlives each test, so reset() puts back every flag the tests
     * change.
     */
    private final PremiumHelper helper = PremiumHelper.getInstance();
    private SharedPreferences prefs;

    @Before
    public void reset() {
        // Without this, the menu would reuse settings loaded in an earlier test instead of reading
        // the preferences again.
        AppSettings.instance = null;
        helper.getPremium().setPremium(false);
        helper.getPreferences().put(PremiumKeys.PH_SUPPORT_EMAIL, null);
        helper.getPreferences().put(PremiumKeys.DISABLE_UPSELL, false);
        helper.getPreferences().put(PremiumKeys.DISABLE_PRO_BUTTON, false);
        helper.events.clear();
        // This is the same file AppSettings reads, and mode 0 is MODE_PRIVATE. Tests can therefore
        // seed values before open() and read what the menu writes back.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefsName, 0);
    }

    private MenuActivity open() {
        // setup() takes the activity through create, start and resume, and idling afterwards lets
        // posted work such as the meter animation run.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        return menu;
    }

    private static void idle() {
        // Advancing the paused looper by 100 ms runs the tasks due in that time, including posted
        // callbacks such as spinner selections.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private int adRequests() {
        // Tests compare this count with a baseline taken earlier, so requests made before the
        // baseline do not matter.
        return ((AdController) helper.getAdManager().getController()).requests;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static Intent next(Activity activity) {
        // Each call removes the intent it returns, so consecutive calls yield the started
        // activities in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertColor(Activity activity, int id, int color) {
        // The cast assumes a plain colour background; any other drawable fails with
        // ClassCastException.
        assertEquals(ContextCompat.getColor(activity, color),
                ((ColorDrawable) activity.findViewById(id).getBackground()).getColor());
    }

    @Test
    public void splashHidesItsIconThenOpensTheMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, visibility(splash, R.id.appicon));
        assertEquals(MenuActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuShowsTheMeterPreviewSizedFromTheWindow() {
        MenuActivity menu = open();
        FrameLayout tuner = menu.findViewById(R.id.uiTunerLayout);
        MeterView meter = menu.getMeterView();
        assertSame(meter, tuner.getChildAt(0));
        Rect frame = new Rect();
        tuner.getWindowVisibleDisplayFrame(frame);
        // The tuner frame's height and top margin are both fractions of the visible window height:
        // 12% and 12.5% for a free user.
        assertEquals((int) (frame.height() * 0.12f), tuner.getLayoutParams().height);
        assertEquals((int) (frame.height() * 0.125f), ((RelativeLayout.LayoutParams) tuner.getLayoutParams()).topMargin);
        assertEquals(frame.width(), meter.meterWidth);
        // This uses integer division: a meter 320 px wide gives 320 / 15 = 21, so the needle image
        // is 63 px tall.
        assertEquals(meter.meterWidth / 15 * 3, meter.needle.getDrawable().getIntrinsicHeight());
        // 80 degrees is the angle the menu hands to update(), and a non-null animation shows the
        // rotation was started.
        assertEquals(80f, meter.value, 0f);
        assertNotNull(meter.needle.getAnimation());
    }

    @Test
    @Config(qualifiers = "w900dp-h400dp")
    public void premiumUsersGetALowerTunerAndAWideWindowAnEvenMeter() {
        // The qualifiers make the window wider than it is tall, so the meter width is twice the
        // frame height instead of the frame width. Premium also lowers the tuner to 15% of the
        // height.
        helper.getPremium().setPremium(true);
        MenuActivity menu = open();
        FrameLayout tuner = menu.findViewById(R.id.uiTunerLayout);
        Rect frame = new Rect();
        tuner.getWindowVisibleDisplayFrame(frame);
        assertEquals((int) (frame.height() * 0.15f), ((RelativeLayout.LayoutParams) tuner.getLayoutParams()).topMargin);
        assertEquals(frame.height() * 2, menu.getMeterView().meterWidth);
    }

    @Test
    public void bestOctaveAsksForAnAdOnlyWhenItFlips() {
        int before = adRequests();
        MenuActivity menu = open();
        // The setting starts off, so clicking OFF changes nothing and must not request an ad. Of
        // the two ON clicks below, only the first flips it.
        click(menu, R.id.uiBestFlagOFF);
        assertEquals(before, adRequests());
        click(menu, R.id.uiBestFlagON);
        click(menu, R.id.uiBestFlagON);
        assertEquals(before + 1, adRequests());
        assertTrue(prefs.getBoolean("octave_normalize_flag", false));
        // The selected side takes its highlight colour and the other side's tick goes dark;
        // switching back swaps them.
        assertColor(menu, R.id.uiBestFlagON, R.color.colorGreenLight);
        assertColor(menu, R.id.uiBestFlagOffTick, R.color.colorAccentDark);
        click(menu, R.id.uiBestFlagOFF);
        assertEquals(before + 2, adRequests());
        assertFalse(prefs.getBoolean("octave_normalize_flag", true));
        assertColor(menu, R.id.uiBestFlagOFF, R.color.cyan);
        assertColor(menu, R.id.uiBestFlagOnTick, R.color.colorAccentDark);
    }

    @Test
    public void aNewInstrumentResetsTheTuningAndATuningChoiceIsSaved() {
        // commit() writes at once, before the menu reads the preferences.
        prefs.edit().putInt("instrument_index", 2).putInt("tuning_index", 1).commit();
        MenuActivity menu = open();
        Spinner instruments = menu.findViewById(R.id.uiBaseInstrumentSelection);
        Spinner tunings = menu.findViewById(R.id.uiTuningSelect);
        assertEquals(31, instruments.getCount());
        assertEquals(InstrumentCatalog.instruments[2].tunings.length, tunings.getCount());
        // Opening the menu with saved indices must leave them as they were.
        assertEquals(2, prefs.getInt("instrument_index", -1));
        assertEquals(1, prefs.getInt("tuning_index", -1));

        // Picking instrument 8 saves it, resets the tuning to 0 and refills the tuning spinner
        // with that instrument's own TuningNotes objects.
        instruments.setSelection(8);
        idle();
        assertEquals(8, prefs.getInt("instrument_index", -1));
        assertEquals(0, prefs.getInt("tuning_index", -1));
        assertSame(InstrumentCatalog.instruments[8].tunings[1], tunings.getAdapter().getItem(1));

        tunings.setSelection(1);
        idle();
        assertEquals(1, prefs.getInt("tuning_index", -1));
        assertEquals(1, menu.getSettings().tuningIndex);
    }

    @Test
    public void panelsSwitchWithAnAdAndBackReturnsBeforeLeaving() {
        MenuActivity menu = open();
        // The baseline is taken after opening, so only the four panel changes below count. Each
        // opening of a panel and each Back that closes one requests one ad.
        int before = adRequests();
        click(menu, R.id.uiManual);
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiUnsealPremium));
        assertEquals(View.GONE, visibility(menu, R.id.uiMainMenu));
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiManualMode));
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiMainMenu));
        assertEquals(View.GONE, visibility(menu, R.id.uiManualMode));
        click(menu, R.id.uiOptions);
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiAdView));
        assertEquals(View.GONE, visibility(menu, R.id.uiUpsell));
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, visibility(menu, R.id.uiAdView));
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiUpsell));
        assertEquals(before + 4, adRequests());
        // Back closes an open panel; only Back on the main menu finishes the activity.
        assertFalse(menu.isFinishing());
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(menu.isFinishing());
        // A device may only move the task to the back; on return Back still closes a panel
        click(menu, R.id.uiManual);
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiMainMenu));
    }

    @Test
    public void freeUsersSeeTheUpsellAndReachTheHelpersScreens() {
        MenuActivity menu = open();
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiUpsell));
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiGetPro));
        assertEquals(View.GONE, visibility(menu, R.id.uiContactSupport));
        assertEquals(menu.getString(R.string.remove_ads), ((Button) menu.findViewById(R.id.uiNoAds)).getText());
        // Get Pro and No Ads start the same relaunch screen, told apart by the source extra.
        click(menu, R.id.uiGetPro);
        Intent pro = next(menu);
        assertEquals(RelaunchActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals("settings_get_pro_button", pro.getStringExtra("source"));
        click(menu, R.id.uiNoAds);
        assertEquals("home", next(menu).getStringExtra("source"));
        click(menu, R.id.uiLogo);
        assertEquals(Intent.ACTION_VIEW, next(menu).getAction());
        click(menu, R.id.uiPrivacyPolicy);
        click(menu, R.id.uiTerms);
        click(menu, R.id.uiPersonalizedAds);
        // The logo, privacy policy, terms and ads consent clicks each log one event in click
        // order; the logo logs "about".
        assertEquals(java.util.Arrays.asList("about", "privacy_policy", "terms", "ads_consent"), helper.events);
    }

    @Test
    public void premiumUsersSeeNoUpsellAndCanMailSupport() {
        helper.getPremium().setPremium(true);
        helper.getPreferences().put(PremiumKeys.PH_SUPPORT_EMAIL, "help@example.com");
        MenuActivity menu = open();
        assertEquals(View.GONE, visibility(menu, R.id.uiUpsell));
        assertEquals(View.GONE, visibility(menu, R.id.uiGetPro));
        assertEquals(menu.getString(R.string.version_pro), ((Button) menu.findViewById(R.id.uiNoAds)).getText());
        assertEquals(View.VISIBLE, visibility(menu, R.id.uiContactSupport));
        click(menu, R.id.uiContactSupport);
        // The support button builds a mailto: URI from the saved support address.
        assertEquals("mailto:help@example.com", next(menu).getDataString());
    }

    @Test
    public void upsellAndProButtonHideWhenBothAreDisabled() {
        helper.getPreferences().put(PremiumKeys.DISABLE_UPSELL, true);
        helper.getPreferences().put(PremiumKeys.DISABLE_PRO_BUTTON, true);
        MenuActivity menu = open();
        assertEquals(View.GONE, visibility(menu, R.id.uiUpsell));
        assertEquals(View.GONE, visibility(menu, R.id.uiGetPro));
    }

    @Test
    public void tuneOpensTheTunerScreen() {
        MenuActivity menu = open();
        click(menu, R.id.uiTune);
        assertEquals(SoundAnalyzerTest.class.getName(), next(menu).getComponent().getClassName());
    }
}
