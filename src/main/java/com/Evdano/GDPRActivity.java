/*
 * Decides with which ad consent answer the main screen, Balls, opens. A stored answer is handed on
 * at once. Otherwise a dialog asks, and either button stores the answer and then takes the same
 * route, startMainActivity, which also finishes this activity. resetResultGDPR removes the stored
 * answer so the next start asks again.
 */
package com.Evdano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Asks once for consent to personalised ads, keeps the answer in the app's preferences and opens
 * Balls with it. A stored answer opens Balls at once.
 */
public class GDPRActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences(GlobalVar.APP_PREFERENCES, MODE_PRIVATE);
        // Checking contains first means the default true in getBoolean is never used here; an
        // absent key means the question has not been answered yet.
        if (settings.contains(GlobalVar.CONSENT)) {
            startMainActivity(settings.getBoolean(GlobalVar.CONSENT, true));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gdpr_message);
        // Not cancelable, so back or an outside touch cannot close the dialog without an answer
        // being stored.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveResultGDPR(true);
            }
        });
        builder.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveResultGDPR(false);
            }
        });
        builder.show();
    }

    private void saveResultGDPR(boolean consent) {
        // commit writes before Balls starts, so a relaunch right after already finds the answer
        // and skips the dialog.
        getSharedPreferences(GlobalVar.APP_PREFERENCES, MODE_PRIVATE).edit().putBoolean(GlobalVar.CONSENT, consent).commit();
        startMainActivity(consent);
    }

    private void startMainActivity(boolean consent) {
        startActivity(Balls.getIntent(this, consent));
        finish();
    }

    public static void resetResultGDPR(Context context) {
        context.getSharedPreferences(GlobalVar.APP_PREFERENCES, Context.MODE_PRIVATE).edit().remove(GlobalVar.CONSENT).commit();
    }
}
