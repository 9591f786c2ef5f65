/*
 * Shows one screen of web content in a WebView. The page comes from one of three places: an asset
 * page named in the launching Intent, a WebView history restored from saved state, or a default
 * URL from string resources. onCreate sets up the action bar, the WebView settings and the
 * WebView's chrome client, page client and download listener. Later lifecycle callbacks forward to
 * AdLifecycleHelper and pause or resume the WebView and cookie syncing. The refresh menu item
 * reloads the page and can show an indeterminate progress spinner.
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

public class Website96597 extends SherlockActivity {
	
	/**
	 * -1 means no style has been fetched yet, so onCreate asks ActionBarHelper for one; onStart
	 * reuses the same value each time the bar is updated.
	 */
	int styleId = -1;
	private static IconLoader iconLoader = new IconLoader();
	private int savedIndex = -1;
	boolean hasPendingLoad = false;
	
	/**
	 * Checked in onCreateOptionsMenu so that a spinner requested before the menu existed appears
	 * as soon as the refresh item is found; until then showProgress and hideProgress do nothing.
	 */
	boolean showRefreshProgress = false;
	WebView webView;
	boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;

	
	/**
	 * Calls a public no-argument WebView method by name through reflection, such as "onPause". If
	 * the method is missing or inaccessible, or it throws, the exception is swallowed and the
	 * lifecycle callback carries on. Does nothing before onCreate has assigned webView.
	 */
	private void invokeWebViewMethod(String methodName) {
		// Non-critical WebView lifecycle methods that we catch the reflection exceptions from,
		// and continue regular processing.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				
			} catch (IllegalAccessException e) {
				
			} catch (InvocationTargetException e) {
				
			}
		}
	}
	
	private MenuItem refreshItem;
		
	protected final void showProgress() {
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.website96597); 
	    if (styleId == -1) {
			styleId = ActionBarHelper.getActionBarStyle(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupHomeButton(bar, false, iconLoader.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, styleId);
		}
	    // Must run before onPause and onResume call CookieSyncManager.getInstance(), which throws
	    // IllegalStateException when no instance has been created.
	    CookieSyncManager.createInstance(this);
	    webView = (WebView) findViewById(R.id.webView1);
	    webView.setWebChromeClient(new Website96597ChromeClient(this, (byte) 0));
		// Enable geolocation for our WebView browser
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new Website96597WebViewClient(this, (byte) 0));
        webView.getSettings().setJavaScriptEnabled(true);										
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true); 
		webView.getSettings().setDatabaseEnabled(true);	
		webView.getSettings().setDatabasePath("/data/data/"+this.getPackageName()+"/databases/");			
		webView.getSettings().setDomStorageEnabled(true);
			
		// ECLAIR_MR1 is API 7, so plugins are turned on only from API 8, the first level that has
		// setPluginState.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
										
		// Built-in zoom controls for WebView browser
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Set up download listener
		webView.setDownloadListener(new Website96597DownloadListener(this));
		
	    String pageToLoad = "";
		Intent i = getIntent();
	    if(i != null){
	    	pageToLoad = i.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
	    }

		if(savedInstanceState == null && pageToLoad != null && !pageToLoad.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website96597" + pageToLoad)){
			pageToLoad = "file:///android_asset/Website96597" + pageToLoad;
			webView.loadUrl(pageToLoad);
		} else {
		    if(savedInstanceState!=null) {
		    	webView.restoreState(savedInstanceState);
		    }
		    else {
				pageToLoad = getString(R.string.Website96597_webview_content);
				webView.loadUrl(pageToLoad);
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
		if (showRefreshProgress) {
			showProgress();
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
		boolean handled = false;

		// Back with history moves the WebView one page back and consumes the key. With no history,
		// or for any other key, the event goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}

		return handled || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true, so a refresh tap counts as handled even when webView is null. Other items
		// go to ActionBarHelper first and reach the superclass only when it declines them.
		boolean handled = true;
		switch (item.getItemId()) {case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		// Ads pause before the activity does, then the WebView pauses and cookie syncing stops.
		// onResume runs these steps in reverse order.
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
		// Writes the WebView's back/forward list into the bundle that onCreate later hands to
		// restoreState.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), styleId);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AdLifecycleHelper.onStop(this);
	}
}
