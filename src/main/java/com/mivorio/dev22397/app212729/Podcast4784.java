/*
 * Shows the podcast's episode list and drives playback through a bound AudioService and downloads
 * through a bound AudioCacheService. The playlist is either built at once from resource arrays or,
 * when it can be expanded, loaded and expanded by the Podcast4784_PlaylistManager service, whose
 * broadcasts reach PlaylistManagerReceiver; that receiver hands the new list to the audio service
 * and rebuilds the adapter. onStart binds both services and registers four receivers, and onStop
 * saves the playlist, unbinds and unregisters, so the service fields and receivers are live only
 * between those two calls. Context menu items carry the list row as item id and the action as
 * group id. Track info runs through a progress dialog whose prepare step starts a lookup task, and
 * the task's callback fills the trackInfo fields and switches to the info dialog.
 */
package com.mivorio.dev22397.app212729;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

/**
 * Lists the podcast's episodes and controls their playback.
 */
public class Podcast4784 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate
     * and onRestoreInstanceState; each key must stay unique within the bundle.
     */
    private static final String LIST_STATE_KEY = "listState";
    /**
     * INDEX_KEY and TOP_KEY, together with PLAYER_STATE_KEY and TRACK_KEY, are written to the
     * activity's private preferences by saveListPosition rather than to the bundle, so they
     * survive a full restart; updateListView reads the first two back to restore the scroll spot.
     */
    private static final String INDEX_KEY = "listIndex";
    private static final String TOP_KEY = "listTop";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String TRACK_KEY = "currentTrack";
    private static final String SAVED_TRACK_FOR_INFO_KEY = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String START_REFRESH_SPINNER_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_BUTTON_KEY = "NeedRefreshAction";
    private static final String CAN_EXPAND_PLAYLIST_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    /**
     * Ids passed to showDialog and removeDialog; onCreateDialog builds and onPrepareDialog fills
     * the dialog chosen by these values.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Group ids for context menu items. onCreateContextMenu adds each command under one of these
     * groups with the list row as item id, and onContextItemSelected switches on the group, so the
     * values must stay distinct; any other group falls through to the superclass.
     */
    private static final int RINGTONE_MENU_GROUP = 1;
    private static final int NOTIFICATION_MENU_GROUP = 2;
    private static final int ALARM_MENU_GROUP = 3;
    private static final int SHARE_MENU_GROUP = 4;
    private static final int TRACK_INFO_MENU_GROUP = 6;
    private static final int PLAY_MENU_GROUP = 15;
    private static final int STREAM_MENU_GROUP = 14;
    private static final int DOWNLOAD_AND_PLAY_MENU_GROUP = 11;
    private static final int DOWNLOAD_ONLY_MENU_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
    private static final int DELETE_MENU_GROUP = 19;
    private static final int PAUSE_MENU_GROUP = 16;
    private static final int STOP_MENU_GROUP = 17;
    private static final int REWIND_MENU_GROUP = 18;

    /**
     * Name of the saved playlist file, sent with every LOAD, EXPAND and SAVE request to the
     * playlist manager so all three use the same file.
     */
    private static final String SAVED_PLAYLIST_FILE = "Podcast4784_playlist.json";
    /**
     * Name of the episode activity class, stored in each built playlist through
     * setEpisodeActivity.
     */
    private static final String EPISODE_ACTIVITY = "com.mivorio.dev22397.app212729.Podcast4784_Episode";
    /**
     * Folder handed to PlaylistExpander when a playlist is built, in onCreate and in
     * expandPlaylist alike.
     */
    private static final String AUDIO_PATH = "Podcast4784/podcast_playlist_212729_22397_4784";

    /**
     * Static, so it is shared by every instance of the activity; when false, onCreateContextMenu
     * leaves out the download-and-play and download-only commands.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Static loader shared across instances; onCreate uses it to fetch the home button icon for
     * the action bar.
     */
    private static IconLoader iconLoader = new IconLoader();

    private View trackInfoView;
    /**
     * Background task started by startPlaylistLoader; each start replaces the reference, and
     * onStop cancels and drops it.
     */
    PlaylistLoader playlistLoader;
    /**
     * True when the resource arrays say the playlist can be expanded; it decides whether the
     * playlist comes from the manager service, whether onStop saves it and whether onRestart
     * checks the manager's status.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListView that finds both a playlist and the audio service starts
     * track 0 under the conditions tested there, then clears the flag so this happens once.
     */
    boolean pendingSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List view scroll state taken from the bundle in onRestoreInstanceState; onResume applies it
     * once and then drops it so a later resume does not jump back.
     */
    private Parcelable savedListState;
    /**
     * The refresh action item while the menu holds it, otherwise null; showRefreshProgress and
     * hideRefreshProgress put a spinner on it or take it off.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request that came before the menu existed; onCreateOptionsMenu sees it and
     * calls showRefreshProgress again once the refresh item is available.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should show its contents; showTrackInfo sets it, the
     * dialog's OK and cancel listeners clear it, and onPrepareDialog fills the view only when it
     * is true.
     */
    boolean showingTrackInfo;
    /**
     * Added to a list row position to get the playlist index in the click and context-menu
     * handlers; with a value of 0 the row and the index coincide.
     */
    private int playlistOffset;
    Playlist playlist;
    CacheStore cacheStore;
    /**
     * Seek bar and time label, updated by AudioServiceReceiver and PlaybackUpdater; onStop sets
     * seekBar to null, which stops PlaybackUpdater from touching it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    /**
     * Last text put in the title view, kept so onSaveInstanceState can store it and onCreate can
     * show it again after rotation.
     */
    private String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBound is true after the cache service connects; audioCacheBinding is true from
     * bindService until then, so onStart does not bind a second time while a bind is in flight.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Reference to the bound cache service; null until AudioCacheConnection connects and again
     * after disconnection, so every use is checked for null.
     */
    AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * -1 means the action bar style has not been read yet; onCreate fills it once from
     * ActionBarHelper.
     */
    int themeStyle = -1;
    /**
     * Play mode from the podcast preferences, read in onStart; it is handed to the audio service
     * when it connects and again before each playTrack.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    /**
     * Text shown in the track info dialog. showTrackInfo sets these, onSaveInstanceState stores
     * them and onCreate restores them, so the dialog can be refilled after rotation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view, saved on rotation and reset to 0
     * whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * One toast reused by the shuffle and repeat setters, so quick taps replace its text instead
     * of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * serviceBound is true after AudioServiceConnection connects; serviceBinding is true between
     * bindService and that callback, and both guard startAudioService and playTrack against
     * binding twice.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * The three ringtone flags are false, so onCreateContextMenu never adds those groups and
     * onContextItemSelected checks each flag again before acting.
     */
    private boolean ringtoneItemEnabled = false;
    private boolean notificationItemEnabled = false;
    private boolean alarmItemEnabled = false;
    /**
     * shareItemEnabled controls the per-track share command; shareMenuEnabled decides whether the
     * options menu keeps its share action provider or removes the share item.
     */
    private boolean shareItemEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Flipped by TimeBlinker on each tick to alternate the time label between visible and
     * invisible.
     */
    boolean timeVisible = false;

    /**
     * Handler bound to the thread that constructs the activity, used by onPrepareDialog to post
     * error runnables so they run after the current dialog preparation has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Static wrapper so the static nested receiver and updater classes can format a position; the
     * work is done by FormatUtils.
     */
    private static String formatTime(int time) {
        return FormatUtils.formatTime(time);
    }

    /**
     * Builds the share text for a track: title, then a parenthesised album, artist and date for
     * whichever are present, then the URI. Example: title "Ep 1", no album, artist "Ann", no date
     * gives "Ep 1 (Ann) " plus the URI, all wrapped in the listening_to string. With no title only
     * the URI is used, and a null track gives an empty argument.
     */
    private String describeTrack(AudioItem track) {
        String trackInfo = "";
        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                // Get other track info
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getDate();
                
                // A field counts as present only when it is non-null and non-empty.
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // The parentheses are added only when at least one of the three fields is present;
                // inside them the order is album, artist, date, separated by ", ".
                boolean addTitleInfo = haveAlbum || haveArtist || haveYear;
                if (addTitleInfo) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) {
                            title += ", " + artist;
                        }
                        if (haveYear) {
                            // The date string is parsed by DateParser and printed as an
                            // abbreviated date for the current locale, so it must be in a form
                            // DateParser accepts.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveArtist) {
                        title += artist;
                        if (haveYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveYear) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                // The title part is separated from the URI by a single space.
                if (title.length() > 0) {
                    trackInfo = title + " ";
                }
                trackInfo += track.getUri();
            } else {
                // Without a title the text is just the URI, or empty when the URI is null or
                // empty.
                trackInfo = track.getUri();
                if (trackInfo != null && trackInfo.length() > 0) {
                    trackInfo = track.getUri();
                } else {
                    trackInfo = "";
                }
            }
        }

        // Format the listening-to message
        return getString(R.string.listening_to, trackInfo);
    }

    // Shows the track info dialog with what was read of the track
    final void showTrackInfo(AudioItem track, String title, String artist, String album, String year, String shoutcast) {
        // Called by the three lookup callbacks. The progress dialog is removed first so the two
        // dialogs never show together; clearing trackInfoTask and trackInfoItem stops
        // onSaveInstanceState from saving the item, so a rotation does not start the lookup again;
        // the scroll offset is reset so new info opens at the top.
        removeDialog(DIALOG_GETTING_TRACK_INFO);
        trackInfoTitle = title;
        trackInfoArtist = artist;
        trackInfoAlbum = album;
        trackInfoYear = year;
        trackInfoShoutcast = shoutcast;
        // The description always comes from the playlist item itself, not from the metadata that
        // was read.
        trackInfoDescription = track.getDescription();
        trackInfoScrollY = 0;
        trackInfoTask = null;
        trackInfoItem = null;
        showingTrackInfo = true;
        showDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for ringtones only, the device has a phone radio; any failed
     * check shows a toast. When all pass, SetRingtoneService is started with the item, the
     * playlist folder and the type. The type must be one of the three RingtoneManager types,
     * because ringtoneTypeName throws for any other value on the error paths.
     */
    private void setAsRingtone(int index, int type) {
        // Verify that the external storage is present before attempting to write
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Make sure we have a playlist
            if (playlist != null) {
                AudioItem track;

                // Get current track info
                if (playlist.isValidIndex(index)) {
                    track = playlist.getItem(index);
                } else {
                    track = null;
                }
                if (track != null) {
                    if (track.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Check current network service state
                        TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // PHONE_TYPE_NONE means the device has no phone radio; then only
                        // notification and alarm sounds may be set, and a ringtone request gets a
                        // toast.
                        boolean isCellNetworkAvailable = mgr != null && mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (isCellNetworkAvailable || type != RingtoneManager.TYPE_RINGTONE) {
                            // Start the service to update the ringtone database
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev22397.app212729.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.mivorio.dev22397.app212729.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev22397.app212729.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge as the
     * MAX_AGE_MILLISECS extra. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the latter makes PlaylistManagerReceiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.LOAD", null, this,
                Podcast4784_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the list adapter on the first call and afterwards only swaps the playlist and cache
     * store into it; then restores the scroll spot saved by saveListPosition, and finally handles
     * a pending start. Called from onCreate, from both playlist broadcasts, from the audio service
     * connection and after a failed expansion.
     */
    private void updateListView(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PodcastListAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4784));
            } else {
                PodcastListAdapter listAdapter = (PodcastListAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    // A null cache store is skipped so an existing one is not cleared here; onStop
                    // and the cache disconnect callback detach it explicitly.
                    if (audioCacheService != null) {
                        listAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Get the current list position preference
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int currentIndex = preferences.getInt(INDEX_KEY, 0);
                int top = preferences.getInt(TOP_KEY, 0);
                // With nothing saved both values default to 0, which puts the first row at the
                // top.
                getListView().setSelectionFromTop(currentIndex, top);
            }

            // Start playing if we're supposed to be
            if (pendingSync && playlist != null && audioService != null) {
                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts from the first track only when the service is stopped, or paused
                // on another playlist; a pause on this same playlist is left as it is.
                if ((audioService.isStopped() || (audioService.isPaused() && !currentPlaylist))) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }
    
    /**
     * Applies the mode to the audio service and to the local playlist, then stores its enum name
     * under REPEAT_MODE in a named preferences file, so unlike shuffle it persists. A null or
     * empty announcement, as the options menu passes, skips the toast.
     */
    private void setRepeatMode(RepeatMode mode, String announcement) {
        // Update the audio services
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Update the local copy of the playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save the new repeat mode
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev22397.app212729.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes the preference synchronously before returning.
                editor.commit();
            }
        }

        // Flash a message at the bottom of the screen
        if (announcement != null && announcement.length() > 0) {
            if (announcement != null && announcement.length() > 0) {
                // The toast is created once with empty text and reused, so repeated announcements
                // replace one another.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(announcement);
                    toast.show();
                }
            }
        }
    }

    /**
     * Unlike setRepeatMode, the shuffle mode is not persisted; getShuffleMode later reads it back
     * from the playlist or the service.
     */
    private void setShuffleMode(ShuffleMode mode, String announcement) {
        if (audioService != null) {
            audioService.setShuffleMode(mode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        if (announcement != null && announcement.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(announcement);
            toast.show();
        }
    }

    /**
     * Keeps the text in statusText for rotation and looks the view up lazily, because onStop and
     * playTrack set trackTitleView to null and the next call must find the view again.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps the URI to.
     */
    final boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Marks the index as current, looks the item up through the list adapter, then gives the
     * playlist, play mode and a user-initiated flag to the service and sends its play action with
     * the index. The adapter must already be set. If the cache service holds a saved position of 0
     * or more it is sent as SEEK_TO, so a track stopped at 90000 resumes there, while -1 sends no
     * seek. The service is bound if it is not yet.
     */
    final void playTrack(int trackPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackPosition);
        }
        // The same index is used for the playlist and for the adapter here.
        AudioItem track = (AudioItem)getListAdapter().getItem(trackPosition);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updateState();
            audioService.setUserInitiated(true);
            audioService.setPlaybackMode(playbackSource);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", trackPosition);
            if (audioCacheService != null) {
                int lastPosition = audioCacheService.getSavedPosition(track.getUri());
                if (lastPosition >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app212729.extra.SEEK_TO", lastPosition);
                }
            }
            startService(intent);
            // Forces setStatusText to look the title view up again on its next call.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping its current track
    private void updateServicePlaylist(Playlist newPlaylist) {
        // When the service already holds a playlist that is neither the activity's current one
        // (isSameAs) nor the same playlist as the new one, the method returns and the service
        // keeps its list. Otherwise the new list's current index is taken from the service:
        // directly when the service's playlist is the activity's own, or else recovered as traced
        // below. The service's repeat mode is copied across before the list is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureLoaded();
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // Leaves the service untouched when it holds a different playlist.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service's stored index no longer points at the item it is playing,
                    // the item is looked up in the new list first by item and then by URI.
                    // Example: the service plays item X with index 3, but X sits at 5 in the new
                    // list, so 5 becomes current.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            // With no current item the index becomes -1, which the validity check
                            // below rejects.
                            index = -1;
                        }
                    }
                    // An invalid index, such as -1 when the item is missing from the new list,
                    // leaves the new list's own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                } else {
                    newPlaylist.setCurrentIndex(servicePlaylist.getCurrentIndex());
                }
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updateState();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Builds a playlist through PlaylistExpander with the folder, a manual trigger, the current
     * shuffle mode, repeat off and the episode activity, but unlike onCreate adds no tracks;
     * instead the resource array ids go to the manager in an EXPAND request that also saves the
     * result. The built playlist is placed in the manager's static slot before the service starts.
     * On success the refresh spinner is shown until PLAYLIST_EXPANDED or an expansion error
     * arrives; if the build returns null, a toast is shown and the list is refreshed with the
     * current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4784_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandablePlaylist = expander
                .setFolder(AUDIO_PATH)
                .with(PlaylistTrigger.MANUAL)
                .with(getShuffleMode())
                .with(RepeatMode.OFF)
                .setEpisodeActivity(EPISODE_ACTIVITY)
                .build();
        if (expandablePlaylist != null) {
            Podcast4784_PlaylistManager.setPlaylist(expandablePlaylist);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4784_track_files);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4784_track_titles);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4784_track_descriptions);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4784_track_types);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }
    
    /**
     * Prefers the local playlist's shuffle mode, then the service's, and defaults to SEQUENTIAL.
     * Playlists built in onCreate and expandPlaylist use it, so a rebuilt list keeps the current
     * mode.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListView can return to the same
     * spot with setSelectionFromTop: row 7 scrolled up by 20 pixels gives index 7 and top -20.
     * With a playlist, its player state name and current index are stored as well. Called from
     * onPause and before a refresh.
     */
    private void saveListPosition() {
        // Save current listview position and player state
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = firstView == null ? 0 : firstView.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(INDEX_KEY, index);
                editor.putInt(TOP_KEY, top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Looks the time label up lazily and caches it; the text is dropped silently if the layout has
     * no such view.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * True only when the service is bound, a playlist is loaded and the service holds the same
     * playlist; the receivers and the previous and next buttons use it to decide whether the
     * service or only the local list is affected.
     */
    final boolean isCurrentPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * When the service is streaming, the text is the now-playing text, unless it is the no_track
     * placeholder, followed by the current item's URI; otherwise it describes the playlist's
     * current item. If neither yields text, it falls back to the app title. Used by the share
     * action provider when the menu is built and by the share item.
     */
    private Intent createShareIntent() {
        // Generate text to share including the current context
        String shareText = "";
        if (audioService != null && audioService.isStreaming()) {
            // Get the current now-playing text
            String station = audioService.getNowPlayingText();
            // The no_track string is the service's placeholder, so it is never shared as if it
            // were a station.
            if (station != null && station.length() > 0 && !station.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, station);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += track.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeTrack(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
        }

        // Share the contextual text
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With the refresh item present a spinner replaces its icon; without it the request is
     * remembered in refreshInProgress, which onCreateOptionsMenu checks once the menu exists.
     * onCreate can call this before any menu has been built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Removes the spinner if the item exists and clears the pending request either way.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Runs a new PlaylistLoader on each call and keeps it so onStop can cancel it; called after
     * the cache service connects, after its cache file is loaded and after a new playlist arrives.
     */
    private void startPlaylistLoader() {
        playlistLoader = new PlaylistLoader(this);
        if (playlistLoader != null) {
            playlistLoader.execute(new Void[0]);
        }
    }

    /**
     * Places the current playlist in the manager's static slot and then asks the manager to save
     * it to the playlist file; onStop calls it for expandable playlists unless a save is already
     * running.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.action.SAVE", null, this, Podcast4784_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILE);
        Podcast4784_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds the audio service with the START action; the guard stops a second bind while one is in
     * flight. Binding alone does not send play, which playTrack and the play button do with their
     * own intents.
     */
    final void startAudioService() {
        // Create an intent to start the service
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app212729.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void playFirstTrack() {
        playTrack(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets AdLifecycleHelper see the back press before the default handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        AdLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Handles the transport buttons. Play hands the playlist to the service and plays its current
     * index; pause and stop send the service's actions. Previous and next go to the service when
     * it plays this playlist, and otherwise only move the local current index and redraw the rows.
     * The shuffle box toggles shuffle; the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back
     * to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updateState();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist the service is asked to play index 0.
                    intent.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    // Sends the same PLAYER_TYPE value as startAudioService.
                    intent.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is busy with another list, only the local selection moves and
                // nothing starts playing.
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(NavigationMode.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // With no playlist the mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        // Repeat one
                        repeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // Repeat all
                        repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // Repeat none
                        repeatMode = RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The item id is the list row stored by onCreateContextMenu, and -1 goes straight to the
        // superclass. Play and stream both call playTrack, where the preferred play mode decides
        // the source. Pause, stop and rewind act only on the track the service is playing from
        // this list; the download, cancel and delete commands go to the cache service, or to an
        // intent when it is not bound.
        boolean handled;

        int listPosition = menuItem.getItemId();
        if (listPosition != -1) {
            handled = true;
            // Maps the list row to a playlist index.
            listPosition += playlistOffset;

            // Choose an action based on the selected item
            AudioItem track;
            Intent intent;
            switch (menuItem.getGroupId()) {
                case PLAY_MENU_GROUP:
                    playTrack(listPosition);
                    break;
                case STREAM_MENU_GROUP:
                    playTrack(listPosition);
                    break;
                case RINGTONE_MENU_GROUP:
                    // Set the ringtone
                    if (ringtoneItemEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_MENU_GROUP:
                    // Set the notification sound
                    if (notificationItemEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_MENU_GROUP:
                    // Set the alarm sound
                    if (alarmItemEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU_GROUP:
                    // Share the audio item
                    if (shareItemEnabled) {
                        // Builds a share intent for the chosen row from describeTrack; a missing
                        // playlist or item shows a toast and nothing is shared.
                        Intent shareIntent = null;
                        
                        // Get audio item
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listPosition);
                            if (audioItem != null) {
                                // Create the share intent
                                String shareText = describeTrack(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        // Share the track
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case PAUSE_MENU_GROUP:
                    // Pause audio
                    if (audioService != null && playlist != null) {
                        // The pause only goes through when this row is the current track of the
                        // playlist the service holds; for any other row the command does nothing.
                        boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (currentPlaylist) {
                            audioService.updateState();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case STOP_MENU_GROUP:
                    // Stop audio
                    if (audioService != null && playlist != null) {
                        boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (currentPlaylist) {
                            audioService.updateState();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case REWIND_MENU_GROUP:
                    // Rewind audio
                    boolean resetPlaylist = false;
                    if (audioService != null && playlist != null) {
                        boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (currentPlaylist) {
                            audioService.updateState();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setSavedPosition(playlist.getUri(listPosition), 0);
                            }
                            resetPlaylist = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setSavedPosition(playlist.getUri(listPosition), 0);
                                resetPlaylist = true;
                            }
                        }
                        if (resetPlaylist) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case TRACK_INFO_MENU_GROUP:
                    // Verify that we have a playlist
                    if (playlist != null) {
                        track = playlist.getItem(listPosition);
                        if (track != null) {
                            // Display the track info
                            trackInfoItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case DOWNLOAD_AND_PLAY_MENU_GROUP:
                    // Verify that we have a playlist
                    if (playlist != null) {
                        // Get the selected track
                        track = playlist.getItem(listPosition);
                        // Only downloadable tracks that are not live streams can be downloaded.
                        // The last argument of downloadAudio matches the AUTOPLAY extra of the
                        // fallback intent, and a DOWNLOADED or ALREADY_IN_CACHE broadcast carrying
                        // that flag makes AudioCacheServiceReceiver play the track.
                        if (track != null && track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(track.getUri(), false, true);
                            } else {
                                // Without a bound cache service the request is sent as a DOWNLOAD
                                // intent that starts the service.
                                intent = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case DOWNLOAD_ONLY_MENU_GROUP:
                    // Verify that we have a playlist
                    if (playlist != null) {
                        // Get the selected track
                        track = playlist.getItem(listPosition);
                        if (track != null && track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(track.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD_MENU_GROUP:
                    // Verify that we have a playlist and an audio cache service
                    if (playlist != null && audioCacheService != null) {
                        // Get the selected track
                        track = playlist.getItem(listPosition);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case DELETE_MENU_GROUP:
                    // Verify that we have a playlist
                    if (playlist != null) {
                        // Get the selected track
                        track = playlist.getItem(listPosition);
                        if (track != null) {
                            // Deleting goes to the bound service or, when unbound, to a DELETE
                            // intent; the resulting DELETED broadcast shows a toast for tracks in
                            // this list.
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(track.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem); 
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, action bar and context menu, restores the track info and refresh
        // state from the bundle, then gets the playlist. When the manager is idle, an expandable
        // playlist is requested through loadPlaylist and any other playlist is built at once from
        // resource arrays. When the manager is already busy, only the flags are recomputed and a
        // spinner is shown if it is expanding. Volume keys, ads, startup work and the display
        // rotation follow.
        super.onCreate(savedInstanceState);

        // Set the content view
        setContentView(R.layout.audio_list);

        // Set ActionBar and extract theme style
        if (themeStyle == -1) {
            // The style is read only while themeStyle still holds -1, so each instance reads it
            // once.
            themeStyle = ActionBarHelper.getActionBarStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, iconLoader.loadIcon(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        // Associate a context menu with each list view item
        ListView listView = getListView();
        registerForContextMenu(listView);

        // Set the frosting color
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        // Check for saved track info while rotating
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);

            trackInfoItem = savedInstanceState.getParcelable(SAVED_TRACK_FOR_INFO_KEY);
            // A lookup counts as pending when an item was saved before rotation or the info dialog
            // was showing; this then makes loadPlaylist use a maximum age of 0.
            trackInfoPending = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setStatusText(statusText);
            }
            // These restored flags are overwritten below when the manager is idle and
            // expandability is computed again.
            refreshInProgress = savedInstanceState.getBoolean(START_REFRESH_SPINNER_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_BUTTON_KEY);
            playlistExpandable = savedInstanceState.getBoolean(CAN_EXPAND_PLAYLIST_KEY);
        }

        // Create/load the playlist
        pendingSync = false;
        if (!Podcast4784_PlaylistManager.isLoading(this)) {
            // Check if we can expand a playlist
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4784_track_types, R.array.Podcast4784_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 0 when track info is pending and DAY_IN_MILLIS, which is
                // 86400000 ms, otherwise.
                loadPlaylist((showingTrackInfo || trackInfoPending) ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                // A non-expandable playlist is built in one step from the files, titles,
                // descriptions and types arrays and shown at once; since the cache service is
                // bound only from onStart, the adapter normally starts without a cache store here.
                playlist = expander
                        .setFolder(AUDIO_PATH)
                        .addTracks(this, R.array.Podcast4784_track_files, R.array.Podcast4784_track_titles, R.array.Podcast4784_track_descriptions, R.array.Podcast4784_track_types)
                        .with(PlaylistTrigger.MANUAL)
                        .with(getShuffleMode())
                        .with(RepeatMode.OFF)
                        .setEpisodeActivity(EPISODE_ACTIVITY)
                        .build();
                updateListView(listView);
            }
        } else {
            // On a fresh start the flags are computed; after rotation the values restored from the
            // bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4784_track_types, R.array.Podcast4784_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast4784_PlaylistManager.isExpanding(this)) {
                // The menu does not exist yet, so this only records the request in
                // refreshInProgress.
                showRefreshProgress();
            }
        }

        // Enable volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Setup ad content
        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.contentLayout);
        AdLifecycleHelper.setupAds(this, rootLayout);

        StartupHelper.init(this);
        
        // Get the current display rotation
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the list item index
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The row position plus the offset gives the playlist index checked below.
        int index = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            // Set the title for the context menu based on the selected item
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Include download menu commands
            if (audioCacheService != null) {
                if (track != null && track.isDownloadable() && !track.isLocalFile() && !audioCacheService.isCached(track.getUri())) {
                    String uri;

                    // Include download commands
                    if (downloadOptionsEnabled) {
                        // Check if the item is cached already
                        uri = track.getUri();
                        boolean isNotDownloading;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(uri);
                            // Download is offered unless the URI is queued, downloading,
                            // downloaded or playing in the cache.
                            isNotDownloading = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                        } else {
                            isNotDownloading = false;
                        }
                        if (isNotDownloading) {
                            // Offer download and play unless the item is streaming
                            if (audioCacheService.getStatus(track.getUri()) != CacheStatus.STREAMING) {
                                menu.add(DOWNLOAD_AND_PLAY_MENU_GROUP, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(DOWNLOAD_ONLY_MENU_GROUP, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Check if the item is downloading already
                    uri = track.getUri();
                    boolean isDownloading;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(uri);
                        isDownloading = status == CacheStatus.DOWNLOADING;
                    } else {
                        isDownloading = false;
                    }
                    if (isDownloading) {
                        // Cancel appears only while the download is actually running, not while it
                        // is queued.
                        menu.add(CANCEL_DOWNLOAD_MENU_GROUP, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    // Offer streaming if the item isn't streaming or cached yet
                    boolean isNotStreaming;
                    String streamUri = track.getUri();
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(streamUri);
                        // Streaming is offered unless the URI is streaming, downloading,
                        // downloaded or playing; a queued URI can still be streamed.
                        isNotStreaming = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
                            status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    } else {
                        isNotStreaming = false;
                    }
                    if (isNotStreaming) {
                        menu.add(STREAM_MENU_GROUP, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // Check audio player state
                    boolean isMediaPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);

                    // Include pause command
                    if (isMediaPlaying && audioService.isPlaying()) {
                        menu.add(PAUSE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    // Include stop and rewind commands
                    if (isMediaPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP_MENU_GROUP, info.position, 0, R.string.audio_context_menu_stop);
                        // Rewind for the current track needs a play position above 0; for any
                        // other row it needs a saved position above 0 in the cache.
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getSavedPosition(track.getUri()) > 0) {
                            menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    // Check audio player state
                    boolean isMediaPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);

                    // Include a play option
                    PlaybackState state = playlist.getPlayerState();
                    // Play is offered except when this row is current and the local playlist state
                    // is Playing.
                    if (!isMediaPlaying || state != PlaybackState.Playing) {
                        menu.add(PLAY_MENU_GROUP, info.position, 0, R.string.audio_context_menu_play);
                    }

                    // Include media command
                    if (isMediaPlaying) {
                        // Include pause option
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(PAUSE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        // Include other commands based on current state
                        if (state != PlaybackState.Stopped) {
                            menu.add(STOP_MENU_GROUP, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // Include rewind if a position was saved
                        if (audioCacheService.getSavedPosition(track.getUri()) > 0) {
                            menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Include delete option on cached items
                    if (track != null && audioCacheService.isCached(track.getUri())) {
                        // Delete is offered only when the cache service reports the URI as cached.
                        menu.add(DELETE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Track info, and share when enabled, are added for every valid row.
            menu.add(TRACK_INFO_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
            if (shareItemEnabled) {
                menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this)
                                              .inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                       .setView(trackInfoView)
                       .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                       .setOnCancelListener(new TrackInfoCancelListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Include the Share menu option if enabled
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    // History file the share provider uses to rank its targets.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the common menu items
        ActionBarHelper.addCommonMenuItems(inflater, menu, true);

        // Show the refresh button for expandable playlists
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdLifecycleHelper.onDestroy(this);

        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + playlistOffset;
        if (index >= 0) {
            // Launch the episode activity
            Intent intent = new Intent(this, Podcast4784_Episode.class);
            // CLEAR_TOP removes any activities above an existing episode activity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast4784_PlaylistManager.setPlaylist(playlist);
            Runnable launcher = new IntentLauncher(this, intent);
            AdLifecycleHelper.launch(this, launcher);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                // Stop the audio
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                // Start the preferences activity
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // Save the list position and expand the playlist
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                // Share the current track
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // Change to shuffle play
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                // Change to sequential play
                shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.repeat_mode_off:
                // Set repeat mode
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                // Set repeat current item mode
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                // Set repeat playlist mode
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                int currentTrack;
                boolean isCurrentTrack;
                if (playlist != null && audioService != null) {
                    isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    currentTrack = playlist.getCurrentIndex();
                    if (isCurrentTrack && currentTrack != -1) {
                        // Launch the episode activity
                        Intent intent = new Intent(this, Podcast4784_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast4784_PlaylistManager.setPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        // Show message that nothing is playing
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Show message that nothing is playing
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        if (!handled) {
            // Handle common options
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        AdLifecycleHelper.onPause(this);

        super.onPause();

        // Store the current list view position
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Make sure the activity wants the dialog
            if (showingTrackInfo) {
                // Make sure we have a view for the dialog
                if (trackInfoView != null) {
                    // Title
                    View headingView;
                    View lineView;
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    // Artist
                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        // Add section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        // Add section text
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Remove section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        // Remove section text
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        // Add section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        // Add section text
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Remove section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        // Remove section text
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        // Add section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        // Add section text
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Remove section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        // Remove section text
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        // Add section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        // Add section text
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Remove section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        // Remove section text
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        // Add section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        // Add section text
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // Posting lets ScrollToDescription run after the dialog has been
                                // laid out, once the scroll view has its size.
                                scroller.post(new ScrollToDescription(this, scroller));
                            }
                        }
                    } else {
                        // Remove section heading
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        // Remove section text
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem track = trackInfoItem;
            if (track != null) {
                if (track.getSourceType().isLiveStream()) {
                    trackInfoItem = track;
                    // Live streams are queried by URI for stream status and listener counts.
                    TrackInfoCallback callback = new TrackInfoCallback(this, track);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(track.getUri());
                } else {
                    trackInfoItem = track;
                    TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, track);
                    if (track.isAsset()) {
                        trackInfoTask = new MetadataLoadTask(callback);
                        try {
                            String filename = track.getUri();
                            String baseDir = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the playlist folder plus "/" plus the file name:
                            // folder "a/b" and file "c.mp3" give "a/b/c.mp3". A null or empty
                            // folder leaves the file name alone.
                            String trackPath = (baseDir != null && !"".equals(baseDir)) ? baseDir + "/" + filename : filename;
                            ((MetadataLoadTask)trackInfoTask).execute(getAssets().openFd(trackPath));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup is dropped and the dialog
                            // is shown with only the title.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoError(this, track));
                            }
                        }
                    } else {
                        trackInfoTask = new UrlInfoTask(callback);
                        ((UrlInfoTask)trackInfoTask).execute(track.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // With no item to look up, the progress dialog is removed and a toast explains
                    // why.
                    handler.post(new ShowNoTrackError(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Prepare the "Go to Current Track" option
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            int currentTrack;
            boolean isCurrentTrack;
            if (playlist != null && audioService != null) {
                isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                currentTrack = playlist.getCurrentIndex();
                item.setVisible(isCurrentTrack && currentTrack != -1);
            } else {
                item.setVisible(false);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLifecycleHelper.onRestart();
            // Check on playlist status
            PlaylistStatus status = Podcast4784_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, savedListState);
        if (trackInfoItem != null) {
            outState.putParcelable(SAVED_TRACK_FOR_INFO_KEY, trackInfoItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_REFRESH_SPINNER_KEY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_BUTTON_KEY, needRefreshAction);
        outState.putBoolean(CAN_EXPAND_PLAYLIST_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdLifecycleHelper.onStart(this);
        
        // Set the action bar style
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        // Get the current playback source
        playbackSource = PodcastPreferences.getPlayMode(this);

        // Start the audioservice
        startAudioService();
        
        // Start the audio cache service
        if (!audioCacheBound && !audioCacheBinding) {
            // The binding flag stops a second bind until AudioCacheConnection reports the
            // connection.
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app212729.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Create an intent filter to listen for cache status broadcasts
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app212729.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app212729.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app212729.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            // Create an intent filter to listen for playlist broadcasts
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Add playlist manager receiver
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Save playlist
        if (playlistExpandable && !Podcast4784_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        // Disconnect background tasks
        if (playlistLoader != null) {
            playlistLoader.cancel(true);
            playlistLoader = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        // Disconnect the list adapter from the cache store
        PodcastListAdapter listAdapter = ((PodcastListAdapter)getListAdapter());
        if (listAdapter != null) {
            listAdapter.setCacheStore(null);
        }
        
        // Disconnect the audio cache service
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        
        // Disconnect broadcast receivers
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Clean up UI elements
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        AdLifecycleHelper.onStop(this);
    }

    /**
     * Running info lookup; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared by showTrackInfo.
     */
    Cancellable trackInfoTask;

    /**
     * Track whose info is being looked up; onSaveInstanceState stores it so onCreate can tell a
     * lookup was pending.
     */
    AudioItem trackInfoItem;

    /**
     * Kept as fields so bindService and unbindService receive the same connection objects.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);

    /**
     * Repeating timer around TimeBlinker, which toggles the time label's visibility on each tick.
     */
    private RepeatingTimer timeBlinkTimer = new RepeatingTimer(new TimeBlinker(this));

    /**
     * The one PlaybackUpdater instance; it posts itself again each second while the service plays.
     */
    Runnable progressUpdater = new PlaybackUpdater(this);

    /**
     * Ignores every broadcast unless the service is playing this playlist. A state change redraws
     * the rows, a position change moves the seek bar and time label, a now-playing change copies
     * the service text to the title view, and an error shows the error message there.
     */
    static final class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast4784 podcast;

        AudioServiceReceiver(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Only the broadcasts of this podcast's list matter here
            if (podcast.isCurrentPlaylist()) {
                if ("com.mivorio.dev22397.app212729.broadcast.STATE_CHANGED".equals(action)) {
                    final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev22397.app212729.broadcast.POSITION_CHANGED".equals(action)) {
                    // A missing position extra counts as 0.
                    final int position = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.SEEK_POSITION", 0);
                    if (podcast.seekBar != null) {
                        podcast.seekBar.setProgress(position);
                    }
                    podcast.setTimeText(formatTime(position));
                } else if ("com.mivorio.dev22397.app212729.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // The audio service is non-null here because isCurrentPlaylist checked it.
                    podcast.setStatusText(podcast.audioService.getNowPlayingText());
                } else if ("com.mivorio.dev22397.app212729.broadcast.ERROR".equals(action)) {
                    podcast.setStatusText(intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE"));
                }
            }
        }
    }

    /**
     * Maps the broadcast's URI to a playlist index, which is -1 when there is no playlist, no URI
     * or no match. Status changes redraw the rows; a finished or already cached download plays the
     * track when AUTOPLAY is set and the track is in this list; deletions of this list's tracks
     * show a toast; loading of this podcast's cache file restarts the loader; and errors with a
     * message show it in a toast.
     */
    static final class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast4784 podcast;

        AudioCacheServiceReceiver(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
            final int index = (podcast.playlist != null && fromUri != null) ? podcast.playlist.indexOfUri(fromUri) : -1;
            final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();

            if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app212729.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // Play a track that was downloaded to be played
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false)) {
                    podcast.playTrack(index);
                }
            } else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DELETED".equals(action)) {
                if (index != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.LOADED".equals(action)) {
                // The podcast's cache file is loaded: check the rows against it
                if ("Podcast4784_cache.dat".equals(intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILENAME"))) {
                    podcast.startPlaylistLoader();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop like the other receivers.
     */
    static final class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast4784 podcast;

        SetRingtoneReceiver(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The result of setting a ringtone is not acted upon
        }
    }

    /**
     * A loaded or expanded playlist replaces the shown one and is given to the service; an
     * expansion also hides the spinner. PLAYLIST_NOT_LOADED falls back to expanding the playlist.
     * An error hides the spinner only when its status is ERROR_EXPANDING, and any other error is
     * ignored.
     */
    static final class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast4784 podcast;

        PlaylistManagerReceiver(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final boolean expanded = "com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action);

            if (expanded || "com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Show the new list; the service takes it in place of the old one
                final Playlist newPlaylist = Podcast4784_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // The new list takes the current shuffle mode, which getShuffleMode still
                    // reads from the old playlist.
                    newPlaylist.setShuffleMode(podcast.getShuffleMode());
                    // This must run before the field is replaced, because updateServicePlaylist
                    // compares the service's list with the old playlist to decide whether to keep
                    // the current index.
                    podcast.updateServicePlaylist(newPlaylist);
                    podcast.playlist = newPlaylist;
                    podcast.updateListView(podcast.getListView());
                    podcast.startPlaylistLoader();
                    // Rebuilding the menu refreshes the share intent and the go to current track
                    // item for the new list.
                    podcast.invalidateOptionsMenu();
                }
                if (expanded) {
                    podcast.hideRefreshProgress();
                }
            } else if ("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                podcast.expandPlaylist();
            } else if ("com.mivorio.dev22397.app212729.Podcast4784.PlaylistManager.broadcast.ERROR".equals(action)) {
                if (PlaylistStatus.ERROR_EXPANDING.name().equals(
                        intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.STATUS"))) {
                    podcast.hideRefreshProgress();
                }
            }
        }
    }

    /**
     * On connection the service is taken from the binder, the flags are set and the play mode is
     * passed on; updateListView then gets the chance to run a pending start, and the menu is
     * rebuilt. On disconnection only the bound flag and the reference are cleared.
     */
    static final class AudioServiceConnection implements ServiceConnection {
        final Podcast4784 podcast;

        AudioServiceConnection(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
            podcast.serviceBound = true;
            podcast.serviceBinding = false;
            podcast.audioService.setPlaybackMode(podcast.playbackSource);
            podcast.updateListView(podcast.getListView());
            podcast.invalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            podcast.serviceBound = false;
            podcast.audioService = null;
        }
    }

    /**
     * On connection this podcast's cache file is selected, the adapter is attached to the service
     * so rows can show cache status, and the loader is started. On disconnection the adapter is
     * detached and the reference cleared.
     */
    static final class AudioCacheConnection implements ServiceConnection {
        final Podcast4784 podcast;

        AudioCacheConnection(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            podcast.audioCacheBound = true;
            podcast.audioCacheBinding = false;
            podcast.audioCacheService.useCacheFile("Podcast4784_cache.dat");
            final PodcastListAdapter adapter = (PodcastListAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.setCacheStore(podcast.audioCacheService);
            }
            podcast.startPlaylistLoader();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            podcast.audioCacheBound = false;
            podcast.audioCacheService = null;
            final PodcastListAdapter adapter = (PodcastListAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.setCacheStore(null);
            }
        }
    }

    static final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
        final Podcast4784 podcast;

        TrackInfoProgressCancelListener(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onCancel(final DialogInterface dialog) {
            // Only a lookup that is still running is cancelled, and its item and progress dialog
            // are cleared with it.
            if (podcast.trackInfoTask != null) {
                podcast.trackInfoTask.cancel(true);
                podcast.trackInfoTask = null;
                podcast.trackInfoItem = null;
                podcast.removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
        }
    }

    static final class TrackInfoOkListener implements DialogInterface.OnClickListener {
        final Podcast4784 podcast;

        TrackInfoOkListener(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            // Clearing the flag stops onPrepareDialog from filling the view and lets
            // onSaveInstanceState record the dialog as closed.
            podcast.showingTrackInfo = false;
        }
    }

    static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
        final Podcast4784 podcast;

        TrackInfoCancelListener(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onCancel(final DialogInterface dialog) {
            // Back-button dismissal clears the flag just as the OK button does.
            podcast.showingTrackInfo = false;
        }
    }

    /**
     * For live streams the title gets the stream name after a blank line, and the shoutcast text
     * lists status, current and unique listeners, peak, maximum and bitrate, one per line. A null
     * or empty info shows the title alone; a status of 0 is shown as offline and any other value
     * as online.
     */
    static final class TrackInfoCallback implements StreamInfoListener {
        final Podcast4784 podcast;
        final AudioItem track;

        TrackInfoCallback(final Podcast4784 podcast, final AudioItem track) {
            this.podcast = podcast;
            this.track = track;
        }

        @Override
        public final void onStreamInfo(final StreamInfo info) {
            String title = track.getTitle();
            String shoutcast = "";
            if (info != null && info != StreamInfo.empty()) {
                final String newline = System.getProperty("line.separator");
                // getStreamName must not return null here, since its length is read directly.
                if (info.getStreamName().length() > 0) {
                    title += newline + newline + info.getStreamName();
                }
                shoutcast = podcast.getString(info.getStatus() == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online)
                        + newline + podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
                        + newline + podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
                        + newline + podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners())
                        + newline + podcast.getString(R.string.metadata_bitrate, info.getBitrate());
            }
            podcast.showTrackInfo(track, title, "", "", "", shoutcast);
        }
    }

    static final class TrackInfoLoadCallback implements MetadataCallback {
        final Podcast4784 podcast;
        final AudioItem track;

        TrackInfoLoadCallback(final Podcast4784 podcast, final AudioItem track) {
            this.podcast = podcast;
            this.track = track;
        }

        @Override
        public final void onMetadataLoaded(final TrackMetadata metadata) {
            // Artist, album and year come from the file's metadata; the title and the description
            // come from the playlist item.
            podcast.showTrackInfo(track, track.getTitle(), metadata.getArtist(), metadata.getAlbum(), metadata.getYear(), "");
        }
    }

    /**
     * Used when an asset cannot be opened: the info dialog shows the title with every other
     * section hidden.
     */
    static final class ShowTrackInfoError implements Runnable {
        final Podcast4784 podcast;
        final AudioItem track;

        ShowTrackInfoError(final Podcast4784 podcast, final AudioItem track) {
            this.podcast = podcast;
            this.track = track;
        }

        @Override
        public final void run() {
            podcast.showTrackInfo(track, track.getTitle(), "", "", "", "");
        }
    }

    /**
     * Used when no track was stored for the lookup: it removes the progress dialog and shows a
     * toast.
     */
    static final class ShowNoTrackError implements Runnable {
        final Podcast4784 podcast;

        ShowNoTrackError(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void run() {
            podcast.removeDialog(DIALOG_GETTING_TRACK_INFO);
            Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }

    // Blinks the time view, one tick at a time
    static final class TimeBlinker implements Runnable {
        final Podcast4784 podcast;

        TimeBlinker(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void run() {
            // The view takes the current flag's visibility and then the flag flips, so ticks
            // alternate between visible and invisible; nothing happens until the label has been
            // looked up.
            if (podcast.timeCurrentView != null) {
                podcast.timeCurrentView.setVisibility(podcast.timeVisible ? View.VISIBLE : View.INVISIBLE);
                podcast.timeVisible = !podcast.timeVisible;
            }
        }
    }

    // Shows the play position every second while playing
    static final class PlaybackUpdater implements Runnable {
        final Podcast4784 podcast;

        PlaybackUpdater(final Podcast4784 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void run() {
            // Negative positions are clamped to 0 on the bar and shown as "0:00". The updater
            // posts itself again after 1000 ms only while the service reports playing, so a pause
            // or stop ends the loop, and setting seekBar to null in onStop stops it as well.
            if (podcast.seekBar != null && podcast.audioService != null) {
                final int position = podcast.audioService.getCurrentPosition();
                podcast.seekBar.setProgress(Math.max(position, 0));
                podcast.setTimeText(position > 0 ? formatTime(position) : "0:00");
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
                }
            }
        }
    }
}
