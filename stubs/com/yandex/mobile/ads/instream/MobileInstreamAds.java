// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: it shows no ads.
package com.yandex.mobile.ads.instream;

public class MobileInstreamAds {
    public static void setAdGroupPreloading(boolean preloading) {
    }
}
