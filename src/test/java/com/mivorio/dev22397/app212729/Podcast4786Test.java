/*
 * Tests drive the Podcast4786 list screen and its episode screen through Robolectric, against a
 * local HTTP server that serves an RSS feed and fixed-size audio bodies. setUp starts the server
 * and builds the shared cache and player services from TestSupport. Each test opens the list from
 * the dashboard, then acts through taps, context-menu groups, options items and button clicks.
 * After each action it calls services.pump, so the service intents the app starts reach their
 * services. The server's two latches let a test freeze a response before and after its first 10240
 * bytes, and feedRequests tells a network feed load from a load of the saved list.
 */
package com.mivorio.dev22397.app212729;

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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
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
 * Podcast4786's jobs and its episode screen's, from the dashboard on, with the app's own services: the feed and the
 * episodes' audio are served on 127.0.0.1:8787, and each service intent the app starts is handed to its service
 * (pump), as in Podcast4784Test.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast4786Test {

    /**
     * Matches the address feedHost binds; the /Podcast4786/ context created in setUp answers every
     * path under it.
     */
    private static final String HOST = "http://127.0.0.1:8787/Podcast4786/";
    /**
     * 30000 zero bytes: 30000 / 1024 gives the 29.3 KB total the download test expects, and the
     * first part of 10240 bytes gives 10.0 KB.
     */
    private static final byte[] AUDIO = new byte[30000];

    private HttpServer server;
    private final AtomicInteger feedRequests = new AtomicInteger();
    /**
     * How many items the next feed response lists; volatile because serve reads it on the server's
     * thread while tests set it.
     */
    private volatile int episodes = 2;
    /**
     * Both latches start at count 0, so serve's awaits return at once and every response goes out
     * whole; a test swaps in count-1 latches to pause a response before its first part and again
     * before the rest.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    private volatile CountDownLatch rest = new CountDownLatch(0);
    private TestSupport.Services services;
    private Application app;
    private AudioCacheService cache;
    private AudioService audio;
    private ActivityController<Podcast4786> screen;
    private Podcast4786 list;

    @Before
    public void setUp() throws Exception {
        server = feedHost();
        server.createContext("/Podcast4786/", this::serve);
        server.start();
        // The playlist manager's playlist is static, so it is set to null here to keep one test's
        // list from reaching the next in the same JVM.
        Podcast4786_PlaylistManager.setPlaylist(null);
        services = new TestSupport.Services();
        app = services.app;
        cache = services.cache;
        audio = services.audio;
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees port 8787 quickly; the next test's feedHost still retries
        // while the old socket is held.
        server.stop(0);
    }

    /** The feed (newest episode first) and the episodes' audio; a test can hold its start, then its rest. */
    private void serve(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = AUDIO;
        // Any path ending in feed.xml gets the feed; every other path gets the AUDIO bytes.
        if (path.endsWith("feed.xml")) {
            feedRequests.incrementAndGet();
            // The feed is rebuilt on each request from the current episodes count, so a refresh
            // after changing it sees the new items.
            body = rss("Podcast4786", episodes, Podcast4786Test::url).getBytes("UTF-8");
        }
        x.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "application/rss+xml" : "audio/mpeg");
        // The full Content-Length is sent before any bytes, so the two split writes below still
        // form one complete body.
        x.sendResponseHeaders(200, body.length);
        OutputStream out = x.getResponseBody();
        // For example, AUDIO sends 10240 bytes, then 19760; a feed shorter than 10240 bytes goes
        // out whole in the first write, and the second write has length 0.
        int part = Math.min(10240, body.length);
        try {
            // Each await gives up after 10 seconds and its result is ignored, so a latch never
            // counted down only delays the response.
            hold.await(10, TimeUnit.SECONDS);
            out.write(body, 0, part);
            out.flush();
            rest.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // the rest at once
        }
        out.write(body, part, body.length - part);
        x.close();
    }

    /**
     * The same URL is the key the tests use for cache status, path and saved position.
     */
    private static String url(int episode) {
        return HOST + "ep" + episode + ".mp3";
    }

    /** Opens Podcast4786 from the dashboard's grid. */
    private Podcast4786 open() throws Exception {
        screen = services.open(Podcast4786.class);
        list = screen.get();
        return list;
    }

    private String row(int position) {
        // Yields "title|status" for the row, built fresh from the adapter.
        return TestSupport.row(list.getListView(), position);
    }

    /** Taps row position and opens the episode screen it launches. */
    private Podcast4786_Episode tap(int position) throws Exception {
        ListView listView = list.getListView();
        // The row's view is built on the spot and the position is passed as both position and id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast4786_Episode.class.getName(), intent.getComponent().getClassName());
        // The episode screen is told which playlist entry to show through the TRACK_INDEX extra,
        // which must equal the tapped position.
        assertEquals(position, intent.getIntExtra("TRACK_INDEX", -1));
        // The screen is built from the exact intent the list started, then pump delivers the
        // service intents its startup sent.
        Podcast4786_Episode episode = Robolectric.buildActivity(Podcast4786_Episode.class, intent).setup().get();
        services.pump();
        return episode;
    }

    /** The context menu groups offered on row position. */
    private Set<Integer> menu(int position) {
        // The test compares only group ids, since the group chooses the action; the menu info
        // carries no view, and its position and id are both the row position.
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        Set<Integer> groups = new TreeSet<Integer>();
        // A TreeSet makes the comparison ignore order and collapses repeated groups.
        for (int i = 0; i < menu.size(); i++) {
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }

    private void choose(int group, int position) throws Exception {
        // The item's id is the row position and its group is the action; no menu info is attached,
        // and the list must report the item handled.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        assertTrue(list.onContextItemSelected(item));
        services.pump();
    }

    private static Set<Integer> set(Integer... groups) {
        return new TreeSet<Integer>(Arrays.asList(groups));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(android.app.Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        services.pump();
    }

    @Test
    public void opensWithTheFeedsEpisodesAndTheirCacheStatusThenTheSavedListAndRefreshes() throws Exception {
        File file = new File(app.getCacheDir(), "ep1.mp3");
        Files.write(file.toPath(), AUDIO);
        cache.setPath(url(1), file.getPath());
        cache.setStatus(url(1), CacheStatus.PLAYING);
        cache.setStatus(url(2), CacheStatus.QUEUED);
        cache.saveCache("Podcast4786_cache.dat");
        services.pump();
        open();
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("Episode 2|Queued", row(0));
        // The first open fetched the feed exactly once.
        assertEquals(1, feedRequests.get());

        // Opened again, the list comes from the saved file; the cache file's sweep stops the stale "playing".
        screen.pause().stop();
        open();
        // The second open makes no feed request, so its rows come from the saved list.
        assertEquals(1, feedRequests.get());
        // The stale PLAYING status is swept in the background, so the row is polled until it reads
        // Stopped.
        await(() -> row(1).equals("Episode 1|Stopped"));

        episodes = 3;
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
        services.pump();
        assertEquals(2, feedRequests.get());
        // The new Episode 3 has an empty status because nothing is cached for it.
        assertEquals("Episode 3|", row(0));
        assertEquals(3, list.getListAdapter().getCount());
    }

    @Test
    public void aTappedEpisodePlaysOnItsScreenWithPlayPauseAndPosition() throws Exception {
        open();
        // Row 1 is Episode 1 in a two-item feed listed newest first, so playback starts on url(1).
        Podcast4786_Episode episode = tap(1);
        assertEquals("Episode 1", text(episode, R.id.episode_title));
        assertEquals("About 1", text(episode, R.id.episode_description));
        assertTrue(audio.isPlaying());
        assertEquals(url(1), audio.getCurrentItem().getUri());
        assertEquals("Pause", text(episode, R.id.play));

        // The player's position broadcasts move the progress bar and the time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // 60000 is the duration TestSupport's media info provider reports for every source.
        assertEquals(60000, episode.progressBar.getMax());
        int position = episode.progressBar.getProgress();
        // After 2000 ms of looper time the bar has moved at least 1000 ms and trails the player by
        // less than one second.
        assertTrue(position >= 1000 && audio.getCurrentPosition() - position < 1000);
        assertEquals(FormatUtils.formatTime(position), text(episode, R.id.time_current));

        click(episode, R.id.play);
        assertTrue(audio.isPaused());
        assertEquals("Play", text(episode, R.id.play));
        click(episode, R.id.play);
        assertTrue(audio.isPlaying());
        assertEquals("Pause", text(episode, R.id.play));
    }

    @Test
    public void theEpisodeScreenShowsTheDownloadsProgressThenTheDeletedNoticeThatGivesWay() throws Exception {
        open();
        // The list's playlist goes to the player first; tap(0) then opens Episode 2, whose audio
        // is url(2).
        audio.setPlaylist(list.playlist);
        Podcast4786_Episode episode = tap(0);
        click(episode, R.id.play); // paused
        assertTrue(episode.findViewById(R.id.download).isEnabled());

        hold = new CountDownLatch(1);
        rest = new CountDownLatch(1);
        // With both latches at 1, the download request will stall in serve before any audio byte
        // is sent.
        episode.findViewById(R.id.download).performClick();
        idle();
        // The FileDownloader job is taken off the started-services queue and run on its own thread
        // instead of through pump, so this thread keeps idling the main looper while the worker
        // blocks on the server.
        Intent job = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, job).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(job));
        worker.start();
        // Waiting for DOWNLOADING before releasing hold ensures the status update is seen before
        // any bytes arrive.
        await(() -> cache.getStatus(url(2)) == CacheStatus.DOWNLOADING);
        hold.countDown();
        // After the first part: 10240 / 1024 = 10.0 KB of 30000 / 1024 = 29.3 KB.
        await(() -> text(episode, R.id.cache_status).equals("Downloading 10.0 KB of 29.3 KB"));
        assertEquals("10.0 KB / 29.3 KB", text(episode, R.id.transfer_bytes));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.transfer_bytes).getVisibility());
        assertFalse(episode.findViewById(R.id.download).isEnabled());
        rest.countDown();
        // The join is bounded at 10 seconds so a stuck worker cannot hang the test.
        worker.join(10000);
        await(() -> text(episode, R.id.cache_status).equals("Downloaded"));
        assertEquals(View.GONE, episode.findViewById(R.id.transfer_bytes).getVisibility());
        assertTrue(episode.findViewById(R.id.delete).isEnabled());

        click(episode, R.id.delete);
        await(() -> text(episode, R.id.cache_status).equals("Deleted"));
        assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(cache.isCached(url(2)));
        // After 4500 ms the Deleted notice is replaced by the player's state, here Paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("Paused", text(episode, R.id.cache_status));
        assertTrue(episode.findViewById(R.id.download).isEnabled());
    }

    @Test
    public void theEpisodeScreenFollowsThePlayerToTheNextEpisode() throws Exception {
        open();
        Podcast4786_Episode episode = tap(0);
        assertEquals("Episode 2", text(episode, R.id.episode_title));
        // The next action goes to the player directly, moving it from index 0 (Episode 2) to index
        // 1 (Episode 1).
        audio.onStartCommand(new Intent(audio.getNextAction()), 0, 1);
        services.pump();
        assertEquals(1, audio.getCurrentIndex());
        assertEquals("Episode 1", text(episode, R.id.episode_title));
        assertEquals("Pause", text(episode, R.id.play));
        click(episode, R.id.play);
        assertTrue(audio.isPaused());
        assertEquals(url(1), audio.getCurrentItem().getUri());
    }

    @Test
    public void backToTheListWhileAnEpisodePlaysKeepsTheCurrentEpisodeAndShuffle() throws Exception {
        // With three episodes, row 1 is Episode 2, so url(2) at index 1 must survive the trip back
        // to the list.
        episodes = 3;
        open();
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on)));
        tap(1);
        screen.pause().stop();
        services.pump();
        // restart().resume() is the list returning to the foreground after the episode screen.
        screen.restart().resume(); // Back from the episode screen: the saved list is loaded again
        services.pump();
        assertEquals(url(2), audio.getCurrentItem().getUri());
        assertEquals(1, audio.getCurrentIndex());
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
    }

    @Test
    public void theContextMenuOffersWhatFitsTheEpisodesStateAndDoesIt() throws Exception {
        open();
        // Group numbers as the calls below name them: 4 share, 6 track info, 11 download then
        // play, 12 download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete; a
        // stopped episode that is not cached offers 4, 6, 11, 12 and 14.
        assertEquals(set(4, 6, 11, 12, 14), menu(0));
        choose(14, 0); // stream
        assertTrue(audio.isPlaying() && audio.isStreaming());
        // A second of playback moves the position off 0, so rewinding has a visible effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // While streaming, the menu offers pause, stop and rewind in place of stream and download
        // then play.
        assertEquals(set(4, 6, 12, 16, 17, 18), menu(0));
        choose(16, 0); // pause
        assertTrue(audio.isPaused());
        choose(18, 0); // rewind
        assertEquals(0, audio.getCurrentPosition());
        assertEquals(0, cache.getSavedPosition(url(2)));
        choose(17, 0); // stop
        assertTrue(audio.isStopped());

        choose(12, 0); // download
        assertEquals("Episode 2|Downloaded", row(0));
        // Once cached, the menu offers play from the file and delete, with no download.
        assertEquals(set(4, 6, 15, 19), menu(0));
        choose(15, 0); // play, from the file
        assertTrue(audio.isPlaying() && !audio.isStreaming());
        choose(17, 0);
        choose(19, 0); // delete
        await(() -> app.getString(R.string.downloaded_file_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cache.isCached(url(2)));

        // Row 1 is not cached, so the download finishes under pump and playback then starts from
        // the file.
        choose(11, 1); // download, then play when the list's receiver hears it is there
        assertTrue(audio.isPlaying() && !audio.isStreaming());
        assertEquals(url(1), audio.getCurrentItem().getUri());

        choose(4, 1); // share
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the share text are fixed; the part in parentheses is not
        // checked.
        assertTrue(text, text.startsWith("Listening to Episode 1 (") && text.endsWith(") " + url(1)));
    }

    @Test
    public void theListsPlayerControlsAndMenuItems() throws Exception {
        open();
        click(list, R.id.play);
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.getCurrentIndex());
        assertEquals("Episode 2", text(list, R.id.track_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second of looper time after Play shows as 0:01.
        assertEquals("0:01", text(list, R.id.time_current));
        click(list, R.id.next);
        assertEquals(1, audio.getCurrentIndex());
        click(list, R.id.prev);
        assertEquals(0, audio.getCurrentIndex());
        click(list, R.id.pause);
        assertTrue(audio.isPaused());
        click(list, R.id.stop);
        assertTrue(audio.isStopped());

        click(list, R.id.indicator_shuffle_box);
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        click(list, R.id.indicator_shuffle_box);
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        click(list, R.id.indicator_repeat_box);
        // Tapping the repeat box twice from its start gives ONE_TRACK, then ALL_TRACKS.
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        click(list, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        assertEquals("Repeating all episodes", ShadowToast.getTextOfLatestToast());

        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on)));
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_off)));
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_single)));
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        // The chosen repeat mode is stored as its enum name under REPEAT_MODE in this named
        // preferences file.
        assertEquals("ONE_TRACK", app.getSharedPreferences("com.mivorio.dev22397.app212729.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", ""));

        // Streaming row 1 makes it the current track, so goto_current_track must open the episode
        // screen with TRACK_INDEX 1.
        choose(14, 1);
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track)));
        Intent current = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast4786_Episode.class.getName(), current.getComponent().getClassName());
        assertEquals(1, current.getIntExtra("TRACK_INDEX", -1));
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.stop)));
        services.pump();
        assertTrue(audio.isStopped());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.preferences)));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTrackInfoDialogShowsTheEpisodesTags() throws Exception {
        // Only an artist tag is registered for url(1), so the album heading stays hidden.
        ShadowMediaMetadataRetriever.addMetadata(url(1), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
        open();
        choose(6, 1);
        // A ProgressDialog shows first while tags load; the wait ends when the latest dialog is a
        // different one.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && list.showingTrackInfo);
        assertEquals("Episode 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Host", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("About 1", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.album_heading).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(list.showingTrackInfo);

        // The wait dialog for an asset track prepared again before the list has loaded, as after the screen turns.
        Podcast4786 turned = Robolectric.buildActivity(Podcast4786.class).setup().get();
        AudioItemBuilder asset = new AudioItemBuilder();
        asset.sourceType = SourceType.ASSET;
        asset.title = "Intro";
        turned.trackInfoItem = asset.build();
        // 3 is the dialog id that shows the track info for trackInfoItem, with an asset item here.
        turned.showDialog(3);
        idle();
        assertEquals("Intro", turned.trackInfoTitle);
    }

    @Test
    public void thePlayModePreferenceIsUsedForTheNextPlay() throws Exception {
        // The default play mode is set to DOWNLOAD before the list opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        open();
        // The list's Play button, the first play the new player service is given
        list.findViewById(R.id.play).performClick();
        // The first started service intent is handed to the player directly rather than through
        // pump, so the queued state can be checked before the download runs.
        audio.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals(CacheStatus.QUEUED, cache.getStatus(url(2)));
        services.pump();
        assertTrue(audio.isPlaying() && !audio.isStreaming());
        // The player's data source must be the cached file's path, not the feed URL.
        assertEquals(DataSource.toDataSource(cache.getPath(url(2))), shadowOf(audio.player.mediaPlayer).getDataSource());

        RoboMenuItem stream = new RoboMenuItem(1);
        stream.setGroupId(14);
        // Even the stream item is queued for download under this preference; nothing plays until
        // pump runs the download.
        list.onContextItemSelected(stream);
        idle();
        audio.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals(CacheStatus.QUEUED, cache.getStatus(url(1)));
        assertFalse(audio.isPlaying());
        services.pump();
        assertTrue(audio.isPlaying() && !audio.isStreaming());
    }
}
