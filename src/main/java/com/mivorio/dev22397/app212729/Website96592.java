/*
 * Shows one web section in an action-bar activity. onCreate themes the bar, builds a WebView with
 * its own chrome, page and download clients, and then loads a starting page from the intent extra,
 * the saved state or a string resource. The menu, key, save and pause handlers all rely on the
 * webView field assigned in onCreate. Pause and resume keep the WebView, cookie sync and
 * AdLifecycleHelper in step. The Bundle written by onSaveInstanceState feeds restoreState when
 * onCreate runs again.
 */
package com.mivorio.dev22397.app212729;

import android.app.Dialog;
import android.content.Intent;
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

public class Website96592 extends SherlockActivity  {

	WebView webView;
	int themeIndex = -1;
		private int reserved=-1;
		private static IconLoader iconLoader = new IconLoader();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website96592);
		
		// On a new instance the field is still -1, so the style is fetched once here and reused by
		// onStart when the action bar is updated.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getActionBarStyle(this);		
		}
		ActionBar ab = this.getSupportActionBar();
			if (ab != null) {
				ActionBarHelper.setupHomeButton(ab, false, iconLoader.loadIcon(this, "button_grid"));
				ActionBarHelper.applyTheme(this, ab, themeIndex);
			}
		
		// The cookie sync singleton must exist before onPause and onResume call
		// CookieSyncManager.getInstance(), which fails without a prior createInstance.
		CookieSyncManager.createInstance(this);

		
		webView = (WebView)findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new Website96592WebChromeClient(this));
		
		// geolocationEnabled is initialized to false before onCreate runs, so the geolocation
		// setting is left at its WebView default in this activity.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		
		webView.setWebViewClient(new Website96592WebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// ECLAIR_MR1 is API level 7, so the plugin state is set only on API level 8 and later.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // The four zoom settings all take zoomEnabled, already true from field initialization.
        // Zoom controls, pinch zoom and the wide, overview-fitted layout therefore change
        // together.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
		// Settings for zoom
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
		webView.setDownloadListener(new Website96592DownloadListener(this));
		
		String startingPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			startingPage = intent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
		}
		if (savedInstanceState == null && startingPage != null && !startingPage.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website96592" + startingPage)) {
			String url = "file:///android_asset/Website96592" + startingPage;
			webView.loadUrl(url);			
		} else if (savedInstanceState != null) {
			// Restore the state of the WebView
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website96592_webview_content));
		}
		
		StartupHelper.init(this);
	}

	boolean loadingFlag = false;
	boolean showProgressOnMenu = false;
	boolean geolocationEnabled = false;
	
	private MenuItem refreshMenuItem;			
				
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {		
		// Refresh reloads the page and counts as handled. Other ids go to ActionBarHelper, and the
		// superclass sees them only when the helper returns false.
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				break;
			default:
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					return super.onOptionsItemSelected(item);
				}
		}
		
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
		// Save the state of the webview
	   webView.saveState(outState);
	}

	// Calls a no-argument WebView method by name via reflection, ignoring any failure
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	   @Override
	   protected void onPause()
	  {
		   AdLifecycleHelper.onPause(this);
	      super.onPause();
	      invokeWebViewMethod("onPause");
	      CookieSyncManager.getInstance().stopSync();
	  }
	   @Override
	   protected void onResume()
	  {
	      super.onResume();
	      
	      invokeWebViewMethod("onResume");
	      CookieSyncManager.getInstance().startSync();
		   AdLifecycleHelper.onResume(this);
	  }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // While the WebView has history, back goes one page back and consumes the key. With no
	    // history left, the default key handling runs.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
   @Override
   protected void onDestroy()
  {
	   AdLifecycleHelper.onDestroy(this);
      super.onDestroy();
  }
    
   private boolean zoomEnabled = true;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			// Id 0 builds the about dialog. Other ids fall to the default, which returns null for
			// ids it does not know.
			dialog = AboutDialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);		
		
		ActionBarHelper.addCommonMenuItems(inflater, menu, false);
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (showProgressOnMenu)
			showRefreshProgress();

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Replaces the refresh item's view with an indeterminate progress layout. Before the menu is
	 * built, refreshMenuItem is null and both progress helpers do nothing.
	 */
	protected final void showRefreshProgress() {		
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}
	
	protected final void hideRefreshProgress() {		
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdLifecycleHelper.onStop(this);
	}

	@Override
	public void onBackPressed() {
		AdLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	 
}
