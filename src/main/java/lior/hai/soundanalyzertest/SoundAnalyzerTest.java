/*
 * Builds a tuner screen of four stacked views (mic level, frequency visualizer, note text and
 * meter) and feeds them from a RecorderThread. The thread posts to recorder_handler, which reads
 * the thread's amplitude, spectrum, note names and pitch offset and redraws every view. The
 * lifecycle methods pair up: onCreate builds the UI, starts recording and takes a screen wake
 * lock; onPause releases the lock and stops the recorder; onResume takes the lock again and starts
 * a fresh recorder. On startup one ad library's interstitial is tried first, and the AdMob
 * interstitial is the fallback. Each ad outcome and the app start are reported as a counter name
 * through postData.
 */
package lior.hai.soundanalyzertest;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.ArrayList;

import lior.hai.soundanalyzertest.Classes.MeterView;
import lior.hai.soundanalyzertest.Classes.MicLevelView;
import lior.hai.soundanalyzertest.Classes.NoteView;
import lior.hai.soundanalyzertest.Classes.RecorderThread;
import lior.hai.soundanalyzertest.Classes.VisualizerView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SoundAnalyzerTest extends Activity {

    public static final String TAG = "TUNER_APP";
    public static Typeface typeFace;
    private RecorderThread thread_recorder;

    // Layouts variables
    private RelativeLayout main_layout;
    private TextView mic_title;
    private TextView freq_title;
    private TextView note_title;

    private MicLevelView mic_image;
    private VisualizerView freq_image;
    private NoteView note_image;
    private MeterView meter_image;

    /**
     * Each getCurId call increments this before returning it, so the first generated view id is
     * 999001.
     */
    private int curId = 999000;
    /**
     * Passed to each custom view's initVars; MeterView subtracts it from the window width.
     */
    private int margins = 40;
    private Rect window_size;
    private PowerManager.WakeLock wl;
    /**
     * Holds only the most recently started report task; it is replaced on each report.
     */
    private postData postDataInstance;

    // Ad Units
    private static final String AD_UNIT_ID_INT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sound_analyzer_test);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initUI();
        initRecorder();
        wakeLock();
        initOguryAd();

        postDataInstance = new postData();
        postDataInstance.execute("app_entry");
    }

    protected void initUI() {
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/FbBagEng-Regular.otf");

        // Small and normal screens get tighter text margins and a meter pulled further up, at -90
        // instead of -50.
        int margins_size = 10;
        int margin_top_meter = -50;

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            margins_size = 4;
            margin_top_meter = -90;
        }

        main_layout = findViewById(R.id.main_layout);

        window_size = new Rect();
        // The visible display frame supplies the width and height that every custom view sizes
        // itself from.
        main_layout.getWindowVisibleDisplayFrame(window_size);
        // Each view is placed BELOW the previous view's id, so the views must be created in this
        // order, with each id assigned before the next view is built. An after of -1 pins the
        // title to the top.
        mic_title = createTextViewParams(
                mic_title,
                getString(R.string.mic_title),
                -1,
                R.style.section_title,
                Gravity.CENTER,0, 10, 0, 0, margins_size, margins_size);
        main_layout.addView(mic_title);

        mic_image = new MicLevelView(this);
        mic_image = (MicLevelView)createImageViewParams(mic_image, mic_title.getId(), 20, 0, 20, 0,0, 0);
        main_layout.addView(mic_image);
        mic_image.initVars(window_size.width(), window_size.height(), margins);

        freq_title = createTextViewParams(
                freq_title,
                getString(R.string.freq_title),
                mic_image.getId(),
                R.style.section_title,
                Gravity.CENTER,0, 0, 0, 0, margins_size * 2, margins_size);
        main_layout.addView(freq_title);

        freq_image = new VisualizerView(this);
        freq_image = (VisualizerView)createImageViewParams(freq_image, freq_title.getId(), 10, 0, 10, 0,0, 0);
        main_layout.addView(freq_image);
        freq_image.initVars(window_size.width(), window_size.height(), margins);

        note_title = createTextViewParams(
                note_title,
                getString(R.string.note_title),
                freq_image.getId(),
                R.style.section_title,
                Gravity.CENTER,0, 0, 0, 0, margins_size * 2, 0);
        main_layout.addView(note_title);

        note_image = new NoteView(this);
        note_image = (NoteView)createImageViewParams(note_image, note_title.getId(), 10, 0, 10, 0,0, 0);
        note_image.initVars(window_size.width(), window_size.height(), margins);
        main_layout.addView(note_image);
        note_image.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        meter_image = new MeterView(this);
        meter_image = (MeterView)createImageViewParams(meter_image, note_image.getId(), 10, 0, 10, 0, margin_top_meter, 0);
        meter_image.initVars(window_size.width(), window_size.height(), margins);
        main_layout.addView(meter_image);
    }

    protected void initRecorder() {
        // The recording flag is set before start so the thread's loop sees it as soon as it runs.
        thread_recorder = new RecorderThread();
        thread_recorder.setHandler(recorder_handler);
        thread_recorder.recording = true;
        thread_recorder.start();
    }

    protected void endRecorder() {
        // endRecorder clears the flag and drops the reference; handler messages that arrive
        // afterwards are ignored by the null check in recorder_handler.
        thread_recorder.recording = false;
        thread_recorder = null;
    }

    protected void initOguryAd() {
        Presage.getInstance().setContext(getBaseContext());
        Presage.getInstance().start();
        Presage.getInstance().adToServe("interstitial", new IADHandler() {
            /**
             * This method is called when no ad was found.
             */
            @Override
            public void onAdNotFound() {
                // This replaces any earlier task reference, reports that no ad was found, and then
                // falls back to AdMob.
                if (postDataInstance != null ) {
                    postDataInstance = null;
                }
                postDataInstance = new postData();
                postDataInstance.execute("ogury_ad_no_display");
                initAdmobAd();
            }
            /**
             * This method is called when an ad was found and ready to be displayed.
             */
            @Override
            public void onAdFound() {
                if (postDataInstance != null ) {
                    postDataInstance = null;
                }
                postDataInstance = new postData();
                postDataInstance.execute("ogury_ad_display");
            }
            /**
             * This method is called when an ad is closed.
             */
            @Override
            public void onAdClosed() {
            }
        });
    }

    protected void initAdmobAd() {
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AD_UNIT_ID_INT);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Set the adListener from the Admob API
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                if (postDataInstance != null ) {
                    postDataInstance = null;
                }
                postDataInstance = new postData();
                postDataInstance.execute("mob_ad_no_display");
            }

            @Override
            public void onAdOpened() {
                if (postDataInstance != null ) {
                    postDataInstance = null;
                }
                postDataInstance = new postData();
                postDataInstance.execute("mob_ad_display");
            }

            @Override
            public void onAdLeftApplication() {
                if (postDataInstance != null ) {
                    postDataInstance = null;
                }
                postDataInstance = new postData();
                postDataInstance.execute("mob_ad_click");
            }

            @Override
            public void onAdClosed() {}

        });
    }

    protected TextView createTextViewParams(TextView view, String text, int after, int style, int align, int padding_left, int padding_top, int padding_right, int padding_bottom, int margin_top, int margin_bottom) {
        // The view argument is always replaced by a new TextView, so callers must use the returned
        // view. The view gets a fresh id, the shared typeface and the given style, gravity and
        // padding.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (after != -1) {
            p.addRule(RelativeLayout.BELOW, after);
        }
        p.topMargin = margin_top;
        p.bottomMargin = margin_bottom;
        view = new TextView(this);
        view.setId(getCurId());
        view.setText(text);
        view.setTextAppearance(getApplicationContext(), style);
        view.setLayoutParams(p);
        view.setGravity(align);
        view.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        view.setTypeface(typeFace);

        return view;
    }

    protected View createImageViewParams(View view, int after, int left, int top, int right, int bottom, int margin_top, int margin_bottom) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the text variant, this one always adds a BELOW rule and reuses the passed view.
        // left, top, right and bottom are applied as padding.
        p.addRule(RelativeLayout.BELOW, after);
        view.setId(getCurId());
        p.topMargin = margin_top;
        p.bottomMargin = margin_bottom;
        view.setLayoutParams(p);
        view.setPadding(left, top, right, bottom);

        return view;
    }

    protected int getCurId() {
        curId++;

        return curId;
    }

    /**
     * Handles each recorder update on the thread that created this handler, which is the
     * activity's thread. The same diff drives both the note text and the meter needle.
     */
    Handler recorder_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After endRecorder the reference is null, so late messages from a stopping thread do
            // not touch the views.
            if (thread_recorder != null) {
                mic_image.reDraw(thread_recorder.amp);
                freq_image.reDraw(thread_recorder.finalData);
                note_image.setTextFields(thread_recorder.noteName, thread_recorder.prevNoteName, thread_recorder.nextNoteName, (float)thread_recorder.diff);

                meter_image.rotateDial((float) thread_recorder.diff, thread_recorder.noteName);
            }
        }
    };

    protected void wakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while the tuner runs. It is released when the user leaves,
        // pauses or destroys the activity, and acquired again on resume.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "NoSpeep");
        wl.acquire();
    }

    @Override
    protected void onUserLeaveHint() {
        // Any exception from releasing the lock is swallowed so that the superclass call still
        // runs.
        try {
            if (wl.isHeld())
                wl.release();
        }
        catch (Exception ignored) {
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        if (wl.isHeld())
            wl.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate the lock is already held and a recorder already
        // exists, so both branches do nothing then.
        if (!wl.isHeld())
            wl.acquire();
        if (thread_recorder == null) {
            initRecorder();
        }
    }

    @Override
    public void onPause() {
        // The lock is released and recording stopped before super.onPause, so nothing keeps
        // listening or holding the screen while the activity is hidden.
        if (wl.isHeld())
            wl.release();
        if (thread_recorder != null) {
            endRecorder();
        }
        super.onPause();
    }

    private class postData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... counter_name) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("counter_name", counter_name[0]));
            // The task returns the response status line, or "fail" if any step throws;
            // onPostExecute ignores the result.
            String return_str = "fail";

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://www.stats-server.example/analyze/guitar_tuner/add_data.php");
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                // The response content is closed unread, since only the status line is kept.
                resEntity.getContent().close();

                return_str = response.getStatusLine().toString();
                httpclient.getConnectionManager().shutdown();
            } catch (Exception ex) {}
            return return_str;
        }
        @Override
        protected void onPostExecute(String result_response) {}
    }
}
