package com.zipoapps.premiumhelper.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zipoapps.premiumhelper.R;

/**
 * Premium helper stand-in: the splash screen. It shows its layout, then opens the activity that
 * the app names in its manifest (meta-data "main_activity" of the splash activity) and closes.
 */
public class PHSplashActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ph_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            String main = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("main_activity");
            startActivity(new Intent().setClassName(this, main));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
