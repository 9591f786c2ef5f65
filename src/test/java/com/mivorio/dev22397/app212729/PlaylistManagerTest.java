package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.mivorio.dev22397.app212729.TestSupport.feedHost;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist managers' jobs (expand the feed, save, load, errors, cancel), driven as the podcast screens start
 * them. The track arrays name the feed host 127.0.0.1:8787, so the feed is served there by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * P prefixes every action and broadcast; X prefixes every extra, including STATUS and
     * PLAYLIST_ID. X has no podcast name in it, so the Podcast4786 jobs use the same extra keys.
     */
    private static final String P = "com.mivorio.dev22397.app212729.";
    private static final String X = P + "PlaylistManager.extra.";
    private static final String HOST = "http://127.0.0.1:8787/";

    private HttpServer server;
    private Application app;
    private volatile int feedCode = 200;
    private volatile String feed;
    /**
     * The first feed request counts this down, and later requests do nothing to it. The cancel
     * test uses it to learn that the worker has reached the fetch.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * This starts at a count of zero, so serveFeed does not wait. Only the cancel test swaps in a
     * count of one, to hold the response open.
     */
    private volatile CountDownLatch release = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        server = feedHost();
        server.createContext("/", this::serveFeed);
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // This lets a held handler go before the server stops, so it doesn't sit out its 10 second
        // wait.
        release.countDown();
        server.stop(0);
    }

    private void serveFeed(HttpExchange x) throws IOException {
        requested.countDown();
        try {
            // The wait is bounded: after 10 seconds the feed is served anyway, so a test that
            // never releases still finishes.
            release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // serve at once
        }
        // For a path such as "/Podcast4784/feed.xml", the split gives ["", "Podcast4784",
        // "feed.xml"], so index 1 names the podcast.
        String podcast = x.getRequestURI().getPath().split("/")[1];
        // A non-null feed, such as the truncated one, replaces the generated RSS for every
        // request.
        byte[] body = (feed != null ? feed : rss(podcast)).getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", "application/rss+xml");
        // The body is sent even with a 404, so the error must come from the status code and not
        // from an empty body.
        x.sendResponseHeaders(feedCode, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** Two episodes, newest first, and an item without audio. */
    private static String rss(String podcast) {
        // The CDATA description must come back as literal "<b>" text. The item without an
        // enclosure must be dropped, leaving two episodes. The two pubDates use different formats
        // on purpose.
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>" + podcast + "</title>"
                + "<description>All of it</description>"
                + item("Episode 2", "<![CDATA[Second <b>one</b>]]>", "Tue, 09 Jan 2024 08:00:00 +0000", HOST + podcast + "/ep2.mp3")
                + "<item><title>News only</title></item>"
                + item("Episode 1", "First", "2 Jan 2024 08:00:00 GMT", HOST + podcast + "/ep1.mp3")
                + "</channel></rss>";
    }

    private static String item(String title, String description, String date, String url) {
        return "<item><title>" + title + "</title><description>" + description + "</description><pubDate>" + date
                + "</pubDate><enclosure url=\"" + url + "\" length=\"100\" type=\"audio/mpeg\"/></item>";
    }

    /** The list the screen hands over before EXPAND: its settings, no tracks. */
    private static Playlist unexpanded(String podcast) {
        // These settings are not in the feed, and the expand test checks that each one survives
        // expansion.
        Playlist playlist = new Playlist(podcast + "/podcast_playlist", new ArrayList<AudioItem>());
        playlist.id = podcast;
        playlist.title = podcast;
        playlist.ownerClassName = P + podcast + "_Episode";
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        return playlist;
    }

    private static Intent job(String podcast, String action, String file) {
        Intent intent = new Intent(P + podcast + ".PlaylistManager.action." + action);
        intent.putExtra(X + "FILENAME", file);
        return intent;
    }

    private static Intent expand4784() {
        Intent intent = job("Podcast4784", "EXPAND", "Podcast4784_playlist.json");
        intent.putExtra(X + "FILES_RES_ID", R.array.Podcast4784_track_files);
        intent.putExtra(X + "TITLES_RES_ID", R.array.Podcast4784_track_titles);
        intent.putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Podcast4784_track_descriptions);
        intent.putExtra(X + "TRACK_TYPES_RES_ID", R.array.Podcast4784_track_types);
        intent.putExtra(X + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    /** Runs one job on a fresh manager; returns the broadcasts it sent, as "ACTION STATUS". */
    private List<String> run(Class<? extends IntentService> manager, Intent intent) {
        // Broadcasts build up across jobs. Clearing them makes the result hold only this job's
        // broadcasts.
        shadowOf(app).clearBroadcastIntents();
        // handleIntent runs onHandleIntent on the calling thread, so the job has finished when
        // this returns.
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
        return broadcasts();
    }

    private List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String action = intent.getAction();
            // Each entry is the last segment of the action plus the STATUS extra, or "null" when
            // there is none.
            sent.add(action.substring(action.lastIndexOf('.') + 1) + " " + intent.getStringExtra(X + "STATUS"));
        }
        return sent;
    }

    private static void assertEpisodes(Playlist playlist, String podcast) {
        assertEquals(2, playlist.size());
        AudioItem newest = playlist.getItem(0);
        assertEquals("Episode 2", newest.getTitle());
        assertEquals("Second <b>one</b>", newest.getDescription());
        assertEquals(HOST + podcast + "/ep2.mp3", newest.getUri());
        assertTrue(newest.isDownloadable());
        // These are the epoch milliseconds of the two pubDates. They differ by 604800000 ms, which
        // is 7 days, and both date formats must parse to them.
        assertEquals(1704787200000L, DateParser.parse(newest.getDate()).getTime());
        assertEquals(1704182400000L, DateParser.parse(playlist.getItem(1).getDate()).getTime());
        assertEquals(podcast, playlist.getId());
    }

    @Test
    public void expandTurnsTheFeedIntoEpisodesAndSavesThem() {
        assertTrue(Playlist.isExpandable(app, R.array.Podcast4784_track_types, R.array.Podcast4784_track_files));
        Podcast4784_PlaylistManager.setPlaylist(unexpanded("Podcast4784"));

        List<String> sent = run(Podcast4784_PlaylistManager.class, expand4784());

        assertEquals("[PLAYLIST_EXPANDED null, PLAYLIST_SAVED null]", sent.toString());
        assertEquals("Podcast4784", shadowOf(app).getBroadcastIntents().get(0).getStringExtra(X + "PLAYLIST_ID"));
        Playlist expanded = Podcast4784_PlaylistManager.getCurrentPlaylist();
        assertEpisodes(expanded, "Podcast4784");
        assertEquals("Podcast4784/podcast_playlist", expanded.getFolder());
        assertEquals(P + "Podcast4784_Episode", expanded.ownerClassName);
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        assertEquals(ShuffleMode.SHUFFLE, expanded.getShuffleMode());
        assertTrue(app.getFileStreamPath("Podcast4784_playlist.json").exists());
        assertEquals(PlaylistStatus.SAVED, Podcast4784_PlaylistManager.readStatus(app));
    }

    @Test
    public void savedPlaylistLoadsBackWhileYoungerThanTheMaxAge() throws Exception {
        Podcast4784_PlaylistManager.setPlaylist(unexpanded("Podcast4784"));
        run(Podcast4784_PlaylistManager.class, expand4784());
        Playlist saved = Podcast4784_PlaylistManager.getCurrentPlaylist();
        File file = app.getFileStreamPath("Podcast4784_playlist.json");
        // The file is deleted first, so the SAVE job alone has to write it from the current
        // playlist.
        assertTrue(file.delete());
        assertEquals("[PLAYLIST_SAVED null]",
                run(Podcast4784_PlaylistManager.class, job("Podcast4784", "SAVE", file.getName())).toString());
        // Clearing the playlist means LOAD can only succeed by reading the file.
        Podcast4784_PlaylistManager.setPlaylist(null);

        Intent load = job("Podcast4784", "LOAD", file.getName()).putExtra(X + "MAX_AGE_MILLISECS", 60000L);
        assertEquals("[PLAYLIST_LOADED null]", run(Podcast4784_PlaylistManager.class, load).toString());
        Playlist loaded = Podcast4784_PlaylistManager.getCurrentPlaylist();
        assertEpisodes(loaded, "Podcast4784");
        assertEquals(saved.getFolder(), loaded.getFolder());
        assertEquals(saved.ownerClassName, loaded.ownerClassName);
        assertEquals(PlaylistStatus.FRESH, Podcast4784_PlaylistManager.readStatus(app));

        // Older than the max age: not loaded, unless the caller takes any age (0).
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // A timestamp 120000 ms back is twice the 60000 ms max age, so the load is refused as
        // STALE. A max age of 0 accepts any age.
        json.put("timestamp", System.currentTimeMillis() - 120000L);
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        assertEquals("[PLAYLIST_NOT_LOADED STALE]", run(Podcast4784_PlaylistManager.class, load).toString());
        load.putExtra(X + "MAX_AGE_MILLISECS", 0L);
        assertEquals("[PLAYLIST_LOADED null]", run(Podcast4784_PlaylistManager.class, load).toString());

        // Unparsable content must report ERROR_LOADING, which is kept apart from a missing file
        // (NOT_FOUND).
        Files.write(file.toPath(), "{not json".getBytes("UTF-8"));
        assertEquals("[PLAYLIST_NOT_LOADED ERROR_LOADING]", run(Podcast4784_PlaylistManager.class, load).toString());
        assertTrue(file.delete());
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", run(Podcast4784_PlaylistManager.class, load).toString());
        PlaylistFileStore store = new PlaylistFileStore();
        assertThrows(FileNotFoundException.class, () -> store.loadTimestamp(app, file.getName()));
        // After throwing, the store is left failed and not running.
        assertTrue(store.isFailed() && !store.isRunning());
    }

    @Test
    public void feedThatCannotBeFetchedOrReadEndsInError() {
        Playlist source = unexpanded("Podcast4784");
        Podcast4784_PlaylistManager.setPlaylist(source);
        feedCode = 404;
        assertEquals("[ERROR ERROR_EXPANDING]", run(Podcast4784_PlaylistManager.class, expand4784()).toString());
        feedCode = 200;
        // The first 200 characters cut the document short, so reading fails even on a 200
        // response.
        feed = rss("Podcast4784").substring(0, 200);
        assertEquals("[ERROR ERROR_EXPANDING]", run(Podcast4784_PlaylistManager.class, expand4784()).toString());

        // Both failed expansions leave the same playlist object in place and write no file.
        assertSame(source, Podcast4784_PlaylistManager.getCurrentPlaylist());
        assertFalse(app.getFileStreamPath("Podcast4784_playlist.json").exists());
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Podcast4784_PlaylistManager.readStatus(app));
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception {
        Playlist source = unexpanded("Podcast4784");
        Podcast4784_PlaylistManager.setPlaylist(source);
        release = new CountDownLatch(1);
        final Intent expand = expand4784();
        // create() is called without handleIntent. The job runs below on its own thread, so this
        // thread can deliver CANCEL while the fetch is held.
        final Podcast4784_PlaylistManager manager =
                Robolectric.buildIntentService(Podcast4784_PlaylistManager.class, expand).create().get();
        // The expansion runs on its own thread, as on the IntentService's worker.
        Thread worker = new Thread(() -> manager.onHandleIntent(expand));
        worker.start();
        // The request has reached the server, so the manager is mid-expansion when CANCEL arrives.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        assertTrue(Podcast4784_PlaylistManager.isExpanding(app));

        // CANCEL comes in through onStartCommand while the worker is busy, as Android delivers it.
        // Release follows, so the fetch returns and the cancel is acted on.
        manager.onStartCommand(new Intent(P + "Podcast4784.PlaylistManager.action.CANCEL"), 0, 2);
        release.countDown();
        worker.join(10000);

        assertEquals("[ERROR CANCELLED_EXPANDING]", broadcasts().toString());
        assertSame(source, Podcast4784_PlaylistManager.getCurrentPlaylist());
        assertFalse(app.getFileStreamPath("Podcast4784_playlist.json").exists());
    }

    @Test
    public void podcast4786ManagerUsesItsOwnNamesPrefsFileAndArrays() {
        assertTrue(Playlist.isExpandable(app, R.array.Podcast4786_track_types, R.array.Podcast4786_track_files));
        Podcast4786_PlaylistManager.setPlaylist(unexpanded("Podcast4786"));
        Intent expand = job("Podcast4786", "EXPAND", "Podcast4786_playlist.json");
        expand.putExtra(X + "FILES_RES_ID", R.array.Podcast4786_track_files);
        expand.putExtra(X + "TITLES_RES_ID", R.array.Podcast4786_track_titles);
        expand.putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Podcast4786_track_descriptions);
        expand.putExtra(X + "TRACK_TYPES_RES_ID", R.array.Podcast4786_track_types);
        expand.putExtra(X + "SAVE_AFTER_EXPANDING", true);

        run(Podcast4786_PlaylistManager.class, expand);
        assertEquals(P + "Podcast4786.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEpisodes(Podcast4786_PlaylistManager.getPlaylist(), "Podcast4786");
        assertEquals(PlaylistStatus.SAVED, Podcast4786_PlaylistManager.readStatus(app));
        // Each manager keeps its own status, so Podcast4784's status stays UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, Podcast4784_PlaylistManager.readStatus(app));

        Podcast4786_PlaylistManager.setPlaylist(null);
        run(Podcast4786_PlaylistManager.class, job("Podcast4786", "LOAD", "Podcast4786_playlist.json"));
        assertEquals(P + "Podcast4786.PlaylistManager.broadcast.PLAYLIST_LOADED",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEpisodes(Podcast4786_PlaylistManager.getPlaylist(), "Podcast4786");
    }
}
