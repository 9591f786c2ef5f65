package com.mivorio.dev22397.app212729;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

	static AlertDialog createDialog(Context context) {
		// The app name is formatted into the title template, so the title follows whatever
		// R.string.app_name holds.
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

		// The dialog and its inflated view share this themed context so both pick up the
		// AboutDialog style, while strings are still read from the plain context.
		Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		View view = View.inflate(dialogContext, R.layout.about_dialog, null);

		TextView appVersion = (TextView) view.findViewById(R.id.app_version);
		if (appVersion != null) {
			appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}

		TextView developed = (TextView) view.findViewById(R.id.app_developer);
		if (developed != null) {
			// LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps
			// instead of showing as inert text.
			developed.setMovementMethod(LinkMovementMethod.getInstance());
			developed.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
					"<b><a href=\"http://developer.example/profiles/sample-dev\">sample-dev</a></b>")));
			developed.setVisibility(View.VISIBLE);
		}

		TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
		if (buildVersion != null) {
			buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.1/334"));
		}

		TextView copyright = (TextView) view.findViewById(R.id.copyright);
		if (copyright != null) {
			copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		}

		// The logo and banner images below share this one listener instance.
		View.OnClickListener clickListener = new WebsiteClickListener(context);

		View separator = view.findViewById(R.id.about_separator);
		if (separator != null) {
			separator.setVisibility(View.GONE);
		}

		TextView mivorio = (TextView) view.findViewById(R.id.about_mivorio);
		if (mivorio != null) {
			mivorio.setMovementMethod(LinkMovementMethod.getInstance());
			mivorio.setText(Html.fromHtml(
					context.getString(R.string.about_dialog_mivorio_blurb,
							"<b><a href=\"http://developer.example/profiles/sample-dev\">Mivorio</a></b>")));
		}

		View image = view.findViewById(R.id.mivorio_logo);
		if (image != null) {
			image.setOnClickListener(clickListener);
		}

		image = view.findViewById(R.id.mivorio_banner);
		if (image != null) {
			image.setOnClickListener(clickListener);
		}

		TextView custom = (TextView) view.findViewById(R.id.custom_text);
		if (custom != null) {
			custom.setVisibility(View.GONE);
		}

		AnalyticsTracker.initialize();
		image = view.findViewById(R.id.analytics_notice);
		if (image != null) {
			image.setVisibility(View.GONE);
		}

		// A null listener on the OK button means the button only dismisses the dialog.
		return new AlertDialog.Builder(dialogContext)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon)
				.create();
	}

	/**
	 * Returns the installed package's versionName, or an empty string when the package manager
	 * cannot find this package name.
	 */
	private static String getAppVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
}
