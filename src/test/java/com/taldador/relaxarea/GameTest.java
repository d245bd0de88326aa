/*
 * Drives the game board in Robolectric by calling performClick on the sixteen cell views in
 * ContentFragment.Chesses, then checks static state: each cell's mode and typeC, the turn icons,
 * the result message, MainActivity.gameStepPos and gameStepToPos, and the stored records. From
 * these checks, mode 1 is plain, 2 selected, 3 a marked destination and 4 capturable; typeC 1 is
 * empty, 2 red and 3 black, and winner 3 means black. Every test starts a MainActivity and presses
 * one start button, which picks two players, human against computer, or computer against computer.
 * Finished games are compared with the saved text file and with the database rows.
 */
package com.taldador.relaxarea;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The first idle lets the launch work finish and the home screen appear, so the button exists;
     * the second runs the click's fragment transaction, so the board is attached before Chesses is
     * read.
     */
    private MainActivity startGame(int button) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * typeC of cells 1 to 16 at the start: red on 1 to 5 and 8, black on 9 and 12 to 16, the rest
     * empty.
     */
    private static final int[] START = {2, 2, 2, 2, 2, 1, 1, 2, 3, 1, 1, 3, 3, 3, 3, 3};

    private static Chess cell(int pos) {
        // Cells are numbered from 1, the array from 0.
        return ContentFragment.Chesses[pos - 1];
    }

    /**
     * Copies the values, so a snapshot keeps its contents after later moves.
     */
    private static int[] sides() {
        int[] typeC = new int[16];
        for (int i = 0; i < 16; i++) {
            typeC[i] = ContentFragment.Chesses[i].typeC;
        }
        return typeC;
    }

    @Test
    public void twoPlayerGamePlayedByTapsEndsAndIsRecorded() {
        MainActivity activity = startGame(R.id.start_btn);
        // Counted first because the first launch has already stored seed games; the finished game
        // must add exactly one row.
        int games = MainActivity.dbHelper.getListDataFormDB("list").size();
        // A seed game: black moves first, "k:pos" is a tap on a piece marked capturable.
        String game = "9:10,2:6,k:6,1:2,13:9,8:7,9:13,4:8,k:8,7:8,k:8,2:6,k:6,3:4,15:11,4:8,k:8";
        for (String step : game.split(",")) {
            String[] fromTo = step.split(":");
            if (fromTo[0].equals("k")) {
                // Mode 4 must have been set by the move before; if the capture is not offered, the
                // test fails at this step.
                assertEquals(step, 4, cell(Integer.parseInt(fromTo[1])).mode);
            } else {
                cell(Integer.parseInt(fromTo[0])).performClick();
                // The destination must be marked after the piece is selected, or the tap that
                // follows would not move it.
                assertEquals(step, 3, cell(Integer.parseInt(fromTo[1])).mode);
            }
            cell(Integer.parseInt(fromTo[1])).performClick();
        }
        // Red is down to one piece.
        assertEquals(View.VISIBLE, ContentFragment.msg_parent.getVisibility());
        assertEquals("Black wins!", ContentFragment.win_txt.getText().toString());
        // 17 counts every entry of game, captures included, and 3 is black, the winner; the record
        // ends with ";\n".
        assertEquals(game + "%17,3;\n", new ReadWriteFilesActivity(activity).readFileOnInternalStorage());
        List<itemData> list = MainActivity.dbHelper.getRecords("list", "");
        assertEquals(games + 1, list.size());
        // The test takes the new game as the row that follows the earlier ones.
        itemData last = list.get(games);
        assertEquals(3, last.getWinner());
        assertEquals(17, last.getTotalStep());
        StringBuilder steps = new StringBuilder();
        // Ordering by rid gives the steps in insertion order, so the rebuilt string must equal
        // game exactly, "k" entries included.
        for (itemData step : MainActivity.dbHelper.getRecords("step", " AND `mid` = " + last.getRid() + " ORDER BY `rid` ASC ")) {
            steps.append(steps.length() > 0 ? "," : "").append(step.getPos()).append(":").append(step.getToPos());
        }
        assertEquals(game, steps.toString());

        // Play again hides the result over the start layout, black to move.
        ((ContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLt)).playAgain_btn.performClick();
        assertEquals(View.GONE, ContentFragment.msg_parent.getVisibility());
        assertArrayEquals(START, sides());
        // turnIcon3 at full alpha marks black's turn.
        assertEquals(1f, ContentFragment.turnIcon3.getAlpha(), 0f);
    }

    @Test
    public void tapsSelectOnlyTheSideToMoveAndMarkItsMoves() {
        startGame(R.id.start_btn);
        // Red's piece on black's turn: nothing happens.
        cell(5).performClick();
        assertEquals(1, cell(5).mode);
        assertEquals(1, cell(6).mode);
        // Black's piece 14 is selected and its one free neighbour, 10, marked.
        cell(14).performClick();
        assertEquals(2, cell(14).mode);
        assertEquals(3, cell(10).mode);
        assertEquals(1, cell(11).mode);
        // A second tap deselects it; an unmarked empty cell takes no piece.
        cell(14).performClick();
        assertEquals(1, cell(14).mode);
        assertEquals(1, cell(10).mode);
        cell(10).performClick();
        assertArrayEquals(START, sides());
        // Moving 9 to 10 leaves 13 alone, but no red pair stands above or below it.
        cell(9).performClick();
        cell(10).performClick();
        assertEquals(1, cell(13).mode);
        // turnIcon2 at full alpha after black's move marks red's turn.
        assertEquals(1f, ContentFragment.turnIcon2.getAlpha(), 0f);
        // 2 to 6 puts a lone red piece above the black pair 10 and 14: it is capturable.
        cell(2).performClick();
        cell(6).performClick();
        assertEquals(4, cell(6).mode);
        // Cell 10 now holds black's moved piece and gets no capture mark.
        assertEquals(1, cell(10).mode);
    }

    @Test
    public void computerAnswersEachHumanMove() {
        startGame(R.id.start_btn_AI);
        // 2 is the mode set by start_btn_AI; start_btn sets 1.
        assertEquals(2, MainActivity.gameMode);
        cell(9).performClick();
        cell(10).performClick();
        // Red has moved one piece to a free neighbour, and it is black's turn again.
        int[] after = sides();
        // No idle runs between the tap and this check, so red's answer is made while the click is
        // handled; index 0 is black's 9 to 10, index 1 red's move.
        assertEquals(2, MainActivity.gameStepPos.size());
        int from = Integer.parseInt(MainActivity.gameStepPos.get(1));
        int to = Integer.parseInt(MainActivity.gameStepToPos.get(1));
        // A move goes to a neighbour: 8 to 7 differs by 1, 2 to 6 by 4.
        assertTrue(Math.abs(from - to) == 1 || Math.abs(from - to) == 4);
        // The board after black's 9 to 10; red's from cell must hold red there and its to cell
        // must be empty, then red's move is applied and the whole board compared.
        int[] expected = START.clone();
        expected[9 - 1] = 1;
        expected[10 - 1] = 3;
        assertEquals(2, expected[from - 1]);
        assertEquals(1, expected[to - 1]);
        expected[from - 1] = 1;
        expected[to - 1] = 2;
        assertArrayEquals(expected, after);
        assertEquals(1f, ContentFragment.turnIcon3.getAlpha(), 0f);
    }

    @Test
    public void computerFollowsARecordedWinWhileTheHumanRepeatsTheLosersMoves() {
        MainActivity activity = startGame(R.id.start_btn_AI);
        // A seed game red won: black's moves are tapped, and red answers with the recorded ones.
        String game = "14:10,2:6,15:11,1:2,k:5,k:10,13:14,2:1,11:7,1:2,14:10,k:10,16:15,k:12,7:11,8:12,15:16,2:1,9:5,1:2,16:15,6:7,15:16,k:11,5:1,12:8,16:12,k:12";
        String[] steps = game.split(",");
        // Only the even entries are black's and are tapped; each odd entry is red's answer, which
        // the computer must choose. The 28 entries give 14 rounds.
        for (int i = 0; i < steps.length; i += 2) {
            String[] fromTo = steps[i].split(":");
            // A capture is a single tap on the marked piece, with no selection first.
            if (!fromTo[0].equals("k")) {
                cell(Integer.parseInt(fromTo[0])).performClick();
            }
            cell(Integer.parseInt(fromTo[1])).performClick();
            StringBuilder played = new StringBuilder();
            for (int k = 0; k < MainActivity.gameStepPos.size(); k++) {
                played.append(k > 0 ? "," : "").append(MainActivity.gameStepPos.get(k)).append(":").append(MainActivity.gameStepToPos.get(k));
            }
            // After round i the moves played must equal the first i+2 recorded entries; after the
            // first round, that is "14:10,2:6".
            assertEquals(String.join(",", java.util.Arrays.copyOf(steps, i + 2)), played.toString());
        }
        assertEquals("Red wins!", ContentFragment.win_txt.getText().toString());

        // The next game is matched to the records from its own first move.
        ((ContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLt)).playAgain_btn.performClick();
        cell(14).performClick();
        cell(10).performClick();
        // Red answers 14 to 10 with 2 to 6, its recorded reply in the stored red win.
        assertEquals("[14, 2]", MainActivity.gameStepPos.toString());
        assertEquals("[10, 6]", MainActivity.gameStepToPos.toString());
    }

    @Test
    public void computerAgainstComputerPlaysGamesOneAfterAnother() {
        startGame(R.id.start_btn_AI_vs_AI);
        int games = MainActivity.dbHelper.getListDataFormDB("list").size();
        // Red on 1 and 2, walled in by black, and one free cell, 16: black's move leaves red
        // unable to move, and black wins.
        for (int pos = 1; pos <= 16; pos++) {
            // typeC is set directly instead of by taps: red on 1 and 2, cell 16 empty, black on
            // every other cell.
            cell(pos).typeC = pos <= 2 ? 2 : pos == 16 ? 1 : 3;
        }
        // Half a second of looper time lets the auto-play make black's move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, ContentFragment.msg_parent.getVisibility());
        assertEquals("Black wins!", ContentFragment.win_txt.getText().toString());
        assertEquals(games + 1, MainActivity.dbHelper.getListDataFormDB("list").size());
        // The next game starts by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, ContentFragment.msg_parent.getVisibility());
        assertArrayEquals(START, sides());
        // Up to 4000 waits of half a second each, stopping once the second game has been stored.
        for (int t = 0; t < 4000 && MainActivity.dbHelper.getListDataFormDB("list").size() < games + 2; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        String[] records = new ReadWriteFilesActivity(RuntimeEnvironment.getApplication()).readFileOnInternalStorage().split(";\n");
        // Only the two games finished in this test reach the file; the seed games stored at launch
        // do not.
        assertEquals(2, records.length);
        // The first game is one black move into 16, from 12 or 15, followed by its step count and
        // winner 3.
        assertTrue(records[0], records[0].matches("1[25]:16%\\d+,3"));
        // The second game can be any sequence of steps and captures, won by red (2) or black (3).
        assertTrue(records[1], records[1].matches("(\\d+:\\d+|k:\\d+)(,(\\d+:\\d+|k:\\d+))*%\\d+,[23]"));

        // Leaving the board ends the auto-play: the board no longer changes.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] left = sides();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds after leaving the board must not change any cell.
        assertArrayEquals(left, sides());
    }

    @Test
    public void fingerprintOfARecord() {
        // The hash is taken over exactly the record string that addRecordStringToDB fingerprints
        // into encodePrint.
        assertEquals("9f2a93476dc2d6b5790182c055d7feab", MD5Hash.main(new String[]{"5:6,k:10%7,2"}));
    }
}
