/*
 * Shows one WebView screen inside an ActionBarSherlock activity. onCreate sets up the action bar,
 * configures the WebView's clients and settings, then picks the first page from the launching
 * intent, the saved state or a string resource. Later callbacks share the aWebView field set in
 * onCreate: the back key, the refresh item, state saving and pause/resume all act on it. onKeyDown
 * and onSaveInstanceState dereference it unchecked, so they rely on onCreate having run.
 * refreshItem, captured when the options menu is built, is the target of the spinner methods, and
 * the lifecycle callbacks also forward to AdLifecycleHelper and toggle cookie syncing.
 */
package com.mivorio.dev22397.app212729;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website96573 extends SherlockActivity {
    /**
     * Static, so every instance of this activity shares one loader; here it is used only in
     * onCreate to fetch the "button_grid" home icon.
     */
    private static IconLoader iconLoader = new IconLoader();
    WebView aWebView;
    /**
     * -1 means not yet resolved: onCreate fills it once from ActionBarHelper, and onStart
     * reapplies the stored value on every start.
     */
    int actionBarStyle = -1;
    /**
     * Null until onCreateOptionsMenu runs, and it also stays null if the menu has no refresh id;
     * both spinner methods check for null, so calling them earlier does nothing.
     */
    private MenuItem refreshItem;
    private int pendingState = -1;
    boolean pendingFlag = false;
    /**
     * Read when the menu is built, so a true value set before refreshItem exists still shows the
     * spinner once the menu appears.
     */
    boolean showProgress = false;
    /**
     * Only read in onCreate; changing this or zoomEnabled afterwards does not touch an already
     * configured WebView.
     */
    boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;

    // Calls a no-argument WebView method by name; methods missing on this platform are ignored.
    private void invokeWebViewMethod(String methodName) {
        if (aWebView != null) {
            try {
                // getMethod finds only public methods, inherited ones included; an exception
                // thrown inside the invoked method arrives wrapped in InvocationTargetException
                // and is dropped like the rest.
                Method m = WebView.class.getMethod(methodName);
                m.invoke(aWebView);
            } catch (NoSuchMethodException e) { 
                // Do nothing
            } catch (IllegalAccessException e) {
                // Do nothing
            } catch (InvocationTargetException e) {
                // Do nothing
            }
        }
    }
    protected final void showActionProgress() {
        if (refreshItem != null) {
            // Replaces the refresh icon with the indeterminate progress layout; hideActionProgress
            // passes null to drop that view so the item shows its icon again.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }
    protected final void hideActionProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The helper is called before super, so it runs before the default back handling can
        // finish the activity.
        AdLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website96573);
        // The style is resolved only once per instance; the value is kept for onCreate's theming
        // and for onStart.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getActionBarStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {	
            ActionBarHelper.setupHomeButton(actionBar, false, iconLoader.loadIcon(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        // Creating the sync manager here ensures that the getInstance calls in onResume and
        // onPause find one, since onCreate always runs before them.
        CookieSyncManager.createInstance(this);

        aWebView = (WebView) findViewById(R.id.webView1);
        aWebView.setWebChromeClient(new ChromeClient96573(this, (byte) 0));

        // This only switches geolocation on; when the flag is false the WebView keeps its default.
        if (geolocationEnabled) aWebView.getSettings().setGeolocationEnabled(true);

        aWebView.setWebViewClient(new WebViewClient96573(this, (byte) 0));

        aWebView.getSettings().setJavaScriptEnabled(true);

        aWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        aWebView.getSettings().setLightTouchEnabled(true);

        aWebView.getSettings().setDatabaseEnabled(true);
        // The path comes from the package name, e.g. package "a.b" gives
        // "/data/data/a.b/databases/".
        aWebView.getSettings().setDatabasePath("/data/data/" +
                getPackageName() + "/databases/");

        aWebView.getSettings().setDomStorageEnabled(true);

        // WebSettings.PluginState does not exist up to ECLAIR_MR1, so the plugin setting is
        // applied only on newer API levels.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {

            aWebView.getSettings().setPluginState(
                    android.webkit.WebSettings.PluginState.ON);
        }

        // One flag drives all four zoom and viewport settings, so they are always enabled or
        // disabled together.
        aWebView.getSettings().setBuiltInZoomControls(zoomEnabled);
        aWebView.getSettings().setSupportZoom(zoomEnabled);
        aWebView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        aWebView.getSettings().setUseWideViewPort(zoomEnabled);

        aWebView.setDownloadListener(new DownloadListener96573(this));

        String navTarget = "";
        Intent navPageIntent = getIntent();
        if (navPageIntent != null) { 
            // getStringExtra returns null when the extra is absent, which overwrites the ""
            // default; the condition below checks for null before equals.
            navTarget = navPageIntent.getStringExtra("com.mivorio.dev22397.app212729.NAVIGATION_PAGE"); 
        }

        if (savedInstanceState == null && navTarget != null && !navTarget.equals("") && Website96580.isInsideAssetFolder("file:///android_asset/Website96573" + navTarget)) 
        {
            String pageUrl = "file:///android_asset/Website96573" + navTarget;
            
            aWebView.loadUrl(pageUrl);
        } else {
            // On recreation the saved WebView history is restored and the intent target is
            // ignored; on a fresh start without a usable target, the URL from the string resource
            // is loaded.
            if (savedInstanceState != null) {
                aWebView.restoreState(savedInstanceState);
            } else {
                aWebView.loadUrl(getString(R.string.Website96573_webview_content));
            }
        }

        // Runs last, after the first page has been requested.
        StartupHelper.init(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch(id) {
        // Id 0 builds the about dialog; any other id goes to the superclass, which returns null
        // for ids it does not know.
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
		MenuInflater inflate = getSupportMenuInflater();
        inflate.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addCommonMenuItems(inflate, menu, false);
        // The lookup runs after both inflations, so it sees items from the WebView menu and the
        // common items alike.
        refreshItem = menu.findItem(R.id.refresh);
        
        if (showProgress) {
            showActionProgress();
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
        // Back steps through the WebView history first; only when there is nothing left to go back
        // to does the key reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && aWebView.canGoBack()) {
            aWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True by default, so refresh counts as handled even when aWebView is null and nothing
        // reloads.
        boolean result = true;
        
        switch (item.getItemId()) {
        case R.id.refresh:
            if (aWebView != null) {
                aWebView.reload();
            }
            break;
        default:
            // Other items go to ActionBarHelper first; the superclass sees them only when the
            // helper returns false.
            if (!ActionBarHelper.handleMenuItem(this, item)) {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }
        
        return result;
    }
    
    @Override
    protected void onPause() {
        // The helper runs before super.onPause; then the WebView is paused by reflection, which is
        // skipped where WebView lacks onPause, and cookie syncing stops.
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
        // This mirrors onPause in reverse: super first, then the WebView and cookie sync, with the
        // helper last.
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdLifecycleHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView history goes into the same bundle that onCreate later passes to
        // restoreState.
        aWebView.saveState(outState);  
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdLifecycleHelper.onStart(this);
    	// Reapplies the style resolved in onCreate each time the activity becomes visible.
    	ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The helper runs after super here, unlike onDestroy, where it runs before super.
        AdLifecycleHelper.onStop(this);
    }
}
