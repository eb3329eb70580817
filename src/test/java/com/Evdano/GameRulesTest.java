/*
 * Checks the game's rules mostly by calling GameManager and GlobalVar directly: line scoring by
 * length and direction, a line formed by a landing coming ball and its undo, the shape of a
 * computed path, recovery from a broken save.dat and entry into a full leaders table. The tests
 * share the static board in GlobalVar, so each one rebuilds it with board or a save file before
 * acting. Cells are addressed [x][y] throughout.
 */
package com.Evdano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules the game's jobs rest on: lines and their score, landing balls, paths, saves and leaders. */
public class GameRulesTest extends LinesTestBase {

    /** A game whose board holds the given balls: {x, y, colour} each. */
    private static GameManager board(Game game, int[]... balls) {
        // Every cell is emptied first, so balls from an earlier test never stay. GameManager is
        // built only after the board and StartGame are set, and the tests then find each ball's
        // index through GlobalVar.Field.
        for (int[] row : GlobalVar.TypeField) Arrays.fill(row, -1);
        for (int[] ball : balls) GlobalVar.TypeField[ball[0]][ball[1]] = ball[2];
        GlobalVar.StartGame = 2;
        return new GameManager(game.gameView.getHolder(), game);
    }

    @Test
    public void linesScoreByLengthInEveryDirection() {
        Game game = GameTest.newGame().get();
        // Indexed by line length. With CountInLine 3, a line of 3 scores 1, 4 scores 3, 5 scores 5
        // and 6 scores 12, up to 45 for all nine cells of a row.
        long[] score = {0, 0, 0, 1, 3, 5, 12, 21, 32, 45};
        GlobalVar.CountInLine = 3;
        for (int length = 3; length <= 9; length++) {
            int[][] line = new int[length][];
            for (int x = 0; x < length; x++) line[x] = new int[] {x, 4, 2};
            GameManager manager = board(game, line);
            GlobalVar.Score = 0;
            // CheckLine takes the ball index at the line's middle cell, for length 7 the one at
            // (3, 4). It returns 1 when a line went, and that leaves the board empty.
            assertEquals(1, manager.CheckLine(GlobalVar.Field[length / 2][4]));
            assertEquals("length " + length, score[length], GlobalVar.Score);
            assertEquals(0, GameTest.ballsOnBoard());
        }

        // With five needed, the three other directions are tried, each a line of five through (2,
        // 2): a column, the falling diagonal and the rising diagonal.
        GlobalVar.CountInLine = 5;
        int[][][] lines = {
            {{2, 0, 1}, {2, 1, 1}, {2, 2, 1}, {2, 3, 1}, {2, 4, 1}},
            {{0, 0, 1}, {1, 1, 1}, {2, 2, 1}, {3, 3, 1}, {4, 4, 1}},
            {{0, 4, 1}, {1, 3, 1}, {2, 2, 1}, {3, 1, 1}, {4, 0, 1}},
        };
        for (int[][] line : lines) {
            GameManager manager = board(game, line);
            GlobalVar.Score = 0;
            assertEquals(1, manager.CheckLine(GlobalVar.Field[2][2]));
            assertEquals(5, GlobalVar.Score);
            assertEquals(0, GameTest.ballsOnBoard());
        }

        // Four balls of colour 1 and a fifth of colour 2 make no line, so CheckLine returns 0 and
        // all five stay.
        GameManager manager = board(game, new int[] {0, 0, 1}, new int[] {1, 0, 1}, new int[] {2, 0, 1}, new int[] {3, 0, 1}, new int[] {4, 0, 2});
        GlobalVar.Score = 0;
        assertEquals(0, manager.CheckLine(GlobalVar.Field[1][0]));
        assertEquals(0, GlobalVar.Score);
        assertEquals(5, GameTest.ballsOnBoard());
    }

