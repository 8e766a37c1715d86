/*
 * Runs the tuner's menu screen. It sizes a needle meter from the window's visible area, loads the
 * saved Best Octave, instrument and tuning choices into the toggles and spinners, and saves each
 * change back to shared preferences. Clicks move between the main menu and two panels, the ad view
 * and the premium panel, using a manualMode flag that the back callback reads. Most of these moves
 * show an ad through PremiumHelper's ad controller, and onResume and updateAdBanner set the
 * visibility of the upsell, pro and support controls from premium status and preference keys.
 * Every handler reads the shared AppSettings that onCreate assigns, so none of them may run before
 * onCreate.
 */
package hai.lior.tunerslib

import ads.AdController
import callback.PremiumCallback
import catalog.InstrumentCatalog
import config.PremiumKeys

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import tuner.AppSettings
import tuner.InstrumentSpinnerAdapter
import tuner.MeterView
import tuner.TuningAdapter
import tuner.TuningNotes

import com.zipoapps.premium.relaunch.RelaunchActivity
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.settings.AdsConsentSettings

import lior.hai.soundanalyzertest.SoundAnalyzerTest

import java.util.ArrayList
import java.util.Arrays
import java.util.Collections

class MenuActivity : AppCompatActivity() {
    var meterView: MeterView? = null
    var manualIcon: ImageView? = null
    var upsellBanner: ImageView? = null
    /**
     * Set in onCreate to the shared AppSettings instance; every handler dereferences it with !!,
     * so an early call throws.
     */
    var settings: AppSettings? = null
    /**
     * Adapter behind the tuning spinner; instrumentSelectListener replaces it, and
     * tuningSelectListener reads the selected item through whichever adapter is current.
     */
    var itemAdapter: TuningAdapter? = null

