/*
 * An IntentService that turns a file-name extra into a reply broadcast. It reads the named private
 * file into bytes, unmarshals them through a Parcel into an AudioCacheMap, and sends LOADED with
 * that map, or ERROR. The reply carries the file name back so a receiver can match it to its
 * request. Intents are handled one at a time on the service's worker thread.
 */
package com.mivorio.dev22397.app212729;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the cache index from the file EXTRA_FILENAME in the app's files and broadcasts LOADED with it
 * (an empty index when there is no file yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		// The action starts as ERROR and switches to LOADED only after reading succeeds, so a null
		// or empty name, or any exception while reading, leaves ERROR.
		Intent broadcast = new Intent("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.ERROR");
		if (fileName != null && fileName.length() > 0) {
			File file = getFileStreamPath(fileName);
			AudioCacheMap cache = new AudioCacheMap();
			Parcel parcel = Parcel.obtain();
			try {
				if (file.exists()) {
					// The whole file is read into one array, with its length cast to int.
					byte[] bytes = new byte[(int) file.length()];
					DataInputStream in = new DataInputStream(new FileInputStream(file));
					try {
						in.readFully(bytes);
					} finally {
						in.close();
					}
					// unmarshall leaves the parcel's position at the end, so setDataPosition(0)
					// rewinds it for CREATOR to read from the first field.
					parcel.unmarshall(bytes, 0, bytes.length);
					parcel.setDataPosition(0);
					cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
				}
				broadcast.setAction("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.LOADED");
				broadcast.putExtra("com.mivorio.dev22397.app212729.extra.AUDIO_CACHE", cache);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// recycle returns the Parcel to the pool whether reading succeeded or failed.
				parcel.recycle();
			}
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(broadcast);
	}
}
