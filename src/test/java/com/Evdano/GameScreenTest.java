/*
 * Drives the game screen through lifecycle and configuration changes and checks the banner in
 * adContainer, the board's placement for each orientation, the score text size and the three sound
 * players. GlobalVar.InternetConnection serves as the sign that a banner load ran: reloadTime
 * clears it and advances the main looper 45 seconds, so a 1 afterwards means a reload happened in
 * that time. turn changes the resource qualifiers, sends the configuration to the activity and
 * then reports the new surface size, and the board's bounds follow that size.
 */
package com.Evdano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** J12 ads, J13 rotation and J14 sounds of the game screen. */
public class GameScreenTest extends LinesTestBase {

    private static void reloadTime() {
        // Cleared first, so only a load within the next 45 seconds can set it back to 1.
        GlobalVar.InternetConnection = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
    }

    @Test
    public void oneBannerLoadsAndReloadsEvery45SecondsWhileTheScreenRuns() {
        ActivityController<Game> controller = GameTest.newGame();
        ViewGroup container = controller.get().findViewById(R.id.adContainer);
        // Exactly one BannerAdView is added, and loading it sets InternetConnection to 1.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        assertEquals(1, GlobalVar.InternetConnection);

        reloadTime();
        assertEquals(1, GlobalVar.InternetConnection);
        // No reload happens while paused. After resume the container still holds one banner, not a
        // second, and after destroy the reloads stop for good.
        controller.pause();
        reloadTime();
        assertEquals(0, GlobalVar.InternetConnection);
        controller.resume();
        idle();
        assertEquals(1, container.getChildCount());
        controller.pause().stop().destroy();
        reloadTime();
        assertEquals(0, GlobalVar.InternetConnection);
    }

    @Test
    public void afterTheScreenStopsTheBannerComesBackAndReloadsAgain() {
        ActivityController<Game> controller = GameTest.newGame();
        // A full stop and restart; the banner must be back and its 45-second reload running again.
        controller.pause().stop().restart().start().resume();
        idle();
        ViewGroup container = controller.get().findViewById(R.id.adContainer);
        assertEquals(1, container.getChildCount());
        reloadTime();
        assertEquals(1, GlobalVar.InternetConnection);
    }

    @Test
    public void anAdPausedOrDestroyedBeforeItsFirstLoadLetsTheScreenGoOn() {
        Game game = GameTest.newGame().get();
        // Neither pause nor destroy may throw on an AdSupport whose banner has not loaded yet; the
        // test passes by not throwing.
        new AdSupport(game, R.id.adContainer, false).pause();
        new AdSupport(game, R.id.adContainer, false).destroy();
    }

    @Test
    public void aClickOnTheAdSavesTheGame() {
        Game game = GameTest.newGame().get();
        ((ViewGroup) game.findViewById(R.id.adContainer)).getChildAt(0).performClick();
        // A click on the banner writes save.dat and leaves StartGame at 2.
        assertTrue(new File(DIR, "save.dat").exists());
        assertEquals(2, GlobalVar.StartGame);
    }

    private static void turn(ActivityController<Game> controller, String orientation, int width, int height) {
        // The + adds the orientation to the current qualifiers, and the new Configuration copies
        // the resources' configuration after that change.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
        // the device's part: the rotated surface reports its new size
        controller.get().gameView.surfaceChanged(controller.get().gameView.getHolder(), 0, width, height);
    }

    @Test
    public void inLandscapeTheBoardStandsBetweenItsPanels() {
        ActivityController<Game> controller = GameTest.newGame();
        turn(controller, "land", 800, 480);
        // On an 800 by 480 screen, a 480-wide square board centred leaves (800 - 480) / 2 = 160 on
        // each side, so it spans x 160 to 640 and the full height.
        assertEquals(160, GlobalVar.left);
        assertEquals(640, GlobalVar.right);
        assertEquals(0, GlobalVar.top);
        assertEquals(480, GlobalVar.bottom);
        turn(controller, "port", 480, 800);
        assertEquals(0, GlobalVar.left);
        assertEquals(480, GlobalVar.right);
    }

    private static float scoreTextSize() throws Exception {
        // The paint is private to BackGround, so reflection reads it from the BackGround held in
        // GameManager.Fon.
        Field paint = BackGround.class.getDeclaredField("mScorePaint1");
        paint.setAccessible(true);
        return ((Paint) paint.get(GameManager.Fon)).getTextSize();
    }