    /**
     * Registered as a property initializer because the activity result API needs registration
     * before the activity is started; onTuneClick launches through it and the result is ignored.
     */
    val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
    }

    /**
     * Saves the chosen tuning under "tuning_index" in both the in-memory settings and shared
     * preferences.
     */
    val tuningSelectListener: OnItemSelectedListener =
        object : OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val item = itemAdapter?.getItem(position)
                val appSettings = settings!!
                // What is saved is the item's own index field, not the spinner position.
                val tuningIndex = item!!.index
                // Only store an index that exists in the current tuning list
                val tuningCount = if (appSettings.tuningSource == "instrument")
                    InstrumentCatalog.instruments[appSettings.activeInstrument].tunings.size
                else
                    AppSettings.defaultTunings.size
                // Example: with 6 tunings in the active list, an index of 6 or -1 is dropped and
                // the saved tuning stays unchanged; commit writes to disk synchronously on the
                // calling thread.
                if (tuningIndex >= 0 && tuningIndex < tuningCount) {
                    appSettings.tuningIndex = tuningIndex
                    val editor = appSettings.context.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
                    editor.putInt("tuning_index", tuningIndex)
                    editor.commit()
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

    /**
     * True while onManualClick or onOptionsClick has replaced the main menu with a panel; only
     * onReturnClick clears it.
     */
    var manualMode = false

    val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (manualMode) {
                // Manual ON -> just turn it OFF, don't do default back
                onReturnClick(null)
            } else {
                // Disabling this callback first lets the dispatcher fall through to the default
                // back handling instead of calling this method again; it is enabled again
                // afterwards, for when the task is only moved to the back and the user returns.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    /**
     * The banner shows only when the two preference flags do not both disable upsell, the user is
     * not premium, the caller passes true, and both panels are hidden. Example: onReturnClick
     * passes true for a non-premium user after hiding both panels, so the banner becomes VISIBLE;
     * onManualClick passes false, so it becomes GONE.
     */
    fun updateAdBanner(adEnabled: Boolean) {
        val props = PremiumHelper.getInstance().preferences
        if (props.get(PremiumKeys.DISABLE_UPSELL) && props.get(PremiumKeys.DISABLE_PRO_BUTTON))
            upsellBanner!!.visibility = View.GONE
        else if (!PremiumHelper.getInstance().premium.isPremium() && adEnabled && findViewById<View>(R.id.uiAdView).visibility == View.GONE && findViewById<View>(R.id.uiUnsealPremium).visibility == View.GONE)
            upsellBanner!!.visibility = View.VISIBLE
        else
            upsellBanner!!.visibility = View.GONE
    }

    /**
     * Stays false until the instrument spinner's first selection callback, which is then skipped.
     */
    var instrumentReady = false

    /**
     * Marks OFF as selected and ON as unselected. An ad is shown only if the saved value actually
     * flips, so onCreate can call this to restore the toggle without showing an ad.
     */
    fun onBestOctaveDisable(v: View?) {
        findViewById<View>(R.id.uiBestFlagOFF).setBackgroundColor(ContextCompat.getColor(this, R.color.cyan))
        findViewById<View>(R.id.uiBestFlagOffTick).setBackgroundColor(ContextCompat.getColor(this, R.color.blue))
        findViewById<View>(R.id.uiBestFlagON).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        findViewById<View>(R.id.uiBestFlagOnTick).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccentDark))
        if (settings!!.octaveNormalize) {
            // Best Octave option changed
            (PremiumHelper.getInstance().adManager.controller as AdController).show(this, PremiumCallback())
        }
        val appSettings = settings!!
        appSettings.octaveNormalize = false
        val editor = appSettings.context.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
        editor.putBoolean("octave_normalize_flag", false)
        editor.commit()
    }

    /**
     * Mirror of onBestOctaveDisable with the colours and saved value reversed; again, an ad is
     * shown only when the value changes from false to true.
     */
    fun onBestOctaveEnable(v: View?) {
        findViewById<View>(R.id.uiBestFlagON).setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreenLight))
        findViewById<View>(R.id.uiBestFlagOnTick).setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen))
        findViewById<View>(R.id.uiBestFlagOFF).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        findViewById<View>(R.id.uiBestFlagOffTick).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccentDark))
        if (!settings!!.octaveNormalize) {
            // Best Octave option changed
            (PremiumHelper.getInstance().adManager.controller as AdController).show(this, PremiumCallback())
        }
        val appSettings = settings!!
        appSettings.octaveNormalize = true
        val editor = appSettings.context.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
        editor.putBoolean("octave_normalize_flag", true)
        editor.commit()
    }

    fun onContactSupportClick(view: View?) {
        val support = PremiumHelper.getInstance().support
        val preferences = support.preferences
        // The cast throws if the stored support email is not a String.
        val email = preferences.get(PremiumKeys.PH_SUPPORT_EMAIL) as String
        support.contactSupport(this, email, preferences.get(PremiumKeys.PH_SUPPORT_VIP_EMAIL))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_menu_activity)
        onBackPressedDispatcher.addCallback(backCallback)
        // Created lazily and then shared, so it is bound to the first activity that gets here.
        if (AppSettings.instance == null) {
            AppSettings.instance = AppSettings(this)
        }
        settings = AppSettings.instance

        val screenLayout = findViewById<LinearLayout>(R.id.uiScreen)
        val rectangle = Rect()
        // Both tuner percentages are taken from this frame's height. Example: a 2000 px tall frame
        // gives a 240 px tuner height and a 250 px top margin, or 300 px for premium users.
        screenLayout.getWindowVisibleDisplayFrame(rectangle)

        val tunerLayout = findViewById<FrameLayout>(R.id.uiTunerLayout)
        val tunerHeightPercentage = 0.12f
        tunerLayout.layoutParams.height =
            (rectangle.height() * tunerHeightPercentage).toInt()

        var tunerTopPercentage = 0.125f
        if (PremiumHelper.getInstance().premium.isPremium())
            tunerTopPercentage = 0.15f
        // The cast assumes the tuner layout sits inside a RelativeLayout; with any other parent it
        // throws.
        val tunerLayoutParams = tunerLayout.layoutParams as RelativeLayout.LayoutParams
        tunerLayoutParams.setMargins(0, (rectangle.height() * tunerTopPercentage).toInt(), 0, 0)
        tunerLayout.layoutParams = tunerLayoutParams

        val tunerRectangle = Rect()
        // This call reports the window's visible frame, not the tuner layout's own bounds, so the
        // width and height below are window-sized.
        tunerLayout.getWindowVisibleDisplayFrame(tunerRectangle)

        val meter = MeterView(this)
        meter.value = 0f
        meter.mode = 1
        meterView = meter
        val width = tunerRectangle.width()
        val height = tunerRectangle.height()
        // The meter is never wider than twice its height
        meter.meterWidth = width
        // Example: a 2000x800 frame gives 1000 > 800, so the meter is clamped to 1600 wide; a
        // 1080x1920 frame keeps 1080.
        if (width / 2 > height) {
            meter.meterWidth = height * 2
        }
        val needleSource = BitmapFactory.decodeResource(meter.resources, R.drawable.needle)
        // Needle is a fifteenth of the meter width and three times as tall as wide
        meter.needleWidth = meter.meterWidth / 15
        // Example: a meter 1080 wide gives a 72x216 needle bitmap.
        meter.needleHeight = meter.needleWidth * 3
        val needleBitmap = Bitmap.createBitmap(meter.needleWidth, meter.needleHeight, Bitmap.Config.ARGB_8888)
        val scaleX = meter.needleWidth.toFloat() / needleSource.width
        val scaleY = meter.needleHeight.toFloat() / needleSource.height
        val centerX = meter.needleWidth / 2.0f
        val centerY = meter.needleHeight / 2.0f
        val needle = ImageView(meter.context)
        meter.needle = needle
        val matrix = Matrix()
        // The source is drawn with its centre on the bitmap centre and then scaled about that
        // point by target size over source size, so its edges land on the bitmap edges whatever
        // the source resolution.
        matrix.setScale(scaleX, scaleY, centerX, centerY)
        val canvas = Canvas(needleBitmap)
        canvas.setMatrix(matrix)
        canvas.drawBitmap(
            needleSource,
            centerX - needleSource.width / 2,
            centerY - needleSource.height / 2,
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        needle.setImageBitmap(needleBitmap)
        val needleParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Center the needle horizontally within the meter
        needleParams.leftMargin = meter.meterWidth / 2 - (needleBitmap.width * 0.5f).toInt()
        needle.layoutParams = needleParams
        meter.addView(needle)
        meter.update(80f, 1)
        tunerLayout.addView(meter)

        // Restores the toggle colours; because the saved value already matches, no ad is shown
        // here.
        if (settings!!.octaveNormalize)
            onBestOctaveEnable(findViewById(R.id.uiBestFlagON))
        else
            onBestOctaveDisable(findViewById(R.id.uiBestFlagOFF))

        manualIcon = findViewById(R.id.uiManualMode)
        upsellBanner = findViewById(R.id.uiUpsell)

        // The instrument selector only exists in some layouts
        val baseInstrumentSelectId = resources.getIdentifier(
            "uiBaseInstrumentSelection", "id", this.packageName
        )
        // getIdentifier returns 0 when this package defines no id with that name, and the block is
        // then skipped.
        if (baseInstrumentSelectId != 0) {
            val spinner = findViewById<Spinner>(baseInstrumentSelectId)
            val names = ArrayList<String?>()
            // Reads the first 31 catalog entries, so the catalog must hold at least that many or
            // an index exception is thrown.
            for (i in 0 until 31) {
                names.add(InstrumentCatalog.instruments[i].name)
            }
            val adapter = InstrumentSpinnerAdapter(this, R.layout.instrument_select_item, names)
            spinner.adapter = adapter
            spinner.onItemSelectedListener = instrumentSelectListener
            // The callback produced by this restore is the one instrumentReady swallows, so
            // reopening the screen does not reset the saved tuning.
            spinner.setSelection(settings!!.activeInstrument)
        }
        val spinner = findViewById<Spinner>(R.id.uiTuningSelect)
        val appSettings = settings!!
        val arrayTunings = ArrayList<TuningNotes>()
        // The list comes from the active instrument's tunings or from the defaults, depending on
        // the tuning source; tuningSelectListener bounds its index check by the same rule.
        if (appSettings.tuningSource == "instrument") {
            Collections.addAll(arrayTunings, *InstrumentCatalog.instruments[appSettings.activeInstrument].tunings)
        } else {
            arrayTunings.addAll(Arrays.asList(*AppSettings.defaultTunings))
        }
        itemAdapter = TuningAdapter(this, arrayTunings)
        spinner.adapter = itemAdapter
        spinner.onItemSelectedListener = tuningSelectListener
        // Restores the saved tuning position; the listener's callback for it saves the item's
        // index again.
        spinner.setSelection(settings!!.tuningIndex)
    }

    /**
     * Saves the new instrument, resets the tuning to the first entry, and rebuilds the tuning
     * spinner for that instrument.
     */
    val instrumentSelectListener: OnItemSelectedListener =
        object : OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                selectedPosition: Int,
                id: Long
            ) {
                // The first call comes from the initial selection and is skipped
                if (instrumentReady) {
                    val appSettings = settings!!
                    appSettings.activeInstrument = selectedPosition
                    val editor = appSettings.context.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
                    editor.putInt("instrument_index", selectedPosition)
                    editor.commit()
                    // When the source is not "instrument", the count comes from the defaults, so a
                    // change of instrument still resets the tuning whenever the default list is
                    // non-empty.
                    val tuningCount = if (appSettings.tuningSource == "instrument")
                        InstrumentCatalog.instruments[appSettings.activeInstrument].tunings.size
                    else
                        AppSettings.defaultTunings.size
                    // With an empty list nothing is reset, and the previously saved tuning index
                    // stays in preferences.
                    if (tuningCount > 0) {
                        appSettings.tuningIndex = 0
                        val tuningEditor = appSettings.context.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
                        tuningEditor.putInt("tuning_index", 0)
                        tuningEditor.commit()
                    }
                    val tuningSpinner = findViewById<Spinner>(R.id.uiTuningSelect)
                    val arrayTunings = ArrayList<TuningNotes>()
                    if (appSettings.tuningSource == "instrument") {
                        Collections.addAll(arrayTunings, *InstrumentCatalog.instruments[appSettings.activeInstrument].tunings)
                    } else {
                        arrayTunings.addAll(Arrays.asList(*AppSettings.defaultTunings))
                    }
                    // The list is rebuilt even for the defaults; a new adapter resets the
                    // spinner's selection, and the callback that follows saves the first item's
                    // index through tuningSelectListener.
                    itemAdapter = TuningAdapter(this@MenuActivity, arrayTunings)
                    tuningSpinner.adapter = itemAdapter
                }
                else
                    instrumentReady = true
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

    fun onGetProClick(view: View?) {
        val intent = Intent(this, RelaunchActivity::class.java)
        // This source tag separates the Get Pro button from onRemoveAdsClick, which sends "home".
        intent.putExtra("source", "settings_get_pro_button")
        startActivity(intent)
    }

    fun onLogoClick(view: View?) {
        // Shows PremiumHelper's about screen and then opens the developer's store page in a viewer
        // chosen by the system.
        PremiumHelper.getInstance().showAbout()
        val browserIntent: Intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio")
        )
        startActivity(browserIntent)
    }

    /**
     * Shows the premium panel in place of the main menu and turns manual mode on, so Back returns
     * to the menu; passing false keeps the upsell banner hidden.
     */
    fun onManualClick(view: View?) {
        findViewById<View>(R.id.uiAdView).visibility = View.GONE
        findViewById<View>(R.id.uiUnsealPremium).visibility = View.VISIBLE
        findViewById<View>(R.id.uiMainMenu).visibility = View.GONE
        manualMode = true
        (PremiumHelper.getInstance().adManager.controller as AdController).show(this, PremiumCallback())
        manualIcon!!.visibility = View.VISIBLE
        updateAdBanner(false)
    }

    /**
     * Same as onManualClick except the ad view is shown instead of the premium panel; both set
     * manualMode, so Back handles them the same way.
     */
    fun onOptionsClick(view: View?) {
        findViewById<View>(R.id.uiAdView).visibility = View.VISIBLE
        findViewById<View>(R.id.uiUnsealPremium).visibility = View.GONE
        findViewById<View>(R.id.uiMainMenu).visibility = View.GONE
        manualMode = true
        (PremiumHelper.getInstance().adManager.controller as AdController).show(this, PremiumCallback())
        manualIcon!!.visibility = View.VISIBLE
        updateAdBanner(false)
    }

    fun onPersonalizedAdsClick(view: View?) {
        AdsConsentSettings.show(this)
    }

    fun onPrivacyPolicyClick(view: View?) {
        PremiumHelper.getInstance().showPrivacyPolicy(this)
    }

    fun onRemoveAdsClick(view: View?) {
        val intent = Intent(this, RelaunchActivity::class.java)
        intent.putExtra("source", "home")
        startActivity(intent)
    }

    /**
     * Runs on every resume, so a purchase made on another screen is reflected here when the user
     * returns.
     */
    override fun onResume() {
        super.onResume()
        val isPremium = PremiumHelper.getInstance().premium.isPremium()

        val getProButton = findViewById<Button>(R.id.uiGetPro)
        // findViewById returns null when the current layout has no such button, so each optional
        // control is checked first.
        if (getProButton != null) {
            val props = PremiumHelper.getInstance().preferences
            // When both flags are set, the button is hidden even for non-premium users; otherwise
            // only premium hides it.
            if (props.get(PremiumKeys.DISABLE_UPSELL) && props.get(PremiumKeys.DISABLE_PRO_BUTTON)) {
                getProButton.visibility = View.GONE
            } else {
                getProButton.visibility = if (isPremium) View.GONE else View.VISIBLE
            }
        }
        val noAdsButton = findViewById<Button>(R.id.uiNoAds)
        if (noAdsButton != null) {
            noAdsButton.text = if (isPremium) getString(R.string.version_pro) else getString(R.string.remove_ads)
        }

        // Needs upsellBanner from onCreate; for a premium user this passes false, and the banner
        // is hidden.
        updateAdBanner(!PremiumHelper.getInstance().premium.isPremium())

        val supportButton = findViewById<Button>(R.id.uiContactSupport)
        // The support button is shown only while PremiumHelper reports support as enabled.
        supportButton?.visibility = if (!PremiumHelper.getInstance().isSupportEnabled()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Hides both panels and shows the main menu again; the back callback calls this with a null
     * view while manual mode is on.
     */
    fun onReturnClick(view: View?) {
        findViewById<View>(R.id.uiAdView).visibility = View.GONE
        findViewById<View>(R.id.uiUnsealPremium).visibility = View.GONE
        findViewById<View>(R.id.uiMainMenu).visibility = View.VISIBLE
        manualMode = false
        (PremiumHelper.getInstance().adManager.controller as AdController).show(this, PremiumCallback())
        manualIcon!!.visibility = View.GONE
        // Passing true allows the banner, because both panels were hidden just above.
        updateAdBanner(true)
    }

    fun onTermsClick(view: View?) {
        PremiumHelper.getInstance().showTerms(this)
    }

    /**
     * Opens the SoundAnalyzerTest screen through resultLauncher instead of plain startActivity.
     */
    fun onTuneClick(view: View?) {
        val tunerIntent = Intent(this, SoundAnalyzerTest::class.java)
        resultLauncher.launch(tunerIntent)
    }
}
