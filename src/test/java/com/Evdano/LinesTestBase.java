/*
 * Gives each Robolectric test in the package the same starting point: before every test it deletes
 * the app's three data files and puts the GlobalVar and Balls statics back to fixed values,
 * because static state would otherwise carry over between tests run in one process. idle and next
 * are the helpers the subclasses use after a click.
 */
package com.Evdano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Each test starts as a fresh install: no files under data/data/com.Evdano and the app's static
 * state back at its start values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LinesTestBase {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    static final File DIR = new File("data/data/com.Evdano");

    @Before
    public void freshInstall() {
        // delete just returns false for a file that is not there, and the result is ignored, so a
        // test that never wrote a file is fine.
        for (String name : new String[] {"save.dat", "leaders.txt", "settings.dat"}) new File(DIR, name).delete();
        GlobalVar.Score = 0;
        GlobalVar.SCORE = null;
        GlobalVar.LEADERS = null;
        GlobalVar.CountInLine = 5;
        GlobalVar.CountColor = 7;
        GlobalVar.DoubleClick = 0;
        GlobalVar.InternetConnection = -1;
        GlobalVar.CountGoToGooglePlay = 0;
        GlobalVar.PlayerName = "";
        Balls.NewVersion = 0;
        Balls.HorAd = 0;
        Balls.Reserv3 = "";
        Balls.CrackMessage = "";
    }

    static void idle() {
        // Runs every task queued on the main looper, such as handler posts, so callbacks the code
        // under test posted have happened before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that from asked for last, as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue; null means the activity started
        // nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        // Building from the captured intent gives the new activity the same extras and data it was
        // started with.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
