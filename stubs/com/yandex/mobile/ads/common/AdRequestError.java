// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: it shows no ads.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
