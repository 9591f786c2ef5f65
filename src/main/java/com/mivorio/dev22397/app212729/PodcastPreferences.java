/*
 * Shows the preference screen for the default play mode and gives other code a static way to read
 * it, with STREAM as the default. While the screen is resumed it listens for preference changes
 * and shows the selected entry of any list preference as its summary. It stops listening on pause.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference playModePreference;
	
	/**
	 * valueOf throws IllegalArgumentException if the stored string is not a PlayMode name.
	 */
	public static PlayMode getPlayMode(Context appContext) {
		PlayMode playMode = PlayMode.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		if (prefs != null)
			playMode = PlayMode.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name()));
		return playMode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, true, null);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		// Looked up once here; onResume depends on the key existing in the preference XML.
		playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume because changes made while paused are not heard by the
		// listener.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null)
			prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Matches the registration in onResume, so the listener is active only while the screen is
		// in the foreground.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Applies to every list preference on the screen, not only play mode.
		Preference pref = findPreference(key); 
        if (pref instanceof ListPreference) { 
            ListPreference listPref = (ListPreference)pref; 
            pref.setSummary(listPref.getEntry()); 
        } 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AdLifecycleHelper.onStop(this);
	}

}
