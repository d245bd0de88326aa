/*
 * Runs as a started service that plays the bundled bg_music track through one MediaPlayer.
 * onCreate sets the data source, and each start command either begins async preparation (first
 * time) or calls start. The intent action then sets looping, pause or seek. onPrepared asks for
 * audio focus and starts playback once preparation finishes. mBoolIsInitial and
 * mBoolAudioFileFound are shared by the callbacks to track whether the player must be prepared
 * again and whether it still exists.
 */
package com.taldador.relaxarea;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

public class MediaPlayerService extends Service implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Action strings compared against the intent action in onStartCommand.
     */
    public static final String ACTION_PLAY = "tw.android.mediaplayer.action.PLAY";
    public static final String ACTION_PAUSE = "tw.android.mediaplayer.action.PAUSE";
    public static final String ACTION_GOTO = "tw.android.mediaplayer.action.GOTO";
    public static final String ACTION_SET_REPEAT =
            "tw.android.mediaplayer.action.SET_REPEAT";
    public static final String ACTION_CANCEL_REPEAT =
            "tw.android.mediaplayer.action.CANCEL_REPEAT";
    private MediaPlayer mMediaPlayer = null;
    /**
     * True while the player needs prepareAsync before it can start; set again after completion.
     */
    private boolean mBoolIsInitial = true;
    /**
     * False when setDataSource failed or after onError released the player; every later start
     * command then stops the service.
     */
    private boolean mBoolAudioFileFound = false;
    @Override
    public void onCreate() {
        super.onCreate();
        Uri uri = Uri.parse("android.resource://" +
                getPackageName() + "/" + R.raw.bg_music);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(this, uri);
            mBoolAudioFileFound = true;
        } catch (Exception e) {
            Toast.makeText(this, "playing file Error!",
                    Toast.LENGTH_LONG).show();
        }
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // When onError has already released the player, the flag is false, so it is not released
        // twice.
        if(mBoolAudioFileFound) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        stopForeground(true);
    }
    @Override
    public void onCompletion(MediaPlayer mp){
        // When looping is on, the track never completes, so this runs only when repeat is off.
        // The stopped player is prepared again by the next start command.
        mp.stop();
        stopForeground(true);
        mBoolIsInitial = true;
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.release();
        // With the player released there is nothing to play, so the next start command stops the
        // service.
        mBoolAudioFileFound = false;
        return true;
    }
    public void onPrepared(MediaPlayer mp) {

        AudioManager mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // Trace of the first start: onStartCommand calls prepareAsync and clears mBoolIsInitial,
        // so this callback takes the else branch and starts playback.
        int iReturn = mgr.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if(iReturn != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            mp.setVolume(0.8f, 0.8f);
        if(mBoolIsInitial) {
            mp.prepareAsync();
            mBoolIsInitial = false;
        }
        else {
            mp.start();
        }
    }
    public int onStartCommand(Intent intent,
                              int flags, int startId) {
        // If setDataSource failed or the player hit an error, there is nothing to play, so the
        // service stops itself.
        if(!mBoolAudioFileFound) {stopSelf();return super.onStartCommand(intent,flags,startId);}
        if(mBoolIsInitial) {
            mMediaPlayer.prepareAsync();
            mBoolIsInitial = false;
        }
        else {
            mMediaPlayer.start();
        }
        // A sticky restart gives a null intent; with no action the track only plays.
        String action = intent == null ? null : intent.getAction();
        if(ACTION_PLAY.equals(action))
        {

        } else if(ACTION_PAUSE.equals(action))
        {
            mMediaPlayer.pause();
        } else if(ACTION_SET_REPEAT.equals(action))
        {
            mMediaPlayer.setLooping(true);
        } else if(ACTION_CANCEL_REPEAT.equals(action)) {
            mMediaPlayer.setLooping(false);
        } else if(ACTION_GOTO.equals(action)) {
            // The extra is in seconds and seekTo takes milliseconds. For example, 30 seeks to
            // 30000 ms, and a missing extra seeks to 0.
            int iSeekPosition = intent.getIntExtra("GOTO_POSITION_SECONDS", 0);
            mMediaPlayer.seekTo(iSeekPosition * 1000);
        }
        // Every start command sets both channels to 0.1.
        mMediaPlayer.setVolume(0.1F, 0.1F);
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onAudioFocusChange(int i) {

    }
}
