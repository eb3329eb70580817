/*
 * Plays whole games through the main menu and the game screen with Robolectric, and holds the
 * helpers the other test classes use to set up and play a board. A game is staged by writing
 * save.dat with saveBoard and opening it with loadGame. It is played with tap and tick and
 * inspected through the static state in GlobalVar, GameManager and BackGround. The back menu
 * reached with backMenu gives close, undo and exit as buttons 0, 1 and 2. The helpers write their
 * files into DIR before a screen opens, so what is written there decides what that screen reads.
 */
package com.Evdano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** J5 to J9: a game played through Balls, Game, GameView and GameManager as the app joins them. */
public class GameTest extends LinesTestBase {

    static void write(String name, String text) throws IOException {
        // Replaces any existing file of that name in DIR.
        try (FileWriter out = new FileWriter(new File(DIR, name))) {
            out.write(text);
        }
    }

    /** Writes save.dat: rows[y].charAt(x) is the colour at (x, y), '.' a free cell; coming holds {x, y, colour}. */
    static void saveBoard(long score, int[][] coming, String... rows) throws IOException {
        // The save.dat layout is the score, then one line "0 x y colour" per coming ball, then
        // nine lines, one per x, each with the nine cells from y 0 to 8 and -1 for a free cell.
        StringBuilder save = new StringBuilder(score + "\n");
        for (int[] ball : coming) save.append("0 ").append(ball[0]).append(' ').append(ball[1]).append(' ').append(ball[2]).append('\n');
        for (int x = 0; x < 9; x++) {
            // rows are read column by column to fit that layout. With rows[0] = "0000....." and
            // every other row free at x 0, the x 0 line is 0 followed by eight -1s. Only colours 0
            // to 9 can be written.
            for (int y = 0; y < 9; y++) save.append(rows[y].charAt(x) == '.' ? -1 : rows[y].charAt(x) - '0').append(' ');
            save.append('\n');
        }
        write("save.dat", save.toString());
    }

