/*
 * Shows one episode from the list held by Podcast4784_PlaylistManager and drives the bound
 * AudioService and AudioCacheService for it. onCreate reads the list and the index from the intent
 * and fills the views. onStart binds both services and registers two receivers, and onStop undoes
 * all of it. Helper objects and the receivers call back into the static helpers and
 * package-private methods here. Cache broadcasts drive the status text and the download bar.
 * Player broadcasts redraw the play button and seek bar through bindPlayerState. The two service
 * fields are the shared state: each is null until its connection fills it and is null again after
 * onStop.
 */
package com.mivorio.dev22397.app212729;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * One episode of Podcast4784 with its player: play/pause, repeat, the seek bar with the time, and the episode's cache
 * status with the download progress. Podcast4784 hands over the list (Podcast4784_PlaylistManager.setPlaylist) and
 * the episode's index (extra "TRACK_INDEX"); the episode plays when the screen opens.
 */
public class Podcast4784_Episode extends SherlockActivity {
    /**
     * One receiver handles both the cache's actions and this downloader progress action, and
     * onReceive tells them apart by this name.
     */
    private static final String DOWNLOAD_PROGRESS = "com.mivorio.dev22397.app212729.FileDownloader.broadcast.PROGRESS";
    /**
     * Static, so every instance of the screen shares one loader; it supplies the home button icon.
     */
    private static IconLoader iconLoader = new IconLoader();

    /**
     * Null until the player connects and again after onStop; the code here tests it before every
     * use.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    boolean serviceBound;
    boolean cacheBound;
    Playlist playlist;
    /**
     * Index into playlist; it is also the index compared with the player's current index to decide
     * whether this episode is the one playing.
     */
    int trackIndex;
    SeekBar seekBar;
    /**
     * Posted on seekBar; showPlayingState removes any pending copy before posting, so at most one
     * is queued.
     */
    Runnable progressUpdater;
    /**
     * The cache status TextView; applyCacheStatus casts it to set its text, and the blink timer
     * toggles it.
     */
    View blinkView;
    boolean blinkVisible;
    /**
     * Starts OFF and is replaced in onCreate by the list's mode when a list is present.
     */
    RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * The last status shown; refreshCacheState decides from it whether the status blinks.
     */
    CacheStatus cacheStatus = CacheStatus.NONE;
    ProgressBar downloadProgress;

    private TextView titleView;
    private TextView descriptionView;
    private TextView timeView;
    private Button playButton;
    private Button repeatButton;
    private RepeatingTimer blinkTimer;
    /**
     * Made once per activity so bindService/unbindService and registerReceiver/unregisterReceiver
     * get the same objects, which Android requires to undo a binding or registration.
     */
    private final ServiceConnection serviceConnection = new EpisodeServiceConnection(this);
    private final ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
    private final BroadcastReceiver audioServiceReceiver = new AudioServiceReceiver(this);
    private final BroadcastReceiver cacheReceiver = new AudioCacheServiceReceiver(this);

    /** Switches the screen to episode index of the list. */
    static void setTrackIndex(final Podcast4784_Episode episode, final int index) {
        episode.trackIndex = index;
        // getItem's result is checked for null. With no list or no item the index is still stored,
        // but the views keep their old text.
        final AudioItem item = episode.playlist != null ? episode.playlist.getItem(index) : null;
        if (item != null) {
            episode.titleView.setText(item.getTitle());
            episode.descriptionView.setText(item.getDescription());
        }
    }

    /** Repeat off, one, all, off: in the player and the list. */
    static void cycleRepeatMode(final Podcast4784_Episode episode, final RepeatMode current) {
        // OFF becomes ONE_TRACK and ONE_TRACK becomes ALL_TRACKS; every other mode, ALL_TRACKS
        // included, becomes OFF.
        final RepeatMode next = current == RepeatMode.OFF ? RepeatMode.ONE_TRACK
                : current == RepeatMode.ONE_TRACK ? RepeatMode.ALL_TRACKS : RepeatMode.OFF;
        if (episode.audioService != null) {
            episode.audioService.setRepeatMode(next);
        }
        if (episode.playlist != null) {
            episode.playlist.setRepeatMode(next);
        }
        episode.repeatMode = next;
        // The label is picked by ordinal, so repeat_mode_names must list its labels in
        // RepeatMode's declaration order.
        episode.repeatButton.setText(episode.getResources().getStringArray(R.array.repeat_mode_names)[next.ordinal()]);
    }

