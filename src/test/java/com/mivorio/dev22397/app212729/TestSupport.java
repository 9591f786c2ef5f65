/*
 * Helpers shared by the service, playlist and podcast tests: a retrying bind for the feed server,
 * an RSS builder, main-looper idling and polling, a broadcast filter, a row reader, and Services.
 * Services creates the cache and player services, registers them with the shadow application so
 * the screens' bindService calls receive them, and fixes every media source's duration at 60000
 * ms. Its pump delivers each queued service intent to its service, and open launches a screen from
 * the dashboard grid and then pumps.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the service, playlist and podcast tests share. */
final class TestSupport {

    /** A server on the feed host's address, 127.0.0.1:8787, where the track arrays point; the test before may still hold it. */
    static HttpServer feedHost() throws Exception {
        // Gives up after 102 failed binds with 101 sleeps of 100 ms, about 10 seconds, rethrowing
        // the last BindException.
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8787), 0);
            } catch (BindException e) {
                if (tries > 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** A feed of episodes count..1, newest first, each with its audio at url(i). */
    static String rss(String title, int count, IntFunction<String> url) {
        StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel><title>" + title + "</title>");
        // Counting down from count puts the newest episode first; a count of 0 gives a channel
        // with no items.
        for (int i = count; i > 0; i--) {
            rss.append("<item><title>Episode ").append(i).append("</title><description>About ").append(i)
                    .append("</description><pubDate>Tue, 0").append(i).append(" Jan 2024 08:00:00 +0000</pubDate>")
                    .append("<enclosure url=\"").append(url.apply(i)).append("\" type=\"audio/mpeg\"/></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until background work has led to condition. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and idling the main looper each time; the final
        // assert turns a timeout into a test failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The broadcasts the app has sent with action. */
    static List<Intent> sent(String action) {
        // Filters every broadcast the shadow application recorded, in order, keeping only matching
        // actions.
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Row position's title and cache status. */
    static String row(ListView listView, int position) {
        // A fresh row view is built with no recycled view, so it reflects the adapter's current
        // data.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.status)).getText();
    }

    /** The app's cache and player services, bound as the screens bind them; pump hands them what the app starts. */
    static final class Services {
        final Application app = RuntimeEnvironment.getApplication();
        final AudioCacheService cache;
        final AudioService audio;

        Services() {
            // Every data source reports a 60000 ms duration with no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            cache = Robolectric.buildService(AudioCacheService.class).create().get();
            // Any bind to AudioCacheService receives this single cache instance.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
            audio = Robolectric.buildService(AudioService.class).create().get();
            // The player's binding is keyed on an ACTION_START intent, so only binds made with
            // that intent get this instance.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(AudioService.ACTION_START, null, app, AudioService.class),
                    new ComponentName(app, AudioService.class), new ServiceBinder(audio));
        }

        /** Hands each service intent the app started to its service, until none is left (binds are listed too: skipped). */
        @SuppressWarnings("unchecked")
        void pump() throws Exception {
            // Idling first lets posted work start its services before the queue is read.
            idle();
            // The main looper is idled after each delivery, because handling one intent can start
            // more.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) {
                Class<?> service = Class.forName(i.getComponent().getClassName());
                boolean bound = service == AudioService.class || service == AudioCacheService.class;
                // Intents for the two bound services with no action, or with an action ending in
                // action.START, are skipped instead of delivered.
                if (bound && (i.getAction() == null || i.getAction().endsWith("action.START"))) {
                    continue;
                } else if (service == AudioService.class) {
                    audio.onStartCommand(i, 0, 1);
                } else if (service == AudioCacheService.class) {
                    cache.onStartCommand(i, 0, 1);
                } else {
                    // Any other service is built as an IntentService, and its intent is handled at
                    // once on this thread.
                    Robolectric.buildIntentService((Class<? extends IntentService>) service, i).create().handleIntent();
                }
            }
        }

        /** Opens screen from the dashboard's grid. */
        <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
            Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
            // The grid position is the index of the screen's simple name in the dashboard's class
            // array.
            int index = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screen.getSimpleName());
            ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, index, index);
            // The screen is built from the intent the dashboard started, so it sees the same
            // extras.
            ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity()).setup();
            pump();
            return controller;
        }
    }
}
