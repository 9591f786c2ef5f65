/*
 * Runs a podcast list screen. It shows a playlist in a ListView, binds to an audio playback
 * service and an audio cache service, and turns taps, context-menu picks and action-bar items into
 * intents sent to those services. The playlist comes from one of two places. It is built at once
 * from resource arrays, or, when expandable, Podcast4786_PlaylistManager loads, expands and saves
 * it, and its broadcasts put the result in the playlist field and pass it to the playback service
 * through syncServicePlaylist. onStart binds both services and registers four broadcast receivers,
 * and onStop undoes all of that, so the two calls must stay paired. Track info dialogs fetch
 * metadata with cancellable tasks, and their text survives restarts through the saved instance
 * Bundle.
 */
package com.mivorio.dev22397.app212729;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast4786 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     * DIALOG_TRACK_INFO_WAIT shows a spinner while metadata for trackInfoItem is fetched, and
     * DIALOG_TRACK_INFO shows the result.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_TRACK_INFO_WAIT = 3;
	
    /**
     * -1 means the style is not yet known. onCreate resolves it through ActionBarHelper before
     * theming the action bar, and it is later passed to the app-title and update helpers.
     */
    int themeStyle = -1;
    /**
     * Read from PodcastPreferences in onStart and by updatePlaybackMode. It is handed to the
     * service in playTrackAt before each play request.
     */
    private PlayMode playbackMode = PlayMode.STREAM;
	
    /**
     * One Toast is reused by setRepeatMode and setShuffleMode, so quick toggles change the text of
     * a single toast instead of creating a new one each time.
     */
    private Toast toast = null;

    /**
     * Current playback time view
     */
    TextView timeCurrentView;

    /** 
     * Reference to the track title view
     */
    private TextView trackTitleView;
    
    /**
     * Backdrop image.
     */
    private ImageView backgroundImage;
    
    /**
     * Status message shown in the track title view.
     */
    private String statusText;
    
    /**
     * Reference to the view containing track info
     */
    private View trackInfoView;

    /**
     * Track Information
     */
    String trackInfoTitle;
    /**
     * These metadata fields are filled for the track info dialog and shown by onPrepareDialog.
     * Each is saved and restored through the instance Bundle. A null or empty value hides its
     * heading, divider line and text view rather than showing a blank row.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info ScrollView. onSaveInstanceState reads it live from the
     * dialog and onCreate restores it, with 0 when the key is absent.
     */
    int trackInfoScrollY;

    /**
     * True while the track info dialog is showing
     */
    boolean showingTrackInfo;
    
    /**
     * The track we are currently getting info about (used for restoring state)
     */
    AudioItem trackInfoItem;

    /**
     * The current info-getting task (used for cancelling)
     */
    Cancellable trackInfoTask;
    
    /**
     * The control interface of the service - playlist, shuffle mode etc
     */
    AudioService audioService;
   
    /** Playback position seek bar */
    SeekBar seekBar;
    
    /**
     * Background broadcast listeners
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set to null in onStop. A null field therefore means the receiver is not
     * registered.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * playerBound marks a finished bind and playerStarting one that has been asked for.
     * startPlayerService and playTrackAt test them so a second bind is not requested while one is
     * pending. onStop clears both after unbinding.
     */
    boolean playerBound = false;
    /**
     * Set when bindService is called for the player and cleared only in onStop, so it blocks
     * repeat bind requests across the whole started period.
     */
    private boolean playerStarting = false;

    /**
     * The same connection instances are used for every bind and unbind, as unbindService must
     * receive the connection object that was bound. Each holds a reference to this activity.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection(this);
    /**
     * audioCacheBinding marks a cache bind in flight and audioCacheBound a completed one. onStart
     * binds only when both are false, and onStop clears both after unbinding.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
    /**
     * Set once the cache service connects. It is null-checked throughout: without it, downloads
     * and deletes fall back to explicit intents, and cache-driven menu entries and resume
     * positions are skipped.
     */
    AudioCacheService audioCacheService;

    private AudioCacheServiceReceiver audioCacheReceiver;
    
    /**
     * Cache store handed to the list adapter
     */
    CacheStore audioLoader;
    
    /**
     * The currently loaded playlist.
     */
    Playlist playlist;

    /**
     * Offset of the list rows within the playlist
     */
    private int playlistOffset;

    /**
     * The current playlist loader (used for cancelling)
     */
    PlaylistLoader playlistLoadTask;

    /**
     * Static, so every instance of this screen shares it. It gates the two download entries in
     * onCreateContextMenu.
     */
    private static boolean offerDownloadOption = true;

    // Saved part of ListView's state in onSaveInstanceState()
    private Parcelable savedListState;
    
    /**
     * If playback should start once the list has been refreshed
     */
    boolean listNeedsRefresh;

    /**
     * True if the activity is being restarted as a result of
     * orientation change etc. Reset in onPause().
     */
    private boolean configurationChanging;

    /**
     * Refresh menu item, set in onCreateOptionsMenu
     */
    private MenuItem refreshMenuItem;

    /**
     * refreshInProgress records that the refresh spinner was asked for before refreshMenuItem
     * existed. needRefreshAction keeps the refresh item in the options menu. playlistIsExpandable
     * selects the PlaylistManager path. All three are written to the saved Bundle and read back in
     * onCreate.
     */
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    private boolean playlistIsExpandable;

    /**
     * Static icon loader, shared by instances, that supplies the grid icon for the action bar home
     * button in onCreate.
     */
    private static IconLoader actionBarStyler = new IconLoader();
    
    /**
     * Switches for context-menu groups 1, 2 and 3 (ringtone, notification sound, alarm sound).
     * When a switch is false, onContextItemSelected still reports the item as handled but does
     * nothing.
     */
    private boolean setRingtoneEnabled = false;

    private boolean setNotificationSoundEnabled = false;

    private boolean setAlarmSoundEnabled = false;
   
    /**
     * shareEnabled adds and handles the per-track Share entry (group 4). shareMenuEnabled keeps
     * the action-bar share item with a ShareActionProvider; when it is false, onCreateOptionsMenu
     * removes that item.
     */
    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = false;

    boolean timeVisible = false;

    /**
     * Main-thread handler. onPrepareDialog posts its error and fallback runnables here, so they
     * run after dialog preparation has returned.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation captured once in onCreate; it stays -1 if no display was found.
     */
    private int displayRotation = -1;

    /**
     * Timer wrapping a TimeBlinkRunnable that holds this activity.
     */
    private RepeatingTimer timeBlinkTimer = new RepeatingTimer(new TimeBlinkRunnable(this));

    Runnable progressUpdater = new ListProgressUpdater(this);

    /**
     * Delegates to FormatUtils. AudioServiceReceiver uses it to turn SEEK_POSITION values into the
     * text of the time view.
     */
    static String formatTime(int time) {
        return FormatUtils.formatTime(time);
    }

    /**
     * Builds the share text for one item. It takes the title, then an optional parenthesised list
     * in album, artist, date order, then the URI, and passes the whole inner string through the
     * listening_to format string. For title T, artist A, no album or date and URI u, the inner
     * text is "T (A) u". A null item gives an empty inner string.
     */
    private String describeTrack(AudioItem item) {
        StringBuilder description = new StringBuilder();
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                description.append(title);

                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getDate();

                // Empty strings count as absent, so an item with an empty album behaves exactly
                // like one with no album.
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);

                // Parentheses are added only when at least one of album, artist or date is
                // present. A title-only item gives "title uri".
                if (hasAlbum || hasArtist || hasDate) {
                    description.append(" (");

                    // [album[, artist][, date]]|[artist[, date]]|[date]
                    if (hasAlbum) {
                        description.append(album);
                        if (hasArtist) {
                            description.append(", ").append(artist);
                        }
                        if (hasDate) {
                            // Each date branch parses the raw string with DateParser and formats
                            // it with DateUtils using the abbreviated, date-only flags, so no time
                            // of day appears.
                            description.append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasArtist) {
                        description.append(artist);
                        if (hasDate) {
                            description.append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasDate) {
                        description.append(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }

                    description.append(")");
                }
                // The URI always follows the title part after one space, whether or not the
                // parenthesised part was added.
                description.append(" ").append(item.getUri());
            } else {
                // No title - return the url
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    description.append(item.getUri());
                }
            }
        }

        // Every result goes through the listening_to resource, so callers always receive the
        // wrapped text, not the bare description.
        return getString(R.string.listening_to, description.toString());
    }

    /**
     * Set the track at the given position as a ringtone, notification or alarm sound.
     * @param position The position of the track in the playlist
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // The checks run in this order: external storage mounted, playlist present, index valid,
        // track not a live stream, and, for ringtones only, a phone radio present. Each failed
        // check shows its own toast, and no service is started.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(playlist != null) {
                AudioItem ringtone;
                if(playlist.isValidIndex(position)) {
                    ringtone = playlist.getItem(position);
                } else {
                    ringtone = null;
                }
                if(ringtone != null) {
                    if(!ringtone.getSourceType().isLiveStream()) {
                        boolean hasPhone = true;
                        // If getSystemService returns no TelephonyManager, hasPhone stays true and
                        // the request goes ahead. PHONE_TYPE_NONE marks a device without
                        // telephony.
                        TelephonyManager tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        if(tel != null) {
                            hasPhone = (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        }
                        // Only TYPE_RINGTONE needs telephony. Notification and alarm sounds are
                        // still allowed on devices without a phone radio.
                        if(!hasPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // SetRingtoneService does the actual work. It receives the item, the
                            // playlist folder and the ringtone type as extras, and its
                            // RINGTONE_SET and ERROR results arrive at SetRingtoneReceiver.
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev22397.app212729.SetRingtoneService.AUDIO_ITEM", ringtone);
                            i.putExtra("com.mivorio.dev22397.app212729.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.mivorio.dev22397.app212729.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        }
                    } else {
                        // getRingtoneTypeName throws IllegalArgumentException for any type other
                        // than the three RingtoneManager constants, so this method must only be
                        // called with one of those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Podcast4786_PlaylistManager to load the saved JSON playlist with a maximum age.
     * onCreate passes 0 when track info needs the playlist at once and DAY_IN_MILLIS otherwise.
     * The answer arrives in PlaylistManagerReceiver as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED,
     * which leads to expandPlaylist.
     */
    private void loadPlaylistIfStale(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.action.LOAD", null, this, Podcast4786_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", "Podcast4786_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * The first call creates the list adapter; later calls only swap in the current playlist and,
     * when connected, the cache service. Then the scroll position saved by savePlaybackState is
     * restored from the activity preferences. A null ListView skips everything, including the
     * auto-start check.
     */
    private void refreshList(ListView l) {
        if(l != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PodcastListAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4786));
            } else {
                PodcastListAdapter podcastListAdapter = (PodcastListAdapter)getListAdapter();
                if(podcastListAdapter != null) {
                    // Update list adapters
                    podcastListAdapter.setPlaylist(playlist);
                    if(audioCacheService != null) {
                        podcastListAdapter.setCacheStore(audioCacheService);
                    }
                }
            }
            // listIndex and listTop default to 0, so before anything is saved the list opens at
            // the top.
            SharedPreferences prefs = getPreferences(0);
            if(prefs != null) {
                int offset = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                ListView view = getListView();
                view.setSelectionFromTop(offset, y);
            }
            // If the service is running, we may be waiting for the playlist 
            // to start playing from the beginning.
            if(listNeedsRefresh && playlist != null && audioService != null) {
                // The auto-start flag is handled and cleared only when both a playlist and the
                // service exist. Otherwise it stays set until a later refresh.
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so the test reads: stopped, or paused on a different
                // playlist. A service paused on this same playlist therefore keeps its place and
                // is not restarted from track 0.
                if(audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrackAt(0);
                }
                listNeedsRefresh = false;
            }
        }
    }

    /**
     * These static helpers let the nested receivers and callback classes read and change private
     * members of a given activity instance.
     */
    static void refreshListView(Podcast4786 podcast, ListView view) {
        podcast.refreshList(view);
    }

    /**
     * Constant switch that always returns false, like isResumeEnabled and isAutoAdvanceEnabled
     * below.
     */
    static boolean isAutoPlayEnabled() {
        return false;
    }

    /**
     * A track counts as cached only when three things hold: the cache service is connected, the
     * URI is non-empty, and the file at the service's path for that URI exists on disk. Any other
     * state yields false.
     */
    static boolean isTrackCached(Podcast4786 podcast, String uri) {
        return podcast.audioCacheService != null && uri != null && uri.length() > 0
                && new File(podcast.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the current track
     * if the service is already playing the same playlist.
     */
    static void syncServicePlaylist(Podcast4786 podcast, Playlist newPlaylist) {
        // With no service or a null new playlist, nothing happens. If the service holds no
        // playlist yet, the new one is installed as is, with its own index and repeat mode.
        if(podcast.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.ensureLoaded();
                // Three cases. If the service holds the very playlist this activity shows, its
                // index is copied. If it holds another playlist that isSamePlaylist matches with
                // the new one, the playing track is looked up. Any other playlist makes the method
                // return early, and the service keeps what it has.
                if(!servicePlaylist.isSameAs(podcast.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int current = servicePlaylist.getCurrentIndex();
                    // The service's stored index is trusted only if the item at that index matches
                    // the service's current item. Otherwise the current item is searched in the
                    // new playlist, first with indexOf and then by URI. A result of -1 fails
                    // isValidIndex below and leaves the new playlist's own index unchanged.
                    if(current == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(current), podcast.audioService.getCurrentItem())) {
                        AudioItem item = podcast.audioService.getCurrentItem();
                        if(item != null) {
                            current = newPlaylist.indexOf(item);
                            if(current == -1) {
                                current = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            current = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(current)) {
                        newPlaylist.setCurrentIndex(current);
                    }
                } else {
                    newPlaylist.setCurrentIndex(servicePlaylist.getCurrentIndex());
                }
                // The service's repeat mode is copied onto the new playlist, so installing it does
                // not reset the user's repeat choice.
                newPlaylist.setRepeatMode(podcast.audioService.getRepeatMode());
            }
            podcast.audioService.setPlaylist(newPlaylist);
            podcast.audioService.updateState();
        }
    }

    static boolean isResumeEnabled() {
        return false;
    }

    static boolean isTrackInfoEnabled() {
        return true;
    }

    /**
     * Clears the field and returns the value just stored, null. The scroll, task, list-flag and
     * loader helpers below follow the same pattern with 0, null and false.
     */
    static AudioItem clearTrackInfoItem(Podcast4786 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static int resetTrackInfoScroll(Podcast4786 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isAutoAdvanceEnabled() {
        return false;
    }

    static Cancellable clearTrackInfoTask(Podcast4786 podcast) {
        podcast.trackInfoTask = null;
        return null;
    }

    /**
     * Looks up time_current on first use and caches the reference. If the layout has no such view
     * nothing is shown, and the lookup is tried again on the next call.
     */
    static void setTimeText(Podcast4786 podcast, String text) {
        if(podcast.timeCurrentView == null) {
            podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
        }
        if(podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setText(text);
        }
    }

    static void updateStatusText(Podcast4786 podcast, String text) {
        podcast.setStatusText(text);
    }

    /**
     * Replaces playlistLoadTask with a new PlaylistLoader for this activity and runs it. onStop
     * cancels whichever task the field holds at that moment.
     */
    static void startPlaylistLoad(Podcast4786 podcast) {
        podcast.playlistLoadTask = new PlaylistLoader(podcast);
        if(podcast.playlistLoadTask != null) {
            podcast.playlistLoadTask.execute(new Void[0]);
        }
    }

    /**
     * Reads the play-mode preference again on every call, stores it in playbackMode and returns
     * it, so broadcasts always pass the latest setting to the service.
     */
    static PlayMode updatePlaybackMode(Podcast4786 podcast) {
        podcast.playbackMode = PodcastPreferences.getPlayMode(podcast);
        return podcast.playbackMode;
    }

    static void playFirstTrack(Podcast4786 podcast) {
        podcast.playTrackAt(0);
    }

    static boolean clearListNeedsRefresh(Podcast4786 podcast) {
        podcast.listNeedsRefresh = false;
        return false;
    }

    static CacheStore clearAudioLoader(Podcast4786 podcast) {
        podcast.audioLoader = null;
        return null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * AdLifecycleHelper is notified before the normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        AdLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    /**
     * OnClickListener interface for handling player controls
     */
    @Override
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            // Play first gives the displayed playlist to the service, so the request always
            // targets this list. It then sends the play action with the playlist's current index,
            // or 0 when there is no playlist. Nothing happens if the service is not bound.
            if(id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updateState();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
                    startService(i);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist. Otherwise
                // only the local cursor moves, and the adapter is told to redraw the highlighted
                // row; no audio starts.
                if(isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if(playlist != null) {
                        playlist.previous();
                        // Refresh displayed list
                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if(baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast4786.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.next) {
                if(isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if(playlist != null) {
                        playlist.next(NavigationMode.MANUAL);
                        // Refresh displayed list
                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if(baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast4786.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes. Any mode other than SEQUENTIAL counts as on and
                // switches to SEQUENTIAL, and the matching message is shown.
                ShuffleMode shuffle = (getShuffleMode() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
                String msg = (shuffle == ShuffleMode.SEQUENTIAL ? getString(R.string.audio_shuffle_is_off) : getString(R.string.audio_shuffle_is_on));
                setShuffleMode(shuffle, msg);
            } else if(id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the cycle
                // starts from OFF, and any other enum value leaves the mode unchanged.
                RepeatMode thisMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(thisMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }    
    }

    /**
     * Handles the items added in onCreateContextMenu(); the group id selects the action
     * and the item id is the list position.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent = null;
        int itemId = item.getItemId();
        boolean handled;
        // An item id of -1 does not come from a list row and is passed straight to the superclass.
        if(itemId != -1) {
            // Item ids are the adapter positions stored by onCreateContextMenu, and adding
            // playlistOffset turns them into playlist indexes. For example, row 3 with an offset
            // of 10 is track 13.
            int position = itemId + playlistOffset;
            switch(item.getGroupId()) {
                // Group ids match those added in onCreateContextMenu. Groups 1 to 3 pass a
                // RingtoneManager type to setAsRingtone when their switch is on.
                case 1: {
                    if(setRingtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if(setNotificationSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if(setAlarmSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Share builds a plain-text ACTION_SEND from describeTrack and starts it at once.
                // A missing playlist or item shows a toast instead, and shareIntent stays null.
                case 4: {
                    if(shareEnabled) {
                        if(playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if(track != null) {
                                String text = describeTrack(track);
                                String messageText = (text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle)) : text);
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                // Track info stores the item and opens the wait dialog. onPrepareDialog then
                // starts the metadata task for trackInfoItem.
                case 6: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if(track != null) {
                            trackInfoItem = track;
                            showDialog(DIALOG_TRACK_INFO_WAIT);
                        }
                    }
                    break;
                }
                // Download-and-play (11) and download-only (12) differ only in the autoplay flag.
                // With the cache service bound the call is made directly; otherwise an explicit
                // DOWNLOAD intent starts the service. AudioCacheServiceReceiver plays the track
                // when a DOWNLOADED broadcast carries AUTOPLAY true.
                case 11: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        // Items that are not downloadable, or that are live streams, are ignored
                        // without any message.
                        if(track != null && track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.downloadAudio(track.getUri(), false, true);
                            } else {
                                Intent download = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", track.getUri());
                                download.putExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", true);
                                startService(download);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if(track != null && track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.downloadAudio(track.getUri(), false, false);
                            } else {
                                Intent download = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", track.getUri());
                                download.putExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service. Without it the pick does nothing,
                // though it is still reported as handled.
                case 13: {
                    if(playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(position);
                        if(track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                }
                // Stream (14) and Play (15) both call playTrackAt with the playlist index, and the
                // service decides how the track is played.
                case 14: {
                    playTrackAt(position);
                    break;
                }
                case 15: {
                    playTrackAt(position);
                    break;
                }
                // Pause and stop act only when the service holds this playlist and the row is its
                // current track, so a pick on another row leaves playback alone. setUserInitiated
                // marks the request before it is sent.
                case 16: {
                    if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updateState();
                        audioService.setUserInitiated(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updateState();
                        audioService.setUserInitiated(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                // Rewind seeks the playing track to 0. For any track it also resets the cache's
                // saved resume position to 0, which playTrackAt would otherwise send as SEEK_TO.
                // The list is redrawn only when something was actually reset.
                case 18: {
                    if(audioService != null && playlist != null) {
                        boolean rewound;
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.updateState();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setSavedPosition(playlist.getUri(position), 0);
                            }
                            rewound = true;
                        } else if(audioCacheService != null) {
                            audioCacheService.setSavedPosition(playlist.getUri(position), 0);
                            rewound = true;
                        } else {
                            rewound = false;
                        }
                        if(rewound) {
                            BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                            if(baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Delete goes directly to the cache service when it is bound, otherwise through a
                // DELETE intent. In both cases AudioCacheServiceReceiver shows a toast on the
                // DELETED broadcast.
                case 19: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if(track != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteAudio(track.getUri());
                            } else {
                                Intent delete = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", track.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;
                }
                // Unknown groups return the superclass result at once, skipping the handled flag
                // below.
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // themeStyle is resolved before the action bar is themed, because applyTheme and
        // setupHomeButton need it.
        if(themeStyle == -1) {
            themeStyle = ActionBarHelper.getActionBarStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, actionBarStyler.loadIcon(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        // Registering the list lets onCreateContextMenu build a menu for each long-pressed row.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending;
        // Restores the track info text, the dialog state, the status text and the refresh-menu
        // flags saved in onSaveInstanceState. A saved trackInfoItem means a fetch was under way,
        // and it counts as pending track info just like a showing dialog.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = (trackInfoItem != null ? true : showingTrackInfo);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setStatusText(statusText);
            }
            // The Bundle key StartProgressWhenActionReady holds refreshInProgress, so a spinner
            // requested before the restart is shown again once the menu exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // Cleared on every creation, so refreshList starts playback automatically only after
        // something sets the flag again.
        listNeedsRefresh = false;
        // If the manager is neither loading nor expanding, the playlist is either loaded from
        // saved JSON (expandable case) or built straight from resource arrays and shown. If the
        // manager is busy, its result arrives later as a broadcast to the receiver that onStart
        // registers.
        if(!Podcast4786_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4786_track_types, R.array.Podcast4786_track_files);
            if(playlistIsExpandable) {
                needRefreshAction = true;
                // Reload at once if the track info dialog needs the playlist, otherwise only when a day old
                loadPlaylistIfStale(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // A non-expandable playlist is built synchronously from four parallel resource
                // arrays, with a manual trigger and repeat off. getShuffleMode gives SEQUENTIAL
                // here, because a new instance holds neither a playlist nor a service yet.
                playlist = new PlaylistExpander(this)
                        .setFolder("Podcast4786/podcast_playlist_212729_22397_4786")
                        .addTracks(this, R.array.Podcast4786_track_files, R.array.Podcast4786_track_titles,
                                R.array.Podcast4786_track_descriptions, R.array.Podcast4786_track_types)
                        .with(PlaylistTrigger.MANUAL)
                        .with(getShuffleMode())
                        .with(RepeatMode.OFF)
                        .setEpisodeActivity("com.mivorio.dev22397.app212729.Podcast4786_Episode")
                        .build();
                refreshList(listView);
            }
        } else {
            if(savedInstanceState == null) {
                // On a restore, the expandable flags already came from the Bundle, so they are
                // computed again only on a fresh start. The spinner is shown only while the
                // manager reports expanding.
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4786_track_types, R.array.Podcast4786_track_files);
            }
            if(Podcast4786_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLifecycleHelper.setupAds(this, (LinearLayout)findViewById(R.id.contentLayout));
        StartupHelper.init(this);

        // Only the rotation at creation time is recorded.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes the menu was opened on the ListView registered in onCreate, whose menu
        // info carries the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        int index = playlistOffset + position;
        // Rows whose index falls outside the playlist get no header and no entries.
        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(audioCacheService != null) {
                // A downloadable remote item that is not cached yet gets download, cancel, stream,
                // pause, stop and rewind entries, chosen by its CacheStatus and the service state.
                // Any other item, local or cached, gets play, pause, stop, rewind and delete
                // entries, chosen by the playlist's PlaybackState.
                if(item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
                    // this is a remote item that isn't cached yet
                    if(offerDownloadOption) {
                        String fromUri = item.getUri();
                        CacheStatus status;
                        // The download entries appear only when the status is none of QUEUED,
                        // DOWNLOADING, DOWNLOADED or PLAYING. Download-and-play is also hidden
                        // while the item is STREAMING.
                        boolean enableDownloadMenu = (audioCacheService != null && (status = audioCacheService.getStatus(fromUri)) != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
                        if(enableDownloadMenu) {
                            if(audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String fromUri = item.getUri(); 
                    boolean enableCancelDownloadMenuItem = (audioCacheService != null && audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING);
                    if(enableCancelDownloadMenuItem) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.getUri();
                    CacheStatus streamStatus;
                    // Stream is offered unless the item is already STREAMING, DOWNLOADING,
                    // DOWNLOADED or PLAYING.
                    boolean enabledStreamingMenu = (audioCacheService != null && (streamStatus = audioCacheService.getStatus(streamUri)) != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING && streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING);
                    if(enabledStreamingMenu) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrack needs the service to hold this playlist and the row to be its
                    // current index. The service's own isPlaying and isPaused then decide whether
                    // pause and stop are offered.
                    boolean isCurrentTrack = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index));
                    if(isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Rewind is offered for the current track when the service position is past 0,
                    // and for any other track when the cache holds a saved position above 0.
                    if(isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if(audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getSavedPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index));
                    PlaybackState state = playlist.getPlayerState();
                    // Play is hidden only for the current track while the playlist reports
                    // Playing. In Preparing, both Play and Pause appear.
                    if(!isCurrentTrack || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if(isCurrentTrack) {
                        if(state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if(state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if(audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getSavedPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only when the cache reports the URI as cached.
                    boolean enableDeleteMenuItem = (item != null && audioCacheService.isCached(item.getUri()));
                    if(enableDeleteMenuItem) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Track info is always added for valid rows, and Share only when shareEnabled is set.
            // The group ids here are the cases of onContextItemSelected, and info.position becomes
            // the item id.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            if(shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Create the screen dialogs
     * @param id id of the dialog to create
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch(id) {
            case DIALOG_ABOUT: {
                d = AboutDialogFactory.createDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset. A managed dialog is created once
                // per id and reused, so this view lasts across showings.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.track_info_dialog_title);
                b.setView(trackInfoView);
                b.setPositiveButton(android.R.string.ok, new OkClickListener(this));
                b.setOnCancelListener(new CancelListener(this));
                d = b.create();
                break;
            }
            case DIALOG_TRACK_INFO_WAIT: {
                ProgressDialog progress = new ProgressDialog(this);
                d = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogCancelListener(this));
                break;
            }
            default: {
                d = super.onCreateDialog(id);
            }
        }
        return d;
    }

    /*
     * Inflates the menu from the resource bundle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflate = getSupportMenuInflater();
        inflate.inflate(R.menu.podcast_list_options_menu, menu);
        
        // With sharing on, the provider gets an intent built now from the current track, so it
        // reflects the track at the time the menu was created. With sharing off, the item is
        // removed.
        if(shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addCommonMenuItems(inflate, menu, true);
        
        // The refresh item is kept only when needRefreshAction is set. If a refresh began before
        // the menu existed, refreshInProgress replays the spinner here.
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Release the resources used by the view
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        AdLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // Cancels any running metadata task with interruption, then drops the track item, the
        // service reference and the backdrop drawables.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position /* in current page */, long id) {
        // Opens Podcast4786_Episode for the tapped track. The playlist is handed over through the
        // static Podcast4786_PlaylistManager.setPlaylist, and only the index travels as an extra.
        int index = playlistOffset + position;
        if(index >= 0) {
            Intent more = new Intent(this, Podcast4786_Episode.class);
            // CLEAR_TOP brings back an episode activity already in the task and closes those above
            // it, instead of stacking another copy.
            more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            more.putExtra("TRACK_INDEX", index);
            Podcast4786_PlaylistManager.setPlaylist(playlist);
            // The launch goes through AdLifecycleHelper with an IntentLauncher wrapper rather than
            // calling startActivity directly.
            AdLifecycleHelper.launch(this, new IntentLauncher(this, more));
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * A menu item has been selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.stop: {
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            }
            // Refresh first stores the scroll position and playback state, then starts a new
            // expansion through the playlist manager, which also shows the spinner.
            case R.id.refresh: {
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffle = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffle, null);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffle, null);
                handled = true;
                break;
            }
            // The repeat items count as handled only when a playlist exists. Otherwise they fall
            // through to ActionBarHelper and then the superclass.
            case R.id.repeat_mode_off: {
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            // Opens the episode screen for the current track only if the service holds this
            // playlist and the playlist has a current index. onPrepareOptionsMenu uses the same
            // test to show or hide this item.
            case R.id.goto_current_track: {
                // First, check playlist is current playlist i.e. the service is still loaded with this playlist
                if(playlist != null && audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int current = playlist.getCurrentIndex();
                    if(isCurrentPlaylist && current != -1) {
                        Intent more = new Intent(this, Podcast4786_Episode.class);
                        more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        more.putExtra("TRACK_INDEX", current);
                        Podcast4786_PlaylistManager.setPlaylist(playlist);
                        startActivity(more);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
        }
        // Items not handled above go first to ActionBarHelper for the shared menu entries, then to
        // the superclass.
        return (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
    }

    /*
     * Save the list position and playback state.
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Scroll position and playback state are saved on every pause, and configurationChanging
        // is reset.
        AdLifecycleHelper.onPause(this);
        super.onPause();

        savePlaybackState();

        configurationChanging = false;
    }
    
    /**
     * Set up a dialog before dialog.show() is called.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        // Runs before each showing of a managed dialog, so values that changed since the dialog
        // was created are applied here.
        switch(id) {
            case DIALOG_TRACK_INFO: {
                // The info dialog is filled only while showingTrackInfo is set and the view has
                // been inflated.
                if(showingTrackInfo && trackInfoView != null) {
                    // Show the info we have, if any
                    TextView tv = null;
                    tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(tv != null) {
                        // The title falls back to the track_has_no_title string, while the four
                        // optional fields below are hidden instead when empty.
                        if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    // Each optional field follows the same pattern: heading, divider and text are
                    // shown when the value is non-empty, and otherwise set to GONE so no blank
                    // rows remain.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(heading != null) { heading.setVisibility(View.VISIBLE); }
                        if(line != null) { line.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) { heading.setVisibility(View.GONE); }
                        if(line != null) { line.setVisibility(View.GONE); }
                        if(tv != null) { tv.setVisibility(View.GONE); }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(heading != null) { heading.setVisibility(View.VISIBLE); }
                        if(line != null) { line.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) { heading.setVisibility(View.GONE); }
                        if(line != null) { line.setVisibility(View.GONE); }
                        if(tv != null) { tv.setVisibility(View.GONE); }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(heading != null) { heading.setVisibility(View.VISIBLE); }
                        if(line != null) { line.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) { heading.setVisibility(View.GONE); }
                        if(line != null) { line.setVisibility(View.GONE); }
                        if(tv != null) { tv.setVisibility(View.GONE); }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(heading != null) { heading.setVisibility(View.VISIBLE); }
                        if(line != null) { line.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) { heading.setVisibility(View.GONE); }
                        if(line != null) { line.setVisibility(View.GONE); }
                        if(tv != null) { tv.setVisibility(View.GONE); }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(heading != null) { heading.setVisibility(View.VISIBLE); }
                        if(line != null) { line.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // Restore the scroll position once the view has been laid out
                            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if(sv != null) {
                                sv.post(new ScrollDelayRunnable(this, sv));
                            }
                        }
                    } else {
                        if(heading != null) { heading.setVisibility(View.GONE); }
                        if(line != null) { line.setVisibility(View.GONE); }
                        if(tv != null) { tv.setVisibility(View.GONE); }
                    }
                }
                break;
            }
            // The wait dialog starts the fetch. Live streams go to StreamInfoTask, web files to
            // UrlInfoTask and assets to MetadataLoadTask. Each task is stored in trackInfoTask so
            // onDestroy can cancel it.
            case DIALOG_TRACK_INFO_WAIT: {
                if(trackInfoItem != null) {
                    AudioItem item = trackInfoItem;
                    if(item.getSourceType().isLiveStream()) {
                        // Get the stream metadata in an asynchronous task.
                        trackInfoItem = item;
                        StreamInfoCallback callback = new StreamInfoCallback(this, item);
                        StreamInfoTask streamInfo = new StreamInfoTask(callback);
                        trackInfoTask = streamInfo;
                        streamInfo.execute(item.getUri());
                    } else {
                        // We get the metadata in an asynchronous task.
                        trackInfoItem = item;
                        InfoCallback callback = new InfoCallback(this, item);
                        if(!item.isAsset()) {
                            // It's a web file. Create the info task.
                            UrlInfoTask info = new UrlInfoTask(callback);
                            trackInfoTask = info;
                            info.execute(item.getUri());
                        } else {
                            // It's an asset. Create the info task, and open the asset file so we can read metadata
                            MetadataLoadTask info = new MetadataLoadTask(callback);
                            trackInfoTask = info;
                            try {
                                String path = item.getUri();
                                String itemFolder = playlist != null ? playlist.getFolder() : null;
                                // The playlist may be in a subdirectory.
                                // If so, prepend the path to the subdirectory.
                                if(itemFolder != null && !"".equals(itemFolder)) {
                                    // For example, folder F and URI a.mp3 open F/a.mp3 from the
                                    // assets. A null or empty folder leaves the URI as the asset
                                    // path.
                                    path = itemFolder + '/' + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                info.execute(afd);
                            } catch(IOException ioX) {
                                // If the asset cannot be opened, both task fields are cleared and
                                // InfoRunnable is posted with the item, so it runs on the main
                                // thread after this method returns.
                                ioX.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if(uiHandler != null) {
                                    uiHandler.post(new InfoRunnable(this, item));
                                }
                            }
                        }
                    }
                } else if(uiHandler != null) {
                    // There's no track? 
                    uiHandler.post(new ErrorToastRunnable(this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed before each display of the menu: goto_current_track is visible only when the
        // service holds this playlist and a track index is set.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if(item != null) {
            if(playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                item.setVisible(isCurrentPlaylist && current != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Reload or expand the playlist depending on the playlist manager state.
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists react here, and only then is AdLifecycleHelper.onRestart
        // called. An EXPANDED status starts a new expansion, a SAVED status starts a load with a
        // one-day maximum age, and any other status does nothing.
        if(playlistIsExpandable) {
            AdLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Podcast4786_PlaylistManager.readStatus(this);
            if(playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    /**
     * Restore user state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it after the adapter is in place
        // and then clears it so it is used once.
        savedListState = savedInstanceState.getParcelable("listState");
    }
    
    /*
     * Restore the list position.
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A non-null savedListState comes from onRestoreInstanceState or an earlier
        // onSaveInstanceState. Clearing it stops a later resume from jumping back to that
        // position.
        if(savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        
        AdLifecycleHelper.onResume(this);
    }

    /*
     * Check whether the configuration is changing (i.e. the activity is going to restart)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a restart caused by a configuration change; onPause resets the flag.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Save the user's state
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // The ListView state is also kept in savedListState, which onResume applies and clears.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);
        
        // trackInfoItem is written only when non-null. onCreate reads a missing key as null and
        // treats a present item as a pending track info request.
        if(trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live only while the dialog is showing. Otherwise the key is
        // not written, and onCreate restores 0.
        if(showingTrackInfo && trackInfoView != null) {
            // Save the scroll position on the large scrollview
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }
    
    /*
     * Load preferences, bind to the services and register the broadcast receivers.
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdLifecycleHelper.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        
        playbackMode = PodcastPreferences.getPlayMode(this);
        
        // Asks to bind the player service on every start, unless a bind has already happened or is
        // in progress.
        startPlayerService();
        
        // The cache service is bound with a START action and BIND_AUTO_CREATE, so it is created if
        // it is not running. audioCacheBinding blocks a second bind before the connection callback
        // arrives.
        if(!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent i = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(i, audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, so calling onStart twice
        // without onStop does not register a second copy.
        if(audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // AudioServiceReceiver handles state, now-playing text, position, track and error
        // broadcasts, and ignores all of them unless the service holds this playlist.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app212729.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // PlaylistManagerReceiver gets load, save, expand and error results. It is registered only
        // while the activity is started, so results sent while it is stopped are missed; onRestart
        // makes up for that by reading the manager's stored status.
        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Save the playlist if needed, unbind from the services and unregister the broadcast receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager reports that it is already
        // saving or expanding.
        if(playlistIsExpandable && !Podcast4786_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // A PlaylistLoader still running is cancelled with interruption and dropped.
        if(playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        
        // Unbinding resets both player flags, so the next onStart binds again.
        if(playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerStarting = false;
        }
        
        // The adapter loses its cache store before the cache service is unbound. refreshList gives
        // it back when called with the service present.
        PodcastListAdapter listAdapter = (PodcastListAdapter)getListAdapter();
        if(listAdapter != null) {
            listAdapter.setCacheStore(null);
        }

        // Disconnect from the audio cache service
        if(audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if(audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached view references are dropped. setStatusText looks the title view up again, and the
        // receivers null-check the seek bar.
        trackTitleView = null;

        seekBar = null;

        // Any refresh spinner is removed and refreshInProgress is cleared, so a later
        // onCreateOptionsMenu shows it only if showRefreshProgress is called again.
        hideRefreshProgress();

        AdLifecycleHelper.onStop(this);
    }

    /**
     * Applies the mode to the service and the playlist, saves its enum name under REPEAT_MODE in a
     * private preferences file, and shows msg in the shared toast. A null or empty msg, as the
     * options-menu items pass, skips the toast.
     */
    private void setRepeatMode(RepeatMode thisMode, String msg) {
        if(audioService != null) {
            audioService.setRepeatMode(thisMode);
        }
        
        if(playlist != null) {
            playlist.setRepeatMode(thisMode);
        }
        
        // Remember the preference for next time
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app212729.SoundBoardActivity", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", thisMode.name());
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        }
        // Notify the user
        if(msg != null && msg.length() > 0) {
            if(msg != null && msg.length() > 0) {
                if(toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if(toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    /**
     * Applies shuffle to the service and the playlist like setRepeatMode does, but the choice is
     * not saved to preferences.
     */
    private void setShuffleMode(ShuffleMode shuffle, String msg) {
        if(audioService != null) {
            audioService.setShuffleMode(shuffle);
        }
        if(playlist != null) {
            playlist.setShuffleMode(shuffle);
        }
        if(msg != null && msg.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * The text is stored before the view is touched, so onSaveInstanceState keeps it even when the
     * layout has no track_title view.
     */
    private void setStatusText(String text) {
        statusText = text;
        
        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        
        if(trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * index is used both as the playlist index and as the adapter position. getListAdapter must be
     * non-null here, which holds once refreshList has run.
     */
    final void playTrackAt(/* local */ int index) {
        if(playlist != null) {
            // The playlist's current index moves even if the service is absent, so the list still
            // marks the chosen row.
            playlist.setCurrentIndex(index);
        }
        
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        // Without an adapter item or a bound service, no play request is sent.
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updateState();
            audioService.setUserInitiated(true);
            audioService.setPlaybackMode(playbackMode);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", index);
            
            // A saved position of 0 or more is sent as SEEK_TO. A negative value leaves the extra
            // out.
            if(audioCacheService != null) {
                // If there is a cached version of the file resume from its saved position.
                int seek = audioCacheService.getSavedPosition(item.getUri());
                if(seek >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app212729.extra.SEEK_TO", seek);
                }
            }
            
            // Now start or re-use the service. It will decide what to do.
            startService(intent);
            // trackTitleView is cleared so the next setStatusText looks the view up again.
            trackTitleView = null;
            // If the player is not bound yet, the same play intent is used for the bind.
            // playerStarting then stops startPlayerService from binding a second time.
            if(!playerBound) {
                playerStarting = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }
    
    /**
     * Maps the three RingtoneManager types to the display strings used in the toasts of
     * setAsRingtone.
     */
    private String getRingtoneTypeName(int type) {
        // The user-visible name of the type of ringtone we are setting.
        String ringtoneTypeName;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE: {
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return ringtoneTypeName;
    }
    
    /**
     * Builds a playlist with the folder, trigger, shuffle and repeat settings but no tracks, and
     * parks it in Podcast4786_PlaylistManager. It then sends EXPAND with the resource array ids
     * and the JSON file name so the manager fills the playlist and saves it. PLAYLIST_EXPANDED or
     * ERROR later reaches PlaylistManagerReceiver, which hides the spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4786_PlaylistManager.class);
        
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist exPlaylist = expander
                .setFolder("Podcast4786/podcast_playlist_212729_22397_4786")
                .with(PlaylistTrigger.MANUAL)
                .with(getShuffleMode())
                .with(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev22397.app212729.Podcast4786_Episode")
                .build();
        if(exPlaylist != null) {
            Podcast4786_PlaylistManager.setPlaylist(exPlaylist);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4786_track_files);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4786_track_titles);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4786_track_descriptions);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4786_track_types);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", "Podcast4786_playlist.json");
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
                
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the user is told and the list is redrawn with whatever
            // playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView l = getListView();
            refreshList(l);
        }
    }
    
    /**
     * Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
     * exists.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if(shuffleMode == null) {
            if(playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if(audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Records the first visible row and its pixel offset; for example, row 5 scrolled 12 pixels up
     * gives listIndex 5 and listTop -12. refreshList passes these to setSelectionFromTop. When a
     * playlist exists, its PlaybackState name and current index are stored too.
     */
    private void savePlaybackState() {
        int offset = getListView().getFirstVisiblePosition();
        View firstVisibleChild = getListView().getChildAt(0);
        int y = (firstVisibleChild == null ? 0 : firstVisibleChild.getTop());
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", offset);
                editor.putInt("listTop", y);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
         }
    }
    
    /**
     * True when the service holds a playlist that isSamePlaylist matches with this one, whatever
     * the playback state, including paused or stopped.
     */
    final boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    /**
     * While the service is streaming, shares the now-playing text, unless it equals the no_track
     * string, followed by the current item's URI. Otherwise it describes the playlist's current
     * track. An empty result falls back to the listening_to string with the app title.
     */
    private Intent buildShareIntent() {
        StringBuilder shareText = new StringBuilder();
        if(audioService != null && audioService.isStreaming()) {
            String text = audioService.getNowPlayingText();
            if(text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                shareText.append(getString(R.string.listening_to, text));
            }
            AudioItem item = audioService.getCurrentItem();
            if(item != null) {
                if(shareText.length() > 0) {
                    shareText.append(" ");
                }
                shareText.append(item.getUri());
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            shareText.append(describeTrack(playlist.getCurrentItem()));
        }
        String messageText = shareText.toString();
        if(messageText.length() == 0) {
            messageText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, messageText);
        
        return intent;
    }
    
    /**
     * Before the options menu exists, only records the request in refreshInProgress.
     * onCreateOptionsMenu calls back here once refreshMenuItem is set, and that call clears the
     * flag.
     */
    private void showRefreshProgress() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // The menu isn't ready yet; show the progress once it has been created.
            refreshInProgress = true;
        }
    }
    
    /**
     * Works with or without the menu item; refreshInProgress is cleared either way.
     */
    final void hideRefreshProgress() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The playlist is passed through the static manager slot, and the intent carries only the file
     * name. The manager answers with PLAYLIST_SAVED, which PlaylistManagerReceiver does not act
     * on.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.action.SAVE", null, this, Podcast4786_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", "Podcast4786_playlist.json");
        Podcast4786_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds to the audio service unless it is already bound or being bound.
     */
    final void startPlayerService() {
        // Binds with a START intent and BIND_AUTO_CREATE. A bind already pending from playTrackAt
        // or an earlier call is not repeated.
        if(!playerBound && !playerStarting) {
            playerStarting = true;
            Intent startService = new Intent("com.mivorio.dev22397.app212729.audio.action.START", null, this, AudioService.class);
            startService.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
            bindService(startService, playerConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Reacts to cache service broadcasts. It redraws the list on status changes, plays a finished
     * download when asked to, shows toasts for deletions and errors, and reloads the playlist when
     * the podcast's own cache file has loaded.
     */
    static final class AudioCacheServiceReceiver
            extends BroadcastReceiver
    {
        final Podcast4786 activity;


        AudioCacheServiceReceiver(Podcast4786 activity)
        {
            this.activity = activity;
        }

        /**
         * Sent when a broadcast arrives from the AudioCache
         * @param context the context of the broadcast receiver
         * @param intent the broadcast intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The play mode is read again on every broadcast, before the action is even checked.
            Podcast4786.updatePlaybackMode(activity);
            String action = intent.getAction();

            // refresh the list when the status of a download changed
            if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                     "com.mivorio.dev22397.app212729.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");

                if (fromUri != null &&
                    fromUri.length() > 0)
                {
                    // find the index of the Uri that was downloaded
                    int trackIndex = -1;
                    // Only a URI found in this playlist with indexOfUri can be played. A missing
                    // playlist or URI leaves the index at -1.
                    if (activity.playlist != null)
                        trackIndex = activity.playlist.indexOfUri(fromUri);
                    // only start playing if: (1) the track was found and (2) we were asked to start playing
                    if (trackIndex != -1 &&
                            intent.getBooleanExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false))
                    {
                        // The service is given this playlist first so TRACK_INDEX refers to it.
                        // When the service is not bound, the PLAY intent still starts it through
                        // startService.
                        if (activity.audioService != null)
                        {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.updateState();
                            activity.audioService.setPlaybackMode(Podcast4786.updatePlaybackMode(activity));
                        }

                        // tell the audio service to start playing the requested track
                        Intent playIntent = new Intent("com.mivorio.dev22397.app212729.audio.action.PLAY", null,
                                                       activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        // and show the play/pause state service
                        activity.startPlayerService();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DELETED".equals(action))
            {
                final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
                if (fromUri != null &&
                        fromUri.length() > 0)
                {
                    // find the index of the Uri that was deleted
                    int trackIndex = -1;
                    if (activity.playlist != null)
                        trackIndex = activity.playlist.indexOfUri(fromUri);
                    // only notify the user if the deleted track was in the playlist
                    if (trackIndex != -1)
                        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG)
                                .show();
                }
            }
            else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.LOADED".equals(action))
            {
                final String cacheFilename = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILENAME");
                // Only the cache file named for this podcast triggers a playlist load and redraw.
                // LOADED broadcasts for other file names are ignored.
                if (cacheFilename != null &&
                        cacheFilename.equals("Podcast4786_cache.dat"))
                {
                    Podcast4786.startPlaylistLoad(activity);
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.ERROR".equals(action))
            {
                // A missing or empty message produces no toast.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
                if (errorMessage != null &&
                        errorMessage.length() > 0)
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
                            .show();
            }
        }
    }

    /**
     * Copies playback service broadcasts onto the list, the seek bar, the time view and the status
     * text of the activity.
     */
    static final class AudioServiceReceiver
            extends BroadcastReceiver
    {
        final Podcast4786 activity;


        AudioServiceReceiver(Podcast4786 activity)
        {
            this.activity = activity;
        }

        /**
         * Sent when a broadcast arrives from the AudioService
         * @param context the context of the broadcast receiver
         * @param intent the broadcast intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // only react if the current playlist is playing
            if (activity.isCurrentPlaylistPlaying())
            {
                // handle the state changed broadcast being sent
                if ("com.mivorio.dev22397.app212729.broadcast.STATE_CHANGED".equals(action))
                {
                    // refresh the list
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                // handle the position changed broadcast being sent
                else if ("com.mivorio.dev22397.app212729.broadcast.POSITION_CHANGED".equals(action))
                {
                    // With no seek bar, the time text is still updated from the same SEEK_POSITION
                    // extra, which defaults to 0.
                    if (activity.seekBar != null)
                    {
                        int position = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        // show the current position in the seek bar
                        Podcast4786.setTimeText(activity, Podcast4786.formatTime(position));
                    }
                    else
                    {
                        Podcast4786.setTimeText(activity, Podcast4786.formatTime(intent.getIntExtra("com.mivorio.dev22397.app212729.extra.SEEK_POSITION", 0)));
                    }
                }
                // handle a change in the now-playing text
                else if ("com.mivorio.dev22397.app212729.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    // audioService is known to be non-null here because isCurrentPlaylistPlaying
                    // has just checked it.
                    Podcast4786.updateStatusText(activity, activity.audioService.getNowPlayingText());
                }
                // handle a change in the playing track
                else if ("com.mivorio.dev22397.app212729.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                // did an error occur playing the audio stream?
                else if ("com.mivorio.dev22397.app212729.broadcast.ERROR".equals(action))
                {
                    // read the error message
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
                    // show the user what's wrong
                    if (errorMessage != null)
                        Podcast4786.updateStatusText(activity, errorMessage);
                }
            }
        }
    }

    /**
     * Puts loaded or expanded playlists into the activity and the service, starts expansion when
     * loading fails, and hides the spinner when expansion ends.
     */
    static final class PlaylistManagerReceiver
            extends BroadcastReceiver
    {
        final Podcast4786 activity;


        PlaylistManagerReceiver(Podcast4786 activity)
        {
            this.activity = activity;
        }

        /**
         * Sent when a broadcast arrives from the PlaylistManager.
         * @param context the context of the broadcast receiver
         * @param intent the broadcast intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // did we load the current playlist?
            if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // if the audio service is playing the old playlist, do the same with the new
                boolean startPlayingNewPlaylist =
                        activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                         activity.audioService.getPlaylist().isSameAs(activity.playlist));
                // startPlayingNewPlaylist is computed before the playlist field is replaced,
                // comparing the service with the old playlist. A service with no playlist also
                // counts.
                RepeatMode repeatMode = Podcast4786.getDefaultRepeatMode();
                ShuffleMode shuffleMode = activity.getShuffleMode();
                Playlist currentPlaylist = Podcast4786_PlaylistManager.getPlaylist();
                boolean playlistChanged = currentPlaylist != null;
                // did we load a playlist?
                if (playlistChanged)
                {
                    // The new playlist gets the default repeat mode, OFF, and the shuffle mode
                    // read from the old playlist before the swap.
                    activity.playlist = currentPlaylist;
                    // make sure changes to tracks are accounted for
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    // show the playlist
                    Podcast4786.syncServicePlaylist(activity, activity.playlist);
                    Podcast4786.refreshListView(activity, activity.getListView());
                    // After syncing and redrawing, a PlaylistLoader is started and the loaded
                    // playlist is saved again through the manager.
                    Podcast4786.startPlaylistLoad(activity);
                    activity.savePlaylist();
                    if (startPlayingNewPlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updateState();
                    }
                    Podcast4786.updatePlaybackMode(activity);

                    // Rebuilding the options menu lets goto_current_track and the refresh item
                    // reflect the new playlist.
                    activity.invalidateOptionsMenu();
                }
            }
            // could we not load the current playlist?
            else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // start expanding the current playlist
                activity.expandPlaylist();
            }
            // did we expand the current playlist?
            else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // if the audio service is playing the old playlist, do the same with the new
                boolean startPlayingNewPlaylist =
                        activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                         activity.audioService.getPlaylist().isSameAs(activity.playlist));
                // Same steps as PLAYLIST_LOADED, except the playlist is not saved here, because
                // the EXPAND request already asked the manager to save after expanding. The
                // spinner is hidden whether or not a playlist came back.
                RepeatMode repeatMode = Podcast4786.getDefaultRepeatMode();
                ShuffleMode shuffleMode = activity.getShuffleMode();
                Playlist currentPlaylist = Podcast4786_PlaylistManager.getPlaylist();
                boolean playlistChanged = currentPlaylist != null;
                // did we expand a playlist?
                if (playlistChanged)
                {
                    activity.playlist = currentPlaylist;
                    // make sure changes to tracks are accounted for
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    // show the playlist
                    Podcast4786.syncServicePlaylist(activity, activity.playlist);
                    Podcast4786.refreshListView(activity, activity.getListView());
                    Podcast4786.startPlaylistLoad(activity);
                    if (startPlayingNewPlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updateState();
                    }
                    Podcast4786.updatePlaybackMode(activity);

                    activity.invalidateOptionsMenu();
                }
                // stop showing the refresh progress
                activity.hideRefreshProgress();
            }
            // did an error occur in the playlist manager?
            else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusPlaylistManager = intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.STATUS");
                if (statusPlaylistManager != null)
                {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name it does
                    // not know. Only ERROR_EXPANDING has an effect: it hides the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusPlaylistManager);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
            else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
        }
    }

    /**
     * Registered for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService. Both branches
     * are empty, so neither outcome changes this screen.
     */
    static final class SetRingtoneReceiver
            extends BroadcastReceiver
    {
        final Podcast4786 activity;


        SetRingtoneReceiver(Podcast4786 activity)
        {
            this.activity = activity;
        }

        /**
         * Sent when a broadcast arrives from the SetRingtoneService.
         * @param context the context of the broadcast receiver
         * @param intent the broadcast intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // the result of setting a ringtone is not acted upon
            if ("com.mivorio.dev22397.app212729.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app212729.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
}
