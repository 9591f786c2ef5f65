/*
 * Presents one web page in a WebView beneath an ActionBarSherlock action bar, with a refresh
 * action, back-key history navigation and an about dialog. onCreate applies the theme, sets up the
 * WebView and selects the first page: restored state first, then an asset path from the intent
 * extra, else the URL in a string resource. Lifecycle callbacks forward to AdLifecycleHelper and
 * pause or resume the WebView and cookie syncing, which uses the CookieSyncManager instance made
 * in onCreate. Because refreshItem appears only when the menu is built, showProgress does nothing
 * earlier, and progressPending makes onCreateOptionsMenu show the spinner then.
 */
package com.mivorio.dev22397.app212729;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

public class Website96605 extends SherlockActivity {

	/**
	 * Shared across all instances of this activity and used for the home-button icon.
	 */
	private static IconLoader iconFactory = new IconLoader();
	WebView webView;
	private MenuItem refreshItem;
	/**
	 * -1 stands for an unresolved theme; onCreate sets it from ActionBarHelper and onStart applies
	 * it again.
	 */
	int themeId = -1;
	private int mSoundVolume = -1;
	boolean loadingFlag = false;
	boolean progressPending = false;
	boolean geolocationEnabled = true;
	/**
	 * Sets four zoom and viewport options at once in onCreate.
	 */
	private boolean zoomEnabled = true;

	// Calls a no-argument WebView method by reflection; ignored where the platform lacks it.
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				// Only public methods are found; an exception thrown by the called method is
				// wrapped in InvocationTargetException and ignored too.
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	// True when the decoded path of the URL has no parent-folder segment.
	private static boolean hasNoParentSegments(String url) {
		// The path is decoded, so an encoded "%2E%2E" is tested as "..".
		final String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		// Forward and back slashes both split; "/android_asset/Website96605/../y" yields a ".."
		// segment and so false.
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	protected final void showProgress() {
		// No effect until onCreateOptionsMenu has assigned refreshItem.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
	
	@Override
	public void onBackPressed() {
		AdLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website96605);
		if (themeId == -1) {
			themeId = ActionBarHelper.getActionBarStyle(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, iconFactory.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		// Needed before onResume and onPause call CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		final WebSettings webSettings = webView.getSettings();
		webView.setWebChromeClient(new Website96605ChromeClient(this, (byte) 0));
         if (geolocationEnabled) {
        	 webSettings.setGeolocationEnabled(true);       
         }
		webView.setWebViewClient(new Website96605ViewClient(this, (byte) 0));
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath("/data/data/" + this.getPackageName() +"/databases/");
		webSettings.setDomStorageEnabled(true);
		// Plugins are enabled only above ECLAIR_MR1, API level 7.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		
		webSettings.setBuiltInZoomControls(zoomEnabled);
		webSettings.setSupportZoom(zoomEnabled);
		webSettings.setLoadWithOverviewMode(zoomEnabled);
		webSettings.setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new Website96605DownloadListener(this));

		String page = "";
		final Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
		}
		// Restored state overrides the intent extra so a recreated activity keeps its history; a
		// missing intent, null extra or empty extra loads the default resource URL.
		if (savedInstanceState != null || page == null || page.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website96605_webview_content));
		 	}
		} else {
			final String index = "file:///android_asset/Website96605" + page;
			// A ".." segment makes the view load the default URL instead of the built asset path.
			if (hasNoParentSegments(index)) {
				webView.loadUrl(index);
			} else {
				webView.loadUrl(getString(R.string.Website96605_webview_content));
			}
		}
		StartupHelper.init(this);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    switch(id) {
	    // Id 0 creates the about dialog; other ids fall through to the default handler.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through WebView history first; the default handling and onBackPressed run only
		// when no history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addCommonMenuItems(inflater, menu, false);
		refreshItem = menu.findItem(R.id.refresh);
		// Shows a spinner asked for before refreshItem was available.
		if (progressPending) {
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.refresh: {
			if (webView != null)
				webView.reload();
			break;
		}
		default: {
			// ActionBarHelper handles the item first; super is consulted only when it returns
			// false.
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
			break;
		}
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		AdLifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		// Ads pause before the activity does, mirroring onResume, where they resume after it.
		AdLifecycleHelper.onPause(this);
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves WebView history into the bundle that onCreate passes to restoreState.
		webView.saveState(outState);
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	protected void onStop() {
		super.onStop();
		AdLifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		AdLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdLifecycleHelper.onStart(this);
		// Applies the theme again each time the activity becomes visible.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
	}
}
