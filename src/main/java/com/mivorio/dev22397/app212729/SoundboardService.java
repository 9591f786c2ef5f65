/*
 * A playback service built on AudioService hooks, with a fixed player type, transient audio focus
 * and its own action strings. onStartCommand sends each incoming intent action to a matching
 * handler. A play request first seeks back to the start when something is already playing.
 * onPrepared sets the state to Playing, shows "title (playing text)" in the notification and
 * starts the player. The playback lifecycle callbacks are left empty. Returning START_NOT_STICKY
 * tells the system not to recreate the service after killing it unless new intents are pending.
 */
package com.mivorio.dev22397.app212729;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final int getPlayerType() {
        return 1;
    }

    @Override
    final int getFocusMode() {
        return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    }

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev22397.app212729.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev22397.app212729.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev22397.app212729.soundboard.action.STOP";
    }

    @Override
    public final String getNextAction() {
        return "com.mivorio.dev22397.app212729.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev22397.app212729.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlaybackStart() {}

    @Override
    protected final void onPlaybackPause() {}

    @Override
    protected final void onPlaybackStop() {}

    @Override
    protected final void onPlaybackRelease() {}

    @Override
    protected final void onTrackChanged(String url) {}

    @Override
    protected final void onTrackProgress(String url, long positionMs) {}

    @Override
    final void updateAudioFocus() {
        // Focus is requested only while it is not already held. The ducking variant asks other
        // audio to lower its volume rather than stop. The state becomes Focused only when
        // requestFocus returns true, so a refused request is tried again on the next call.
        if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null
                && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
            audioFocusState = AudioFocusState.Focused;
        }
    }

    // Restarts the current sound from the beginning when it is already playing
    @Override
    final void handlePlayIntent(Intent i) {
        // The seek happens only if the player reports SEEK_TO support. The base play handling runs
        // in every case.
        if (state == PlaybackState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO)) {
            player.seekTo(0);
        }
        super.handlePlayIntent(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(PlaybackState.Playing);
        // For example, a title "Bell" gives "Bell (" followed by the playing string and ")".
        String m = getCurrentTitle() + " ("
                + getString(R.string.audio_notification_playing) + ")";
        setNotificationText(m);
        // The state and notification text are set before the player starts.
        startPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing, and an unrecognised action also falls through with no
        // effect.
        if (intent != null) {
            final String action = intent.getAction();
            // These literals must match the strings returned by the get*Action methods. URL,
            // PAUSE_IF_PLAYING and PLAY_IF_PAUSED have no getter.
            if ("com.mivorio.dev22397.app212729.soundboard.action.PLAY".equals(action)) {
                handlePlayIntent(intent);
            }
            else if ("com.mivorio.dev22397.app212729.soundboard.action.PAUSE".equals(action)) {
                handlePause(true);
            }
            else if ("com.mivorio.dev22397.app212729.soundboard.action.SKIP".equals(action)) {
                handleSkip();
            }
            else if ("com.mivorio.dev22397.app212729.soundboard.action.STOP".equals(action)) {
                handleStop();
            }
            else if ("com.mivorio.dev22397.app212729.soundboard.action.REWIND".equals(action)) {
                handleRewind();
            }
            else if ("com.mivorio.dev22397.app212729.soundboard.action.URL".equals(action)) {
                handleUrlIntent(intent);
            }
            else if ("com.mivorio.dev22397.app212729.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            }
            else if ("com.mivorio.dev22397.app212729.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                handlePlayIfPausedIntent(intent);
            }
        }

        return Service.START_NOT_STICKY;
    }
}
