/*
 * Tests the first 38 dashboard entries, all Website screens, each loaded by reflection as a
 * SherlockActivity and checked through its WebView. The checks cover the start page, the
 * NAVIGATION_PAGE extra with its parent-path fallback, history kept across recreation, refresh and
 * the loading spinner, back-key history, geolocation prompts, download hand-off and the about and
 * home menu items. Every test loops over all screens and puts the screen name in assertion
 * messages. The spinner and geolocation tests skip the screens in INLINE, and the geolocation test
 * skips screens whose geolocationEnabled field is false.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The 38 Website screens, each opened from the dashboard and driven through its own web clients. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteScreensTest {
    /**
     * The dashboard's class array is expected to hold the Website screens in its first 38 entries.
     */
    private static final int SCREENS = 38;
    private static final String PAGE = "com.mivorio.dev22397.app212729.NAVIGATION_PAGE";
    /** Screens with their own inline clients: no spinner on a followed link, no geolocation prompt. */
    private static final List<String> INLINE = Arrays.asList("96580", "96581", "96583", "96584");

    private static String[] screens() {
        final String[] classes = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_000_classes);
        // Only the last of the 38 entries is checked for the Website prefix.
        assertEquals("Website", classes[SCREENS - 1].substring(0, 7));
        return Arrays.copyOf(classes, SCREENS);
    }

    private static ActivityController<? extends SherlockActivity> controller(final String name, final Intent intent)
            throws Exception {
        // Screen names are simple class names in the test's own package.
        final Class<?> cls = Class.forName(WebsiteScreensTest.class.getPackage().getName() + "." + name);
        return Robolectric.buildActivity(cls.asSubclass(SherlockActivity.class), intent).setup();
    }

    private static SherlockActivity open(final String name, final Intent intent) throws Exception {
        return controller(name, intent).get();
    }

    private static SherlockActivity open(final String name) throws Exception {
        return open(name, null);
    }

    private static WebView webView(final SherlockActivity screen) {
        return (WebView) screen.findViewById(R.id.webView1);
    }

    private static String start(final String name) {
        return "file:///android_asset/" + name + "/index.html";
    }

    /**
     * A new menu on each call shows whether the spinner is re-created, not just still attached.
     */
    private static Menu menu(final SherlockActivity screen) {
        final Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    private static boolean spinning(final Menu menu) {
        // The spinner is present when the refresh item has an action view.
        return menu.findItem(R.id.refresh).getActionView() != null;
    }

    @Test
    public void eachDashboardEntryOpensItsScreenOnItsStartPage() throws Exception {
        final Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        final String[] names = screens();
        for (int i = 0; i < SCREENS; i++) {
            dashboard.onItemClick(null, null, i, i);
            final Intent started = shadowOf(dashboard).getNextStartedActivity();
            // The short class name starts with a dot, which substring(1) strips before comparing
            // with the array entry.
            assertEquals(names[i], started.getComponent().getShortClassName().substring(1));
            final SherlockActivity screen = open(names[i], started);
            assertEquals(start(names[i]), shadowOf(webView(screen)).getLastLoadedUrl());
            final InputStream page = screen.getAssets().open(names[i] + "/index.html");
            // read() returns -1 on an empty file, so a positive value proves the page has content
            // with a nonzero first byte.
            assertTrue(names[i], page.read() > 0);
            page.close();
        }
    }

    @Test
    public void navigationPageOpensFromTheAssetFolderParentPathsFallBackAndRotationKeepsThePlace() throws Exception {
        for (final String name : screens()) {
            final String about = "file:///android_asset/" + name + "/about.html";
            // A path in the extra is resolved inside the screen's own asset folder.
            final ActivityController<? extends SherlockActivity> screen = controller(name, new Intent().putExtra(PAGE, "/about.html"));
            final WebView page = webView(screen.get());
            assertEquals(about, shadowOf(page).getLastLoadedUrl());
            shadowOf(page).pushEntryToHistory(about);
            shadowOf(page).pushEntryToHistory("file:///android_asset/" + name + "/next.html");
            // After recreation the screen loads the last history entry, next.html, rather than the
            // page it opened on.
            final WebView rotated = webView(screen.recreate().get());
            assertEquals(name, "file:///android_asset/" + name + "/next.html", shadowOf(rotated).getLastLoadedUrl());
            // A path that climbs with "/.." is not followed and falls back to the start page.
            final WebView fallback = webView(open(name, new Intent().putExtra(PAGE, "/../" + name + "/secret.html")));
            assertEquals(name, start(name), shadowOf(fallback).getLastLoadedUrl());
        }
    }

    @Test
    public void refreshReloadsAndTheSpinnerFollowsALoadingLink() throws Exception {
        for (final String name : screens()) {
            final SherlockActivity screen = open(name);
            final WebView web = webView(screen);
            Menu menu = menu(screen);
            assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.refresh)));
            assertEquals(name, 1, shadowOf(web).getReloadInvocations());
            if (INLINE.contains(name.substring(7)))
                continue;
            final WebViewClient view = shadowOf(web).getWebViewClient();
            final WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            // Returning false leaves the link for the WebView to load itself.
            assertFalse(view.shouldOverrideUrlLoading(web, "file:///android_asset/next.html"));
            // At 5% progress no spinner shows; by 50% it does, and at 100% it is removed.
            chrome.onProgressChanged(web, 5);
            assertFalse(name, spinning(menu));
            chrome.onProgressChanged(web, 50);
            assertTrue(name, spinning(menu));
            menu = menu(screen);
            assertTrue(name + " re-shows it on a new menu", spinning(menu));
            chrome.onProgressChanged(web, 100);
            assertFalse(name, spinning(menu));
            assertFalse(name, spinning(menu(screen)));
            menu = menu(screen);
            // After a followed link the spinner survives the first onPageFinished and is gone
            // after the second.
            view.shouldOverrideUrlLoading(web, "file:///android_asset/next.html");
            view.onPageFinished(web, "file:///android_asset/next.html");
            assertTrue(name + " still loading when the page finished", spinning(menu));
            view.onPageFinished(web, "file:///android_asset/next.html");
            assertFalse(name, spinning(menu));
        }
    }

    @Test
    public void backGoesBackInHistoryThenLeaves() throws Exception {
        for (final String name : screens()) {
            final SherlockActivity screen = open(name);
            final WebView web = webView(screen);
            shadowOf(web).pushEntryToHistory(start(name));
            shadowOf(web).pushEntryToHistory("file:///android_asset/" + name + "/next.html");
            final KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // With two history entries the back key goes back once and keeps the screen open.
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, down));
            assertEquals(name, 1, shadowOf(web).getGoBackInvocations());
            assertFalse(name, screen.isFinishing());
            screen.dispatchKeyEvent(down);
            // A dispatched down and up pair does not go back again and finishes the screen, so the
            // goBack count stays 1.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(name, 1, shadowOf(web).getGoBackInvocations());
            assertTrue(name, screen.isFinishing());
        }
    }

    @Test
    public void geolocationAsksAndOkGrantsCancelRefuses() throws Exception {
        int asked = 0;
        for (final String name : screens()) {
            final SherlockActivity screen = open(name);
            final WebView web = webView(screen);
            // The screen's geolocationEnabled field must agree with its WebView's geolocation
            // setting.
            final boolean enabled = screen.getClass().getDeclaredField("geolocationEnabled").getBoolean(screen);
            assertEquals(name, enabled, ((RoboWebSettings) web.getSettings()).getGeolocationEnabled());
            if (!enabled || INLINE.contains(name.substring(7)))
                continue;
            final List<String> answers = new ArrayList<String>();
            final GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
                public void invoke(final String origin, final boolean allow, final boolean retain) {
                    answers.add(origin + " " + allow + " " + retain);
                }
            };
            final WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            // Three answers in turn: OK, Cancel, and 0 for dismissing the dialog through cancel().
            final int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0 };
            for (final int button : buttons) {
                chrome.onGeolocationPermissionsShowPrompt("http://maps.test", callback);
                final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("http://maps.test", shadowOf(dialog).getTitle().toString());
                if (button != 0)
                    dialog.getButton(button).performClick();
                else
                    dialog.cancel();
            }
            // Idling delivers the button and cancel handlers, which answer the callback.
            shadowOf(screen.getMainLooper()).idle();
            // OK grants and every other answer refuses; none asks for the answer to be retained.
            assertEquals(name, Arrays.asList("http://maps.test true false", "http://maps.test false false",
                    "http://maps.test false false"), answers);
            asked++;
        }
        // 25 of the 38 screens enable geolocation and are not in INLINE.
        assertEquals(25, asked);
    }

    @Test
    public void aDownloadIsHandedToAViewer() throws Exception {
        for (final String name : screens()) {
            final SherlockActivity screen = open(name);
            // The download's URL must go to a viewer through an ACTION_VIEW intent with that URL
            // as its data.
            shadowOf(webView(screen)).getDownloadListener()
                    .onDownloadStart("http://files.test/a.pdf", "agent", "attachment", "application/pdf", 10);
            final Intent viewer = shadowOf(screen).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("http://files.test/a.pdf", viewer.getDataString());
        }
    }

    @Test
    public void aboutAndHomeFromTheMenu() throws Exception {
        for (final String name : screens()) {
            final SherlockActivity screen = open(name);
            assertNotNull(menu(screen).findItem(R.id.about));
            assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.about)));
            assertTrue(name, ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            // Home starts the dashboard.
            assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertEquals(Dashboard_000.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
