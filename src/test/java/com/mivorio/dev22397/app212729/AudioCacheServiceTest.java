/*
 * Exercises the audio cache end to end under Robolectric. A request to AudioCacheService queues a
 * URL; the test then takes the FileDownloader intent the service started, runs it by hand, and
 * drains the main looper so the download's broadcasts reach the cache service and update its
 * status. A JDK HttpServer on a loopback port chosen by the system serves several cases: fixed
 * byte patterns, a 404, a wrong content type, a truncated body, and a body that stalls until the
 * test releases it. Saving and loading the cache go the same way, through AudioCacheSaver and
 * AudioCacheLoader intents. Assertions read both the service's status queries and the broadcasts
 * recorded for each action.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mivorio.dev22397.app212729.TestSupport.idle;
import static com.mivorio.dev22397.app212729.TestSupport.sent;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The audio cache's jobs, driven through AudioCacheService, FileDownloader, AudioCacheSaver and
 * AudioCacheLoader as the app starts them, against an HTTP server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefix for action and extra names that these tests spell out as strings rather than read
     * from constants.
     */
    private static final String P = "com.mivorio.dev22397.app212729.";

    private HttpServer server;
    private String base;
    private Application app;
    private AudioCacheService service;
    /**
     * Volatile because the server's handler threads read it while the retry test replaces it on
     * the test thread.
     */
    private volatile byte[] episode = bytes(50000, 1);
    /**
     * Counts requests to the broken path: only the first gets the truncated body, and every later
     * one gets the full episode.
     */
    private final AtomicInteger brokenTries = new AtomicInteger();
    /**
     * Counted down once the slow path has flushed its first chunk, telling the cancel test the
     * transfer is under way.
     */
    private final CountDownLatch firstChunkSent = new CountDownLatch(1);
    /**
     * Holds the slow path's handler after its first chunk; tearDown also counts it down so a
     * handler still waiting does not sit out its 10-second timeout.
     */
    private final CountDownLatch releaseSlow = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port and a backlog of 0 takes the system default; the
        // chosen port is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ep1.mp3", x -> send(x, 200, "audio/mpeg", episode));
        server.createContext("/page.mp3", x -> send(x, 200, "text/html", "<html/>".getBytes()));
        server.createContext("/missing.mp3", x -> send(x, 404, "text/plain", "no".getBytes()));
        server.createContext("/broken.mp3", x -> {
            if (brokenTries.getAndIncrement() > 0) {
                send(x, 200, "audio/mpeg", episode);
                return;
            }
            // Promises more than it sends: the transfer breaks off.
            x.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Declaring a fixed length of 100000 and then closing after only 1000 bytes means the
            // client sees the stream end early.
            x.sendResponseHeaders(200, 100000);
            x.getResponseBody().write(bytes(1000, 2));
            x.close();
        });
        server.createContext("/slow.mp3", x -> {
            x.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Declares 200000 bytes, the sum of the two writes below, so the body is complete only
            // once the handler is released.
            x.sendResponseHeaders(200, 200000);
            OutputStream out = x.getResponseBody();
            try {
                out.write(bytes(20000, 3));
                out.flush();
                firstChunkSent.countDown();
                // The wait is bounded, so the handler thread ends even if nothing releases it.
                releaseSlow.await(10, TimeUnit.SECONDS);
                out.write(bytes(180000, 3));
            } catch (Exception e) {
                // The client went away.
            }
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        // Only created, not started: the tests call its methods directly and feed it intents
        // through onStartCommand.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Frees a slow handler that is still waiting before the server stops, so its thread is not
        // left blocked.
        releaseSlow.countDown();
        server.stop(0);
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws java.io.IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // The length is the exact body size, so the response goes out with a fixed Content-Length.
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Fills a repeating pattern that differs by seed. For example, with seed 1, index 9
            // gives 9 * 31 + 1 = 280, which the cast wraps to 24. Different seeds let a content
            // check tell one episode from another.
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    /** Takes the next service intent the app started, checking its class. */
    private Intent started(Class<?> cls) {
        // If no service start is pending, the shadow returns null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the FileDownloader the cache service started, then delivers its broadcasts. */
    private void runDownloader() {
        // handleIntent runs onHandleIntent on the test thread, so the whole download finishes
        // before idle() delivers what it broadcast.
        Robolectric.buildIntentService(FileDownloader.class, started(FileDownloader.class)).create().handleIntent();
        idle();
    }

    private List<String> statusChanges(String url) {
        List<String> found = new ArrayList<String>();
        // Keeps only the status broadcasts for this URL, as their status strings, in the order
        // they were sent.
        for (Intent intent : sent(AudioCacheService.ACTION_BROADCAST_STATUS_CHANGE)) {
            if (url.equals(intent.getStringExtra(AudioCacheService.EXTRA_FILE))) {
                found.add(intent.getStringExtra(AudioCacheService.EXTRA_STATUS));
            }
        }
        return found;
    }

    private String download(String name, boolean autoplay) {
        String url = base + name;
        // The cache is expected to accept the request and mark the URL QUEUED before any
        // downloader runs.
        assertTrue(service.downloadAudio(url, false, autoplay));
        assertEquals(CacheStatus.QUEUED, service.getStatus(url));
        runDownloader();
        return url;
    }

    @Test
    public void downloadsAnEpisodeIntoTheCacheAndKnowsItIsThere() throws Exception {
        // autoplay is passed as true here and must come through in the DOWNLOADED broadcast
        // checked below.
        String url = download("ep1.mp3", true);

        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url));
        assertFalse(service.isDownloading(url));
        File file = new File(service.getPath(url));
        assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(episode, Files.readAllBytes(file.toPath()));
        assertTrue(service.isCached(url));
        List<Intent> progress = sent(P + "FileDownloader.broadcast.PROGRESS");
        assertTrue(progress.size() > 0);
        Intent last = progress.get(progress.size() - 1);
        assertEquals(url, last.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        // The last progress broadcast should report all 50000 bytes of the episode, both as bytes
        // done and as the total.
        assertEquals(episode.length, last.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(episode.length, last.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertEquals(1, sent(AudioCacheService.ACTION_BROADCAST_DOWNLOADING).size());
        Intent done = sent(AudioCacheService.ACTION_BROADCAST_DOWNLOADED).get(0);
        assertEquals(url, done.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertEquals(file.getAbsolutePath(), done.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertTrue(done.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges(url));

        // Asked again, through the action the screens send when not bound.
        service.onStartCommand(new Intent(AudioCacheService.ACTION_DOWNLOAD)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, url), 0, 2);
        // A URL that is already cached starts no new downloader and is answered with an
        // ALREADY_IN_CACHE broadcast; its status then reads READY rather than DOWNLOADED.
        assertNull(shadowOf(app).getNextStartedService());
        Intent again = sent(AudioCacheService.ACTION_BROADCAST_ALREADY_IN_CACHE).get(0);
        assertEquals(file.getAbsolutePath(), again.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertEquals(CacheStatus.READY, service.getStatus(url));
    }

    @Test
    public void anUnacceptableTypeOrAnHttpErrorEndsInErrorWithTheMessage() {
        String page = download("page.mp3", false);
        String missing = download("missing.mp3", false);

        assertEquals(CacheStatus.ERROR, service.getStatus(page));
        assertEquals(CacheStatus.ERROR, service.getStatus(missing));
        List<Intent> errors = sent(AudioCacheService.ACTION_BROADCAST_ERROR);
        assertEquals(2, errors.size());
        assertEquals(page, errors.get(0).getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        // The wrong content type and the 404 each end in ERROR, broadcast in request order. The
        // first message is matched exactly; the second is checked only for the status code.
        assertEquals("Unacceptable content-type.", errors.get(0).getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE));
        assertEquals(missing, errors.get(1).getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertTrue(errors.get(1).getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("404"));
        assertTrue(sent(AudioCacheService.ACTION_BROADCAST_DOWNLOADED).isEmpty());
        // No file is left at the path the cache assigned to the rejected URL.
        assertFalse(new File(service.getPath(page)).exists());
        assertFalse(service.isCached(missing));
    }

    @Test
    public void cancellingARunningDownloadLeavesNoFile() throws Exception {
        String url = base + "slow.mp3";
        service.downloadAudio(url, false, true);
        // Only the intent is taken here; the downloader is created without handling it, so the
        // test can run it on its own thread.
        final Intent job = started(FileDownloader.class);
        final FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, job).create().get();
        // The download runs on its own thread, as on the IntentService's worker.
        Thread worker = new Thread(() -> downloader.onHandleIntent(job));
        worker.start();
        // Once the first chunk has been sent the transfer is mid-way, and idle() delivers its
        // broadcasts so the status reads DOWNLOADING.
        assertTrue(firstChunkSent.await(10, TimeUnit.SECONDS));
        idle();
        assertEquals(CacheStatus.DOWNLOADING, service.getStatus(url));

        // The cancel goes out as a new CANCEL intent to FileDownloader, which the test hands to
        // the same downloader instance that is still running.
        service.cancelDownload(url);
        Intent cancel = started(FileDownloader.class);
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        downloader.onStartCommand(cancel, 0, 2);
        // Releases the server's handler, so the worker's transfer is no longer held there.
        releaseSlow.countDown();
        // Waits at most about 1000 rounds of 10 ms, draining the main looper each round so
        // broadcasts sent while the worker finishes are delivered.
        for (int i = 0; i < 1000 && worker.isAlive(); i++) {
            idle();
            worker.join(10);
        }
        // The CANCEL command also went through the downloader's own queue.
        shadowOf((Looper) ReflectionHelpers.getField(downloader, "mServiceLooper")).idle();
        idle();

        // A cancelled download ends in CANCELLED, with neither DOWNLOADED nor ERROR broadcast and
        // no file at the cache path.
        assertEquals(CacheStatus.CANCELLED, service.getStatus(url));
        assertTrue(sent(AudioCacheService.ACTION_BROADCAST_DOWNLOADED).isEmpty());
        assertTrue(sent(AudioCacheService.ACTION_BROADCAST_ERROR).isEmpty());
        assertFalse(new File(service.getPath(url)).exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void deletesADownloadedEpisodeEvenOffline() throws Exception {
        String url = download("ep1.mp3", false);
        String path = service.getPath(url);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline while the delete request is
        // made.
        shadowOf(cm).setActiveNetworkInfo(null);

        service.onStartCommand(new Intent(AudioCacheService.ACTION_DELETE)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, url), 0, 2);
        // Polls up to 200 rounds of 10 ms, about 2 seconds, draining the main looper each round
        // until a DELETED broadcast is recorded.
        for (int i = 0; i < 200 && sent(AudioCacheService.ACTION_BROADCAST_DELETED).isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }

        Intent deleted = sent(AudioCacheService.ACTION_BROADCAST_DELETED).get(0);
        assertEquals(url, deleted.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertEquals(path, deleted.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
        // A deleted episode's status is expected to read READY, not NONE.
        assertEquals(CacheStatus.READY, service.getStatus(url));
    }

    @Test
    public void savesTheCacheAndLoadsItBackWithTheSavedPosition() throws Exception {
        String url = download("ep1.mp3", false);
        // The saved position of 4200 is part of what the cache file must carry over to a new
        // service.
        service.setSavedPosition(url, 4200);

        service.onStartCommand(new Intent(AudioCacheService.ACTION_SAVE_CACHE)
                .putExtra(AudioCacheService.EXTRA_FILENAME, "Podcast4784_cache.dat"), 0, 2);
        // The save request starts an AudioCacheSaver intent, run here on the test thread; the file
        // is written to the app's private files directory, where getFileStreamPath looks.
        Robolectric.buildIntentService(AudioCacheSaver.class, started(AudioCacheSaver.class)).create().handleIntent();
        idle();
        assertEquals("Podcast4784_cache.dat", sent(AudioCacheService.ACTION_BROADCAST_SAVED).get(0)
                .getStringExtra(AudioCacheService.EXTRA_FILENAME));
        assertTrue(app.getFileStreamPath("Podcast4784_cache.dat").exists());

        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        // A new cache service has no saved entries yet, and -1 means no position is known.
        assertEquals(-1, fresh.getSavedPosition(url));
        // Choosing a cache file starts an AudioCacheLoader, which must restore the position, the
        // DOWNLOADED status and the cached flag.
        fresh.useCacheFile("Podcast4784_cache.dat");
        Robolectric.buildIntentService(AudioCacheLoader.class, started(AudioCacheLoader.class)).create().handleIntent();
        idle();
        assertEquals(1, sent(AudioCacheService.ACTION_BROADCAST_LOADED).size());
        assertEquals(4200, fresh.getSavedPosition(url));
        assertEquals(CacheStatus.DOWNLOADED, fresh.getStatus(url));
        assertTrue(fresh.isCached(url));

        // The other podcast's cache: the loaded one is saved first, then the other (not there yet) loads empty.
        fresh.useCacheFile("Podcast4786_cache.dat");
        // The saver intent names the file being left, not the one being switched to.
        Intent save = started(AudioCacheSaver.class);
        assertEquals("Podcast4784_cache.dat", save.getStringExtra(AudioCacheService.EXTRA_FILENAME));
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().handleIntent();
        idle();
        Robolectric.buildIntentService(AudioCacheLoader.class, started(AudioCacheLoader.class)).create().handleIntent();
        idle();
        assertEquals("Podcast4786_cache.dat", sent(AudioCacheService.ACTION_BROADCAST_LOADED).get(1)
                .getStringExtra(AudioCacheService.EXTRA_FILENAME));
        // The new file does not exist yet, so the URL reads NONE and has no position.
        assertEquals(CacheStatus.NONE, fresh.getStatus(url));
        assertEquals(-1, fresh.getSavedPosition(url));
        fresh.setStatus(url, CacheStatus.QUEUED);
        // A bare setStatus call is enough to broadcast a status change, which becomes the last one
        // recorded for this URL.
        assertEquals("QUEUED", statusChanges(url).get(statusChanges(url).size() - 1));
    }

    @Test
    public void aRetryNeverReusesAPartFileAndForceReloadFetchesAgain() throws Exception {
        // The first request to the broken path gets the truncated body, so this download ends in
        // ERROR.
        String url = download("broken.mp3", false);
        assertEquals(CacheStatus.ERROR, service.getStatus(url));
        assertFalse("the part file is removed", new File(service.getPath(url)).exists());

        // The second request gets the full episode, and the file must hold exactly those bytes,
        // with none left from the failed try.
        download("broken.mp3", false);
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url));
        assertArrayEquals(episode, Files.readAllBytes(new File(service.getPath(url)).toPath()));

        // Serving a 30000-byte seed-7 pattern makes the content check fail if the old file were
        // kept.
        episode = bytes(30000, 7);
        // With the second argument true, the request is accepted even though the URL is already
        // cached, and the new bytes replace the old file.
        assertTrue(service.downloadAudio(url, true, false));
        runDownloader();
        assertArrayEquals(episode, Files.readAllBytes(new File(service.getPath(url)).toPath()));
        // There are two DOWNLOADED broadcasts, from the second try and this reload, because the
        // first try failed.
        assertEquals(2, sent(AudioCacheService.ACTION_BROADCAST_DOWNLOADED).size());
    }
}
