// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: it shows no ads.
// The banner is a blank view of the asked size; each load reports it loaded, a tap reports a click.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends View {
    private BannerAdEventListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener == null || destroyed) return;
                listener.onAdClicked();
                listener.onLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(BannerAdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** Reports onAdLoaded on the main thread. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null && !destroyed) listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
