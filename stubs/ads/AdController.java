package ads;

import android.app.Activity;

import callback.PremiumCallback;

/**
 * Premium helper stand-in: the interstitial controller. There is no ad service here, so no ad is
 * shown; each request is counted so that a caller's rule can be checked.
 */
public class AdController {
    public int requests;

    public void show(Activity activity, PremiumCallback callback) {
        requests++;
    }
}
