package com.mivorio.dev22397.app212729;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The podcast player. It plays the items of its playlist, from the file AudioCacheService holds for an item when
 * there is one, else streamed from the item's URL. The screens start it with the play, pause, stop, next, previous
 * and rewind actions and bind it (onBind hands out the service itself); it broadcasts its state, position, track,
 * now-playing text and errors. SoundboardService is the same player with its own actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener, MediaControl {

	static final String PREFIX = "com.mivorio.dev22397.app212729.";

	public static final String ACTION_START = PREFIX + "audio.action.START";
	public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	public static final String ACTION_SKIP = PREFIX + "audio.action.SKIP";
	public static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	public static final String ACTION_REWIND = PREFIX + "audio.action.REWIND";
	public static final String ACTION_URL = PREFIX + "audio.action.URL";
	public static final String ACTION_PAUSE_IF_PLAYING = PREFIX + "audio.action.PAUSE_IF_PLAYING";
	public static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";

	public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	public static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
	public static final String EXTRA_AUDIO_ITEM = PREFIX + "extra.AUDIO_ITEM";
	public static final String EXTRA_STATE = PREFIX + "extra.STATE";
	public static final String EXTRA_CURRENT_ITEM = PREFIX + "extra.CURRENT_ITEM";
	public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
	public static final String EXTRA_FILE = PREFIX + "extra.FILE";
	public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

	// Live streams: when their address and status are read again, and how often an unresolved address is retried.
	static final long WIFI_MIN_DELAY_MS = 15000;
	static final long MOBILE_MIN_DELAY_MS = 30000;
	static final long WIFI_RETRY_DELAY_MS = 5000;
	static final long MOBILE_RETRY_DELAY_MS = 15000;
	static final int WIFI_MAX_RETRIES = 10;
	static final int MOBILE_MAX_RETRIES = 5;
	static final long WIFI_STREAM_DELAY_MS = 30000;
	static final long MOBILE_STREAM_DELAY_MS = 60000;
	static final long RESOLVE_TIMEOUT_MS = 30000;

	// The metadata loaders, see startLoader.
	static final int LOAD_TAGS = 0;
	static final int LOAD_RESOLVE = 1;
	static final int LOAD_STREAM_CHECK = 2;
	static final int LOAD_STREAM_INFO = 3;

	static final float DUCK_VOLUME = 0.1f;
	static final int NOTIFICATION_ID = 1;

	PlaybackState state = PlaybackState.Stopped;
	Player player;
	Playlist playlist;
	AudioItem currentItem;
	// The path the current item plays from (its cached file or its URL), and the one the player has, null if none.
	String cachedPath = "";
	String source;
	// The local file played in place of the item's URL, null when streaming.
	File fallback;
	boolean streaming;
	int pendingSeek = -1;
	Intent pendingPlay;
	boolean autoAdvance = true;
	boolean userInitiated;
	boolean resumeOnFocus;
	boolean errorOccurred;
	int retryCount;
	PlayMode playMode = PlayMode.STREAM;
	String notificationText = "";
	// A live stream's title as its Shoutcast server gives it, "" when none.
	String streamTitle = "";

	Handler handler;
	Runnable playbackUpdateTask;
	RepeatingTimer progressTimer;
	Runnable timeout;
	final CancellableLoader[] loaders = new CancellableLoader[4];

	AudioFocusManager audioFocusHelper;
	AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;

	AudioCacheService cacheService;
	boolean cacheBound;
	PlayerCacheConnection cacheConnection;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		playbackUpdateTask = new PlaybackUpdateTask(this);
		progressTimer = new RepeatingTimer(playbackUpdateTask);
		audioFocusHelper = new AudioFocusManager(getApplicationContext(), this);
		cacheConnection = new PlayerCacheConnection(this);
		// Binding completes later, so every use of cacheService checks for null.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// Stopping first cancels pending tasks and loaders and reports STOPPED to the cache while
		// cacheService is still set. The unbind comes after.
		stopPlayback();
		giveUpAudioFocus();
		stopForeground(true);
		if (player != null) {
			player.release();
			player = null;
			onPlaybackRelease();
		}
		unbindService(cacheConnection);
		cacheBound = false;
		cacheService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets its own binder on this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// The actions are read through the getters so that a subclass with its own actions is
			// routed the same way. URL, PAUSE_IF_PLAYING and PLAY_IF_PAUSED are fixed.
			if (getPlayAction().equals(action)) {
				handlePlayIntent(intent);
			} else if (getPauseAction().equals(action)) {
				handlePause(true);
			} else if (getNextAction().equals(action)) {
				handleSkip();
			} else if (getPreviousAction().equals(action)) {
				handlePrevious();
			} else if (getStopAction().equals(action)) {
				handleStop();
			} else if (getRewindAction().equals(action)) {
				handleRewind();
			} else if (ACTION_URL.equals(action)) {
				handleUrlIntent(intent);
			} else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
				pauseIfPlaying();
			} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
				handlePlayIfPausedIntent(intent);
			}
		}
		// Not restarted after being killed; a null intent is still ignored.
		return Service.START_NOT_STICKY;
	}

	// What kind of player this is, sent as PLAYER_TYPE: 2 is the podcast player.
	int getPlayerType() {
		return 2;
	}

	int getFocusMode() {
		return AudioManager.AUDIOFOCUS_GAIN;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_SKIP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getRewindAction() {
		return ACTION_REWIND;
	}

	// Playback hooks. The podcast player keeps the cache's status and saved position of its items current.

	protected void onPlaybackStart() {
		setCacheStatus(streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
	}

	protected void onPlaybackPause() {
		setCacheStatus(CacheStatus.PAUSED);
	}

	protected void onPlaybackStop() {
		setCacheStatus(CacheStatus.STOPPED);
	}

	protected void onPlaybackRelease() {
	}

	protected void onTrackChanged(String url) {
	}

	protected void onTrackProgress(String url, long positionMs) {
		if (cacheService != null) {
			cacheService.setSavedPosition(url, (int) positionMs);
		}
	}

	final void setCacheStatus(CacheStatus status) {
		if (cacheService != null && currentItem != null) {
			cacheService.setStatus(currentItem.getUri(), status);
		}
	}

	/**
	 * Plays item TRACK_INDEX of the playlist (the current one, else the first, when the index is none) from SEEK_TO
	 * ms. The item already playing goes on; paused, it resumes. Without a playlist yet the request waits for play().
	 */
	void handlePlayIntent(Intent intent) {
		// Only the latest request is kept, and play() runs it once a playlist is set.
		if (playlist == null || playlist.size() == 0) {
			pendingPlay = intent;
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
		// An invalid index, including the default -1, falls back to the current index, else to 0.
		if (!playlist.isValidIndex(index)) {
			index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
		}
		// The item already active is not restarted. SEEK_TO applies only when it is paused; while
		// playing or preparing it is ignored.
		if (state != PlaybackState.Stopped && index == playlist.getCurrentIndex()
				&& AudioItem.isSameItem(currentItem, playlist.getItem(index))) {
			if (state == PlaybackState.Paused) {
				if (seekTo >= 0) {
					seekTo(seekTo);
				}
				resumePlayback();
			}
			return;
		}
		playItem(index, seekTo);
	}

	/** Resumes only when paused on the item AUDIO_ITEM names. */
	void handlePlayIfPausedIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		if (state == PlaybackState.Paused && AudioItem.isSameItem(item, currentItem)) {
			resumePlayback();
		}
	}

	/** Plays the URL in the intent's data, outside the playlist. */
	void handleUrlIntent(Intent intent) {
		String url = intent.getDataString();
		if (url != null && url.length() > 0) {
			// Stopping before currentItem is replaced makes the STOPPED status go to the old URL.
			// The playlist index is left as it is.
			stopPlayback();
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.url = url;
			builder.title = url;
			currentItem = builder.build();
			prepareCurrent(-1);
		}
	}

	/** Pauses; a pause the user asked for is not undone when audio focus comes back. */
	void handlePause(boolean userRequest) {
		if (state == PlaybackState.Playing) {
			player.pause();
			progressTimer.stop();
			// Only a pause the user did not ask for resumes when focus returns.
			resumeOnFocus = !userRequest;
			setState(PlaybackState.Paused);
			onPlaybackPause();
			updateNotification();
		}
	}

	void pauseIfPlaying() {
		handlePause(false);
	}

	void handleSkip() {
		// At the end of the list next() returns false and nothing changes.
		if (playlist != null && playlist.next(NavigationMode.MANUAL)) {
			playItem(playlist.getCurrentIndex(), -1);
		}
	}

	void handlePrevious() {
		if (playlist != null && playlist.size() > 0) {
			// The result of previous() is ignored; when it does not move, the current index
			// replays.
			playlist.previous();
			playItem(playlist.getCurrentIndex(), -1);
		}
	}

	void handleRewind() {
		seekTo(0);
	}

	void handleStop() {
		stopPlayback();
		giveUpAudioFocus();
		updateNotification();
		broadcastNowPlaying();
		stopSelf();
	}

	/** Stops the current item and all that is pending for it. */
	final void stopPlayback() {
		// Removes every posted task: the resolve timeout, scheduled loader runs and pending
		// PlayTrackTasks.
		handler.removeCallbacksAndMessages(null);
		clearPendingLoads();
		progressTimer.stop();
		if (player != null) {
			player.stop();
		}
		// A null source means the player has no data source. setCachedPath and notifyMetadataReady
		// both test for it.
		source = null;
		if (state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
			onPlaybackStop();
		}
	}

	/** Makes item index of the playlist current and plays it from seekTo ms. */
	final void playItem(int index, int seekTo) {
		// Stopping before the index moves sends STOPPED for the old item, because currentItem is
		// still the old one here.
		stopPlayback();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
		intent.putExtra(EXTRA_TRACK_INDEX, index);
		broadcast(intent);
		onTrackChanged(currentItem.getUri());
		prepareCurrent(seekTo);
	}

	/**
	 * Gets the player ready for currentItem: from its cached file, else from its URL (in download mode an episode
	 * not cached yet is downloaded, to be played when it is). A live stream is resolved and checked first.
	 */
	final void prepareCurrent(int seekTo) {
		// -1 means no seek. startPlayer only seeks to positive values, so 0 also starts from the
		// beginning.
		pendingSeek = seekTo;
		errorOccurred = false;
		retryCount = 0;
		streamTitle = "";
		// source is null after stopPlayback, so this records the path without posting a restart.
		setCachedPath(getCachedPath());
		// A path equal to the URL means the item is not cached. In download mode the download
		// starts and nothing plays; the state stays Stopped.
		if (playMode == PlayMode.DOWNLOAD && currentItem.isDownloadable() && cacheService != null
				&& cachedPath.equals(currentItem.getUri())) {
			cacheService.downloadAudio(cachedPath, false, true);
			return;
		}
		updateAudioFocus();
		setState(PlaybackState.Preparing);
		// A live stream is prepared only after the resolve and check loaders, so source stays null
		// until then.
		if (currentItem.getSourceType().isLiveStream()) {
			runLoader(LOAD_RESOLVE);
		} else {
			if (currentItem.isAsset()) {
				runLoader(LOAD_TAGS);
			}
			preparePlayer();
		}
	}

	/** Hands the player cachedPath (an asset's path is under the playlist's folder) and prepares it. */
	final void preparePlayer() {
		// One Player is reused. reset() returns its MediaPlayer to the idle state that
		// setDataSource requires.
		if (player == null) {
			player = new Player(this);
		} else {
			player.reset();
		}
		source = cachedPath;
		// The scheme alone decides streaming, which isStreaming and onPlaybackStart read.
		streaming = source.startsWith("http:") || source.startsWith("https:");
		player.liveStream = currentItem.getSourceType().isLiveStream();
		try {
			// An asset opens from the APK only while the source is still its URI and not a cached
			// file.
			if (currentItem.isAsset() && source.equals(currentItem.getUri())) {
				AssetFileDescriptor afd = openAsset();
				try {
					player.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// The descriptor is closed once it has been handed to setDataSource.
					afd.close();
				}
			} else {
				player.mediaPlayer.setDataSource(source);
			}
		} catch (IOException e) {
			// showError stops the service, so nothing further runs for this item.
			showError(this, getString(R.string.error_accessing_audio_file));
			return;
		}
		if (state != PlaybackState.Preparing) {
			setState(PlaybackState.Preparing);
		}
		// onPrepared or onError follows later.
		player.prepareAsync();
	}

	/** Opens currentItem's asset, under the playlist's folder. */
	final AssetFileDescriptor openAsset() throws IOException {
		String folder = playlist != null ? playlist.getFolder() : null;
		String path = currentItem.getUri();
		// An empty or missing folder means the asset lies at the root.
		return getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + path : path);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Playing must be set before startPlayer, since handlePause only pauses from Playing. With
		// Playing set, the notification goes to the foreground.
		setState(PlaybackState.Playing);
		setNotificationText(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
		broadcastNowPlaying();
	}

	/**
	 * Starts the prepared player as audio focus allows: without focus it pauses until focus comes back, with a
	 * loss that allows ducking it plays quietly.
	 */
	void startPlayer() {
		// A non-user pause sets resumeOnFocus, so playback resumes when focus comes back.
		if (audioFocusState == AudioFocusState.NoFocusNoDuck) {
			handlePause(false);
			return;
		}
		// DUCK_VOLUME is 0.1 of full volume.
		player.setVolume(audioFocusState == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f);
		// A pending seek is applied only if it is positive and the player can seek; otherwise it
		// is dropped.
		if (pendingSeek > 0 && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(pendingSeek);
		}
		pendingSeek = -1;
		// startPlayer also runs on focus changes to set the volume. This guard keeps it from
		// starting twice or reporting onPlaybackStart again.
		if (!player.isPlaying()) {
			player.start();
			onPlaybackStart();
		}
		progressTimer.start();
	}

	final void resumePlayback() {
		updateAudioFocus();
		// Set before startPlayer for the same reason as in onPrepared.
		setState(PlaybackState.Playing);
		startPlayer();
		updateNotification();
	}

	/** At the end of a track the next follows as the repeat mode says (with repeat off, while auto-advancing). */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		progressTimer.stop();
		// The saved position goes back to 0, so a finished episode starts over next time.
		onTrackProgress(currentItem.getUri(), 0);
		// With repeat off and autoAdvance false, the player stops after each track.
		if (playlist != null && (autoAdvance || playlist.getRepeatMode() != RepeatMode.OFF)
				&& playlist.next(NavigationMode.AUTOMATIC)) {
			playItem(playlist.getCurrentIndex(), -1);
		} else {
			handleStop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		showError(this, getString(R.string.error_playing_audio, what, extra));
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	/** Stops, broadcasts ERROR with the message and takes the notification down. */
	static void showError(AudioService service, String message) {
		// Set before handleStop, so it is already true while the stop runs.
		service.errorOccurred = true;
		service.handleStop();
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		service.broadcast(intent);
	}

	/** Broadcasts the position while playing, and hands it to onTrackProgress. */
	void updatePlayback() {
		if (state == PlaybackState.Playing && currentItem != null) {
			int position = getCurrentPosition();
			Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			intent.putExtra(EXTRA_FILE, currentItem.getUri());
			broadcast(intent);
			onTrackProgress(currentItem.getUri(), position);
		}
	}

	/** Sets the state, keeps the playlist's copy current and broadcasts STATE_CHANGED. */
	void setState(PlaybackState newState) {
		state = newState;
		// The playlist's copy is updated before receivers hear of the change.
		updateState();
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, getPlayerType());
		intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		broadcast(intent);
	}

	final void broadcastNowPlaying() {
		broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
	}

	final void broadcast(Intent intent) {
		// Receivers must list CATEGORY_DEFAULT in their filters to match these broadcasts.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	// Audio focus

	void updateAudioFocus() {
		// If the request fails the focus state stays as it was, and startPlayer pauses when that
		// state is NoFocusNoDuck.
		if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus(getFocusMode())) {
			audioFocusState = AudioFocusState.Focused;
		}
	}

	final void giveUpAudioFocus() {
		// The state is reset only if abandoning succeeds.
		if (audioFocusState == AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.abandonFocus()) {
			audioFocusState = AudioFocusState.NoFocusNoDuck;
		}
	}

	@Override
	public void onFocusGained() {
		audioFocusState = AudioFocusState.Focused;
		if (state == PlaybackState.Playing) {
			// Restores full volume after ducking.
			startPlayer();
		} else if (state == PlaybackState.Paused && resumeOnFocus && !userInitiated) {
			resumePlayback();
		}
	}

	/** canDuck: the loss allows playing on quietly; otherwise playback pauses until focus comes back. */
	@Override
	public void onFocusLost(boolean canDuck) {
		audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		// Clearing the mark lets the pause this loss causes resume when focus is gained.
		userInitiated = false;
		if (state == PlaybackState.Playing) {
			// startPlayer applies the new focus state: it pauses, or ducks to DUCK_VOLUME.
			startPlayer();
		}
	}

	// Notification

	String getCurrentTitle() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	void setNotificationText(String text) {
		notificationText = text;
		updateNotification();
	}

	/** Shows the notification in the foreground while playing, and takes it down otherwise. */
	void updateNotification() {
		if (state == PlaybackState.Playing) {
			Notification notification = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.ic_launcher_icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(notificationText)
					.setOngoing(true)
					.build();
			// Calling again with the same id replaces the text shown.
			startForeground(NOTIFICATION_ID, notification);
		} else {
			stopForeground(true);
		}
	}

	// The data source

	/** The cached file for currentItem's URL when AudioCacheService has one, else the URL. */
	String getCachedPath() {
		String url = currentItem.getUri();
		if (cacheService != null && cacheService.isCached(url)) {
			return cacheService.getPath(url);
		}
		return url;
	}

	/** Makes path the data source; a player on another source is restarted on it. */
	void setCachedPath(String path) {
		cachedPath = path;
		// Only an absolute path is a local file; URLs leave fallback null.
		fallback = path.startsWith("/") ? new File(path) : null;
		if (source != null && !path.equals(source)) {
			// The restart is posted, and playTrack checks again when it runs. A player with no
			// source only records the path.
			handler.post(new PlayTrackTask(this, path));
		}
	}

	void playTrack(String path) {
		// Stale tasks do nothing: playback stopped, or the path changed again before the task ran.
		if (source != null && path.equals(cachedPath)) {
			progressTimer.stop();
			preparePlayer();
		}
	}

	/** Stops the current track if it still plays, or prepares, from path. */
	void stopTrack(String path) {
		// Used by the resolve timeout, and stops only if the player is still on that path.
		if (state != PlaybackState.Stopped && path.equals(cachedPath)) {
			handleStop();
		}
	}

	// Metadata loaders: live streams, and the tags of assets

	/**
	 * Starts the metadata loader of the given kind for currentItem and returns it; null when none runs:
	 * LOAD_TAGS: new MetadataLoadTask(new MetadataLoadHandler(this)) on the asset's file descriptor;
	 * LOAD_RESOLVE: the .pls/.m3u resolver on cachedPath reporting to new MetadataResolveHandler(this), null when
	 * cachedPath is no playlist link;
	 * LOAD_STREAM_CHECK: new StreamInfoTask(new StreamOfflineHandler(this)) on cachedPath, the Shoutcast status
	 * checked before the stream plays;
	 * LOAD_STREAM_INFO: new StreamInfoTask(new StreamInfoHandler(this)) on cachedPath, the periodic refresh.
	 */
	CancellableLoader startLoader(int kind) {
		if (kind == LOAD_TAGS) {
			MetadataLoadTask task = new MetadataLoadTask(new MetadataLoadHandler(this));
			try {
				task.execute(openAsset());
			} catch (IOException e) {
				return null;
			}
			return task;
		} else if (kind == LOAD_RESOLVE) {
			// A plain stream URL needs no resolving; runLoader then goes on as if it were
			// resolved.
			if (!MetadataResolveTask.isPlaylist(cachedPath)) {
				return null;
			}
			MetadataResolveTask task = new MetadataResolveTask(new MetadataResolveHandler(this));
			task.execute(cachedPath);
			return task;
		}
		StreamInfoTask task = new StreamInfoTask(kind == LOAD_STREAM_CHECK ? new StreamOfflineHandler(this)
				: new StreamInfoHandler(this));
		task.execute(cachedPath);
		return task;
	}

	/** Runs a loader. Without one, a live stream goes on as resolved and online. */
	final void runLoader(int kind) {
		CancellableLoader loader = startLoader(kind);
		// The slot is indexed by the LOAD_ constants 0 to 3, matching the array's length, and
		// holds null when no loader runs.
		loaders[kind] = loader;
		if (loader != null) {
			// The timeout is armed only while preparing. After 30 s StopTrackTask stops the track
			// if it is still on this path.
			if (kind == LOAD_RESOLVE && state == PlaybackState.Preparing) {
				timeout = new StopTrackTask(this, cachedPath);
				handler.postDelayed(timeout, RESOLVE_TIMEOUT_MS);
			}
		} else if (kind == LOAD_RESOLVE) {
			// With no loader, the next step runs at once, within this call.
			notifyMetadataReady(this);
		} else if (kind == LOAD_STREAM_CHECK) {
			onStreamReady(this);
		}
	}

	static void finishMetadataLoad(AudioService service) {
		service.loaders[LOAD_TAGS] = null;
	}

	static void finishMetadataResolve(AudioService service) {
		service.loaders[LOAD_RESOLVE] = null;
	}

	/** The stream's address is resolved: a stream still waiting goes on to its check. */
	static void notifyMetadataReady(AudioService service) {
		// A refresh while the stream is already playing has a source, so it only rebroadcasts the
		// text.
		if (service.state == PlaybackState.Preparing && service.source == null) {
			service.runLoader(LOAD_STREAM_CHECK);
		}
		service.broadcastNowPlaying();
	}

	/** The stream is online: prepare it, and read its status again from time to time. */
	static void onStreamReady(AudioService service) {
		service.preparePlayer();
		// source is null again if preparing failed, because showError's stop clears it. No refresh
		// is scheduled then.
		if (service.source != null) {
			// The status is read again after 30 s on Wi-Fi, or 60 s on mobile.
			service.scheduleStreamInfo(service.currentItem.getMediaId(),
					ConnectivityUtil.isWifi(service) ? WIFI_STREAM_DELAY_MS : MOBILE_STREAM_DELAY_MS);
		}
	}

	void cancelTimeout() {
		if (timeout != null) {
			handler.removeCallbacks(timeout);
			timeout = null;
		}
	}

	void scheduleMetadataResolve(String mediaId, long delayMs) {
		handler.postDelayed(new LoaderTask(this, LOAD_RESOLVE, mediaId), delayMs);
	}

	void scheduleStreamInfo(String mediaId, long delayMs) {
		handler.postDelayed(new LoaderTask(this, LOAD_STREAM_INFO, mediaId), delayMs);
	}

	/** Cancels the running loaders. */
	void clearPendingLoads() {
		for (int i = 0; i < loaders.length; i++) {
			if (loaders[i] != null) {
				loaders[i].cancel(true);
				loaders[i] = null;
			}
		}
	}

	// For the screens

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Takes the playlist; play() follows. */
	public void loadPlaylist(Playlist playlist) {
		setPlaylist(playlist);
		// Pushes the current state to the new playlist.
		updateState();
	}

	/**
	 * Plays the track a play request asked for before the service had a playlist. It starts nothing else: the
	 * screens call it whenever they bind.
	 */
	@Override
	public void play() {
		if (pendingPlay != null && playlist != null && playlist.size() > 0) {
			Intent intent = pendingPlay;
			// Cleared before the call, so the request cannot run twice.
			pendingPlay = null;
			handlePlayIntent(intent);
		}
	}

	/** Gives the playlist just set the service's state. */
	public void updateState() {
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	/** Marks the next command as the user's: a pause from lost focus then stays paused when focus returns. */
	public void setUserInitiated(boolean userInitiated) {
		this.userInitiated = userInitiated;
	}

	/** With repeat off, whether the next track follows at the end of one. */
	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public void setPlaybackMode(PlayMode mode) {
		playMode = mode;
	}

	@Override
	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** True when playing from the URL rather than from a cached file. */
	public boolean isStreaming() {
		// streaming keeps its last value after a stop, so Stopped always reads as false.
		return state != PlaybackState.Stopped && streaming;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public int getCurrentIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	/** The position in ms, -1 with nothing loaded. */
	public int getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int ms) {
		if (player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(ms);
		} else if (state == PlaybackState.Preparing) {
			pendingSeek = ms;
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public void setShuffleMode(ShuffleMode mode) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
	}

	/** The title playing (a live stream's own title once its server gives one), or the no_track text. */
	public String getNowPlayingText() {
		if (state == PlaybackState.Stopped || currentItem == null) {
			return getString(R.string.no_track);
		}
		// prepareCurrent clears streamTitle, so a new item never shows the previous stream's
		// title.
		return streamTitle.length() > 0 ? streamTitle : currentItem.getTitle();
	}
}
