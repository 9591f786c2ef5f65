/*
 * Hosts one web page screen: an activity that fills its layout with a WebView, sets up scripting,
 * storage, zoom and downloads, then loads a page named by the launch intent, the saved history, or
 * a default URL from resources. Lifecycle callbacks forward events to AdLifecycleHelper and pause
 * or resume the web view and cookie sync with the activity. The options menu holds a refresh item
 * whose view can become a progress spinner, and the back key walks web history before leaving.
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

public class Website277663 extends SherlockActivity  
{
	WebView webView;

	/**
	 * Stays -1 until onCreate asks ActionBarHelper for a style; onStart reapplies whatever value
	 * it holds.
	 */
	int actionBarStyle = -1;

	/**
	 * Set in onCreateOptionsMenu and null until then, which is why the show and hide helpers check
	 * it.
	 */
	private MenuItem refreshItem;

	private static IconLoader iconResolver = new IconLoader();
	
	private int pendingAction = -1;
	
	boolean loadingFlag = false;

    boolean showRefreshOnStart = false;
	
	// Enable geolocation support
	boolean geolocationEnabled = false;
	
	private boolean zoomEnabled = true;
	/**
	 * Looks up a public no-argument WebView method by name and invokes it; if it is absent or
	 * throws, the exception is swallowed and nothing happens.
	 */
	private void callWebViewMethod(String method) {
		if (webView != null)
			try {
				Method m = WebView.class.getMethod(method);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
	}

	/**
	 * Swaps the refresh item for the progress layout; hideRefreshProgress restores the plain item
	 * by clearing the action view.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

    protected final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}

	@Override
	public void onBackPressed() {
		AdLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website277663);
				
		if (actionBarStyle == -1)
			actionBarStyle = ActionBarHelper.getActionBarStyle(this);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupHomeButton(bar, false, iconResolver.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, actionBarStyle);
		}

		
			// Must run before onPause and onResume call CookieSyncManager.getInstance(), which
			// needs an existing instance.
			CookieSyncManager.createInstance(this);
	        webView = (WebView) findViewById(R.id.webView1);
			webView.setWebChromeClient(new Website277663ChromeClient(this, (byte) 0));
			// The flag is false here, so this screen leaves geolocation at its default.
			if (geolocationEnabled)
				webView.getSettings().setGeolocationEnabled(true);
			webView.setWebViewClient(new Website277663ViewClient(this, (byte) 0));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLightTouchEnabled(true);
	        webView.getSettings().setDatabaseEnabled(true); 
			// For package com.mivorio.dev22397.app212729 this gives
			// "/data/data/com.mivorio.dev22397.app212729/databases/".
			String databasePath = "/data/data/" + getPackageName() + "/databases/";
			webView.getSettings().setDatabasePath(databasePath);
			webView.getSettings().setDomStorageEnabled(true);
			// Plugin state exists from API 8, the first level above ECLAIR_MR1.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
	            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			// One zoomEnabled flag drives all four zoom and viewport settings.
			webView.getSettings().setBuiltInZoomControls(zoomEnabled);
			webView.getSettings().setSupportZoom(zoomEnabled);
			webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
			webView.getSettings().setUseWideViewPort(zoomEnabled);
            webView.setDownloadListener(new Website277663DownloadListener(this));
			
			String navPage = "";
			Intent launchIntent = this.getIntent();
			if (launchIntent != null) {
				// getStringExtra returns null when the extra is missing, so the empty default can
				// become null.
				navPage = launchIntent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
			}
			if (savedInstanceState == null && navPage != null && !navPage.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website277663" + navPage)) {
				webView.loadUrl("file:///android_asset/Website277663" + navPage);
			} else if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website277663_webview_content));
			}	
		
		StartupHelper.init(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        
		Dialog dialog;
        switch (id) {
            
			// Id 0 builds the about dialog; other ids use the platform default.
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
		if (showRefreshOnStart)
            showRefreshProgress();
	    return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		AdLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history, back goes one page back and consumes the key; otherwise default
        // handling reaches onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    switch (item.getItemId()) {
	        // Refresh counts as handled even when webView is null.
	        case R.id.refresh:
	            if (webView != null)
					webView.reload();
				handled = true;
				break;
	        default:
	            // Other items go to ActionBarHelper first; only those it declines reach the
	            // superclass.
	            if (!ActionBarHelper.handleMenuItem(this, item)) {
					handled = super.onOptionsItemSelected(item);
				} else {
					handled = true;
				}
	    }
		
	    return handled;
	}
 
	@Override
    protected void onPause() {
		// The ad helper hears of the pause first; the web view and cookie sync stop after
		// super.onPause.
		AdLifecycleHelper.onPause(this);
    	super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
    }

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		
        super.onPrepareDialog(id, dialog);
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
		// Reverse of onPause: web view and cookie sync resume first, the ad helper last.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		AdLifecycleHelper.onResume(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Writes web history into the bundle that onCreate passes to restoreState.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		AdLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		AdLifecycleHelper.onStop(this);
	}

}
