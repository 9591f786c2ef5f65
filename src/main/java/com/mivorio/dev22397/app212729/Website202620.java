/*
 * Shows one web section in a WebView inside an ActionBarSherlock activity. At creation it loads
 * one of three things: an asset page named by the launching intent, state saved before the
 * activity was recreated, or a default URL from string resources. onCreate builds the WebView,
 * wires its chrome, page and download handlers, and sets script, zoom, storage and plugin options;
 * onSaveInstanceState writes the WebView state that onCreate later restores. Lifecycle callbacks
 * forward to AdLifecycleHelper and pause or resume the WebView and cookie syncing together. The
 * refresh menu item is kept so that showProgress and hideProgress can swap a spinner into it, and
 * clicking it reloads the page.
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

public class Website202620 extends SherlockActivity {
	/**
	 * Static, so one loader serves every instance of this activity; here it only supplies the home
	 * button icon.
	 */
	private static IconLoader iconLoader = new IconLoader();
	
	WebView webView;
	
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and onStart
	 * reapplies the same value each time the activity starts.
	 */
	int actionBarStyle = -1;
			
	private int pendingIndex = -1;
	
	/**
	 * Null until onCreateOptionsMenu runs, so progress calls made before the menu exists do
	 * nothing.
	 */
	private MenuItem refreshItem;
	
	boolean loadingFlag = false;
	boolean showProgressOnCreate = false;
	/**
	 * False in this activity, so onCreate leaves the WebView geolocation setting untouched.
	 */
	boolean geolocationEnabled = false;

	/**
	 * One flag drives built-in zoom controls, zoom support, overview mode and wide viewport
	 * together in onCreate.
	 */
	private boolean zoomEnabled = true;
	

	private void invokeWebViewMethod(String name)
	{
		if (webView != null)
		{
			try
			{
				// Looks up a public no-argument method by name at run time. If WebView has no such
				// method, the lookup throws and the catch below turns the call into a no-op, just
				// as a null webView does.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e) { }
			catch (IllegalAccessException e) { }
			catch (InvocationTargetException e) { }
			
		}
	}

	protected final void showProgress() {
		if (refreshItem != null) {
			// Replaces the refresh icon with the indeterminate progress layout; hideProgress
			// passes null to bring the icon back.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website202620);
		if (actionBarStyle == -1) {
			// Resolved only while the field still holds the -1 sentinel.
			actionBarStyle = ActionBarHelper.getActionBarStyle(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, iconLoader.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}
				
		// setup webview
		CookieSyncManager.createInstance(this);
		
		// onKeyDown and onSaveInstanceState use webView without a null check, so it must be
		// assigned here. The CookieSyncManager instance created just above must also exist before
		// onPause and onResume call getInstance.
		webView = (WebView) findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new WebChromeClient202620(this));

		// Skipped here because geolocationEnabled is false.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new WebViewClient202620(this));
		
		// Enable javascript
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Allow popups
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Enable pinch zoom
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.getSettings().setLightTouchEnabled(true);
		
		// Local storage for HTML5
		webView.getSettings().setDatabaseEnabled(true);
		// Example: for package com.example.app the path becomes
		// /data/data/com.example.app/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		// Enables plugins
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// Runs only above ECLAIR_MR1, that is on API 8 and later.
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		webView.setDownloadListener(new DownloadListener202620(this));

		// Automatic page based on Intent
		String webviewPage = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			// getStringExtra gives null when the extra is absent; webviewPage stays empty when
			// there is no intent, and the test below rejects both cases.
			webviewPage = intent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
		}
		
		if (savedInstanceState == null && webviewPage != null && !webviewPage.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website202620" + webviewPage)) {
			String pageUrl = "file:///android_asset/" + "Website202620" + webviewPage;
			webView.loadUrl(pageUrl);
		} else {
			// Restore saved state or load the default content
			if (savedInstanceState != null) {
				// Reads the bundle that onSaveInstanceState filled through webView.saveState.
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website202620_webview_content));
			}			
		}
      
		// Runs last, after the page has been chosen and its load or restore has begun.
		StartupHelper.init(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
			// Id 0 builds the about dialog; every other id gets the default handling.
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
		MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        // Shared items from ActionBarHelper are added after this activity's own menu has been
        // inflated.
        ActionBarHelper.addCommonMenuItems(menuInflater, menu, false);

        // Kept for showProgress and hideProgress; if showProgressOnCreate is already true, the
        // spinner appears as soon as the item exists.
        refreshItem = menu.findItem(R.id.refresh);
        
        if (showProgressOnCreate) {
    		showProgress();
    	}

		return super.onCreateOptionsMenu(menu);

	}


	@Override
	protected void onDestroy()
	{
		AdLifecycleHelper.onDestroy(this);
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
	
		// A back key with WebView history steps back a page and returns true to consume the key.
		// Otherwise, including on the first page, the key goes to the activity's normal handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			// Just go back in webview
			webView.goBack();
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
	
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;

	    switch (item.getItemId()) {
		// Reloads the current page and leaves result true; a null webView makes this a no-op that
		// still consumes the click.
		case R.id.refresh:
			// Refresh clicked
			if (webView != null) {
				webView.reload();
			}
						
			break;
		// Other ids go to ActionBarHelper first; super is asked only when that returns false, and
		// otherwise result stays true.
		default:
			// Let the ActionBarHelper have a shot
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				// It didn't handle the click either, offer up to super
				result = super.onOptionsItemSelected(item);
			}
		}
	    
	    return result;
	}
	
	@Override
	protected void onPause()
	{
		// The ad helper is told first here and last in onResume, so the activity's own pause and
		// resume happen inside those calls.
		AdLifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Pause the webview
		invokeWebViewMethod("onPause");
			
		// Cookie syncing stops while paused; onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Resume the webview
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		
		AdLifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history in the bundle that onCreate later passes to restoreState.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The helper is notified after super, and the action bar style resolved in onCreate is
		// applied again on every start.
		AdLifecycleHelper.onStart(this);
		
		// Reapply the action bar style
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Mirrors onStart: super runs first, then the helper.
		AdLifecycleHelper.onStop(this);
	}
}
