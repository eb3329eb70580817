/*
 * Callback that receives an AdvertisingIdClient.Info result when one is delivered.
 */
package com.TalbeLor;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdvertisingInfoListener {
    void onInfoReceived(AdvertisingIdClient.Info info);
}
