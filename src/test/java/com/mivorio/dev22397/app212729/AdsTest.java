/*
 * Checks, under Robolectric, how the dashboard's ad code behaves when no ad network serves
 * anything, and how ActivityLauncher routes a screen launch through the interstitial step. The
 * tests set shared static state directly: FallbackAdManager's fallback index, AdLifecycleHelper's
 * interstitial holder and InterstitialState's paused-audio fields. The code under test sees these
 * values with no ad service involved. Launches and service starts are read back from Robolectric's
 * shadows rather than carried out.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void dashboardAdAreaAsksTheFallbackManagerAndStaysEmpty() throws Exception {
        // The field is static, so reflection reads and writes it with a null target; building the
        // dashboard is expected to move it from 5 to 1.
        final Field index = FallbackAdManager.class.getDeclaredField("currentFallbackIndex");
        index.setAccessible(true);
        index.setInt(null, 5); // where an earlier screen's banner left the fallback chain

        final ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        final Dashboard_000 dashboard = controller.get();
        assertEquals("first network lined up, then the next fallback asked for", 1, index.getInt(null));

        final LinearLayout adArea = (LinearLayout) dashboard.findViewById(R.id.RootView);
        final GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // A child count of 1, together with the assertSame below, means the grid is the area's
        // only child, so no banner view was added.
        assertEquals("no network serves: nothing added to the ad area", 1, adArea.getChildCount());
        assertSame(grid, adArea.getChildAt(0));
        assertEquals(40, grid.getAdapter().getCount());
        // Takes the activity through the rest of its lifecycle; the test fails if any of these
        // callbacks throws.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void launchGoesThroughTheInterstitialStepAndStartsTheScreen() {
        final Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        // With no interstitial held, the launch is expected to start the named screen at once.
        ActivityLauncher.launchNamedActivity(dashboard, "Dashboard_000", "Dashboard"); // no interstitial loaded
        final Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), started.getComponent().getClassName());
        // Masks the flags so only FLAG_ACTIVITY_CLEAR_TOP is checked, whatever other flags the
        // launch sets.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void closingAnInterstitialResumesItsPausedAudioThenLaunches() {
        final Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        final InterstitialAdHolder holder = AdLifecycleHelper.interstitial;
        // Any non-null object counts as a loaded ad here; its type is not checked.
        holder.ad = new Object(); // as an ad service would, having loaded and shown one
        ActivityLauncher.launchNamedActivity(dashboard, "Dashboard_000", "Dashboard");
        assertNull("the launch waits for the interstitial", shadowOf(dashboard).getNextStartedActivity());
        final AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = "http://127.0.0.1/ep.mp3";
        final AudioItem item = builder.build();
        InterstitialState.pausedAudioItem = item; // as the audio was paused for the ad
        InterstitialState.resumeAudioAfterAd = true;

        // Closing the ad both resumes the paused audio and completes the held-back launch, so
        // everything asserted below follows from this one call.
        holder.listener.onAdClosed();

        final Intent audio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioService.class.getName(), audio.getComponent().getClassName());
        assertEquals(AudioService.ACTION_PLAY_IF_PAUSED, audio.getAction());
        assertTrue(AudioItem.isSameItem(item, (AudioItem) audio.getParcelableExtra(AudioService.EXTRA_AUDIO_ITEM)));
        // After the close, the holder's ad and the paused item are expected to be cleared.
        assertNull(holder.ad);
        assertNull(InterstitialState.pausedAudioItem);
        assertEquals(Dashboard_000.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
