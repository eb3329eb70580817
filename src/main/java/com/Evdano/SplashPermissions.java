/*
 * Entry activity that requests any permissions listed in PERMISSIONS and then checks ad consent
 * with the Google Consent SDK. The list is empty, so hasPermissions returns true and checkGDPR
 * runs at once. Inside the EEA, or where location is unknown, it refreshes consent info and opens
 * GDPRActivity. Otherwise it starts Balls and closes itself. The static changeGDPR, used by the
 * settings screen, resets the stored consent result. It then opens GDPRActivity or shows the
 * policy page in a browser.
 */
package com.Evdano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SplashPermissions extends Activity {

    private String[] PERMISSIONS = {};

    private static final int PERMISSION_ALL = 0;

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex with two
     * digits per byte, 32 characters in all. Returns an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
            {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (!UtilPermissions.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions (this, PERMISSIONS, PERMISSION_ALL);
        }
        else {
            checkGDPR();
        }
    }

    private void startMainActivityWithDefaultConsent() {
        Intent intent = new Intent(this, Balls.class);
        startActivity(intent);
        // Closing the splash keeps it off the back stack once the game is shown.
        finish();
    }

    /**
     * Registers this device as a test device using the uppercased MD5 of ANDROID_ID. It also
     * forces the EEA debug geography and resets the consent status to UNKNOWN.
     */
    public static void setGDPRdebug(Context context){
        String android_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String deviceId = md5(android_id).toUpperCase();
        ConsentInformation.getInstance(context).addTestDevice(deviceId);
        ConsentInformation.getInstance(context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);

        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN);
    }
    
    public static void changeGDPR(Context ctx) {

        GDPRActivity.resetResultGDPR(ctx);
        ConsentInformation consentInformation = ConsentInformation.getInstance(ctx);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
		    @Override
		    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
			// Location is checked again after the update, because the update can change the EEA
			// answer.
			if (ConsentInformation.getInstance(ctx).isRequestLocationInEeaOrUnknown()) {
                                ctx.startActivity(new Intent(ctx, GDPRActivity.class));
                        }
			else{
                                Intent intents = new Intent( Intent.ACTION_VIEW );
                                intents.setData( Uri.parse("https://lines-app.example/Lines_policy.html") );
                                ctx.startActivity(intents);
			}
		    }

		    // A failed update opens neither the consent screen nor the policy page.
		    @Override
		    public void onFailedToUpdateConsentInfo(String errorDescription) {
		    }
		});
    }
    
    public void checkGDPR(){
        
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {"pub-0000000000000000"};
		// Outside the EEA, no network request is made and the game starts at once.
		if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
		    @Override
		    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
			if (ConsentInformation.getInstance(SplashPermissions.this).isRequestLocationInEeaOrUnknown()) {
				// Here the splash is not finished; it stays under GDPRActivity.
				startActivity(new Intent(SplashPermissions.this, GDPRActivity.class));
			}
			else{
				startMainActivityWithDefaultConsent();
			}
		    }

		    @Override
		    public void onFailedToUpdateConsentInfo(String errorDescription) {
			// A failed consent lookup still lets the game start.
			startMainActivityWithDefaultConsent();
			
		    }
		});
		}
		else {
			startMainActivityWithDefaultConsent();
		}

        
    }



    /**
     * Pairs each returned permission with its result by position. If any entry of PERMISSIONS is
     * not granted, it shows a long toast and closes; otherwise it moves on to the consent check.
     */
    @Override public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Integer> perms = new HashMap<String, Integer>();
        int c=0;
        boolean AccessGranted=true;

        for(String str : permissions){
            perms.put(str, grantResults[c++]);
        }
        if(AccessGranted){
            for (String str : PERMISSIONS) {
                if (perms.get(str) != PackageManager.PERMISSION_GRANTED) {
                    AccessGranted = false;
                    break;
                }
            }
        }
        if(!AccessGranted) {
            Toast.makeText(this, "Не разрешен доступ к SD(без этого ничего не будет работать). Приложение будет закрыто.", Toast.LENGTH_LONG).show();
            finish();
        }else{
            checkGDPR();
        }

            }


}
