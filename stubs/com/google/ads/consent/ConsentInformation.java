// Stand-in for the consent library (com.google.ads.consent), which no registry here serves. It asks
// no server: the location counts as in the EEA while the debug geography says so.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static ConsentInformation instance;

    private final Context context;
    private final List<String> testDevices = new ArrayList<String>();
    private DebugGeography debugGeography;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /** One per process, that is per application. */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) instance = new ConsentInformation(application);
        return instance;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    /** Answers on the main thread: the stored status, or a failure when no publisher id is given. */
    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (publisherIds == null || publisherIds.length == 0)
                    listener.onFailedToUpdateConsentInfo("No publisher id");
                else
                    listener.onConsentInfoUpdated(consentStatus);
            }
        });
    }
}
