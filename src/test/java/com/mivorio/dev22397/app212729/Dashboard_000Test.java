/*
 * Checks the dashboard activity under Robolectric: its action bar title and one grid cell per
 * entry of the activity_000_classes array, the share item's send intent, the About dialog and the
 * Home item. Each test builds a fresh activity with start(). Menus are exercised by calling
 * onCreateOptionsMenu and onOptionsItemSelected directly rather than through an action bar on
 * screen.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.actionbarsherlock.widget.ShareActionProvider;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Dashboard_000Test {

    private Dashboard_000 start() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views and action bar exist before any test looks at them.
        return Robolectric.buildActivity(Dashboard_000.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void startsWithTitleAndOneEntryPerScreen() throws Exception {
        final Dashboard_000 dashboard = start();
        // getTitle returns a CharSequence, so it is turned into a String before comparing.
        assertEquals("Mivorio", dashboard.getSupportActionBar().getTitle().toString());
        final GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        final String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        // The grid must have exactly one cell per array entry. The last of the 40 entries, index
        // 39, is the Podcast4786 screen, and the cell built below is checked against it.
        assertEquals(40, classes.length);
        assertEquals(classes.length, grid.getAdapter().getCount());
        assertEquals("Podcast4786", classes[39]);

        // A null convertView makes the adapter inflate a new cell rather than reuse one.
        final View cell = grid.getAdapter().getView(39, null, grid);
        assertEquals("Podcast4786", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        final ImageView icon = (ImageView) cell.findViewById(R.id.icon);
        // The icon may be set after the cell is built. The loop polls at most 50 times, sleeping
        // 20 ms and draining the main looper each time, so it waits about one second before the
        // assertion fails.
        for (int i = 0; i < 50 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("icon loaded through the DrawableLoader", icon.getDrawable());
    }

    @Test
    public void shareItemCarriesTheShareIntent() throws Exception {
        final Dashboard_000 dashboard = start();
        // The share item must carry ActionBarSherlock's ShareActionProvider, not a plain action.
        assertTrue(shadowMenu(dashboard).findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        // The provider hands its intent to ActionBarSherlock's chooser model of the history file.
        final Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        // Both methods are looked up by name on the chooser model class, and setAccessible lets
        // them be invoked from this test.
        final Method get = model.getMethod("get", Context.class, String.class);
        final Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // get(context, "share_history.xml") returns the model for that history file. Its intent is
        // the one the provider was given only if the provider uses the same file name.
        final Intent share = (Intent) getIntent.invoke(get.invoke(null, dashboard, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Mivorio", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds a real ActionBarSherlock menu for the activity to inflate into. The tests only look
     * items up in it.
     */
    private static com.actionbarsherlock.view.Menu shadowMenu(final Dashboard_000 dashboard) {
        final com.actionbarsherlock.internal.view.menu.MenuBuilder menu =
                new com.actionbarsherlock.internal.view.menu.MenuBuilder(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void aboutOpensTheDialogWithNameAndVersion() {
        final Dashboard_000 dashboard = start();
        assertNotNull(shadowMenu(dashboard).findItem(R.id.about));
        // RoboMenuItem carries just the id, and a true return means the activity handled the
        // selection.
        assertTrue(dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.about)));
        // getLatestDialog returns the most recently created dialog, which should be the About box
        // opened just above.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Mivorio", shadowOf(dialog).getTitle().toString());
        // The version text lives in the dialog's own layout, so it is found on the dialog and not
        // on the activity.
        final TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals("Version 4.6.1", version.getText().toString());
    }

    @Test
    public void homeReturnsToTheDashboard() {
        final Dashboard_000 dashboard = start();
        // android.R.id.home is the id the action bar gives its home or up item.
        assertTrue(dashboard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        final Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested by bit mask because other flags may be set alongside
        // it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
