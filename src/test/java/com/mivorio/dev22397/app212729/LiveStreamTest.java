/*
 * Plays live-stream playlists through AudioService against a loopback HttpServer, and checks the
 * loaders for stream status and track tags. setUp starts the server on a free port, registers
 * one-hour media info with the shadow player for three stream URLs, and answers bindService for
 * AudioCacheService with a real cache. Each test sets the status line, builds the service with
 * start() and sends play intents with play(). The volatile status field is read by the server's
 * handler thread, so changing it mid-test changes what the next status request returns.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.mivorio.dev22397.app212729.TestSupport.await;
import static com.mivorio.dev22397.app212729.TestSupport.sent;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Live streams through AudioService against a loopback Shoutcast-style server (its /7.html status line, a .pls and
 * a .m3u link), and the track-info loaders the podcast screens run.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {

    private Application app;
    private HttpServer server;
    private String base;
    // The status line the server's 7.html carries; null: the page is missing.
    private volatile String status;
    /**
     * Null until start() builds it, so each test must call start() before play().
     */
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads status on every request, so each test can change the page between
        // plays. A null status answers 404.
        server.createContext("/7.html", x -> send(x, status == null ? 404 : 200,
                "<html><head></head><body>" + status + "</body></html>"));
        // The lambda reads base when a request arrives, not when the context is created. That
        // matters because base is still null here and is only set after start().
        server.createContext("/radio.pls", x -> send(x, 200,
                "[playlist]\nNumberOfEntries=2\nFile1=" + base + "a\nTitle1=Radio\nFile2=" + base + "b\n"));
        // The entry "b" is relative, so the service must resolve it against the link's own URL,
        // giving base + "b".
        server.createContext("/radio.m3u", x -> send(x, 200, "#EXTM3U\n#EXTINF:-1,Radio\nb\n"));
        server.start();
        // base ends with a slash, so paths like "live" are simply appended to it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String path : new String[] {"live", "a", "b"}) {
            // Each URL gets a duration of 3,600,000 ms (one hour) and a preparation delay of 0.
            // This lets the shadow player accept and prepare these data sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + path), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        app = RuntimeEnvironment.getApplication();
        // The cache service is created once here and handed out through ServiceBinder whenever
        // something binds to AudioCacheService. AudioService therefore binds to a working cache
        // without a real service manager.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so the next test can bind a new port.
        server.stop(0);
    }

    /**
     * Sends the exact byte length as the response length and then closes the exchange, which ends
     * the response.
     */
    private static void send(HttpExchange x, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    /**
     * Each path becomes a LIVE_STREAM item titled "Radio " plus the path. The main looper is
     * drained after onCreate so that work posted during creation runs before the playlist is
     * loaded.
     */
    private void start(String... paths) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String path : paths) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.url = base + path;
            builder.title = "Radio " + path;
            builder.sourceType = SourceType.LIVE_STREAM;
            items.add(builder.build());
        }
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        service.loadPlaylist(new Playlist("", items));
    }

    private void play(int index) {
        // The track index picks the playlist entry. The flags are 0 and the start id is 2.
        service.onStartCommand(new Intent(AudioService.ACTION_PLAY)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, index), 0, 2);
    }

    private void assertPlaying(String url) {
        assertTrue(service.isPlaying());
        assertEquals(url, service.getCurrentItem().getUri());
        // The shadow player's data source is checked as well as the item URI, so a playlist link
        // must show up as the stream it resolved to, not as the link itself.
        assertEquals(DataSource.toDataSource(url), shadowOf(service.player.mediaPlayer).getDataSource());
    }

    @Test
    public void aStreamPlaysOnlyWhileItsShoutcastServerIsOnAir() throws Exception {
        start("live");
        // By the mapping checked in the track-info test, the second field is the status. Here it
        // is 0, which the service must treat as off air.
        status = "0,0,0,100,0,128,";
        play(0);
        // The test waits for the broadcast instead of asserting at once, because the status page
        // is read over HTTP before the play goes ahead.
        await(() -> sent(AudioService.BROADCAST_ERROR).size() == 1);
        assertEquals(app.getString(R.string.shoutcast_stream_offline),
                sent(AudioService.BROADCAST_ERROR).get(0).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        assertTrue(service.isStopped());
        // An off-air stream leaves the service stopped and with no player at all.
        assertNull(service.player);

        // No status page to be read: the stream is not played either.
        status = null;
        // The same index is played again. Only the status page has changed, so the different error
        // below comes from the missing page.
        play(0);
        await(() -> sent(AudioService.BROADCAST_ERROR).size() == 2);
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                sent(AudioService.BROADCAST_ERROR).get(1).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        assertNull(service.player);

        // On air: it plays, and the now-playing text is the stream's title, read again while it plays.
        status = "3,1,7,100,5,128,Song A, live";
        play(0);
        await(() -> service.isPlaying());
        assertPlaying(base + "live");
        // The stream name is everything after the sixth comma, so the comma inside "Song A, live"
        // stays in the title.
        assertEquals("Song A, live", service.getNowPlayingText());
        // Counts the now-playing broadcasts sent so far, so that a later one can be detected.
        int texts = sent(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED).size();
        status = "4,1,7,100,6,128,Song B";
        // Advances the main looper 61 seconds, so a status re-read due within a minute fires while
        // the stream plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> "Song B".equals(service.getNowPlayingText()));
        // The title change must also be broadcast, not only returned by getNowPlayingText.
        assertTrue(sent(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED).size() > texts);
        // Re-reading the title must not restart or change the stream.
        assertPlaying(base + "live");
    }

    @Test
    public void aPlaylistLinkIsResolvedToItsStreamBeforePlaying() throws Exception {
        // The on-air status is set before anything plays, because the resolved streams are checked
        // against the same server's status page.
        status = "1,1,1,100,1,128,Song";
        start("radio.pls", "radio.m3u");
        play(0);
        await(() -> service.isPlaying());
        // The first playlist entry, File1, is the one played: base + "a", not the .pls link.
        assertPlaying(base + "a");

        // A .m3u entry may be relative to the link.
        play(1);
        await(() -> service.isPlaying());
        assertPlaying(base + "b");
    }

    @Test
    public void readsTrackInfoOfAStreamABundledFileAndARemoteFile() throws Exception {
        status = "3,1,7,100,5,128,Song A";
        List<StreamInfo> infos = new ArrayList<StreamInfo>();
        // The task hands its result to infos::add; the await below waits for that callback.
        new StreamInfoTask(infos::add).execute(base + "live");
        await(() -> infos.size() == 1);
        StreamInfo info = infos.get(0);
        assertTrue(info.isOnline());
        // "3,1,7,100,5,128,Song A" maps as follows: status 1 is field two, current 3 is field one,
        // unique 5 is field five, peak 7 is field three, max 100 is field four, bitrate 128 is
        // field six, and the name is the rest.
        assertEquals(Arrays.asList(1, 3, 5, 7, 100, 128, "Song A"), Arrays.asList(info.getStatus(),
                info.getCurrentListeners(), info.getUniqueListeners(), info.getPeakListeners(),
                info.getMaxListeners(), info.getBitrate(), info.getStreamName()));

        // A bundled file's tags (the artist falls back on the album artist).
        File file = new File(app.getCacheDir(), "track.mp3");
        // Three bytes are enough, because the tags come from the shadow retriever and not from the
        // file's content.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 3);
        // The metadata is keyed by the same descriptor, offset 0 and length 3 as the
        // AssetFileDescriptor, so the task's lookup finds these tags.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 3);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        List<TrackMetadata> tags = new ArrayList<TrackMetadata>();
        // No artist key is registered for this source, so "Band" can only come from the album
        // artist. A bundled file also has an empty URL.
        new MetadataLoadTask(tags::add).execute(afd);
        await(() -> tags.size() == 1);
        assertEquals(Arrays.asList("Band", "Album", "1999", ""), Arrays.asList(tags.get(0).getArtist(),
                tags.get(0).getAlbum(), tags.get(0).getYear(), tags.get(0).getUrl()));

        // A remote file's, and none for one that cannot be read.
        ShadowMediaMetadataRetriever.addMetadata(base + "ep.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
        // Makes the shadow retriever throw when gone.mp3 is set as a data source, standing for a
        // file that cannot be read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(base + "gone.mp3"),
                new IllegalArgumentException());
        new UrlInfoTask(tags::add).execute(base + "ep.mp3");
        await(() -> tags.size() == 2);
        // Each task is awaited before the next starts, so tags stays in request order: index 1 for
        // ep.mp3 and index 2 for gone.mp3.
        new UrlInfoTask(tags::add).execute(base + "gone.mp3");
        await(() -> tags.size() == 3);
        // Tags that are not set come back as empty strings, as the year does here, and a remote
        // file carries its URL.
        assertEquals(Arrays.asList("Host", "", base + "ep.mp3"), Arrays.asList(tags.get(1).getArtist(),
                tags.get(1).getYear(), tags.get(1).getUrl()));
        // assertSame requires that an unreadable file yields the shared TrackMetadata.empty()
        // instance itself, not an empty copy.
        assertSame(TrackMetadata.empty(), tags.get(2));
    }
}
