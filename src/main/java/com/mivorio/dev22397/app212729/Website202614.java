package com.mivorio.dev22397.app212729;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity showing a bundled site in a WebView. It opens the page named by the NAVIGATION_PAGE
 * extra, restored state, or the default content URL.
 */
public class Website202614 extends SherlockActivity {
	private static IconLoader iconResolver = new IconLoader();
	WebView webView;

	// Theme index - -1 until we read the current setting
	int themeIndex = -1;

	private int pendingIndex = -1;

	boolean loadingFlag = false;

	// Whether the refresh menu item should show progress
	boolean showMenuProgress = false;

	// Whether the geolocation API is enabled
	boolean geolocationEnabled = true;

	// Whether the zoom controls are enabled
	private boolean zoomEnabled = true;

	// Stored instance of the refresh menu item in the action bar
	private MenuItem refreshMenuItem;

	public void onBackPressed() {
		AdLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website202614);

		// Read the theme setting prior to rendering
		if (themeIndex == -1) {
			// The style is read only once, and onStart reapplies this same index.
			themeIndex = ActionBarHelper.getActionBarStyle(this);
		}

		// Set up the action bar
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, iconResolver.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Setup the WebView and WebViewClient
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new Website202614ChromeClient(this, (byte) 0));

		// Enable the geolocation API
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
    	}

		webView.setWebViewClient(new Website202614ViewClient(this, (byte) 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are stored in the app's private data directory, whose path is built from
		// the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Plugin state is set only above API 7 (ECLAIR_MR1).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	}

		// Enable zoom controls
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);

		// Overview mode and wide viewport follow the zoom flag, so turning zoom off also stops
		// pages being fitted to the screen width.
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new Website202614DownloadListener(this));

		String page = "";

		// Get the initial page to show
		Intent intent = getIntent();

		if (intent != null) {
			// This is null when the extra is absent, so the null check below is required.
			page = intent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
		}

		// If we were launched with a specific page, show it from the assets
		if (savedInstanceState == null && page != null && !page.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website202614" + page)) {
			String url = "file:///android_asset/Website202614" + page;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null) {
			// Saved state replaces the extra on recreation, so the user keeps the page and history
			// they had.
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Website202614_webview_content));
		}

		StartupHelper.init(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Add the shared menu items via the helper class
		ActionBarHelper.addCommonMenuItems(inflater, menu,
				false);

		// This can be null if the menu has no refresh item; the show and hide methods check for
		// that.
		refreshMenuItem = menu.findItem(R.id.refresh);

		// Show the refresh progress if it was requested before the menu existed
		if (showMenuProgress) {
			showRefreshProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back first walks the WebView history, and only when that is empty does the activity
		// handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} 
		else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}

			// Refresh counts as handled even when there is no WebView.
			handled = true;

			break;
		default:
			handled = ActionBarHelper.handleMenuItem(this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}

			break;
		}

		return handled;
	}

	protected void onPause() {
		AdLifecycleHelper.onPause(this);
		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	protected void onResume() {
		super.onResume();

		// This mirrors onPause in reverse order: the WebView and cookie sync resume before the ad
		// helper.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		AdLifecycleHelper.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView writes into the same bundle that onCreate later passes to restoreState.
		webView.saveState(outState);
	}

	protected void onStart() {
		super.onStart();

		AdLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
}

	protected void onStop() {
		super.onStop();

		AdLifecycleHelper.onStop(this);
	}

	// Calls a no-argument WebView method by name, if the platform provides it
	private void invokeWebViewMethod(String function) {
		if (webView != null) {
			try {
				Method method;
				// The method is looked up by name so this still runs where WebView lacks it. A
				// missing method or a failure inside it is silently ignored.
				method = WebView.class.getMethod(function);
				method.invoke(webView);
			} 
			catch (NoSuchMethodException e) {} 
			catch (IllegalAccessException e) {} 
			catch (InvocationTargetException e) {}
		}
	}

	// Method to display the action bar refresh progress wheel
	protected final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// The progress layout replaces the item's icon until hideRefreshProgress sets the
			// action view back to null.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	// Method to hide the action bar refresh progress wheel
	protected final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
	}
}
