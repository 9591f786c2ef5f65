/*
 * Drives the Podcast4784 list, its episode screen, its preferences screen and SetRingtoneService
 * against an HttpServer on HOST. The server serves an RSS feed with a chosen number of episodes
 * and a fixed 30000-byte body for every episode file. TestSupport.Services supplies the app, the
 * cache and the audio service, and most steps are an action followed by services.pump(). The
 * volatile fields episodes and hold are read by the server thread: episodes sets the feed's length
 * per request, and hold can keep episode responses waiting. feedRequests tells a network load
 * apart from a load of the saved list.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mivorio.dev22397.app212729.TestSupport.await;
import static com.mivorio.dev22397.app212729.TestSupport.feedHost;
import static com.mivorio.dev22397.app212729.TestSupport.idle;
import static com.mivorio.dev22397.app212729.TestSupport.rss;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Podcast4784's jobs, from the dashboard on, with the app's own services: the feed and the episodes' audio are
 * served on 127.0.0.1:8787 (where the track arrays point), and each service intent the app starts is handed to its
 * service as Android would (pump).
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast4784Test {

    /**
     * Episode URLs are built from this prefix, for example url(2) is HOST + "ep2.mp3".
     */
    private static final String HOST = "http://127.0.0.1:8787/Podcast4784/";
    /**
     * The bytes are all zero. Downloads and the ringtone's content are compared with this array
     * byte for byte.
     */
    private static final byte[] AUDIO = new byte[30000];

    private HttpServer server;
    private final AtomicInteger feedRequests = new AtomicInteger();
    /**
     * Two episodes by default. The feed lists the newest first, so row 0 is Episode 2 and row 1 is
     * Episode 1.
     */
    private volatile int episodes = 2;
    /**
     * A latch with a count of 0 lets every request through at once. The cancel test swaps in a
     * count of 1 to hold downloads until countDown().
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    private TestSupport.Services services;
    private Application app;
    private AudioCacheService cache;
    private AudioService audio;
    private ActivityController<Podcast4784> screen;
    /**
     * Set by each open(), so after a reopen it refers to the new activity instance.
     */
    private Podcast4784 list;

    @Before
    public void setUp() throws Exception {
        server = feedHost();
        server.createContext("/Podcast4784/", this::serve);
        server.start();
        // The playlist is set through the class and not through an instance, so it is cleared here
        // to keep one test's playlist out of the next.
        Podcast4784_PlaylistManager.setPlaylist(null);
        services = new TestSupport.Services();
        app = services.app;
        cache = services.cache;
        audio = services.audio;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The feed (newest episode first) and the episodes' audio; a missing episode is a 404. */
    private void serve(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = AUDIO;
        // Only feed requests are counted. Each one rebuilds the RSS from the current episodes
        // value, with url giving each episode's link.
        if (path.endsWith("feed.xml")) {
            feedRequests.incrementAndGet();
            body = rss("Podcast4784", episodes, Podcast4784Test::url).getBytes("UTF-8");
        } else {
            try {
                // Every non-feed request waits on the current latch. After 10 seconds it is served
                // anyway.
                hold.await(10, TimeUnit.SECONDS); // while a test holds the download
            } catch (InterruptedException e) {
                // serve at once
            }
            // A path containing "missing" gets a 404 with no body, since a length of -1 means no
            // response body.
            if (path.contains("missing")) {
                x.sendResponseHeaders(404, -1);
                x.close();
                return;
            }
        }
        // The content type follows the path's suffix: RSS for .xml, audio for everything else.
        x.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "application/rss+xml" : "audio/mpeg");
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private static String url(int episode) {
        return HOST + "ep" + episode + ".mp3";
    }

    /** Opens Podcast4784 from the dashboard's grid. */
    private Podcast4784 open() throws Exception {
        screen = services.open(Podcast4784.class);
        list = screen.get();
        return list;
    }

    private String row(int position) {
        return TestSupport.row(list.getListView(), position);
    }

    /** Taps row position and opens the episode screen it launches. */
    private Podcast4784_Episode tap(int position) throws Exception {
        ListView listView = list.getListView();
        // The row's position is passed as both the position and the id of the click.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The episode screen must be told which row was tapped through the TRACK_INDEX extra.
        assertEquals(position, intent.getIntExtra("TRACK_INDEX", -1));
        Podcast4784_Episode episode = Robolectric.buildActivity(Podcast4784_Episode.class, intent).setup().get();
        // pump() delivers the play intent the episode screen sent during setup, so playback has
        // started by the time tap returns.
        services.pump();
        return episode;
    }

    /** The context menu groups offered on row position. */
    private Set<Integer> menu(int position) {
        // A context menu item's id is the row's position and its group id is the action. The set
        // of groups therefore describes which actions the row offers.
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        Set<Integer> groups = new TreeSet<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            assertEquals(position, menu.getItem(i).getItemId());
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }

    /**
     * Mirrors the menu's encoding, so a selection can be made without building the menu first.
     */
    private static RoboMenuItem item(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    private void choose(int group, int position) throws Exception {
        // A true return means the list handled the item. pump() then delivers any service intents
        // that the item started.
        assertTrue(list.onContextItemSelected(item(group, position)));
        services.pump();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        // Collects every broadcast the app has sent since the test began, in the order they were
        // sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static Set<Integer> set(Integer... groups) {
        return new TreeSet<Integer>(Arrays.asList(groups));
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes the audio into the cache directory and records its path in the cache, so the episode
     * counts as already downloaded.
     */
    private File cachedFile(int episode) throws Exception {
        File file = new File(app.getCacheDir(), "ep" + episode + ".mp3");
        Files.write(file.toPath(), AUDIO);
        cache.setPath(url(episode), file.getPath());
        return file;
    }

    @Test
    public void opensWithTheFeedsEpisodesAndTheirCacheStatusThenTheSavedListAndRefreshes() throws Exception {
        // The podcast's cache file as an earlier run left it, one episode still marked playing.
        cachedFile(1);
        cache.setStatus(url(1), CacheStatus.PLAYING);
        cache.setStatus(url(2), CacheStatus.QUEUED);
        cache.saveCache("Podcast4784_cache.dat");
        services.pump();
        open();
        assertEquals(2, list.getListAdapter().getCount());
        // Rows read as "title|status". Episode 2 is row 0 because the feed puts the newest episode
        // first.
        assertEquals("Episode 2|Queued", row(0));
        // A saved PLAYING status is shown as Stopped once loaded, since nothing plays yet. The row
        // may update after opening, so the test waits for it.
        await(() -> row(1).equals("Episode 1|Stopped"));
        // Exactly one fetch of the feed so far.
        assertEquals(1, feedRequests.get());

        // Opened again, the list comes from the saved file.
        screen.pause().stop();
        // The count staying at 1 proves that this second open read the saved list and not the
        // network.
        open();
        assertEquals("Episode 2|Queued", row(0));
        assertEquals(1, feedRequests.get());

        // Refresh expands the feed again.
        episodes = 3;
        // Refresh fetches the feed again, which now holds 3 episodes, so feedRequests goes to 2.
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
        services.pump();
        assertEquals(2, feedRequests.get());
        // The new newest episode has no cache entry, so its status part is empty.
        assertEquals("Episode 3|", row(0));
        assertEquals(3, list.getListAdapter().getCount());
    }

    @Test
    public void aTappedEpisodeOpensAndPlaysWithItsControls() throws Exception {
        open();
        // Row 1 holds Episode 1, so tapping it plays url(1).
        Podcast4784_Episode episode = tap(1);
        assertEquals("Episode 1", text(episode, R.id.episode_title));
        assertTrue(audio.isPlaying());
        assertEquals(url(1), audio.getCurrentItem().getUri());
        // The button's label reflects the player state: Pause while playing, Play while paused.
        assertEquals("Pause", text(episode, R.id.play));
        assertEquals("Playing", text(episode, R.id.cache_status));

        Button play = (Button) episode.findViewById(R.id.play);
        play.performClick();
        services.pump();
        assertTrue(audio.isPaused());
        assertEquals("Play", play.getText().toString());
        assertEquals("Paused", text(episode, R.id.cache_status));
        play.performClick();
        services.pump();
        assertTrue(audio.isPlaying());

        // The seek bar follows the player, and a seek moves it and is kept as the episode's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The seek bar's max is the player's duration in milliseconds, 60000 here.
        assertEquals(60000, episode.seekBar.getMax());
        int position = episode.seekBar.getProgress();
        assertTrue(position >= 1000);
        // Progress is in milliseconds and the label shows whole seconds. For example, 1500 ms
        // gives "0:01". This check only holds below 10 seconds.
        assertEquals("0:0" + position / 1000, text(episode, R.id.time_current));
        // fromUser is true, as for a drag by the user. idle() then runs whatever the listener
        // posted.
        shadowOf(episode.seekBar).getOnSeekBarChangeListener().onProgressChanged(episode.seekBar, 30000, true);
        idle();
        assertEquals(30, audio.getCurrentPosition() / 1000);
        assertEquals("0:30", text(episode, R.id.time_current));
        // A 30000 ms seek is also stored in the cache as the episode's saved position.
        assertEquals(30000, cache.getSavedPosition(url(1)));

        Button repeat = (Button) episode.findViewById(R.id.indicator_repeat_box);
        assertEquals("Repeat off", repeat.getText().toString());
        // Each click moves the repeat mode one step: OFF to ONE_TRACK to ALL_TRACKS and back to
        // OFF.
        for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
            repeat.performClick();
            assertEquals(mode, audio.getRepeatMode());
        }
        assertEquals("Repeat off", repeat.getText().toString());
    }

    @Test
    public void backToTheListWhileAnEpisodePlaysKeepsTheCurrentEpisodeAndShuffle() throws Exception {
        // With three episodes the rows are Episode 3, 2 and 1, so tap(1) plays url(2).
        episodes = 3;
        open();
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on)));
        tap(1);
        // Pausing and stopping the list stands for the episode screen covering it. pump() lets the
        // services handle what the pause sent.
        screen.pause().stop();
        services.pump();
        screen.restart().resume(); // Back from the episode screen: the saved list is loaded again
        services.pump();

        // The reload of the saved list must keep the playing item, its index and the shuffle mode.
        assertEquals(url(2), audio.getCurrentItem().getUri());
        assertEquals(1, audio.getCurrentIndex());
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track)));
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        // Groups 16 and 17 are pause and stop, and they are offered on the playing row.
        assertTrue(menu(1).containsAll(set(16, 17)));
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_off)));
        // With shuffle off, next moves from index 1 to index 2, which is Episode 1, so url(1)
        // plays.
        list.findViewById(R.id.next).performClick();
        services.pump();
        assertEquals(url(1), audio.getCurrentItem().getUri());
    }

    @Test
    public void theContextMenuOffersWhatFitsTheEpisodesStateAndDoesIt() throws Exception {
        open();
        // Never a ringtone, notification or alarm item: the screen's flags keep them off.
        assertEquals(set(4, 6, 11, 12, 14), menu(0));

        // Row 0 is Episode 2, so streaming plays url(2) directly from the server.
        choose(14, 0); // stream
        assertTrue(audio.isPlaying() && audio.isStreaming());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // While the episode streams, the row offers pause, stop and rewind (16, 17, 18) in place
        // of download and play (11) and stream (14).
        assertEquals(set(4, 6, 12, 16, 17, 18), menu(0));
        choose(16, 0); // pause
        assertTrue(audio.isPaused());
        choose(18, 0); // rewind
        // Rewind resets both the player and the saved position to 0.
        assertEquals(0, audio.getCurrentPosition());
        assertEquals(0, cache.getSavedPosition(url(2)));
        choose(17, 0); // stop
        assertTrue(audio.isStopped());

        choose(12, 0); // download
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(url(2)));
        // The downloaded file must hold exactly the bytes the server sent.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(cache.getPath(url(2))).toPath()));
        assertEquals("Episode 2|Downloaded", row(0));
        // Once downloaded, the row offers play from file (15) and delete (19) instead of the
        // download and stream items.
        assertEquals(set(4, 6, 15, 19), menu(0));
        choose(15, 0); // play, from the file
        assertTrue(audio.isPlaying());
        assertFalse(audio.isStreaming());
        // The episode is stopped before its file is deleted.
        choose(17, 0);
        choose(19, 0); // delete
        // The deletion is confirmed by a toast that may come later, so the test waits for it.
        await(() -> app.getString(R.string.downloaded_file_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cache.isCached(url(2)));

        // Download and play on row 1, Episode 1. The player's source must then be the cached
        // file's path, not the URL.
        choose(11, 1); // download and play
        assertTrue(audio.isPlaying());
        assertEquals(url(1), audio.getCurrentItem().getUri());
        assertEquals(DataSource.toDataSource(cache.getPath(url(1))), shadowOf(audio.player.mediaPlayer).getDataSource());

        // Cancel is offered while an episode downloads, and stops the download.
        hold = new CountDownLatch(1);
        // No pump() follows, so the download intent stays queued and the test can run it on its
        // own thread.
        list.onContextItemSelected(item(12, 0));
        Intent job = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, job).create().get();
        // onHandleIntent blocks while the server holds the response, so it runs on a separate
        // thread while the test continues.
        Thread worker = new Thread(() -> downloader.onHandleIntent(job));
        worker.start();
        await(() -> cache.getStatus(url(2)) == CacheStatus.DOWNLOADING);
        // Cancel (group 13) appears only while the status is DOWNLOADING.
        assertTrue(menu(0).contains(13));
        list.onContextItemSelected(item(13, 0));
        // The cancel intent goes to the same downloader instance while it is still inside
        // onHandleIntent.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Releasing the latch lets the held response go out, so the worker can notice the cancel
        // and finish.
        hold.countDown();
        worker.join(10000);
        await(() -> cache.getStatus(url(2)) == CacheStatus.CANCELLED);

        choose(4, 1); // share
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only the ends of the share text are fixed: "Listening to Episode 1 (" at the start and
        // ") " plus the URL at the end. The failure message shows the actual text.
        assertTrue(text, text.startsWith("Listening to Episode 1 (") && text.endsWith(") " + url(1)));
    }

    @Test
    public void theListsPlayerControlsAndMenuItems() throws Exception {
        open();
        list.findViewById(R.id.play).performClick();
        services.pump();
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.getCurrentIndex());
        assertEquals("Episode 2", text(list, R.id.track_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second of playback shows as "0:01".
        assertEquals("0:01", text(list, R.id.time_current));
        list.findViewById(R.id.next).performClick();
        services.pump();
        assertEquals(1, audio.getCurrentIndex());
        list.findViewById(R.id.prev).performClick();
        services.pump();
        assertEquals(0, audio.getCurrentIndex());
        list.findViewById(R.id.pause).performClick();
        services.pump();
        assertTrue(audio.isPaused());
        list.findViewById(R.id.stop).performClick();
        services.pump();
        assertTrue(audio.isStopped());

        list.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        list.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        list.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        // The second click on the repeat box reaches ALL_TRACKS, and a toast reports it.
        assertEquals("Repeating all episodes", ShadowToast.getTextOfLatestToast());

        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on)));
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_off)));
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_single)));
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        // The repeat mode is stored by enum name in the SoundBoardActivity preferences.
        assertEquals("ONE_TRACK", app.getSharedPreferences("com.mivorio.dev22397.app212729.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", ""));

        // Streams row 1, so goto_current_track must open index 1 next.
        choose(14, 1);
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track)));
        Intent current = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast4784_Episode.class.getName(), current.getComponent().getClassName());
        assertEquals(1, current.getIntExtra("TRACK_INDEX", -1));
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.stop)));
        services.pump();
        assertTrue(audio.isStopped());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.preferences)));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTrackInfoDialogShowsTheEpisodesTags() throws Exception {
        // Only an artist tag is registered for url(1), so the dialog has no album to show.
        ShadowMediaMetadataRetriever.addMetadata(url(1), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
        open();
        assertTrue(menu(1).contains(6));
        choose(6, 1);
        // A progress dialog shows while the tags load, so the test waits until a later dialog
        // replaces it.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && list.showingTrackInfo);
        assertEquals("Episode 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Host", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("About 1", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        // With no album tag, the album heading is hidden while the artist heading stays visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.album_heading).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.artist_heading).getVisibility());
        // The positive button closes the dialog, and after idle() the list no longer counts it as
        // showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(list.showingTrackInfo);
    }

    @Test
    public void thePlayModePreferenceIsSavedAndUsedForTheNextPlay() throws Exception {
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference mode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
        // The summary shows the current choice, Stream by default.
        assertEquals("Stream", mode.getSummary().toString());
        mode.setValue("DOWNLOAD");
        assertEquals("Download, then play", mode.getSummary().toString());
        // Setting the ListPreference persists it, and getPlayMode reads it back as the DOWNLOAD
        // enum.
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(app));

        // Played from the list, the episode is downloaded first, then played from its file: by the list's Play
        // button, the first play the new player service is given, and from the row's menu.
        episodes = 3;
        open();
        list.findViewById(R.id.play).performClick();
        // The Play click's intent is handed to the service by hand, as the first one it gets. This
        // lets the test see the episode queued before pump() runs the download.
        audio.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // With three episodes, row 0 is Episode 3, so url(3) is the one queued.
        assertEquals(CacheStatus.QUEUED, cache.getStatus(url(3)));
        services.pump();
        assertTrue(audio.isPlaying() && !audio.isStreaming());
        // Stream (group 14) on row 1, Episode 2. In DOWNLOAD mode it is queued for download
        // instead of streamed.
        RoboMenuItem stream = new RoboMenuItem(1);
        stream.setGroupId(14);
        list.onContextItemSelected(stream);
        idle();
        audio.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals(CacheStatus.QUEUED, cache.getStatus(url(2)));
        // Nothing plays until pump() finishes the download.
        assertFalse(audio.isPlaying());
        services.pump();
        assertTrue(audio.isPlaying());
        assertFalse(audio.isStreaming());

        // So is an episode opened on its screen, which shows the download's progress.
        Podcast4784_Episode episode = tap(2);
        // The episode screen's download bar shows the finished download as 100.
        assertEquals(100, episode.downloadProgress.getProgress());
        // tap(2) is Episode 1 and it plays from the downloaded file.
        assertEquals(url(1), audio.getCurrentItem().getUri());
        assertFalse(audio.isStreaming());
        assertEquals("Playing", text(episode, R.id.cache_status));
    }

    @Test
    public void setRingtoneServiceMakesTheTrackTheChosenSound() throws Exception {
        // The extra names and broadcast actions are the service's class name plus a suffix.
        String prefix = "com.mivorio.dev22397.app212729.SetRingtoneService.";
        AudioItemBuilder track = new AudioItemBuilder();
        track.url = url(1);
        track.title = "Episode 1";
        Intent intent = new Intent(app, SetRingtoneService.class).putExtra(prefix + "AUDIO_ITEM", track.build())
                .putExtra(prefix + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // handleIntent runs the service's work on the test thread, so the results can be checked
        // right away.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();

        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The new default notification sound must hold the downloaded bytes.
            assertArrayEquals(AUDIO, in.readAllBytes());
        }
        android.database.Cursor row = app.getContentResolver().query(uri, new String[] {
                android.provider.MediaStore.Audio.AudioColumns.IS_NOTIFICATION, "relative_path"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        // The row is marked as a notification and placed under Notifications/.
        assertEquals("Notifications/", row.getString(1));
        // Exactly one broadcast so far: RINGTONE_SET.
        assertEquals(Arrays.asList(prefix + "RINGTONE_SET"), broadcasts());

        track.url = HOST + "missing.mp3";
        intent.putExtra(prefix + "AUDIO_ITEM", track.build());
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        // A 404 for missing.mp3 adds an ERROR broadcast after the earlier success.
        assertEquals(Arrays.asList(prefix + "RINGTONE_SET", prefix + "ERROR"), broadcasts());
    }
}
