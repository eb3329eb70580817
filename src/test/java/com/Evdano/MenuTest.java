/*
 * Drives the main menu activity Balls through its buttons and back key and checks the screens it
 * opens and the exit flow. Each test builds a fresh Balls, clicks a button and gets the started
 * screen through next, so the intent Balls sent is the one the screen is built from. Files are
 * written into DIR before a screen opens and read back after it closes to check what it stored.
 * The exit tests set GlobalVar.InternetConnection and Score first to choose whether a rating
 * prompt appears.
 */
package com.Evdano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** J2 Help, J3 Leaders, J4 Settings and J10 Exit, each from the main menu. */
public class MenuTest extends LinesTestBase {

    private Balls menu() {
        // setup runs create, start and resume, so the menu's views exist before findViewById is
        // called.
        return Robolectric.buildActivity(Balls.class).setup().get();
    }

    private <T extends android.app.Activity> T open(Balls balls, int button, Class<T> type) {
        // The click has to come first: next reads the intent this click produced and throws an
        // AssertionError if another class was started.
        balls.findViewById(button).performClick();
        return next(balls, type).get();
    }

    private static void write(String name, String text) throws Exception {
        // Try-with-resources closes the writer, so the text is flushed before the activity reads
        // the file.
        try (FileWriter out = new FileWriter(new File(DIR, name))) {
            out.write(text);
        }
    }

    @Test
    public void helpShowsTheRulesAndATapClosesIt() {
        Help help = open(menu(), R.id.button4, Help.class);
        TextView rules = help.findViewById(R.id.textView1);
        assertEquals(help.getString(R.string.rules), rules.getText().toString());
        rules.performClick();
        assertTrue(help.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static String row(ListAdapter rows, int i, String key) {
        // Each adapter item is a map from column key to value; the cast is unchecked because
        // getItem returns Object.
        return (String) ((Map<String, ?>) rows.getItem(i)).get(key);
    }

    @Test
    public void leadersListTheFileWithSpacesForUnderscores() throws Exception {
        // The first name holds an underscore that the list must show as a space.
        StringBuilder file = new StringBuilder("Anna_Lee 300\n");
        // Rows 1 to 9 get score 300 - 10 * i, so the last row, i = 9, is P9 with 210.
        for (int i = 1; i < 10; i++) file.append("P").append(i).append(' ').append(300 - 10 * i).append('\n');
        write("leaders.txt", file.toString());

        Champion leaders = open(menu(), R.id.button3, Champion.class);
        ListAdapter rows = ((ListView) leaders.findViewById(R.id.list)).getAdapter();
        assertEquals(10, rows.getCount());
        assertEquals("Anna Lee", row(rows, 0, "name"));
        assertEquals("300", row(rows, 0, "score"));
        assertEquals("P9", row(rows, 9, "name"));
        assertEquals("210", row(rows, 9, "score"));
        ((View) leaders.findViewById(R.id.list).getParent()).performClick();
        assertTrue(leaders.isFinishing());
    }

    @Test
    public void withoutAFileLeadersWritesTenDefaultRows() throws Exception {
        Champion leaders = open(menu(), R.id.button3, Champion.class);
        // With no leaders file the screen creates one, read back here to check its ten default
        // lines.
        List<String> lines = Files.readAllLines(new File(DIR, "leaders.txt").toPath());
        assertEquals(10, lines.size());
        for (String line : lines) assertEquals("NoName 100", line);
        ListAdapter rows = ((ListView) leaders.findViewById(R.id.list)).getAdapter();
        assertEquals("NoName", row(rows, 9, "name"));
        assertEquals("100", row(rows, 9, "score"));
    }

    @Test
    public void settingsShowChangeAndSaveTheirValues() throws Exception {
        // A saved game is put in place first, so the test can check whether leaving settings
        // removes it.
        write("save.dat", "saved game");
        Settings settings = open(menu(), R.id.button5, Settings.class);
        SeekBar sound = settings.findViewById(R.id.seekBar1);
        CheckBox mute = settings.findViewById(R.id.checkBox1);
        SeekBar inLine = settings.findViewById(R.id.seekBar2);
        SeekBar colours = settings.findViewById(R.id.seekBar3);
        TextView hint = settings.findViewById(R.id.textView8);
        // These are the values shown after the reset in freshInstall: in-line progress 2 stands
        // for CountInLine 5 and colour progress 3 for CountColor 7.
        assertEquals(10, sound.getProgress());
        assertFalse(mute.isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.radio3)).isChecked());
        assertEquals(2, inLine.getProgress());
        assertEquals(3, colours.getProgress());
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // Checking mute drops the sound bar to 0; unchecking it brings back the earlier volume,
        // 10.
        mute.performClick();
        assertEquals(0, sound.getProgress());
        mute.performClick();
        assertEquals(10, GlobalVar.Sound);
        // Mute and the sound bar are linked both ways: progress 0 checks the box and any other
        // value clears it.
        sound.setProgress(0);
        assertTrue(mute.isChecked());
        sound.setProgress(40);
        assertFalse(mute.isChecked());
        settings.findViewById(R.id.radio1).performClick();
        assertEquals(1, GlobalVar.typeView);
        settings.findViewById(R.id.checkBox2).performClick();
        assertEquals(1, GlobalVar.DoubleClick);
        // The in-line bar is offset by 3, so progress 6 gives 6 + 3 = 9 balls; the hint, hidden at
        // open, shows after this change.
        inLine.setProgress(6);
        assertEquals(9, GlobalVar.CountInLine);
        assertEquals(settings.getString(R.string.ball_in_line) + "9", ((TextView) settings.findViewById(R.id.textView6)).getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The colour bar is offset by 4, so progress 0 gives 0 + 4 = 4 colours.
        colours.setProgress(0);
        assertEquals(4, GlobalVar.CountColor);
        assertEquals(settings.getString(R.string.ball_color) + "4", ((TextView) settings.findViewById(R.id.textView7)).getText().toString());

        // Leaving with changed line and colour counts deletes save.dat; sound, view type and one
        // more value go to settings.dat as three "key value" lines, and the counts and
        // double-click go to shared preferences.
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(new File(DIR, "save.dat").exists());
        assertEquals(List.of("Sound 40", "typeView 1", "BallsCount 1"), Files.readAllLines(new File(DIR, "settings.dat").toPath()));
        SharedPreferences preferences = settings.getSharedPreferences(GlobalVar.APP_PREFERENCES, 0);
        assertEquals(9, preferences.getInt(GlobalVar.APP_CountInLine, 0));
        assertEquals(4, preferences.getInt(GlobalVar.APP_CountColor, 0));
        assertEquals(1, preferences.getInt(GlobalVar.APP_Dclick, 0));

        // Sound and CountInLine are set to other values first, so the screen built next must show
        // 40 and 9 from what it stored, not from the statics.
        GlobalVar.Sound = 10;
        GlobalVar.CountInLine = 5;
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(40, ((SeekBar) settings.findViewById(R.id.seekBar1)).getProgress());
        assertTrue(((RadioButton) settings.findViewById(R.id.radio1)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBox2)).isChecked());
        assertEquals(6, ((SeekBar) settings.findViewById(R.id.seekBar2)).getProgress());
        assertEquals(0, ((SeekBar) settings.findViewById(R.id.seekBar3)).getProgress());
    }

