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

/**
 * Loads, expands and saves playlists in the background.
 */
public class Podcast4784_PlaylistManager
        extends IntentService
{
    /**
     * This is shared by the service and its callers through the static accessors. It is written on
     * the worker thread.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy write or read them on the
     * main thread while onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFileStore playlistFileStore;
    private volatile PlaylistExpander playlistExpander;
    private volatile boolean cancelled;


    /**
     * Creates an empty IntentService
     */
    public Podcast4784_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Podcast4784_PlaylistManager");
    }

    /**
     * Returns the current playlist
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist
     * @param playlist the current playlist
     */
    static void setPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Get the status of the service
     * @param context the caller context
     * @return the status of the service
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // UNKNOWN is returned when nothing has been stored yet. A stored string that is not a
        // PlaylistStatus name makes valueOf throw.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        // This file name and the "STATUS" key must match setStatus, or callers will always read
        // UNKNOWN.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager",
                                             Context.MODE_PRIVATE);
        if (sharedPreferences != null &&
            sharedPreferences.contains("STATUS"))
            playlistStatus =
                    PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    /**
     * Is the service actively expanding the current playlist
     * @param context the context of the caller
     * @return whether the service is expanding the current playlist
     */
    static boolean isExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the service actively loading/expanding the current playlist
     * @param context the context of the caller
     * @return whether the service is loading the current playlist
     */
    static boolean isLoading(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading, and isSaving counts it as saving too.
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the service actively saving/expanding the current playlist
     * @param context the context of the caller
     * @return whether the service is saving the current playlist
     */
    static boolean isSaving(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Shutdown the service and cancel the running tasks
     */
    @Override
    public void onDestroy()
    {
        // A store that is saving is not marked cancelled here, so a write in progress can finish.
        // Loads in progress are cancelled.
        if (status != PlaylistStatus.SAVING &&
            playlistFileStore != null &&
            (playlistFileStore.isPending() ||
             playlistFileStore.isRunning()))
            playlistFileStore.state = FileStoreState.CANCELLED;
        if (playlistExpander != null &&
            (playlistExpander.isPending() ||
             playlistExpander.isRunning()))
            playlistExpander.cancel();

        // super.onDestroy is called last, after the running tasks have been told to stop.
        super.onDestroy();
    }

    /**
     * Handle an incoming intent.
     * @param intent intent describing the action and the playlist filename
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // read the action the user wants to perform
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.LOAD".equals(action))
            {
                // make sure status changes will be read from shared preferences
                setStatus(PlaylistStatus.LOADING);

                // read the filename
                String filename = intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME");
                // read the maximum age in millisecs of a valid playlist
                long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                           DateUtils.DAY_IN_MILLIS);

                // do we have a valid filename?
                if (filename != null &&
                    !"".equals(filename))
                {
                    // load the playlist from its file
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel that arrives during the load discards the loaded playlist, and
                    // currentPlaylist is left unchanged.
                    if (!cancelled &&
                        (playlistFileStore == null ||
                        !playlistFileStore.isCancelled()) &&
                        (playlistExpander == null ||
                         !playlistExpander.isCancelled()))
                    {
                        // did we load the playlist?
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // make the playlist available to the main activity
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", filename);
                                // currentPlaylist is assigned before this broadcast so that
                                // receivers calling getCurrentPlaylist see the new playlist.
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            // send a broadcast to notify all interested parties
                            Intent broadcastIntent = new Intent();
                            // The status sent here is STALE, NOT_FOUND or ERROR_LOADING, or still
                            // LOADING when the store failed without an exception.
                            broadcastIntent.setAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // add the playlist status value so clients know what went wrong
                            broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.STATUS", status.name());
                            // add the filename of the playlist that was not loaded
                            broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    // was the loading cancelled?
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // send a broadcast to notify all interested parties
                        broadcastError(filename, null);
                    }
                }
                // we did not start the service with a filename
                else
                {
                    // A null filename leaves the FILENAME extra out of the error broadcast, while
                    // an empty one is sent as "".
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // send a broadcast to notify all interested parties
                    broadcastError(filename, null);
                }
            }
            // is the service instructed to expand the current playlist?
            else if ("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.EXPAND".equals(action))
            {
                // make sure status changes will be read from shared preferences
                setStatus(PlaylistStatus.EXPANDING);

                // This snapshots the static field, so a setPlaylist call from another thread
                // cannot swap the playlist during expansion.
                final Playlist playlist = currentPlaylist;
                // do we have a playlist to expand?
                if (playlist != null)
                {
                    final String playlistId = playlist.getId();

                    // read the resource IDs for the playlist
                    final int filesResId =
                            intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILES_RES_ID", 0);
                    // All four ids must name string-array resources. The default 0 names no
                    // resource, and getStringArray fails on it.
                    final int titlesResId =
                            intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionResId =
                            intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId =
                            intent.getIntExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // read the filename to use for saving the playlist
                    final String saveToFileWithoutExtension =
                            intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME");
                    // A missing filename extra still passes this test. savePlaylist then rejects
                    // the null name and broadcasts ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(saveToFileWithoutExtension) &&
                            intent.getBooleanExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // have we been canceled?
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // send a broadcast to notify all interested parties
                        broadcastError(null, playlist.getId());
                    }
                    else
                    {
                        // do we have a valid playlist?
                        if (playlist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // A new expander is made for each request and kept in the field,
                                // so that onStartCommand and onDestroy can cancel it.
                                playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                if (playlistExpander != null)
                                {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // expand the current playlist
                                    expandedPlaylist =
                                            playlistExpander.from(playlist.getSource())
                                                    .with(playlist.getOrder())
                                                    .with(playlist.getLimit())
                                                    .with(playlist.getTrigger())
                                                    .addTracks(files, titles, descriptions, trackTypes)
                                                    .expand();
                                }
                            }
                        }
                    }

                    // was the expanding cancelled?
                    if (playlistExpander != null &&
                        playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // send a broadcast to notify all interested parties
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // make the playlist available to the main activity
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving starts only after the EXPANDED broadcast. Receivers hear EXPANDED
                        // first and then SAVED or ERROR, and the stored status ends at SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding)
                            // save the expanded playlist to the indicated file
                            savePlaylist(expandedPlaylist, saveToFileWithoutExtension);
                    }
                    // we were unable to expand the current playlist
                    else if (status != PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // This branch is not reached after the early cancel check has already
                        // reported CANCELLED_EXPANDING, so no second error is broadcast.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // send a broadcast to notify all interested parties
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // send a broadcast to notify all interested parties
                    broadcastError(null, null);
                }
            }
            // is the service instructed to save the current playlist to a file?
            else if ("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.SAVE".equals(action))
            {
                // make sure status changes will be read from shared preferences
                setStatus(PlaylistStatus.SAVING);

                // read the current playlist
                final Playlist playlist = currentPlaylist;
                // read the filename to use for saving the playlist
                String saveToFileWithoutExtension =
                        intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME");

                // A null current playlist or an empty filename is handled in savePlaylist as
                // ERROR_SAVING.
                savePlaylist(playlist, saveToFileWithoutExtension);
            }
            // cancelling is handled in onStartCommand
            else if ("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.CANCEL".equals(action))
            {
            }
        }
    }

    /**
     * Process the intent sent to the service to see if the caller asks for the service to stop.
     * @param intent the intent that was sent to the service
     * @param flags the start flags
     * @param startId the service start ID
     * @return the result of the super class
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // determine whether the caller is attempting to stop the service
        if (intent != null)
        {
            String action = intent.getAction();
            // CANCEL is handled here because onStartCommand runs on the main thread, while
            // onHandleIntent handles one intent at a time on the worker thread. A cancel queued
            // behind a running load or expand would only be seen after that work finished.
            if ("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.CANCEL".equals(action))
            {
                // let other threads know they should give up their tasks because we are cancelling
                cancelled = true;
                // stop loading the playlist (if being done)
                if (playlistFileStore != null)
                    playlistFileStore.state = FileStoreState.CANCELLED;
                // stop expanding the playlist (if being done)
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }
        // The super call must stay, because it queues the intent for onHandleIntent. CANCEL is
        // queued too and then does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Load the playlist from its file
     * @param filename the playlist filename
     * @param maxAgeMillisecs the maximum age of a valid playlist, 0 or less for no limit
     * @return the loaded playlist, or null if it could not be loaded or is too old
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // (attempt to) load the file saved in the cache
        playlistFileStore = new PlaylistFileStore();
        if (playlistFileStore != null)
        {
            try
            {
                // read the current time so we can compare to the time logged in the header
                long nowTimeMillisecs = System.currentTimeMillis();
                // load the playlist synchronously
                playlistFileStore.loadTimestamp(this, filename);
                // did we load the playlist, and what is its status?
                if (!playlistFileStore.isCancelled() &&
                    !playlistFileStore.isFailed())
                {
                    // read the age of the playlist
                    long ageMillisecs = nowTimeMillisecs - playlistFileStore.lastModified;
                    // bail out if the playlist is valid but too old
                    if ((maxAgeMillisecs > 0) &&
                        (ageMillisecs < 0 ||
                         ageMillisecs > maxAgeMillisecs))
                    {
                        // the playlist exists but is no longer valid because its older than we want
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // FRESH is set only after createPlaylist returns. If it throws
                        // IOException, the status becomes ERROR_LOADING instead.
                        playlist = playlistFileStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException x)
            {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass and would otherwise be unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException x)
            {
                x.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Save a playlist to a file
     * @param playlist the playlist to save
     * @param filename the name of the playlist file to save
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // have we got a playlist and a valid filename to save it to?
        boolean saved = false;
        if (playlist != null &&
            filename != null &&
            !"".equals(filename))
        {
            // The status is set again here because the EXPAND path calls this method directly.
            setStatus(PlaylistStatus.SAVING);

            // create a store holding the playlist
            playlistFileStore = new PlaylistFileStore(playlist);
            if (playlistFileStore != null)
            {
                try
                {
                    // save the playlist to the indicated file
                    playlistFileStore.writePlaylist(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;

                    // report back so the UI is updated: show the playlist was saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException x)
                {
                    x.printStackTrace();
                }
            }
        }
        // Invalid arguments and a failed write both end here, so every unsaved request broadcasts
        // ERROR_SAVING.
        if (!saved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // send a broadcast to notify all interested parties
            broadcastError(filename, null);
        }
    }

    /**
     * Set the current status
     * @param newStatus the new status
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // The field is set first because broadcastError and the NOT_LOADED broadcast read it. The
        // stored copy is what readStatus returns to other components. commit() writes
        // synchronously, so the stored value is current before the next broadcast goes out.
        status = newStatus;

        SharedPreferences sharedPreferences =
                getSharedPreferences("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null)
            {
                sharedPreferencesEditor.putString("STATUS", status.name());
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Send a broadcast to notify all interested parties
     * @param playlistName the name of the playlist
     * @param playlistId the id of the playlist
     */
    private void broadcastError(String playlistName, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling this, so the broadcast carries the outcome they
        // just recorded.
        broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.STATUS", status.name());
        if (playlistName != null)
            broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", playlistName);
        if (playlistId != null)
            broadcastIntent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }
}
