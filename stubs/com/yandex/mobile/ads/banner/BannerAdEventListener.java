// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: it shows no ads.
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError adRequestError);

    void onAdClicked();

    void onLeftApplication();

    void onImpression(ImpressionData impressionData);

    void onReturnedToApplication();
}
