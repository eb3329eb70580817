/*
 * Starts the app at SplashPermissions and follows which activity each launch opens, checking the
 * consent flag that reaches GlobalVar through Balls. The consent test sets a fixed device id and
 * calls setGDPRdebug, after which the splash opens GDPRActivity. It then goes through a negative
 * answer, a relaunch that reuses that answer, a reset and a positive answer. md5 is checked on two
 * inputs.
 */
package com.Evdano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings.Secure;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J1 launch and the consent question, J15 the public helpers. */
public class LaunchTest extends LinesTestBase {

    @Test
    public void outsideTheEeaTheMainMenuOpens() {
        // With nothing set up, the splash opens Balls directly with its five buttons, sets consent
        // true and finishes.
        SplashPermissions splash = Robolectric.buildActivity(SplashPermissions.class).setup().get();
        idle();
        Balls balls = next(splash, Balls.class).get();
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5})
            assertNotNull(balls.findViewById(id));
        assertTrue(GlobalVar.consent);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void inTheEeaTheAnswerIsAskedOnceAndHandedToBalls() {
        // A fixed ANDROID_ID is set before setGDPRdebug is called with the application.
        Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SplashPermissions.setGDPRdebug(RuntimeEnvironment.getApplication());

        SplashPermissions splash = Robolectric.buildActivity(SplashPermissions.class).setup().get();
        idle();
        GDPRActivity gdpr = next(splash, GDPRActivity.class).get();
        question(gdpr).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        next(gdpr, Balls.class);
        assertFalse(GlobalVar.consent);

        // Set to true so that a false afterwards can only come from the stored answer;
        // GDPRActivity then finishes at once without asking.
        GlobalVar.consent = true;
        splash = Robolectric.buildActivity(SplashPermissions.class).setup().get();
        idle();
        gdpr = next(splash, GDPRActivity.class).get();
        assertTrue(gdpr.isFinishing());
        next(gdpr, Balls.class);
        assertFalse(GlobalVar.consent);

        // After the reset, GDPRActivity asks again, and the positive answer reaches Balls as true.
        GDPRActivity.resetResultGDPR(gdpr);
        gdpr = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        question(gdpr).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next(gdpr, Balls.class);
        assertTrue(GlobalVar.consent);
    }

    /** The dialog the activity shows; with a settings server up, Balls may show one of its own too. */
    private static AlertDialog question(GDPRActivity gdpr) {
        // Matches by message text, since another dialog may be showing as well.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && gdpr.getString(R.string.gdpr_message).equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
                return (AlertDialog) dialog;
        throw new AssertionError("GDPRActivity asks nothing");
    }

    @Test
    public void md5GivesLowercaseHex() {
        // Both results are expected as 32 lowercase hex digits, the empty string included.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SplashPermissions.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SplashPermissions.md5(""));
    }
}
