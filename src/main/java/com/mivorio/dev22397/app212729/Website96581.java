/*
 * Shows one page in a full-screen WebView under an action bar, loading an asset page named by an
 * intent extra, saved WebView state, or a default URL from a string resource. onCreate sets the
 * theme, cookies, WebView clients and settings before it chooses the page, and onSaveInstanceState
 * stores the state that a later onCreate restores. onCreateOptionsMenu finds the refresh item,
 * which ChromeClient swaps for a spinner while a page loads. Lifecycle callbacks forward to the ad
 * helper, the WebView and cookie sync.
 */
package com.mivorio.dev22397.app212729;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class Website96581 extends SherlockActivity {
	private static IconLoader iconLoader = new IconLoader();
	// Stays -1 until onCreate fetches the style from ActionBarHelper; onStart reuses the stored
	// value.
	int theme = -1;
private int pendingValue = -1;

	WebView webView;
	boolean unusedFlag = false;
	boolean showProgress = false;
	boolean geolocationEnabled = true;
private boolean zoomEnabled = true;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.website96581);
		
		if (theme == -1) {
			theme = ActionBarHelper.getActionBarStyle(this);
		}

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupHomeButton(ab, false, iconLoader.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this,ab, theme);
		}

		// Must run before onPause and onResume call CookieSyncManager.getInstance, which fails
		// when no instance has been created.
		CookieSyncManager.createInstance(this);


		
		// Set up the WebView
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new ViewClient());

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// All four settings follow zoomEnabled, so clearing it turns off the zoom controls and the
		// wide overview layout together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads go to whatever app views the URL; any exception, such as no app to handle it,
		// is dropped so the page stays open.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
				catch (Exception e) {}
			}
		});

		
		
		
		String urlData = "";
		
		// Open Navigation Page
		Intent intent = getIntent();
		if (intent != null) {
			urlData = intent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE");
		}
		if ((savedInstanceState == null) && (urlData != null) && (!urlData.equals("")) && isInsideAssetFolder("file:///android_asset/Website96581"+urlData)) {
			String url = "file:///android_asset/Website96581"+urlData;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			// Saved state takes priority over the extra, so a recreated activity keeps its current
			// page and history.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website96581_webview_content));
		}
		
		
		
		
		StartupHelper.init(this);
	
	}
	
	
	
	
	// Returns false when the parsed path is null, or when any segment is ".." after backslashes
	// become slashes. For ".../Website96581/a/../b" the ".." segment gives false, and
	// ".../Website96581/a/b" gives true.
	private static boolean isInsideAssetFolder(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.replace('\\', '/').split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	// Looks up a public no-argument WebView method by name and calls it on webView; if the method
	// is missing, is not accessible or throws, the call is silently skipped.
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				final Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Method not available
			} catch (IllegalAccessException e) {
				// Method not accessible
			} catch (InvocationTargetException e) {
				// Method error
			}
		}
	}
	

	
	// Both do nothing until onCreateOptionsMenu sets refreshItem, because progress can arrive
	// before the menu exists.
	protected final void showProgress() {if (refreshItem != null) { refreshItem.setActionView(R.layout.actionbar_indeterminate_progress); } }
	protected final void hideProgress() {if (refreshItem != null) { refreshItem.setActionView(null); } }

	private MenuItem refreshItem;
	
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		final MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.webview_options_menu, menu);

		ActionBarHelper.addCommonMenuItems(mi, menu, false);
		refreshItem = menu.findItem(R.id.refresh);
		
		if (showProgress) { showProgress(); }
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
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
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	
	
	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Returns false only when the item is not refresh and neither ActionBarHelper nor the
		// superclass handles it.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case  R.id.refresh :
			if (webView != null) {
				webView.reload();
			}
			break;
		default:

			if (!ActionBarHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item)) {
					returnValue = false;
				}
			}
		}

		return returnValue;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; the default handling runs only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	

	public void onBackPressed() {
		AdLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	
	
	
	class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// When showProgress is set, every value from 0 to 100 shows the spinner and 100 then
			// hides it. So 40 keeps it spinning, while 100 shows it and clears it in the same
			// call.
			if (!showProgress) { return; }
			if ((newProgress >= 0) && (newProgress <= 100)) {
				showProgress();
			}
			if (newProgress == 100) {
				hideProgress();
			}
		}
	}

	
	
	
	class ViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link loads in this WebView; returning true keeps the system from
					// passing the link to another app.
					view.loadUrl(url);
					return true;
			}
	}
	
	
	
	
	
	@Override
	protected void onPause() {
		AdLifecycleHelper.onPause(this);
		super.onPause();
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");

		// Cookie sync restarts after the WebView resumes, reversing the order used in onPause.
		CookieSyncManager.getInstance().startSync();
		AdLifecycleHelper.onResume(this);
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
		ActionBarHelper.updateActionBar(getSupportActionBar(), theme);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AdLifecycleHelper.onStop(this);
	}

}
