/*
 * Hosts one inline banner ad inside a LinearLayout and keeps it refreshed. Each constructor starts
 * ad SDK initialization, whose completion callback builds the banner on the UI thread. It also
 * registers a one-shot layout listener that converts the container's measured size to dp. These
 * two steps finish asynchronously in either order, so the size fields are shared state: the
 * listener resizes an existing banner, or leaves the sizes for initBanner to read later. getAds
 * starts a Handler loop that keeps requesting fresh ads, and pause and destroy stop that loop.
 */
package com.Evdano;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.instream.MobileInstreamAds;

public class AdSupport {
    private static final String TAG = "AD";
    private static final String AD_MOB_TAG = "AD_MOB_TAG";
    private static final String DEMO_ID="demo-banner-yandex";

    /**
     * Created once by initBanner; while it is non-null, later initBanner calls return without
     * building another view.
     */
    private BannerAdView mAdView = null;
    /**
     * Set only in the SDK initialization callback, so init calls made before that callback runs
     * initialize again.
     */
    private boolean pInit = false;
    private boolean debugAd = false;
    private String bannerAdId = "YOUR_BANNER_AD_UNIT_ID";

    private Activity act;

    private LinearLayout parent;
    /**
     * Banner size in dp; these defaults apply until the layout listener measures the container.
     */
    private int AdWidth = 320;
    private int AdHeight = 50;

    private Handler handler = null;
    private Runnable runnable = null;

    public AdSupport(Activity activity, int AdLayoutId, boolean consent) {
        act = activity;
        parent = act.findViewById(AdLayoutId);
        // Only this constructor forces the container visible; the other keeps the given layout's
        // visibility.
        parent.setVisibility(VISIBLE);
        init(true);
        setListenerAdSize();
    }

    public AdSupport(Activity activity, LinearLayout AdLayout) {
        act = activity;
        parent = AdLayout;
        init(true);
        setListenerAdSize();
    }

    private void setListenerAdSize() {
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed at once so the sizing runs for the first layout pass only.
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
                float density = displayMetrics != null ? displayMetrics.density : 3f;
                // Pixels to dp: 1080 px wide at density 3 gives 360 dp, and 120 px high gives 40
                // dp, which is raised to 50 below.
                AdWidth = Math.round(parent.getMeasuredWidth() / density);
                AdHeight = Math.round(parent.getMeasuredHeight() / density);
                if(AdHeight < 50) AdHeight = 50;

                // A container narrower than 320 dp hides the banner instead of resizing it, and
                // LoadBanner then skips it because it is not visible.
                if (mAdView != null && AdWidth >= 320 && AdHeight >= 50) {
                    mAdView.setAdSize(getAdSize());
                    mAdView.setVisibility(VISIBLE);
                } else {
                    if (mAdView != null) mAdView.setVisibility(INVISIBLE);
                }
            }
        });
    }

    private void init(boolean showBanner){
        // Reset on every call, so the banner always uses bannerAdId rather than the demo ID.
        debugAd = false;
        if (!pInit) {
            MobileInstreamAds.setAdGroupPreloading(true);
            MobileAds.initialize(act, () -> {
                pInit = true;
                if (showBanner) initBanner();
            });
            MobileAds.enableLogging(true);
        }
        else{
            if (showBanner) initBanner();
        }
    }

    private BannerAdSize getAdSize() {
        return BannerAdSize.inlineSize(act, AdWidth, AdHeight);
    }

    public void initBanner() {
        Log.i(TAG, "   initBanner");
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "runOnUiThread InitializeBanner");

                    // Stops a second banner when both resume and the SDK callback reach this
                    // point.
                    if (mAdView != null) return;

                    mAdView = new BannerAdView(act);

                    if(debugAd) mAdView.setAdUnitId(DEMO_ID);
                    else mAdView.setAdUnitId(bannerAdId);

                    if (debugAd) Log.i(TAG, "InitializeBanner " + bannerAdId);
                    mAdView.setVisibility(VISIBLE);
                    mAdView.setTag(AD_MOB_TAG);

                    // The tag check keeps the parent from holding two banner views.
                    if (parent.findViewWithTag(AD_MOB_TAG) == null)
                        parent.addView(mAdView);

                    mAdView.setAdSize(getAdSize());

                    mAdView.setBannerAdEventListener(new BannerAdEventListener() {
                        @Override public void onAdLoaded() {
                            GlobalVar.InternetConnection = 1;
                            // The activity may be gone by the time a load completes, and the view
                            // is then released.
                            if(act.isDestroyed()) {
                                if (mAdView != null) mAdView.destroy();
                            }

                        }
                        @Override public void onAdFailedToLoad(AdRequestError adRequestError) {
                            // Only moves -1 to 0, so a value of 1 from an earlier successful load
                            // is kept.
                            if(GlobalVar.InternetConnection == -1) GlobalVar.InternetConnection = 0;
                        }
                        @Override public void onAdClicked() {
                            GlobalVar.StartGame = 2; // pause game
                            GlobalVar.save();
                        }
                        @Override public void onLeftApplication() { GlobalVar.StartGame = 2; GlobalVar.save();}  // pause game
                        @Override public void onImpression(ImpressionData impressionData) { }
                        @Override public void onReturnedToApplication() { }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                } catch (Exception e) {
                    Log.i(TAG, "exception InitializeBanner");
                }
            }
        });
    }

    public void LoadBanner(){
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "LoadBanner ");
                AdRequest adRequest = new AdRequest.Builder().build();
                if (mAdView != null){
                    if (mAdView.getVisibility() == VISIBLE) {
                        try {
                            mAdView.loadAd(adRequest);
                        } catch (Exception e) {
                            Log.i(TAG, "exception mAdView.loadAd");
                        }
                    }
                }
                else Log.i(TAG, "mAdView == null" );
            }
        });
    }

    public void resume() {
        // With the SDK already initialized this goes straight to initBanner, which returns early
        // while a banner exists; it does not restart the refresh loop stopped by pause.
        init(true);
    }

    public void pause() {
        if (handler != null) handler.removeCallbacks(runnable);
        runnable = null;
    }

    public void destroy() {
        if (handler != null) handler.removeCallbacks(runnable);
        runnable = null;
        if (mAdView != null) {
            mAdView.destroy();
            // mAdView stays non-null afterwards, so a later initBanner call returns without
            // creating a new banner.
            parent.removeView(mAdView);
        }
    }

    public void getAds(int period) {
        if (handler == null) {
            // Handler() binds to the calling thread's looper, so getAds must run on a thread that
            // has one, normally the UI thread.
            handler = new Handler();
        }
        // reload the banner every 45 seconds
        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    refreshAds();
                    handler.postDelayed(this, 45000);
                }
            };
            // The first refresh runs at once, before initBanner below, so with no banner yet
            // LoadBanner only logs. Each run then re-posts itself until pause or destroy removes
            // it.
            runnable.run();
        }
        initBanner();
    }

    public void refreshAds() {
        LoadBanner();
    }
}
