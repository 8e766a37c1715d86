package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.utils.IADHandler;

/**
 * Ogury (Presage) stand-in. There is no ad service here, so every request reports no ad, on the
 * main thread after the call returns; a test may set adAvailable to have one found instead.
 */
public class Presage {
    private static final Presage instance = new Presage();
    public boolean adAvailable;

    public static Presage getInstance() {
        return instance;
    }

    public void setContext(Context context) {}

    public void start() {}

    public void adToServe(String type, IADHandler handler) {
        boolean found = adAvailable;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (found) {
                handler.onAdFound();
            } else {
                handler.onAdNotFound();
            }
        });
    }
}
