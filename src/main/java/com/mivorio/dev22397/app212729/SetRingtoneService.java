/*
 * Runs each intent on the IntentService worker thread: opens the track's audio as a stream,
 * inserts a media-store row describing it, copies the bytes into that row, then makes the row the
 * default sound for the type and broadcasts the outcome. The result stays ERROR unless the copy
 * finishes and the default is set, so an IOException or a null insert broadcasts ERROR.
 */
package com.mivorio.dev22397.app212729;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a track the phone's ringtone, notification or alarm sound (extra RINGTONE_TYPE, a RingtoneManager type):
 * adds it to the media store as such a sound, in the shared folder for that kind, with its audio (an asset under
 * AUDIO_FOLDER, a file on the device, or a remote file), and makes it the default one. Broadcasts RINGTONE_SET, or
 * ERROR when that fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefixes every extra name and both broadcast actions, so a receiver listens for PREFIX +
     * "RINGTONE_SET" and PREFIX + "ERROR".
     */
    static final String PREFIX = "com.mivorio.dev22397.app212729.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final AudioItem track = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // With no type extra, the track becomes the ringtone.
        final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "ERROR";
        final String uri = track.getUri();
        // The folder is prepended only when it is non-empty: folder "sounds" and uri "a.mp3" open
        // "sounds/a.mp3". The try-with-resources closes the input on every path.
        try (InputStream in = track.isAsset()
                ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                : track.isLocalFile() ? new FileInputStream(uri)
                : HttpHelper.openConnection(uri, "audio/*", null, 30000, 60000).getInputStream()) {
            // The last path segment names the row and drives the MIME guess: "x/tone.ogg" gives
            // "tone.ogg". With no slash, lastIndexOf returns -1 and the whole uri is kept.
            final String name = uri.substring(uri.lastIndexOf('/') + 1);
            final String mimeType = URLConnection.guessContentTypeFromName(name);
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, track.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            // Any type other than alarm or notification is filed under the ringtones folder.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, (type == RingtoneManager.TYPE_ALARM
                    ? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
                    ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES) + "/");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            final Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null insert skips the copy and the default, leaving ERROR.
            if (sound != null) {
                try (OutputStream out = getContentResolver().openOutputStream(sound)) {
                    final byte[] buffer = new byte[16384];
                    for (int count; (count = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    // Deletes the half-written row so a failed copy leaves no broken entry, then
                    // rethrows so the outer catch keeps ERROR.
                    getContentResolver().delete(sound, null, null);
                    throw e;
                }
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                result = "RINGTONE_SET";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Intent broadcast = new Intent(PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