    static Button menuButton(Dialog menu, int index) {
        // The dialog's content view holds one group whose children are the buttons in order. In
        // the back menu these are 0 close, 1 undo and 2 exit; in the start menu, 0 load and 1 new.
        return (Button) ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /** Starts a new game from the main menu's button1, with no save. */
    static ActivityController<Game> newGame() {
        // With no save.dat, button1 opens Game directly, without the load-or-new dialog.
        Balls balls = Robolectric.buildActivity(Balls.class).setup().get();
        balls.findViewById(R.id.button1).performClick();
        ActivityController<Game> game = next(balls, Game.class);
        // Lets the main looper's pending work run before the test looks; the banner tests rely on
        // the first load having happened.
        idle();
        return game;
    }

    /** Opens the saved game from the main menu: button1, then Load. */
    static ActivityController<Game> loadGame() {
        Balls balls = Robolectric.buildActivity(Balls.class).setup().get();
        balls.findViewById(R.id.button1).performClick();
        // A save exists, so button1 shows the menu and button 0 loads. Unlike newGame, this does
        // not idle.
        menuButton(ShadowDialog.getLatestDialog(), 0).performClick();
        return next(balls, Game.class);
    }

    static void tap(Game game, int x, int y) {
        // Taps the centre of cell (x, y). On a 480 by 480 board each cell is 53.3 pixels wide, so
        // x 4 is at 240. A DOWN and an UP 10 ms apart make one tap.
        float width = (GlobalVar.right - GlobalVar.left) / 9f, height = (GlobalVar.bottom - GlobalVar.top) / 9f;
        float px = GlobalVar.left + (x + 0.5f) * width, py = GlobalVar.top + (y + 0.5f) * height;
        game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, px, py, 0));
    }

    /** Ticks the game, as the surface's timer would, until the moving ball has arrived. */
    static void tick(Game game) throws InterruptedException {
        // Each run is one step of the game loop, called directly on the test thread. It gives up
        // after at most 500 runs 10 ms apart, about five seconds.
        for (int i = 0; i < 500 && GlobalVar.MoveBall != -1; i++) {
            game.gameView.mThread.run();
            Thread.sleep(10);
        }
        // One more run after arrival gives the game a step past the move's end. idle then runs
        // what waits on the main looper, such as the name dialog at game over.
        game.gameView.mThread.run();
        idle();
    }

    /** Coming balls in the bottom right corner, out of every test's way. */
    static final int[][] COMING = {{8, 8, 1}, {8, 7, 2}, {8, 6, 3}};

    /** Moves a red ball to complete a row of five at y 0. */
    static Game makeALineOfFive() throws Exception {
        // Four colour 0 balls sit at y 0 and a fifth at (8, 5); moving it to (4, 0) completes the
        // row.
        saveBoard(0, COMING, "0000.....", ".........", ".........", ".........", ".........", "........0", ".........", ".........", ".........");
        Game game = loadGame().get();
        tap(game, 8, 5);
        tap(game, 4, 0);
        tick(game);
        return game;
    }

    static int ballsOnBoard() {
        // A cell holds a ball when TypeField is not -1, so the count runs from 0 to 81.
        int n = 0;
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                if (GlobalVar.TypeField[x][y] != -1) n++;
        return n;
    }

    @Test
    public void aNewGameHasFiveBallsAndThreeComing() throws Exception {
        // ScoreNext becomes 300, the highest score in this file, not 100, the lowest one above 0.
        write("leaders.txt", "A 300\nB 200\nC 100\n");
        newGame();

        assertEquals(5, ballsOnBoard());
        for (int i = 0; i < 3; i++) {
            // A FutureBall row is {ball index, x, y, colour}. Each coming ball's cell is still
            // free, and both its ball and its preview in BackGround.Ball share its colour.
            int[] coming = GlobalVar.FutureBall[i];
            assertEquals(-1, GlobalVar.Field[coming[1]][coming[2]]);
            assertEquals(coming[3], GameManager.Ball[coming[0]].type);
            assertEquals(coming[3], BackGround.Ball[i].type);
        }
        assertEquals(0, GlobalVar.Score);
        assertEquals(300, GlobalVar.ScoreNext);
    }

    @Test
    public void restartingTheGameOnItsSurfaceStopsTheRunningTimer() {
        GameView view = newGame().get().gameView;
        view.surfaceCreated(view.getHolder());
        Timer running = view.t;
        GameView.mImagesHandler.sendEmptyMessage(13);
        idle();
        view.surfaceDestroyed(view.getHolder());
        try {
            // The timer captured after surfaceCreated must be cancelled by surfaceDestroyed, and
            // Timer.schedule throws IllegalStateException on a cancelled timer.
            running.schedule(new TimerTask() { public void run() {} }, 0);
            fail("the first timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void aBallMovesAlongFreeCellsAndTheComingBallsLand() throws Exception {
        saveBoard(0, COMING,
                "1........", ".........", ".........", ".........", ".........", ".........", ".........", ".........", ".........");
        Game game = loadGame().get();
        tap(game, 0, 0);
        // One tap selects the ball, which sets its Animation to 1.
        assertEquals(1, GameManager.Ball[GlobalVar.Field[0][0]].Animation);
        tap(game, 4, 5);
        tick(game);

        // The ball moved from (0, 0) to (4, 5). No line formed, so the three coming balls landed
        // on (8, 8), (8, 7) and (8, 6), four balls in all.
        assertEquals(-1, GlobalVar.TypeField[0][0]);
        assertEquals(1, GlobalVar.TypeField[4][5]);
        assertEquals(1, GlobalVar.TypeField[8][8]);
        assertEquals(2, GlobalVar.TypeField[8][7]);
        assertEquals(3, GlobalVar.TypeField[8][6]);
        assertEquals(4, ballsOnBoard());
        for (int i = 0; i < 3; i++) {
            // New coming balls are chosen after the landing, each on a free cell and each matching
            // its preview.
            assertEquals(-1, GlobalVar.Field[GlobalVar.FutureBall[i][1]][GlobalVar.FutureBall[i][2]]);
            assertEquals(GlobalVar.FutureBall[i][3], BackGround.Ball[i].type);
        }
    }

    @Test
    public void aLineOfFiveIsRemovedAndScoresWithoutNewBalls() throws Exception {
        Game game = makeALineOfFive();

        assertEquals(5, GlobalVar.Score);
        assertEquals(0, ballsOnBoard());
        // No coming ball lands after a scoring move, so the first coming ball is still at (8, 8).
        assertEquals(8, GlobalVar.FutureBall[0][1]);
        assertEquals(8, GlobalVar.FutureBall[0][2]);
    }

    @Test
    public void aBallWalledInCannotBeReached() throws Exception {
        // (8, 0) is closed in by the colour 2 balls at (7, 0) and (8, 1). The move fails, the ball
        // stays at (8, 5) and no coming ball lands, so three balls remain.
        saveBoard(0, COMING,
                ".......2.", "........2", ".........", ".........", ".........", "........3", ".........", ".........", ".........");
        Game game = loadGame().get();
        tap(game, 8, 5);
        tap(game, 8, 0);
        tick(game);

        assertEquals(-1, GlobalVar.TypeField[8][0]);
        assertEquals(3, GlobalVar.TypeField[8][5]);
        assertEquals(3, ballsOnBoard());
    }

    @Test
    public void withDoubleClickACellActsOnTheSecondTap() throws Exception {
        // With DoubleClick on, the first tap on a cell does nothing and the second one acts. That
        // holds for selecting here and for moving below, where one tap on (3, 3) leaves the ball
        // at (0, 0).
        GlobalVar.DoubleClick = 1;
        saveBoard(0, COMING,
                "1........", ".........", ".........", ".........", ".........", ".........", ".........", ".........", ".........");
        Game game = loadGame().get();
        tap(game, 0, 0);
        assertEquals(-1, GlobalVar.Selection);
        tap(game, 0, 0);
        assertEquals(GlobalVar.Field[0][0], GlobalVar.Selection);
        tap(game, 3, 3);
        tick(game);
        assertEquals(1, GlobalVar.TypeField[0][0]);
        tap(game, 3, 3);
        tick(game);
        assertEquals(1, GlobalVar.TypeField[3][3]);
    }

    static Dialog backMenu(Game game) {
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void undoTakesTheLastMoveBackOnce() throws Exception {
        saveBoard(7, COMING,
                "1........", ".........", ".........", ".........", ".........", ".........", ".........", ".........", ".........");
        Game game = loadGame().get();
        Dialog menu = backMenu(game);
        // Before any move, undo is disabled, and button 0 only closes the menu.
        assertFalse(menuButton(menu, 1).isEnabled());
        menuButton(menu, 0).performClick();
        assertFalse(menu.isShowing());

        tap(game, 0, 0);
        tap(game, 4, 5);
        tick(game);
        menu = backMenu(game);
        assertTrue(menuButton(menu, 1).isEnabled());
        menuButton(menu, 1).performClick();

        // Undo restores the ball, the score 7 and the three coming balls just as COMING placed
        // them. It works once: undo is then disabled both in this dialog and in a newly opened
        // back menu.
        assertEquals(1, GlobalVar.TypeField[0][0]);
        assertEquals(1, ballsOnBoard());
        assertEquals(7, GlobalVar.Score);
        for (int i = 0; i < 3; i++) {
            assertEquals(8, GlobalVar.FutureBall[i][1]);
            assertEquals(8 - i, GlobalVar.FutureBall[i][2]);
            assertEquals(i + 1, GlobalVar.FutureBall[i][3]);
        }
        assertFalse(menuButton(menu, 1).isEnabled());
        assertFalse(menuButton(backMenu(game), 1).isEnabled());
    }

    @Test
    public void undoBringsARemovedLineAndItsScoreBack() throws Exception {
        Game game = makeALineOfFive();
        menuButton(backMenu(game), 1).performClick();

        // The score drops from 5 back to 0, and the four-ball row, its free (4, 0) and the ball at
        // (8, 5) all come back.
        assertEquals(0, GlobalVar.Score);
        for (int x = 0; x < 4; x++) assertEquals(0, GlobalVar.TypeField[x][0]);
        assertEquals(-1, GlobalVar.TypeField[4][0]);
        assertEquals(0, GlobalVar.TypeField[8][5]);
        assertEquals(5, ballsOnBoard());
    }

    @Test
    public void exitSavesTheGameAndLoadRestoresIt() throws Exception {
        Game game = newGame().get();
        GlobalVar.Score = 42;
        int[][] board = new int[9][];
        for (int x = 0; x < 9; x++) board[x] = GlobalVar.TypeField[x].clone();
        int[][] coming = {GlobalVar.FutureBall[0].clone(), GlobalVar.FutureBall[1].clone(), GlobalVar.FutureBall[2].clone()};
        // Exit finishes the screen and writes save.dat. The state is then wiped so that only
        // loading can bring back the score, the board and the coming balls' cells and colours.
        menuButton(backMenu(game), 2).performClick();
        assertTrue(game.isFinishing());
        assertTrue(new File(DIR, "save.dat").exists());

        GlobalVar.Score = 0;
        for (int x = 0; x < 9; x++) Arrays.fill(GlobalVar.TypeField[x], -1);
        loadGame();
        assertEquals(42, GlobalVar.Score);
        for (int x = 0; x < 9; x++) assertArrayEquals(board[x], GlobalVar.TypeField[x]);
        for (int i = 0; i < 3; i++) {
            assertEquals(coming[i][1], GlobalVar.FutureBall[i][1]);
            assertEquals(coming[i][2], GlobalVar.FutureBall[i][2]);
            assertEquals(coming[i][3], GlobalVar.FutureBall[i][3]);
        }
    }

    @Test
    public void stoppingTheScreenSavesAndNewStartsAfresh() throws Exception {
        Balls balls = Robolectric.buildActivity(Balls.class).setup().get();
        balls.findViewById(R.id.button1).performClick();
        ActivityController<Game> game = next(balls, Game.class);
        GlobalVar.Score = 9;
        // Stopping the screen writes save.dat, whose first line is the score.
        game.pause().stop();
        assertEquals("9", Files.readAllLines(new File(DIR, "save.dat").toPath()).get(0));

        balls.findViewById(R.id.button1).performClick();
        // With a save present, button 1 of the start menu starts a new game instead of loading it.
        menuButton(ShadowDialog.getLatestDialog(), 1).performClick();
        next(balls, Game.class);
        assertEquals(0, GlobalVar.Score);
        assertEquals(5, ballsOnBoard());
    }

    /** Every cell full but for the ball's target and the three coming balls' cells; no two neighbours share a colour. */
    static void saveFullBoard(long score) throws IOException {
        String[] rows = new String[9];
        for (int y = 0; y < 9; y++) {
            StringBuilder row = new StringBuilder();
            // The colour is (x + 2y) mod 7, so a neighbour differs by 1 across, 2 down, and 3 or 6
            // on the diagonals, never 0. No two neighbours match, and no line can form.
            for (int x = 0; x < 9; x++) row.append((char) ('0' + (x + 2 * y) % 7));
            rows[y] = row.toString();
        }
        rows[0] = "." + rows[0].substring(1);
        rows[8] = rows[8].substring(0, 6) + "...";
        // (0, 0) is freed for the moving ball, and (6, 8) to (8, 8) for the coming balls. Their
        // colours, (x + 16) mod 7, are what the pattern puts there (for x 6 that is 1), so once
        // they land the board is full.
        saveBoard(score, new int[][] {{6, 8, (6 + 16) % 7}, {7, 8, (7 + 16) % 7}, {8, 8, (8 + 16) % 7}}, rows);
    }

    @Test
    public void aFullBoardEndsTheGameAndRecordsTheScore() throws Exception {
        write("leaders.txt", "A 300\nB 200\nC 100\nD 90\nE 80\nF 70\nG 60\nH 50\nI 40\nJ 30\n");
        saveFullBoard(200);
        ActivityController<Game> controller = loadGame();
        Game game = controller.get();
        // The name dialog is filled in from PlayerName.
        GlobalVar.PlayerName = "Ann Lee";
        // Moves the colour 1 ball at (1, 0) into (0, 0).
        tap(game, 1, 0);
        tap(game, 0, 0);
        tick(game);

        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ann Lee", ((EditText) shadowOf(name).getView()).getText().toString());
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertFalse(new File(DIR, "save.dat").exists());
        List<String> leaders = Files.readAllLines(new File(DIR, "leaders.txt").toPath());
        // The new 200 is placed ahead of the existing 200, the space in the name becomes an
        // underscore, and J 30 falls off the tenth place. save.dat is deleted, and stopping
        // afterwards writes none.
        assertEquals(List.of("A 300", "Ann_Lee 200", "B 200", "C 100", "D 90", "E 80", "F 70", "G 60", "H 50", "I 40"), leaders);
        controller.pause().stop();
        assertFalse(new File(DIR, "save.dat").exists());
    }

    @Test
    public void cancellingTheNameRecordsNothing() throws Exception {
        saveFullBoard(200);
        Game game = loadGame().get();
        tap(game, 1, 0);
        tap(game, 0, 0);
        tick(game);

        // Cancelling still finishes the screen, but the first line stays NoName 100, so the 200
        // that would top it was not entered.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(game.isFinishing());
        assertEquals(List.of("NoName 100"), Files.readAllLines(new File(DIR, "leaders.txt").toPath()).subList(0, 1));
    }
}
