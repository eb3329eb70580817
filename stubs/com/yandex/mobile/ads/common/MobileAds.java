// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: it shows no ads.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Calls the listener back on the main thread. */
    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInitializationCompleted();
            }
        });
    }

    public static void enableLogging(boolean enabled) {
    }
}