    /** Shows the episode's cache status; the download progress only while it downloads. */
    static void applyCacheStatus(final Podcast4784_Episode episode, final CacheStatus status) {
        episode.cacheStatus = status;
        ((TextView) episode.blinkView).setText(episode.getResources().getStringArray(R.array.cache_status_names)[status.ordinal()]);
        // DOWNLOADING leaves the bar as it is; only a progress broadcast with a known total makes
        // it visible.
        if (status != CacheStatus.DOWNLOADING) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    /** This episode's URL, its key in the cache. */
    final String getEpisodeKey() {
        // Returns "" rather than null, so callers can call equals on the key even before a list is
        // loaded.
        return playlist != null ? playlist.getUri(trackIndex) : "";
    }

    private boolean isCurrentEpisode() {
        // The index alone is not enough, because the player may be at the same index of another
        // list.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getCurrentIndex() == trackIndex;
    }

    /** Reads and shows the cache status of url. */
    final void updateCacheStatus(final String url) {
        if (cacheService != null) {
            applyCacheStatus(this, cacheService.getStatus(url));
        }
    }

    /** Redraws the cache and player state: the status blinks while the episode is queued or downloading. */
    final void refreshCacheState() {
        // QUEUED and DOWNLOADING start the blink. Any other status stops it and forces the view
        // visible, so it is not left hidden halfway through a blink.
        if (cacheStatus == CacheStatus.QUEUED || cacheStatus == CacheStatus.DOWNLOADING) {
            blinkTimer.start();
        } else {
            blinkTimer.stop();
            blinkView.setVisibility(View.VISIBLE);
        }
        bindPlayerState();
    }

    /**
     * Plays the episode of url from its saved position, streamed or downloaded first as the preferences say. Before
     * the player is bound it takes the request and plays it once the list is loaded.
     */
    final void playEpisode(final String url) {
        if (playlist != null) {
            // The list is moved to this episode before it is handed to the player.
            playlist.setCurrentIndex(trackIndex);
            final Intent intent = new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class);
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
            // The same player type as the binding made in onStart.
            intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
            // A negative saved position adds no EXTRA_SEEK_TO, so the play request carries no
            // seek.
            if (cacheService != null && cacheService.getSavedPosition(url) >= 0) {
                intent.putExtra(AudioService.EXTRA_SEEK_TO, cacheService.getSavedPosition(url));
            }
            // When the player is not bound yet, only the intent is sent; the list and play mode
            // are not handed over here.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updateState();
                audioService.setUserInitiated(true);
                audioService.setPlaybackMode(PodcastPreferences.getPlayMode(this));
            }
            // startService also starts the service when nothing is bound to it yet.
            startService(intent);
        }
    }

    /** Pauses the episode while it plays, else plays it. */
    final void togglePlayback() {
        // It pauses only when this episode is the one playing. Otherwise it plays this episode,
        // which also moves the player off any other episode or list.
        if (isCurrentEpisode() && audioService.isPlaying()) {
            startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
        } else {
            playEpisode(getEpisodeKey());
        }
    }

    /** Shows the player's state for this episode: play or pause, and its length and position when it is loaded. */
    final void bindPlayerState() {
        final boolean current = isCurrentEpisode();
        // Shows pause only while this exact episode plays; every other case shows play.
        playButton.setText(current && audioService.isPlaying() ? R.string.pause : R.string.play);
        if (current && (audioService.isPlaying() || audioService.isPaused())) {
            // Length and position are read only while the episode is playing or paused, when the
            // media player holds it.
            seekBar.setMax(audioService.player.mediaPlayer.getDuration());
            showPlayingState();
        }
    }

    /** Shows the episode's position in the player, every second while it plays. */
    final void showPlayingState() {
        // Removing first keeps the updater from running twice as often when this is called again
        // while it is pending.
        seekBar.removeCallbacks(progressUpdater);
        seekBar.post(progressUpdater);
    }

    final void setTimeText(final String text) {
        timeView.setText(text);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast4784_episode);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, true, iconLoader.loadIcon(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getActionBarStyle(this));
        }
        // The views must be found before setTrackIndex and the repeat label below write to them.
        titleView = (TextView) findViewById(R.id.episode_title);
        descriptionView = (TextView) findViewById(R.id.episode_description);
        timeView = (TextView) findViewById(R.id.time_current);
        blinkView = findViewById(R.id.cache_status);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(new PlayClickListener(this, (byte) 0));
        repeatButton = (Button) findViewById(R.id.indicator_repeat_box);
        repeatButton.setOnClickListener(new RepeatClickListener(this, (byte) 0));
        progressUpdater = new ProgressUpdater(this);
        blinkTimer = new RepeatingTimer(new BlinkRunnable(this));

        // The list comes from the manager's static holder and can be null. Then the repeat mode
        // stays OFF and setTrackIndex shows nothing.
        playlist = Podcast4784_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
        }
        repeatButton.setText(getResources().getStringArray(R.array.repeat_mode_names)[repeatMode.ordinal()]);
        // A missing extra falls back to the first episode, index 0.
        setTrackIndex(this, getIntent().getIntExtra("TRACK_INDEX", 0));
        // Volume keys on this screen change the media stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent = new Intent(AudioService.ACTION_START, null, this, AudioService.class);
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
        // Both services are bound in onStart and unbound in onStop, so the bindings last while the
        // screen is visible.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection,
                Context.BIND_AUTO_CREATE);

        // Status changes, downloads, cache hits, cache loads and download progress all go to
        // cacheReceiver.
        IntentFilter filter = new IntentFilter(AudioCacheService.ACTION_BROADCAST_STATUS_CHANGE);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_DOWNLOADED);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_ALREADY_IN_CACHE);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_LOADED);
        filter.addAction(DOWNLOAD_PROGRESS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(cacheReceiver, filter);
        // A second filter for the player's state broadcasts, registered to its own receiver.
        filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(audioServiceReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The repeating work is stopped before the services are released, so it does not keep
        // firing while the screen is stopped.
        seekBar.removeCallbacks(progressUpdater);
        blinkTimer.stop();
        unregisterReceiver(cacheReceiver);
        unregisterReceiver(audioServiceReceiver);
        unbindService(serviceConnection);
        unbindService(cacheConnection);
        // The service fields are cleared together with the flags, so code that runs after onStop
        // sees no service.
        serviceBound = false;
        cacheBound = false;
        audioService = null;
        cacheService = null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        ActionBarHelper.addCommonMenuItems(getSupportMenuInflater(), menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog id 0 is the about dialog; other ids go to the default handling.
        return id == 0 ? AboutDialogFactory.createDialog(this) : super.onCreateDialog(id);
    }

    /** The cache's broadcasts about this episode: its status, and its download's progress; plays it when fetched to play. */
    static final class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast4784_Episode episode;

        AudioCacheServiceReceiver(final Podcast4784_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The URL is read once for both branches; every action is matched against this
            // episode's key.
            final String url = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (DOWNLOAD_PROGRESS.equals(intent.getAction())) {
                // A missing total reads as 0 and skips the update, which also avoids a division by
                // zero.
                final long total = intent.getLongExtra("com.mivorio.dev22397.app212729.extra.TOTAL_BYTES", 0);
                if (total > 0 && episode.getEpisodeKey().equals(url)) {
                    // The product is computed in long before dividing, so large byte counts do not
                    // overflow, and the fraction truncates. For example, 250 of 1000 bytes gives
                    // 100*250/1000 = 25.
                    episode.downloadProgress.setProgress((int) (100
                            * intent.getLongExtra("com.mivorio.dev22397.app212729.extra.PROGRESS_BYTES", 0) / total));
                    episode.downloadProgress.setVisibility(View.VISIBLE);
                }
            } else {
                // Autoplay is honoured only for this episode's URL.
                if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false)
                        && episode.getEpisodeKey().equals(url)) {
                    episode.playEpisode(url);
                }
                // The redraw is queued on the status view instead of running inside onReceive.
                episode.blinkView.post(new CacheStateUpdater(this));
            }
        }
    }

    /** The player's state changes: play or pause, and the position while it plays. */
    static final class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast4784_Episode episode;

        AudioServiceReceiver(final Podcast4784_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Player broadcasts that arrive before the connection, or after onStop, are ignored.
            if (episode.audioService != null) {
                episode.bindPlayerState();
            }
        }
    }
}