    @Test
    public void aLineMadeByALandingBallIsRemovedAndUndoBringsItBack() throws Exception {
        // The save holds score 3, a row of four colour 0 balls at y 0 and a colour 5 ball at (8,
        // 5). The first coming ball has colour 0 and lands at (4, 0), completing the row.
        GameTest.saveBoard(3, new int[][] {{4, 0, 0}, {8, 7, 2}, {8, 6, 3}},
                "0000.....", ".........", ".........", ".........", ".........", "........5", ".........", ".........", ".........");
        Game game = GameTest.loadGame().get();
        GameTest.tap(game, 8, 5);
        GameTest.tap(game, 8, 3);
        GameTest.tick(game);

        // The score is 3 + 5 for the landed line. What is left is the moved ball at (8, 3) and the
        // coming balls at (8, 7) and (8, 6).
        assertEquals(8, GlobalVar.Score);
        for (int x = 0; x < 5; x++) assertEquals(-1, GlobalVar.TypeField[x][0]);
        assertEquals(3, GameTest.ballsOnBoard());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Button 1 of the back menu is undo. It restores the score, the row without (4, 0), the
        // ball at (8, 5) and the first coming ball at (4, 0) with colour 0.
        GameTest.menuButton(ShadowDialog.getLatestDialog(), 1).performClick();
        assertEquals(3, GlobalVar.Score);
        for (int x = 0; x < 4; x++) assertEquals(0, GlobalVar.TypeField[x][0]);
        assertEquals(-1, GlobalVar.TypeField[4][0]);
        assertEquals(5, GlobalVar.TypeField[8][5]);
        assertEquals(5, GameTest.ballsOnBoard());
        assertEquals(4, GlobalVar.FutureBall[0][1]);
        assertEquals(0, GlobalVar.FutureBall[0][2]);
    }

    @Test
    public void thePathStepsThroughFreeNeighbours() {
        Game game = GameTest.newGame().get();
        // A wall of colour 1 at x 4 from y 0 to 7 leaves (4, 8) as the only way through. The
        // shortest path from (0, 0) to (8, 0) is therefore 12 steps down and across plus 12 back
        // up, 24 in all.
        int[][] wall = new int[9][];
        for (int y = 0; y < 8; y++) wall[y] = new int[] {4, y, 1};
        wall[8] = new int[] {0, 0, 2};
        GameManager manager = board(game, wall);
        manager.CalcPath(0, 0, 8, 0);

        // MoveBall holds the last index of BallPath, which runs from the target at index 0 back to
        // the start. Only the cells before the start are checked as free, since the start still
        // holds the ball.
        int steps = GlobalVar.MoveBall;
        assertTrue(steps >= 24);
        assertEquals(0, GlobalVar.BallPath[steps][0]);
        assertEquals(0, GlobalVar.BallPath[steps][1]);
        assertEquals(8, GlobalVar.BallPath[0][0]);
        assertEquals(0, GlobalVar.BallPath[0][1]);
        for (int i = 0; i < steps; i++) {
            int[] cell = GlobalVar.BallPath[i], towards = GlobalVar.BallPath[i + 1];
            assertEquals(1, Math.abs(cell[0] - towards[0]) + Math.abs(cell[1] - towards[1]));
            assertEquals(-1, GlobalVar.Field[cell[0]][cell[1]]);
        }
    }

    @Test
    public void aDamagedOrCutShortSaveStartsANewGame() throws Exception {
        // One save has a non-number in a coming ball's line, and the other ends after the first
        // coming ball. With either, button1 asks nothing and a new game with score 0 and five
        // balls starts.
        for (String save : new String[] {"12\n0 1 1 1\n0 2 2 2\n0 3 3 x\n", "12\n0 1 1 1\n"}) {
            GameTest.write("save.dat", save);
            ShadowDialog.reset();
            Balls balls = Robolectric.buildActivity(Balls.class).setup().get();
            balls.findViewById(R.id.button1).performClick();
            assertNull(ShadowDialog.getLatestDialog());
            next(balls, Game.class);
            assertEquals(0, GlobalVar.Score);
            assertEquals(5, GameTest.ballsOnBoard());
        }
    }

    @Test
    public void aScoreBelowTheTableIsNotRecorded() throws Exception {
        // A full table of ten whose lowest score is 30. A score of 29 leaves the file byte for
        // byte, while 30 ties the last place and is written as the tenth line.
        GameTest.write("leaders.txt", "A 300\nB 200\nC 100\nD 90\nE 80\nF 70\nG 60\nH 50\nI 40\nJ 30\n");
        File leaders = new File(DIR, "leaders.txt");
        String before = new String(Files.readAllBytes(leaders.toPath()));
        GlobalVar.SaveScore("Low", 29);
        assertEquals(before, new String(Files.readAllBytes(leaders.toPath())));
        GlobalVar.SaveScore("Last", 30);
        assertEquals("Last 30", Files.readAllLines(leaders.toPath()).get(9));
    }
}
