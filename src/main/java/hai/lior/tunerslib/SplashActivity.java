/*
 * Reuses the library splash screen's startup, then hides its app icon view once the base onCreate
 * has built the layout.
 */
package hai.lior.tunerslib;

import android.os.Bundle;
import android.view.View;

import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity;

public class SplashActivity extends PHSplashActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        findViewById(R.id.appicon).setVisibility(View.GONE);
    }

}
