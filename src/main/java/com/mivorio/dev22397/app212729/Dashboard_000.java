/*
 * Shows a grid of dashboard buttons and, when a cell is tapped, launches the activity whose class
 * name sits at the same index as the cell's title in two parallel string arrays. onCreate sets up
 * the action bar in one of two styles, sets the grid's column count, attaches the adapter and this
 * activity as click listener, adds ads to the root layout and runs startup setup. The adapter made
 * in onCreate is then refreshed in every onResume and released in onDestroy. Each lifecycle
 * callback is also forwarded to AdLifecycleHelper.
 */
package com.mivorio.dev22397.app212729;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassNamesProvider {

    /**
     * Static, so one loader is shared by every instance of this activity; here it only loads the
     * grid-button icon for the hidden-title-bar style.
     */
    private static IconLoader iconLoader = new IconLoader();
	private ImageView backgroundImage;
    /**
     * -1 means the style has not been read yet; onCreate fills it once, and onStart reapplies it
     * each time the activity becomes visible.
     */
    int actionBarState = -1;

    /**
     * Nothing in this class assigns these three flags after initialization, so the title-bar, ads
     * and share-menu branches are the ones that run.
     */
    private boolean showTitleBar = true;
    private boolean showAds = true;
    private boolean showShareMenu = true;

    private DashboardAdapter adapter = null;

    /**
     * Returns the same array that onItemClick indexes to choose the activity to launch.
     */
    @Override
    public String[] getClassNamesArray(final Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    public int getClassNamesArrayResId() { return R.array.activity_000_classes; }

    /**
     * CLEAR_TOP finishes any activities above an existing dashboard in the task and brings it
     * forward, instead of stacking a second dashboard.
     */
    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The ad helper sees the back press before the default handling finishes the activity.
        AdLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dashboard_000_layout);
		
        // GINGERBREAD_MR1 is API 10, so only API 10 and lower get the slide.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Older Android versions get an explicit slide transition.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
		
		// Set the title depending on whether or not we should show title bars
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar; all action-bar setup
        // is then skipped.
        if (actionBar != null) {
            if (showTitleBar) {
                ActionBarHelper.setupHomeButton(actionBar, true, null);
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
                actionBar.setHomeButtonEnabled(false);
            }
            else {
                // The style is read only once per instance; onStart reuses the saved value.
                if (actionBarState == -1) {
                    actionBarState = ActionBarHelper.getActionBarStyle(this);
                }
                ActionBarHelper.setupHomeButton(actionBar, false, iconLoader.loadIcon(this, "button_grid"));
                ActionBarHelper.applyTheme(this, actionBar, actionBarState);
            }
        }
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		
		if (gridView != null) {
            final Resources resources = getResources();
            // If resources are unavailable, column setup is deferred to a listener that runs after
            // layout.
            if (resources != null) {
                gridView.setNumColumns(resources.getInteger(R.integer.dashboard_button_columns));
            }
            else {
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnsLayoutListener(this));
            }

			// The adapter exists only when the layout contains the grid view.
			adapter = new DashboardAdapter(this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}
		
		if (showAds) {
			// Ads are inserted into the root layout.
			LinearLayout adArea = (LinearLayout) findViewById(R.id.RootView);
			
			AdLifecycleHelper.setupAds(this, adArea);
		}

        StartupHelper.init(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
        // Dialog id 0 is the about dialog; every other id falls through to the default handling.
        switch (id) {
        case 0:
        	dialog = AboutDialogFactory.createDialog(this);
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        
        return dialog;		
	}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        if (showShareMenu) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);

            // Set the share history file and the share intent
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                if (sap != null) {
                    // ShareActionProvider records chosen share targets in this history file, so
                    // its target ordering persists between launches.
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(ShareHelper.createShareIntent(this));
                }
            }
        }

        // Common items are added whether or not the share menu was inflated.
        ActionBarHelper.addCommonMenuItems(inflater, menu, false);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // Released after super.onDestroy, using the adapter created in onCreate.
        adapter.release();
        // Clear the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
        // Titles and class names are parallel arrays: index n of one pairs with index n of the
        // other. With 5 titles and 4 class names, tapping position 4 still reads the title but
        // launches nothing.
        final String[] titles = getResources().getStringArray(R.array.activity_000_titles);
    	final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		
		String value = titles[position];
		if (position < classNames.length) { 
			ActivityLauncher.launchNamedActivity(this, classNames[position], value);
		}
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        }
        // ActionBarHelper gets the first chance at every item; true means it consumed the
        // selection.
        if (!ActionBarHelper.handleMenuItem(this, item)) {
            return super.onOptionsItemSelected(item);
        }
        else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        AdLifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid is refreshed on every resume, so it reflects changes made while another
        // activity was in front.
        adapter.refresh(this);
        AdLifecycleHelper.onResume(this);        
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restore ActionBar state
        if (!showTitleBar) {
            // Reapplies the style saved in onCreate, because the action bar can lose it while the
            // activity is stopped.
            ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarState);
        }
        AdLifecycleHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdLifecycleHelper.onStop(this);
    }

}
