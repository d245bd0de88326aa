/*
 * Robolectric tests of MainActivity: the first launch stores the seed games from three string
 * resources and then shows HomeFragment in frameLt, and leaving the board goes through a confirm
 * dialog. They also cover the notifications tab and options menu swapping the shown fragment, the
 * music service following pause and resume, and two hidden buttons sharing or deleting the stored
 * games. Most tests launch and then idle a simulated second, because the home screen appears only
 * after the launch work queued on the main looper has run.
 */
package com.taldador.relaxarea;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.smaato.soma.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One second of main looper time runs pending launch work and fragment transactions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLt);
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void firstLaunchStoresTheSeedGamesThenShowsHome() {
        // Built directly instead of with launch so the screen can be checked before the looper
        // runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shown(activity));
        idle();
        int seeds = 0;
        for (int id : new int[]{R.string.input_data, R.string.input_data2, R.string.input_data3}) {
            // Each resource holds games ended by ';', so the split lengths add up to the number of
            // seed games, 6 here.
            seeds += activity.getString(id).split(";").length;
        }
        assertEquals(6, seeds);
        assertEquals(seeds, MainActivity.dbHelper.getListDataFormDB("list").size());
        // The seeds include at least one red win and one black win, the rows a query by winner can
        // find.
        assertFalse(MainActivity.dbHelper.getRecords("list", " AND `winner` = 2 ").isEmpty());
        assertFalse(MainActivity.dbHelper.getRecords("list", " AND `winner` = 3 ").isEmpty());
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(((ViewGroup) activity.findViewById(R.id.adV)).getChildAt(0) instanceof BannerView);
        assertNotNull(MainActivity.mNsdHelper);
        // The first service started at launch asks the music to repeat.
        Intent music = shadowOf(activity).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_SET_REPEAT, music.getAction());

        // A later launch goes straight to the home screen and stores nothing again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(again) instanceof HomeFragment);
        idle();
        // The count is unchanged after idling, so no seed game is stored a second time.
        assertEquals(seeds, MainActivity.dbHelper.getListDataFormDB("list").size());
    }

    @Test
    public void firstLaunchClosedWhileSeedingShowsNothingAfterwards() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is destroyed before the launch work runs; that work must then attach no
        // fragment.
        controller.pause().stop().destroy();
        idle();
        assertNull(shown(controller.get()));
    }

    @Test
    public void startOpensTheBoard() {
        MainActivity activity = launch();
        activity.findViewById(R.id.start_btn).performClick();
        idle();
        assertTrue(shown(activity) instanceof ContentFragment);
        assertEquals(R.id.navigation_dashboard, MainActivity.navigation.getSelectedItemId());
        assertEquals(1, MainActivity.gameMode);
        assertEquals(16, ContentFragment.Chesses.length);
        // Array index 6 holds the view with id Chess007: index i is cell i+1.
        assertEquals(ContentFragment.Chesses[6], activity.findViewById(R.id.Chess007));
    }

    @Test
    public void leavingTheBoardAsksFirst() {
        MainActivity activity = launch();
        activity.findViewById(R.id.start_btn).performClick();
        idle();

        // Choosing another tab while the board is shown opens a dialog asking leave_game_question
        // instead of switching at once.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.leave_game_question), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the board and leaves the dashboard tab selected.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof ContentFragment);
        assertEquals(R.id.navigation_dashboard, MainActivity.navigation.getSelectedItemId());

        MainActivity.navigation.setSelectedItemId(R.id.navigation_notifications);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof NotificationFragment);
        assertEquals(R.id.navigation_notifications, MainActivity.navigation.getSelectedItemId());

        // Returning to the board from notifications asks nothing; leaving it again asks, and the
        // positive button then shows home.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_dashboard);
        idle();
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(R.id.navigation_home, MainActivity.navigation.getSelectedItemId());
    }

    @Test
    public void notificationsTabOpensWithoutAsking() {
        MainActivity activity = launch();
        MainActivity.navigation.setSelectedItemId(R.id.navigation_notifications);
        idle();
        assertTrue(shown(activity) instanceof NotificationFragment);
        // Only leaving the board asks first, so no dialog was ever created here.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void optionsMenuOpensThePrivacyPolicy() {
        MainActivity activity = launch();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_privacy_policy));
        idle();
        assertTrue(shown(activity) instanceof PrivacyPolicyFragment);
        // relaxArea.txt is the games file that the hidden buttons share and delete.
        assertTrue(activity.getString(R.string.privacy_policy).contains("relaxArea.txt"));
    }

    @Test
    public void musicStopsOnPauseAndStartsAgainOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        // Cleared so that the next started service seen can only come from resume.
        shadowOf(activity).clearStartedServices();
        controller.pause();
        assertEquals(MediaPlayerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        controller.resume();
        assertEquals(MediaPlayerService.ACTION_SET_REPEAT, shadowOf(activity).getNextStartedService().getAction());
        controller.pause().stop().destroy();
        // Destroying the activity stops the music service again.
        assertNotNull(shadowOf(activity).getNextStoppedService());
    }

    @Test
    public void hiddenSendDataButtonSharesTheGamesFile() {
        MainActivity activity = launch();
        // Each write appends the record followed by a newline, so two writes give two lines.
        new ReadWriteFilesActivity(activity).writeFileOnInternalStorage("9:10,k:6%3,3;");
        new ReadWriteFilesActivity(activity).writeFileOnInternalStorage("14:10,k:9%3,3;");
        activity.findViewById(R.id.start_btn_sendMail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The whole games file becomes the shared text.
        assertEquals("9:10,k:6%3,3;\n14:10,k:9%3,3;\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void hiddenDeleteButtonRemovesTheFileAndTheDatabase() {
        MainActivity activity = launch();
        new ReadWriteFilesActivity(activity).writeFileOnInternalStorage("9:10,k:6%3,3;");
        File file = new File(activity.getFilesDir(), "relaxArea.txt");
        // Both must exist first, so their absence after the click shows that the button deleted
        // them.
        assertTrue(file.exists() && activity.getDatabasePath(MainActivity.DBname).exists());
        activity.findViewById(R.id.start_btn_delete).performClick();
        assertFalse(file.exists());
        assertFalse(activity.getDatabasePath(MainActivity.DBname).exists());
    }
}
