package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdController;
import config.PremiumKeys;

/**
 * Stand-in for the premium helper SDK (purchases, ads, support, policies). Nothing is bought here:
 * the user is not premium unless a test's own call says so. Screens the real helper would show
 * are recorded in events instead.
 */
public class PremiumHelper {
    private static PremiumHelper instance;

    public static PremiumHelper getInstance() {
        if (instance == null) {
            instance = new PremiumHelper();
        }
        return instance;
    }

    public static class Preferences {
        private final Map<PremiumKeys.Key<?>, Object> values = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T get(PremiumKeys.Key<T> key) {
            return values.containsKey(key) ? (T) values.get(key) : key.defaultValue;
        }

        public <T> void put(PremiumKeys.Key<T> key, T value) {
            values.put(key, value);
        }
    }

    public static class Premium {
        private boolean premium;

        public boolean isPremium() {
            return premium;
        }

        /** Only tests call this: there is no purchase here. */
        public void setPremium(boolean premium) {
            this.premium = premium;
        }
    }

    public static class AdManager {
        private final AdController controller = new AdController();

        public Object getController() {
            return controller;
        }
    }

    public class Support {
        public Preferences getPreferences() {
            return preferences;
        }

        /** Starts a mail to the support address. */
        public void contactSupport(Activity activity, String email, String vipEmail) {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        }
    }

    private final Preferences preferences = new Preferences();
    private final Premium premium = new Premium();
    private final AdManager adManager = new AdManager();
    private final Support support = new Support();
    /** The helper's own screens that were asked for: about, privacy_policy, terms, ads_consent. */
    public final List<String> events = new ArrayList<>();

    public Preferences getPreferences() {
        return preferences;
    }

    public Premium getPremium() {
        return premium;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public Support getSupport() {
        return support;
    }

    public boolean isSupportEnabled() {
        return preferences.get(PremiumKeys.PH_SUPPORT_EMAIL) != null;
    }

    public void showAbout() {
        events.add("about");
    }

    public void showPrivacyPolicy(Activity activity) {
        events.add("privacy_policy");
    }

    public void showTerms(Activity activity) {
        events.add("terms");
    }
}
