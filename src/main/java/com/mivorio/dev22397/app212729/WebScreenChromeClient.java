/*
 * WebView calls onProgressChanged many times during one page load. The subclass's loading flag
 * decides when the spinner appears, and reaching 100 clears the flag, the spinner and the shown
 * state. The location prompt answers the callback once for whichever way the dialog ends, and
 * never lets the page keep the answer.
 */
package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A Website screen's chrome client: drives the screen's action bar spinner through its loading and shown flags,
 * and asks the user before a page gets the location. Each screen's own client maps its flags and spinner methods.
 */
abstract class WebScreenChromeClient extends WebChromeClient {
	private final Activity activity;

	WebScreenChromeClient(final Activity activity) {
		this.activity = activity;
	}

	abstract boolean isLoading();

	abstract void setLoading(boolean loading);

	abstract void setProgressShown(boolean shown);

	abstract void showProgress();

	abstract void hideProgress();

	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {
		// While a load is pending, progress ticks below 10 are skipped entirely. For example,
		// progress 5 returns here with nothing changed.
		if (isLoading() && newProgress < 10)
			return;
		if (newProgress < 100) {
			// The spinner shows only for a load the screen has marked as pending. Progress 0, or a
			// load that is not flagged, leaves the spinner as it is. For example, loading at 40
			// shows it.
			if (newProgress > 0 && isLoading()) {
				showProgress();
				setProgressShown(true);
			}
		} else {
			// At 100 the load counts as finished. Clearing the flag means later progress ticks
			// cannot show the spinner again.
			setLoading(false);
			hideProgress();
			setProgressShown(false);
		}
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		new AlertDialog.Builder(activity)
			.setTitle(origin)
			.setMessage("This page would like to use your current location.")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					// The third argument is false, so the grant is not retained and the page will
					// ask again next time.
					callback.invoke(origin, true, false);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					callback.invoke(origin, false, false);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(final DialogInterface dialog) {
					// Dismissing the dialog counts as a refusal, so the page still gets an answer.
					callback.invoke(origin, false, false);
				}
			})
			.show();
	}
}
