package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the menu items that every screen shares (About, and Home back to the dashboard).
 * A style is a set of action bar display options.
 */
final class ActionBarHelper {

    static int getActionBarStyle(final Context context) {
        return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP;
    }

    static void setupHomeButton(final ActionBar actionBar, final boolean showTitle, final Drawable homeIcon) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        if (homeIcon != null) {
            actionBar.setIcon(homeIcon);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    static void applyTheme(final Activity activity, final ActionBar actionBar, final int style) {
        updateActionBar(actionBar, style);
    }

    static void updateActionBar(final ActionBar actionBar, final int style) {
        if (actionBar != null) {
            actionBar.setDisplayOptions(style, style);
        }
    }

    static void setTitle(final ActionBar actionBar, final String title) {
        actionBar.setTitle(title);
    }

    /** The app's title, as the action bar of every style shows it. */
    static String getAppTitle(final Context context, final int style) {
        return context.getString(R.string.app_name);
    }

    static void addCommonMenuItems(final MenuInflater inflater, final Menu menu, final boolean podcast) {
        inflater.inflate(R.menu.common_menu, menu);
    }

    static boolean handleMenuItem(final Activity activity, final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.about:
            activity.showDialog(0);
            return true;
        case android.R.id.home:
            activity.startActivity(Dashboard_000.createIntent(activity));
            return true;
        default:
            return false;
        }
    }
}
