/*
 * Shows one episode from the list held by Podcast4786_PlaylistManager and follows the bound
 * AudioService and AudioCacheService for it. The cache is bound in onStart. The player is bound
 * through bindPlayer, which playerBinding and playerBound guard against double binding. On the
 * first connection after a fresh create, playOnConnect starts playback once. Three receivers take
 * cache, player and downloader broadcasts, and each acts only when the broadcast's URL or index
 * matches this episode. When the player reports another item, the screen unbinds, clears its
 * position and binds again. handler runs the delayed status reset, and onStop clears it along with
 * the receivers and bindings.
 */
package com.mivorio.dev22397.app212729;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * One episode of Podcast4786 with its player: play/pause, the progress bar with the position, the episode's status
 * line (its cache status, the download's progress, errors, a "deleted" notice that gives way to the status again) and
 * its download and delete buttons. Podcast4786 hands over the list (Podcast4786_PlaylistManager.setPlaylist) and the
 * episode's index (extra "TRACK_INDEX"); the episode plays when the screen opens, and the screen follows the player
 * on to the next episode.
 */
public class Podcast4786_Episode extends SherlockActivity {

    /** Told of each position the player reports for this episode. */
    interface PositionListener {
        /**
         * file is the URL from the broadcast and ms the position it carried.
         */
        void onPositionChanged(String file, int ms);
    }

    /**
     * Static, so it is shared by every instance; it supplies the home button icon.
     */
    private static IconLoader iconLoader = new IconLoader();

    int trackIndex;
    /**
     * Created in onCreate on the main thread. It runs the delayed status reset, and onStop drops
     * everything pending on it.
     */
    Handler handler;
    /**
     * Null unless the player is bound. unbindService, onServiceDisconnected and onStop clear it.
     */
    AudioService audioPlayer;
    AudioCacheService cacheService;
    Playlist playlist;
    /**
     * Set only by switchToTrack with a valid index. While it is null, getMp3Url returns "" and no
     * broadcast URL check passes.
     */
    AudioItem playlistItem;
    ProgressBar progressBar;
    /**
     * Checked for null before each call, so position broadcasts work without a listener.
     */
    PositionListener positionListener;
    /**
     * playerBinding is true between bindService and onServiceConnected and playerBound after the
     * connection. bindPlayer tests both, so a second request while one is pending binds nothing.
     */
    boolean playerBound;
    boolean playerBinding;
    /**
     * True only when the activity is created fresh, not restored. The first player connection
     * consumes it, so a recreated screen does not start playback again.
     */
    boolean playOnConnect;

    private TextView titleView;
    private TextView descriptionView;
    private TextView statusView;
    private TextView transferView;
    private TextView positionView;
    private Button playPauseButton;
    private Button downloadButton;
    private Button deleteButton;
    /**
     * Each is made once so the same object is passed to bind/unbind and register/unregister, as
     * Android requires.
     */
    private final ServiceConnection playerConnection = new PlayerConnection(this);
    private final ServiceConnection cacheConnection = new CacheConnection(this);
    private final BroadcastReceiver cacheReceiver = new AudioCacheServiceReceiver(this);
    private final BroadcastReceiver playerReceiver = new AudioServiceReceiver(this);
    private final BroadcastReceiver downloadReceiver = new FileDownloaderReceiver(this);

    /** The episode's URL, its key in the cache. */
    final String getMp3Url() {
        return playlistItem != null ? playlistItem.getUri() : "";
    }

    final boolean isCurrentFile(final String url) {
        // A null URL never matches; an empty one matches only while no item is set.
        return url != null && url.equals(getMp3Url());
    }

    final boolean isCurrentEpisode() {
        // The player must hold the same list and stand at this index; an equal index in another
        // list does not count.
        return audioPlayer != null && playlist != null && playlist.isSamePlaylist(audioPlayer.getPlaylist())
                && audioPlayer.getCurrentIndex() == trackIndex;
    }

    final View getPlayPauseButton() {
        return playPauseButton;
    }

    final void setStatusBarText(final String text) {
        statusView.setText(text);
    }

    final void setPositionText(final String text) {
        positionView.setText(text);
    }

    /** Shows status on the status line. */
    final void setItemStatus(final CacheStatus status) {
        // The label is picked by ordinal, so cache_status_names must follow CacheStatus's
        // declaration order.
        setStatusBarText(getResources().getStringArray(R.array.cache_status_names)[status.ordinal()]);
    }

    /** Keeps status as the cache's status of url. */
    final void storeItemStatus(final String url, final CacheStatus status) {
        if (cacheService != null) {
            cacheService.setStatus(url, status);
        }
    }

    /** Download while the episode is neither cached nor on its way; delete once it is cached. */
    final void updateButtons() {
        // Without a cache service both buttons end up disabled. With status NONE and no cached
        // file, download is enabled and delete disabled. QUEUED or DOWNLOADING disables download
        // even though the file is not cached yet.
        final CacheStatus status = cacheService != null ? cacheService.getStatus(getMp3Url()) : CacheStatus.NONE;
        final boolean cached = cacheService != null && cacheService.isCached(getMp3Url());
        downloadButton.setEnabled(cacheService != null && !cached && status != CacheStatus.QUEUED
                && status != CacheStatus.DOWNLOADING);
        deleteButton.setEnabled(cached);
    }

    final void onTransferBytesProgress(final String done, final String total) {
        // Shows the two formatted sizes joined by a slash, and unhides the line that
        // hideTransferBytes hides.
        transferView.setText(done + " / " + total);
        transferView.setVisibility(View.VISIBLE);
    }

    final void hideTransferBytes() {
        transferView.setVisibility(View.GONE);
    }

    /** Plays the episode from its saved position, streamed or downloaded first as the preferences say. */
    final void playEpisode() {
        final Intent intent = new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
        // A negative saved position adds no EXTRA_SEEK_TO.
        if (cacheService != null && cacheService.getSavedPosition(getMp3Url()) >= 0) {
            intent.putExtra(AudioService.EXTRA_SEEK_TO, cacheService.getSavedPosition(getMp3Url()));
        }
        sendPlayIntentAndBindToService(intent);
    }

    /** Hands the list to the player with the play mode of the preferences, sends intent, and follows the player. */
    final void sendPlayIntentAndBindToService(final Intent intent) {
        // The list and play mode are set before the intent is sent. When the player is not bound
        // they are skipped, and only the intent and the binding go out.
        if (audioPlayer != null) {
            audioPlayer.setPlaylist(playlist);
            audioPlayer.updateState();
            audioPlayer.setUserInitiated(true);
            audioPlayer.setPlaybackMode(PodcastPreferences.getPlayMode(this));
        }
        startService(intent);
        // Binding after starting lets the screen follow the player again after unbindService has
        // released it.
        bindPlayer();
    }

    private void bindPlayer() {
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            final Intent intent = new Intent(AudioService.ACTION_START, null, this, AudioService.class);
            intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Lets go of the player, which plays something else now. */
    final void unbindService() {
        // Only a completed binding is released; playerBinding is left as it is.
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            audioPlayer = null;
        }
    }

    /** Clears the position, and follows the player again to show what it plays. */
    final void refreshPlaybackViews() {
        // Clears the old episode's position before the next binding shows the player's current
        // state.
        progressBar.setProgress(0);
        setPositionText("0:00");
        bindPlayer();
    }

    /** Shows the player's state for this episode. */
    final void updateTogglePlayPauseBtn() {
        final boolean current = isCurrentEpisode();
        // Any case other than this episode being current shows play, through
        // PlaybackState.Stopped.
        updatePlayState(current ? audioPlayer.state : PlaybackState.Stopped);
        if (current && (audioPlayer.isPlaying() || audioPlayer.isPaused())) {
            updateTimeProgressBar();
        }
    }

    final void updatePlayState(final PlaybackState state) {
        playPauseButton.setText(state == PlaybackState.Playing ? R.string.pause : R.string.play);
    }

    /** The episode's length and position on the progress bar; the player's POSITION_CHANGED broadcasts move it on. */
    final void updateTimeProgressBar() {
        // A negative position from the player is shown as 0.
        final int position = Math.max(audioPlayer.getCurrentPosition(), 0);
        progressBar.setMax(audioPlayer.player.mediaPlayer.getDuration());
        progressBar.setProgress(position);
        setPositionText(FormatUtils.formatTime(position));
    }

    /** Shows episode index of the list: its texts, status and buttons. */
    final void switchToTrack(final int index) {
        // An invalid index leaves the screen as it is; for example, TRACK_CHANGED without an index
        // arrives as -1 and changes nothing.
        if (playlist != null && playlist.isValidIndex(index)) {
            trackIndex = index;
            playlistItem = playlist.getItem(index);
            titleView.setText(playlistItem.getTitle());
            descriptionView.setText(playlistItem.getDescription());
            hideTransferBytes();
            // Without a cache service the status and buttons wait for CacheConnection, which sets
            // them when it connects.
            if (cacheService != null) {
                setItemStatus(cacheService.getStatus(getMp3Url()));
                updateButtons();
            }
            updateTogglePlayPauseBtn();
        }
    }

    /** The buttons: play or pause the episode, download it, delete its file. */
    public void onClick(final View view) {
        // Dispatches on the view's id. Download and delete do nothing until the cache service is
        // connected.
        final int id = view.getId();
        if (id == R.id.play) {
            // Pauses only this episode while it plays; otherwise it plays this episode.
            if (isCurrentEpisode() && audioPlayer.isPlaying()) {
                startService(new Intent(audioPlayer.getPauseAction(), null, this, AudioService.class));
            } else {
                playEpisode();
            }
        } else if (id == R.id.download && cacheService != null) {
            cacheService.downloadAudio(getMp3Url(), false, false);
        } else if (id == R.id.delete && cacheService != null) {
            cacheService.deleteAudio(getMp3Url());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast4786_episode);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, true, iconLoader.loadIcon(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getActionBarStyle(this));
        }
        // Created before anything can post to it, since the deleted notice schedules its reset on
        // this handler.
        handler = new Handler();
        titleView = (TextView) findViewById(R.id.episode_title);
        descriptionView = (TextView) findViewById(R.id.episode_description);
        statusView = (TextView) findViewById(R.id.cache_status);
        transferView = (TextView) findViewById(R.id.transfer_bytes);
        progressBar = (ProgressBar) findViewById(R.id.play_progress);
        positionView = (TextView) findViewById(R.id.time_current);
        playPauseButton = (Button) findViewById(R.id.play);
        downloadButton = (Button) findViewById(R.id.download);
        deleteButton = (Button) findViewById(R.id.delete);

        // The list comes from the manager's static holder. switchToTrack ignores the index when
        // the list is null or the index is invalid.
        playlist = Podcast4786_PlaylistManager.getPlaylist();
        switchToTrack(getIntent().getIntExtra("TRACK_INDEX", 0));
        // A non-null savedInstanceState means a recreated screen, which must not start playback
        // again.
        playOnConnect = (savedInstanceState == null);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both services are bound in onStart and released in onStop, so the bindings follow the
        // visible lifetime.
        bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection,
                Context.BIND_AUTO_CREATE);
        bindPlayer();

        // Every cache broadcast this screen reacts to goes to cacheReceiver.
        IntentFilter filter = new IntentFilter(AudioCacheService.ACTION_BROADCAST_DOWNLOADED);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_ALREADY_IN_CACHE);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_LOADED);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_DOWNLOADING);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_CANCELLED);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_DELETED);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_STATUS_CHANGE);
        filter.addAction(AudioCacheService.ACTION_BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(cacheReceiver, filter);
        // Player state, position, text, track and error broadcasts go to playerReceiver.
        filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_POSITION_CHANGED);
        filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(playerReceiver, filter);
        // The downloader's progress, cancel and error broadcasts go to downloadReceiver.
        filter = new IntentFilter("com.mivorio.dev22397.app212729.FileDownloader.broadcast.PROGRESS");
        filter.addAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.CANCELLED");
        filter.addAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending status reset, so it does not write to the screen after it has stopped.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(cacheReceiver);
        unregisterReceiver(playerReceiver);
        unregisterReceiver(downloadReceiver);
        // A binding that is still pending is released too, because bindService was already called
        // for it.
        if (playerBound || playerBinding) {
            unbindService(playerConnection);
        }
        unbindService(cacheConnection);
        // Every binding flag and service field is reset, so onStart begins from an unbound state.
        playerBound = false;
        playerBinding = false;
        audioPlayer = null;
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
        return id == 0 ? AboutDialogFactory.createDialog(this) : super.onCreateDialog(id);
    }

    static final class PlayerConnection implements ServiceConnection {
        final Podcast4786_Episode episode;

        PlayerConnection(final Podcast4786_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            // The binder is cast to ServiceBinder to reach the service object.
            episode.audioPlayer = (AudioService) ((ServiceBinder) service).getService();
            episode.playerBound = true;
            episode.playerBinding = false;
            // Play the episode the screen was opened for, unless the player is on it already
            if (episode.playOnConnect) {
                episode.playOnConnect = false;
                // It plays when the player is on another episode or stopped. Reopening the screen
                // while this episode already plays or is paused leaves the player as it is.
                if (!episode.isCurrentEpisode() || episode.audioPlayer.isStopped()) {
                    episode.playEpisode();
                }
            }
            // Runs on every connection, so the button matches the player's state.
            episode.updateTogglePlayPauseBtn();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            // Only the flag and field are cleared; playerBinding stays as it is.
            episode.playerBound = false;
            episode.audioPlayer = null;
        }
    }

    static final class CacheConnection implements ServiceConnection {
        final Podcast4786_Episode episode;

        CacheConnection(final Podcast4786_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            // Chooses this podcast's cache file; the LOADED branch of the receiver checks for the
            // same name.
            episode.cacheService.useCacheFile("Podcast4786_cache.dat");
            // The status and buttons set here are the ones switchToTrack skipped while no cache
            // service was connected.
            episode.setItemStatus(episode.cacheService.getStatus(episode.getMp3Url()));
            episode.updateButtons();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            episode.cacheService = null;
        }
    }

	static final class AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast4786_Episode episode;

		AudioCacheServiceReceiver(Podcast4786_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A finished download and a file already in the cache are handled alike.
			if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev22397.app212729.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String mp3Url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				// Only broadcasts for this episode's URL change the screen.
				if (mp3Url != null && mp3Url.length() > 0 && mp3Url.equals(episode.getMp3Url())) {
					episode.hideTransferBytes();
					episode.updateButtons();

					// if we want the file to play as soon as it's downloaded, do it now
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false);
					if (autoPlay) {
						// The play request is built here without a seek position, and the status
						// is marked PLAYING both on screen and in the cache.
						Intent playIntent = new Intent("com.mivorio.dev22397.app212729.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.setItemStatus(CacheStatus.PLAYING);
						episode.storeItemStatus(mp3Url, CacheStatus.PLAYING);
						playIntent.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", episode.trackIndex);
						playIntent.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
						episode.sendPlayIntentAndBindToService(playIntent);
					}
					else {
						// Without autoplay the episode is marked DOWNLOADED on screen and in the
						// cache.
						episode.setItemStatus(CacheStatus.DOWNLOADED);
						episode.storeItemStatus(mp3Url, CacheStatus.DOWNLOADED);
					}
				}
			}
			else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILENAME");
				if (filename != null && filename.equals("Podcast4786_cache.dat")) {
					// update buttons only if this is the Podcast
					// cache file
					// (otherwise irrelevant for this Podcast)
					episode.updateButtons();
				}
			}
			else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
					// update buttons only if this file is currently
					// being downloaded
					episode.updateButtons();
				}
			}
			else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.CANCELLED".equals(action)) {
				String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
					// update cache state and buttons only if this file is the one
					// that got cancelled
					episode.setItemStatus(CacheStatus.CANCELLED);
					// Status and buttons are redrawn together, so download becomes available
					// again.
					episode.updateButtons();
				}
			}
			else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DELETED".equals(action)) {
				String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
					// update status only if this file is the one
					// that got deleted
					episode.setStatusBarText(context.getString(R.string.status_deleted));
					// The deleted notice is replaced after 4.5 seconds by ResetStatusTask. Because
					// onStop clears the handler, the reset is dropped if the screen stops first.
					if (episode.handler != null)
						episode.handler.postDelayed(new ResetStatusTask(this), 4500L); // 4.5s
					// Both the status line and a long toast report the deletion.
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}	
			}
			else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action carries the URL under FILE rather than FROM_URI.
				String filename = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILE");
				if (filename != null && filename.length() > 0 && filename.equals(episode.getMp3Url())) {
					String statusStr = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.STATUS");
					if (statusStr != null) {
						// valueOf needs the exact name of a CacheStatus constant and throws
						// IllegalArgumentException for any other.
						CacheStatus newStatus = CacheStatus.valueOf(statusStr);
						episode.setItemStatus(newStatus);
						episode.updateButtons();
					}
				}	
			}
			else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.ERROR".equals(action)) {
				String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
					String errMsg = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
					// A non-empty message is shown in full; otherwise the status line shows the
					// generic ERROR label.
					if (errMsg != null && errMsg.length() > 0)
						episode.setStatusBarText(context.getString(R.string.error_message, errMsg));
					else
						episode.setItemStatus(CacheStatus.ERROR);
					episode.updateButtons();
				}	
			}
		}
	}

	static final class AudioServiceReceiver extends BroadcastReceiver {

		final Podcast4786_Episode episode;

		AudioServiceReceiver(Podcast4786_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app212729.broadcast.STATE_CHANGED".equals(action)) {
				String playStateStr = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.STATE");
				// A missing player type reads as 0, which differs from this screen's type 2 and
				// counts as a mismatch.
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev22397.app212729.extra.CURRENT_ITEM");
				// The screen treats the broadcast as being about another item when any of these
				// holds: another player type, no bound player, no item, another index, or another
				// item at this index.
				if (playerType != 2 || episode.audioPlayer == null || 
						audioItem == null ||
						episode.audioPlayer.getCurrentIndex() != episode.trackIndex ||
						!AudioItem.isSameItem(audioItem, episode.audioPlayer.getCurrentItem())) {
					// Unbinding first makes isCurrentEpisode false, so the button shows play.
					// refreshPlaybackViews then clears the position and binds again.
					episode.unbindService();
					episode.updateTogglePlayPauseBtn();
					episode.refreshPlaybackViews();
				}
				else {
					// The STATE extra must be a PlaybackState constant name.
					episode.updatePlayState(PlaybackState.valueOf(playStateStr));
					// Length and position are read only while playing; a pause keeps the last
					// position shown.
					if (PlaybackState.valueOf(playStateStr) == PlaybackState.Playing)
						episode.updateTimeProgressBar();
				}
			}
			else if ("com.mivorio.dev22397.app212729.broadcast.POSITION_CHANGED".equals(action)) {
				String audioId = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILE");
				// Position broadcasts for any other file are ignored; a null FILE extra never
				// matches.
				if (episode.isCurrentFile(audioId)) {
					// A missing position reads as 0 and moves the bar back to the start.
					int position = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.SEEK_POSITION", 0);
					if (episode.getPlayPauseButton() != null) {
						episode.progressBar.setProgress(position);
						episode.setPositionText(FormatUtils.formatTime(position));
					}
					if (episode.positionListener != null)
						episode.positionListener.onPositionChanged(audioId, position);
				}
			}
			else if ("com.mivorio.dev22397.app212729.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to update here
			}
			else if ("com.mivorio.dev22397.app212729.broadcast.TRACK_CHANGED".equals(action)) {
				// Without the extra the index is -1, which switchToTrack rejects, so the screen
				// stays put.
				int newTrack = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", -1);
				if (newTrack != episode.trackIndex) {
					episode.switchToTrack(newTrack);
				}
			}
			else if ("com.mivorio.dev22397.app212729.broadcast.ERROR".equals(action)) {
				// A player error is shown only while an episode is set.
				if (episode.playlistItem != null)
					episode.setItemStatus(CacheStatus.ERROR);
			}
		}

	}

	static final class FileDownloaderReceiver extends BroadcastReceiver {

		final Podcast4786_Episode episode;

		FileDownloaderReceiver(Podcast4786_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromMp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				// Progress for other URLs is ignored.
				if (fromMp3url != null && fromMp3url.length() > 0 && fromMp3url.equals(episode.getMp3Url())) {
					long progress = intent.getLongExtra("com.mivorio.dev22397.app212729.extra.PROGRESS_BYTES", 0L);
					long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app212729.extra.TOTAL_BYTES", 0L);
					// With a known total the status shows done of total and the byte line is
					// shown. With an unknown total (0) only the downloaded size appears, and the
					// byte line keeps its current visibility.
					if (totalBytes > 0) {
						episode.setStatusBarText(FormatUtils.formatBytesProgress(context, progress, 
								totalBytes, 
								context.getString(R.string.downloading_x_of_y_bytesize)));
						episode.onTransferBytesProgress(FormatUtils.formatByteSize(progress),FormatUtils.formatByteSize(totalBytes));
					}
					else {
						episode.setStatusBarText(FormatUtils.formatBytesDownloaded(context, progress, 
								context.getString(R.string.downloading_x_bytesize)));
					}
					// Buttons are redrawn on each progress broadcast, so download stays disabled
					// while the cache reports the file on its way.
					episode.updateButtons();
				}
			}		
			else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromMp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				// A cancelled download of this episode resets its status to CANCELLED and hides
				// the byte line.
				if (fromMp3url != null && fromMp3url.length() > 0 && fromMp3url.equals(episode.getMp3Url())) {
					// update cache state and buttons only if this file is the one
					// that was cancelled
					episode.setItemStatus(CacheStatus.CANCELLED);
					episode.hideTransferBytes();
					episode.updateButtons();
				}	
			}
			else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromMp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
				if (fromMp3url != null && fromMp3url.length() > 0 && fromMp3url.equals(episode.getMp3Url())) {
					// A non-empty message is shown in full; otherwise the generic ERROR label is
					// shown, and either way the byte line is hidden.
					String errMsg = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
					if (errMsg != null && errMsg.length() > 0)
						episode.setStatusBarText(context.getString(R.string.error_message, errMsg));
					else
						episode.setItemStatus(CacheStatus.ERROR);
					episode.hideTransferBytes();
					episode.updateButtons();
				}	
			}		
		}
	}
}
