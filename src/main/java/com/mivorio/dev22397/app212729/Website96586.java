/*
 * Hosts one WebView page and ties it to the activity lifecycle. onCreate themes the action bar,
 * sets up the WebView and picks the first page: an asset page named by the launch intent, else the
 * saved history, else the default URL string. The later callbacks share the webView and
 * refreshItem fields. onPause and onResume pause and resume the WebView and cookie syncing, and
 * onSaveInstanceState stores the history that onCreate restores. The start, resume, pause, stop,
 * destroy and back callbacks also call AdLifecycleHelper.
 */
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

public class Website96586 extends SherlockActivity
{
	private static IconLoader iconHelper = new IconLoader();

	WebView webView;
	/**
	 * -1 means no style has been chosen yet; onCreate fills it once, and onStart passes it to
	 * updateActionBar on every start.
	 */
	int themeId = -1;
	private int pendingState = -1;
	boolean loadingFlag = false;
	boolean showProgress = false;
	/**
	 * Null until onCreateOptionsMenu runs, which is why the show and hide methods check it;
	 * calling them earlier does nothing.
	 */
	private MenuItem refreshItem;
	/**
	 * False here, so onCreate leaves the WebView geolocation setting as it is.
	 */
	boolean geolocationEnabled = false;
	
	private boolean zoomEnabled = true;

	// Calls a no-argument WebView method by name, ignoring it where the platform lacks it.
	private void invokeWebViewMethod(String methodName) {
	    // The name is looked up with no parameter types, and every reflection failure is
	    // swallowed, including an exception thrown by the method itself.
	    if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	protected final void showRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onBackPressed() {
		AdLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.website96586);

		if(themeId == -1) {
			themeId = ActionBarHelper.getActionBarStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, iconHelper.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Must run before the getInstance calls in onPause and onResume, which use this sync
		// manager.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new Website96586ChromeClient(this, (byte) 0));
		if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new Website96586WebViewClient(this, (byte) 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);
		// WebSettings.PluginState exists only from API 8, the level after ECLAIR_MR1, so older
		// devices skip this call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new Website96586DownloadListener(this));

		// getStringExtra returns null when the extra is absent, so the check below tests for both
		// null and empty.
		String itemUrl = "";
		Intent launchIntent = getIntent();

		if(launchIntent != null) {
			itemUrl = launchIntent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
		}

		if (savedInstanceState == null && itemUrl != null && !itemUrl.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website96586" + itemUrl)) {

			itemUrl = "file:///android_asset/Website96586" + itemUrl;
			webView.loadUrl(itemUrl);
		}
		else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website96586_webview_content));
			}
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

		ActionBarHelper.addCommonMenuItems(inflater, menu, false);

		refreshItem = menu.findItem(R.id.refresh);

		if(showProgress) {
			showRefreshProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, the back key steps back in it and is consumed; otherwise
		// the default handling gets the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads the page and reports the item as handled; other items go to
		// ActionBarHelper first and reach the superclass only when it returns false.
		boolean result = true; 

		switch(item.getItemId()) {
		case R.id.refresh:
			if(webView != null) {
				webView.reload();
			}
			break;

		default:
		{
			if(!ActionBarHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
		}

		}

		return result;
	}

	@Override
	protected void onPause() {
		// The helper is told first, then the activity and the WebView pause and cookie syncing
		// stops; onResume runs the same steps in reverse order.
		AdLifecycleHelper.onPause(this);

		super.onPause();

		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
		AdLifecycleHelper.onResume(this);	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history in the bundle that onCreate later hands to restoreState.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdLifecycleHelper.onStop(this);
	}
}
