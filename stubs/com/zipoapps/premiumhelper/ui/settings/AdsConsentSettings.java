package com.zipoapps.premiumhelper.ui.settings;

import android.app.Activity;

import com.zipoapps.premiumhelper.PremiumHelper;

/** Premium helper stand-in: the personalized-ads consent screen, recorded instead of shown. */
public class AdsConsentSettings {
    public static void show(Activity activity) {
        PremiumHelper.getInstance().events.add("ads_consent");
    }
}
