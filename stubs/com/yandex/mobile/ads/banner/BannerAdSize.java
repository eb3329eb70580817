// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: it shows no ads.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {
    final int width;
    final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A size in dp. */
    public static BannerAdSize inlineSize(Context context, int width, int height) {
        return new BannerAdSize(width, height);
    }
}
