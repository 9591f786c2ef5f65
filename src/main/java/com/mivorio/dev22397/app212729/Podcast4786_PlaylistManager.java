/*
 * Runs playlist work (load, expand, save) one request at a time off the main thread, around a
 * single playlist kept in a static field that every caller shares. Each step records a status both
 * in a field and in private shared preferences, so other components can poll it through the static
 * readers, and reports its outcome through broadcasts. LOAD fills the shared playlist only when
 * the stored copy is within a maximum age. EXPAND and SAVE work on whatever an earlier LOAD or
 * setPlaylist left there. A CANCEL intent acts at once in onStartCommand, reaching the file store
 * or expander that the worker thread is currently using.
 */
package com.mivorio.dev22397.app212729;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4786_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance and thread: successful LOAD and EXPAND replace it, while EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by CANCEL and read by the worker; nothing resets it, so it stays set
	 * for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the store in use by the current load or save so that onStartCommand and onDestroy can
	 * mark it cancelled from another thread.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;
	
	public Podcast4786_PlaylistManager() {
	   super("Podcast4786_PlaylistManager");
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				context.getSharedPreferences("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs =
				getSharedPreferences(
						"com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}	
		}
	}
	
  	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
  		// Handling CANCEL here, before super queues the intent, means it does not wait behind the
  		// running job; onHandleIntent later matches no action for it and does nothing.
  		if (intent != null &&
  				"com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
  			cancelled = true;
  			if (fileStore != null)
  				fileStore.state = FileStoreState.CANCELLED;
  			if (expander != null)
  				expander.cancel();
  			stopSelf();
  		}
  		return super.onStartCommand(intent, flags, startId);
  	}
  	
  	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME");
				// Defaults to one day when the extra is absent; zero or less turns off the age
				// check in loadPlaylist.
				long maxAgeMillis = 
						intent.getLongExtra(
								"com.mivorio.dev22397.app212729.PlaylistManager.extra.MAX_AGE_MILLISECS", 
								DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loading finishes, so a playlist read while a cancel arrived is
					// dropped rather than published.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist changes only on success, and the status stays
							// FRESH as set by loadPlaylist.
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						// Playlist could not be loaded; send broadcast indicating this
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Working from a local copy keeps a concurrent setPlaylist from switching the
				// source partway through.
				Playlist unexpandedPlaylist = currentPlaylist;
				String playlistId = null;
				
				if (unexpandedPlaylist != null) {
					playlistId = unexpandedPlaylist.getId();
					// The four resource ids default to 0, which is not a valid resource, so
					// getStringArray throws Resources.NotFoundException when any of them is
					// missing.
					int filesArrayRes = intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILES_RES_ID",
							0);
					int titlesArrayRes = intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int descriptionsArrayRes = intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesArrayRes = intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					String filename = intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null filename passes this test; savePlaylist rejects null or empty names
					// itself.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
					}
					else if (unexpandedPlaylist == null) {
						playlist = null;
					}
					else {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
							if (expander != null) {
								String[] filesArr = res.getStringArray(filesArrayRes);
								String[] titlesArr = res.getStringArray(titlesArrayRes);
								String[] descriptionsArr = res.getStringArray(descriptionsArrayRes);
								String[] trackTypesArr = res.getStringArray(trackTypesArrayRes);
								// Metadata is copied from the unexpanded playlist and the four
								// resource arrays supply the tracks; what expand() returns decides
								// the branch taken below.
								playlist = 
										expander.setDescription(unexpandedPlaylist.getDescription()).
										setUrl(unexpandedPlaylist.getUrl()).
										setImageUrl(unexpandedPlaylist.getImageUrl()).
										setLastUpdated(unexpandedPlaylist.getLastUpdated()).
										addTracks(filesArr, 
												titlesArr, 
												descriptionsArr, 
												trackTypesArr).
										expand();
							}
						}
					}
					// Cancellation of the expander outranks any result it produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						// Runs after the EXPANDED broadcast, so receivers see EXPANDED first and
						// then SAVED or an ERROR_SAVING error.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No current playlist, so playlistId is still null and the error broadcast
					// carries no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME"));
			}
		}
  	}
  	
	/**
	 * Sets SAVING, writes through a new file store, then either broadcasts PLAYLIST_SAVED with
	 * status SAVED, or ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.writePlaylist(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// success turns true only after writePlaylist returns without throwing, so invalid
		// arguments and IOException both end up here.
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The STATUS extra reads the field, so it reflects whichever setStatus call ran just before
	 * this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcast.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcast);
	}
	
	/**
	 * Returns a playlist only when the stored timestamp is fresh; in every other case it returns
	 * null and leaves the reason in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		fileStore = new PlaylistFileStore();
		if (fileStore != null) {
			try {
				long now = System.currentTimeMillis();
				// fills fileStore.lastModified, which decides whether the stored playlist is still fresh
				fileStore.loadTimestamp(this, filename);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = now - fileStore.lastModified;
					// Example: with the default maxAge of 86,400,000 ms and a file written two
					// hours ago, age is 7,200,000, so it loads as FRESH; a timestamp in the future
					// gives a negative age and counts as STALE.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = fileStore.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than as a loading error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	@Override
	public void onCreate () {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; other pending or running store work and any active
		// expansion are cancelled.
		if (status != PlaylistStatus.SAVING && 
				fileStore != null && 
				(fileStore.isPending() || fileStore.isRunning()))
			fileStore.state = FileStoreState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

}