    @Test
    public void theBackKeySavesAndKeepsTheGameWhenTheCountsStay() throws Exception {
        write("save.dat", "saved game");
        Settings settings = open(menu(), R.id.button5, Settings.class);
        ((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(70);
        // onKeyDown is called directly with a back key-down event, the other way out of the screen
        // besides the back button.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only the sound changed, so the saved game is kept.
        assertTrue(new File(DIR, "save.dat").exists());
        assertEquals("Sound 70", Files.readAllLines(new File(DIR, "settings.dat").toPath()).get(0));
    }

    @Test
    public void thePrivacyPolicyOpensThePageOrAsksAgainInTheEea() {
        Settings settings = open(menu(), R.id.button5, Settings.class);
        settings.findViewById(R.id.PrivacyPolicy).performClick();
        // idle lets any answer posted to the main looper arrive before the started intent is read.
        idle();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // With no consent stored, the click starts a view intent for the policy page.
        assertEquals("https://lines-app.example/Lines_policy.html", page.getDataString());

        // Consent is stored, a device id is set and setGDPRdebug is called; after that the same
        // click starts GDPRActivity, which shows a dialog, instead of the page.
        settings.getSharedPreferences(GlobalVar.APP_PREFERENCES, 0).edit().putBoolean(GlobalVar.CONSENT, true).commit();
        Secure.putString(settings.getContentResolver(), Secure.ANDROID_ID, "0123456789abcdef");
        SplashPermissions.setGDPRdebug(settings);
        settings.findViewById(R.id.PrivacyPolicy).performClick();
        idle();
        next(settings, GDPRActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * One back key-down event shared by the tests that press back.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void exitClosesAtOnceUnlessAnAdLoadedAndTheScoreIsHigh() {
        // With the reset values, InternetConnection -1 and Score 0, exit finishes at once and no
        // dialog is shown.
        Balls balls = menu();
        balls.findViewById(R.id.button2).performClick();
        assertTrue(balls.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Connection 1 with score 50 takes the branch that asks before closing.
        GlobalVar.InternetConnection = 1;
        GlobalVar.Score = 50;
        balls = menu();
        balls.findViewById(R.id.button2).performClick();
        assertFalse(balls.isFinishing());
        // The positive button starts a view intent for the app's store page, adds one to
        // CountGoToGooglePlay and finishes the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.Evdano", shadowOf(balls).getNextStartedActivity().getDataString());
        assertEquals(1, GlobalVar.CountGoToGooglePlay);
        assertTrue(balls.isFinishing());
        // With CountGoToGooglePlay now 1, the back key closes a new menu at once.
        balls = menu();
        balls.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(balls.isFinishing());
    }

    @Test
    public void withNoStoreAppGoingToRateStillCloses() {
        GlobalVar.InternetConnection = 1;
        GlobalVar.Score = 50;
        Balls balls = menu();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device with no store app; the menu must still finish.
        shadowOf(balls.getApplication()).checkActivities(true);
        balls.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(balls.isFinishing());
    }

    @Test
    public void afterTwoDeclinesExitNoLongerAsks() {
        GlobalVar.InternetConnection = 1;
        GlobalVar.Score = 50;
        for (int decline = 0; decline < 2; decline++) {
            // Clears the recorded dialogs so getLatestAlertDialog shows only this round's prompt.
            ShadowAlertDialog.reset();
            Balls balls = menu();
            balls.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // The neutral button declines: the menu finishes and starts nothing.
            prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            assertTrue(balls.isFinishing());
            assertNull(shadowOf(balls).getNextStartedActivity());
        }
        ShadowAlertDialog.reset();
        Balls balls = menu();
        // After two declines the exit button closes at once and no prompt is recorded.
        balls.findViewById(R.id.button2).performClick();
        assertTrue(balls.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
