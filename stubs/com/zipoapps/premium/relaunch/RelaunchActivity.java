package com.zipoapps.premium.relaunch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Premium helper stand-in: the purchase screen. There is no billing here, so nothing can be bought. */
public class RelaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView text = new TextView(this);
        text.setText("Purchases are not available");
        setContentView(text);
    }
}