    @Test
    public void aScoreReachingFiveDigitsInLandscapeKeepsTheLandscapeTextSize() throws Exception {
        // 9999 plus a line of five, made by moving the ball at (8, 5) to (4, 0), gives 10004, the
        // first five-digit score.
        GameTest.saveBoard(9999, GameTest.COMING,
                "0000.....", ".........", ".........", ".........", ".........", "........0", ".........", ".........", ".........");
        ActivityController<Game> controller = GameTest.loadGame();
        Game game = controller.get();
        turn(controller, "land", 800, 480);
        GameTest.tap(game, 8, 5);
        GameTest.tap(game, 4, 0);
        GameTest.tick(game);
        assertEquals(10004, GlobalVar.Score);
        GameManager.Fon.draw(new Canvas()); // a frame, as a device surface draws it; here it gives no canvas
        // The size after drawing in landscape must come back unchanged after turning to portrait
        // and back.
        float drawn = scoreTextSize();
        turn(controller, "port", 480, 800);
        turn(controller, "land", 800, 480);
        assertEquals(scoreTextSize(), drawn, 0.01f);
    }

    @Test
    public void withoutTheHorizontalAdTheAdAreaCollapsesInLandscape() {
        ActivityController<Game> controller = GameTest.newGame();
        ViewGroup.LayoutParams portrait = controller.get().findViewById(R.id.MyMarketLayout).getLayoutParams();
        turn(controller, "land", 800, 480);
        ViewGroup.LayoutParams landscape = controller.get().findViewById(R.id.MyMarketLayout).getLayoutParams();
        // In landscape the area gets zero width and height; back in portrait, the very same
        // LayoutParams object returns.
        assertEquals(0, landscape.width);
        assertEquals(0, landscape.height);
        turn(controller, "port", 480, 800);
        assertSame(portrait, controller.get().findViewById(R.id.MyMarketLayout).getLayoutParams());
    }

    @Test
    public void withTheHorizontalAdTheAdAreaMovesAndTheAdIsRebuilt() {
        // HorAd 1 switches the horizontal ad on, and it is set before the game starts.
        Balls.HorAd = 1;
        ActivityController<Game> controller = GameTest.newGame();
        Game game = controller.get();
        ViewGroup column = game.findViewById(R.id.MyLinearLayout);
        AdSupport portraitAd = game.ad;
        turn(controller, "land", 800, 480);
        // The ad area is the column's first child in landscape and its second in portrait. Each
        // turn replaces game.ad with a new AdSupport.
        assertSame(game.findViewById(R.id.MyMarketLayout), column.getChildAt(0));
        assertNotSame(portraitAd, game.ad);
        AdSupport landscapeAd = game.ad;
        turn(controller, "port", 480, 800);
        assertSame(game.findViewById(R.id.MyMarketLayout), column.getChildAt(1));
        assertNotSame(landscapeAd, game.ad);
    }

    @Test
    public void soundsAreMadeOnResumeReleasedOnPauseAndPlayAtTheSoundSetting() throws Exception {
        // Every MediaPlayer reports 100 ms of audio and no preparation delay, so the players can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Sound 40 is expected to give a volume of 0.4.
        GameTest.write("settings.dat", "Sound 40\ntypeView 3\nBallsCount 1\n");
        GameTest.saveBoard(0, GameTest.COMING,
                "0000...2.", "........2", ".........", ".........", ".........", "........0", ".........", ".........", ".........");
        ActivityController<Game> controller = GameTest.loadGame();
        Game game = controller.get();
        assertNotNull(GameManager.mpm);
        assertNotNull(GameManager.mpnm);
        assertNotNull(GameManager.mpd);

        // (8, 0) is closed off by the colour 2 balls at (7, 0) and (8, 1), so trying to move there
        // starts mpnm. Moving to (4, 0) then finishes a row of five and starts mpd.
        GameTest.tap(game, 8, 5);
        GameTest.tap(game, 8, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(GameManager.mpnm).getState());
        GameTest.tap(game, 4, 0);
        GameTest.tick(game);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(GameManager.mpd).getState());
        assertEquals(0.4f, shadowOf(GameManager.mpd).getLeftVolume(), 0.001f);

        // The shadow is kept because pause sets the static fields to null; it shows that the
        // released player reached END.
        ShadowMediaPlayer destroy = shadowOf(GameManager.mpd);
        controller.pause();
        assertNull(GameManager.mpm);
        assertNull(GameManager.mpnm);
        assertNull(GameManager.mpd);
        assertEquals(ShadowMediaPlayer.State.END, destroy.getState());
        // Resume makes the players again without starting any of them.
        controller.resume();
        assertNotNull(GameManager.mpd);
        assertFalse(GameManager.mpd.isPlaying());
    }
}
