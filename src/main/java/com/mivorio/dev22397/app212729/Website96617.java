/*
 * Shows one web page in a WebView inside an ActionBarSherlock activity. The page comes from one of
 * three places: an asset page named by an intent extra, saved WebView state, or a URL held in a
 * string resource. The page-loading client and the Chrome client share the keepLoading and
 * progressVisible flags to decide when the refresh menu item shows an indeterminate spinner.
 * showProgress and hideProgress do nothing until onCreateOptionsMenu has set refreshItem.
 * Lifecycle callbacks forward to AdLifecycleHelper and also pause or resume the WebView and cookie
 * syncing, and the back key walks WebView history before leaving.
 */
package com.mivorio.dev22397.app212729;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website96617 extends SherlockActivity {

	/**
	 * Set in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they rely
	 * on onCreate having run first.
	 */
	WebView webView;
	/**
	 * Static, so one loader is shared by every instance of this class; here it only supplies the
	 * home button icon.
	 */
	private static IconLoader iconLoader = new IconLoader();
	/**
	 * -1 means no style chosen yet; onCreate fills it from ActionBarHelper and onStart passes it
	 * back when updating the action bar.
	 */
	int themeId = -1;
	private int lastIndex = -1;
	/**
	 * Set when a link is followed or a load error arrives; while set, progress reports of 1 to 99
	 * show the spinner. Cleared at progress 100 or when a page finishes.
	 */
	boolean keepLoading = false;
	/**
	 * Remembers that the spinner is showing, so a menu built later can show it again.
	 */
	boolean progressVisible = false;
	boolean geolocationEnabled = true;
	/**
	 * One switch for built-in zoom controls, zoom support, overview mode and wide viewport
	 * together.
	 */
	private boolean zoomEnabled = true;
	
	// Calls a no-argument WebView method by name, ignoring any failure.
	private void invokeWebViewMethod(String methodName){
		if (webView == null)
			return;
		// Looking the method up at run time means that where WebView has no such method, getMethod
		// throws NoSuchMethodException and the call quietly does nothing.
		try {
			Method method = WebView.class.getMethod(methodName);
			method.invoke(webView);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}
	
	/**
	 * Null until the options menu is built, and while it is null both progress methods are no-ops.
	 */
	private MenuItem refreshItem;

    /**
     * Swaps the refresh item's view for an indeterminate progress layout; hideProgress clears the
     * action view so the normal refresh item returns.
     */
    protected final void showProgress() {
    	if (refreshItem != null)
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    protected final void hideProgress() {
    	if (refreshItem != null)
    		refreshItem.setActionView(null);
    }
    
	@Override
	public void onBackPressed() {
		AdLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.website96617);

		// The field starts at -1 and is only set here, so on a fresh instance this always asks
		// ActionBarHelper for the style.
		if (themeId == -1)
			themeId = ActionBarHelper.getActionBarStyle(this);
		
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupHomeButton(bar, false, iconLoader.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

        
		// onPause and onResume call CookieSyncManager.getInstance, which needs this instance to
		// have been created first.
		CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        
        webView.setWebChromeClient(new WebChromeClient() {

        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// Example: after a link click sets keepLoading, a report of 5 returns here, 40
        		// shows the spinner, and 100 clears the flag and hides it. With the flag clear,
        		// reports below 100 never show it, so the first load from onCreate runs without a
        		// spinner.
        		if (keepLoading && newProgress < 10)
        			return;
        		if (newProgress < 100) {
        			if (newProgress > 0 && keepLoading) {
        				showProgress();
        				progressVisible = true;
        			}
        		} else {
        			keepLoading = false;
        			hideProgress();
        			progressVisible = false;
        		}
        	}

        	// Below API level ECLAIR no dialog is shown and the callback is never invoked.
        	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
        			// Geolocation permissions are granted once the user confirms them for the requesting origin.
        			new AlertDialog.Builder(Website96617.this)
        				.setTitle(origin)
        				.setMessage("This page would like to use your current location.")
        				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						// The last argument false asks WebView not to retain the decision,
        						// so the same origin may be asked again.
        						callback.invoke(origin, true, false);
        					}
        				})
        				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						callback.invoke(origin, false, false);
        					}
        				})
        				.setOnCancelListener(new DialogInterface.OnCancelListener() {
        					public void onCancel(DialogInterface dialog) {
        						// Dismissing the dialog with back is treated as a refusal, so the
        						// page gets an answer on every exit path.
        						callback.invoke(origin, false, false);
        					}
        				})
        				.show();
        		}
        	}        	
        });

        if (geolocationEnabled)
        	webView.getSettings().setGeolocationEnabled(true);
        
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Returning false lets the WebView load the URL itself; the flag makes the coming
        		// progress reports show the spinner.
        		keepLoading = true;
        		return false;
        	}
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// If a navigation or an error has set the flag, the spinner is shown here,
        		// otherwise it is hidden; either way the flag is cleared afterwards.
        		if (keepLoading)
    				showProgress();
        		else
    				hideProgress();
        		keepLoading = false;
        	}
        	@Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        		// Setting the flag means the following onPageFinished shows the spinner instead of
        		// hiding it.
        		keepLoading = true;
            }        	
        });
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name under the app's private data
        // folder.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Plugin state is only set on API levels above ECLAIR_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The download URL is handed to any activity that handles ACTION_VIEW; if none
				// exists or startActivity throws, the exception is swallowed and nothing happens.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				catch (Exception e) {}
			}
		});
        
		// index stays empty without an intent and becomes null when the extra is absent; both
		// cases fall to the else branch.
		String index = "";
		Intent intent = getIntent();
		if (intent != null)
			index = intent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
		if (savedInstanceState == null && index != null && !index.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website96617" + index)) {
			String page = "file:///android_asset/" + "Website96617" + index;
			webView.loadUrl(page);	
		} else {
			// On recreation the saved WebView state wins, even when the intent names a page.
			if (savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(getString(R.string.Website96617_webview_content));
		}
		
		StartupHelper.init(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog id 0 builds the about dialog; every other id goes to the framework.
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
	     
	     // Puts the spinner back when the menu is rebuilt while a load is still showing progress.
	     if (progressVisible)
	    	 showProgress();
	     
	     return super.onCreateOptionsMenu(menu);
	}

    @Override
	protected void onDestroy() {
		AdLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While the WebView has history, back goes to the previous page and returns true to
		// consume the key; otherwise default handling runs and may finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
			webView.goBack();
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
			case R.id.refresh:
				if (webView != null)
					webView.reload();
				break;
			default:
				result = ActionBarHelper.handleMenuItem(this, item);
				// Items ActionBarHelper does not handle (it returns false) fall through to the
				// superclass.
				if (!result)
					result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		AdLifecycleHelper.onPause(this);
		super.onPause();
		// The WebView and cookie syncing are paused after the superclass call; onResume starts
		// them again and resumes ads last.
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
		// Saving WebView history here lets onCreate restore it instead of reloading the start
		// page.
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
