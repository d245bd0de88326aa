/*
 * Robolectric tests of MediaPlayerService driven by intent actions: SET_REPEAT and CANCEL_REPEAT
 * start the track with looping on or off, PAUSE pauses, GOTO seeks and plays, and an error or a
 * source that cannot be set makes the service stop itself. ShadowMediaPlayer can set a data source
 * only after media info has been registered for it, which the last test leaves out on purpose. The
 * player is read from the service's private mMediaPlayer field by reflection.
 */
package com.taldador.relaxarea;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private static Intent action(String action) {
        // An explicit intent to the service carrying only the action.
        return new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class).setAction(action);
    }

    /** Starts the service on a one-minute track with the given action and lets it prepare. */
    private static ServiceController<MediaPlayerService> startPlaying(String action) {
        // The media info is keyed by this data source, so it applies only if the service opens the
        // same URI.
        Uri track = Uri.parse("android.resource://com.taldador.relaxarea/" + R.raw.bg_music);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), track),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<MediaPlayerService> service =
                Robolectric.buildService(MediaPlayerService.class, action(action)).create().startCommand(0, 1);
        // Idling delivers the prepared callback, after which playback starts.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void playsTheTrackLoopedThenPausesAndSeeks() {
        ServiceController<MediaPlayerService> service = startPlaying(MediaPlayerService.ACTION_SET_REPEAT);
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // Each later command gets the next start id, as on a device.
        service.withIntent(action(MediaPlayerService.ACTION_PAUSE)).startCommand(0, 2);
        assertFalse(player.isPlaying());

        // 30 seconds becomes a position of 30000 milliseconds; the idle lets the seek finish
        // before playback is checked.
        service.withIntent(action(MediaPlayerService.ACTION_GOTO).putExtra("GOTO_POSITION_SECONDS", 30)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(30000, player.getCurrentPosition());

        service.withIntent(action(MediaPlayerService.ACTION_CANCEL_REPEAT)).startCommand(0, 4);
        assertFalse(player.isLooping());
    }

    @Test
    public void playsAgainAfterTheTrackEndsAndStopsAfterAnError() {
        ServiceController<MediaPlayerService> service = startPlaying(MediaPlayerService.ACTION_CANCEL_REPEAT);
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        // A call the player's state does not allow throws, as on a device.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // 61 seconds run past the 60-second track; with looping off, playback ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(player.isPlaying());

        // A sticky restart has no intent; the ended track is prepared to play again.
        service.get().onStartCommand(null, 0, 2);
        // PREPARING shows that the ended player was prepared again rather than started from its
        // finished state.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());

        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // After the error, ACTION_PLAY makes the service stop itself.
        service.withIntent(action(MediaPlayerService.ACTION_PLAY)).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopsItselfWhenTheTrackCannotBeSet() {
        ServiceController<MediaPlayerService> service =
                Robolectric.buildService(MediaPlayerService.class, action(MediaPlayerService.ACTION_SET_REPEAT)).create().startCommand(0, 1);
        // No media info is registered here, so the source cannot be set and the service stops
        // itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
