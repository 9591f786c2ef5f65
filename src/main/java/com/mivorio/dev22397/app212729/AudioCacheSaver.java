/*
 * The writing counterpart of AudioCacheLoader. The cache map from the intent is flattened into a
 * Parcel, and its marshalled bytes replace the named private file, in the layout the loader
 * unmarshals. A SAVED or ERROR broadcast carrying the file name reports the outcome.
 */
package com.mivorio.dev22397.app212729;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache index (extra AUDIO_CACHE) to the file EXTRA_FILENAME in the app's files
 * and broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev22397.app212729.extra.AUDIO_CACHE");
		// result stays ERROR for a missing name, a missing cache or an IOException, so the action
		// suffix becomes SAVED only once the write and close succeed.
		String result = "ERROR";
		if (fileName != null && fileName.length() > 0 && cache != null) {
			Parcel parcel = Parcel.obtain();
			try {
				cache.writeToParcel(parcel, 0);
				FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
				try {
					out.write(parcel.marshall());
				} finally {
					out.close();
				}
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parcel.recycle();
			}
		}
		Intent broadcast = new Intent("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(broadcast);
	}
}
