/*
 * Downloads a URL to a file on an IntentService worker thread, which handles queued requests one
 * at a time, and reports each stage as a broadcast with CATEGORY_DEFAULT. onHandleIntent reads the
 * request extras and calls downloadFile. downloadFile announces DOWNLOADING, writes through
 * HttpHelper and reports IO failures as ERROR. onHandleIntent then sends DOWNLOADED or CANCELLED.
 * Cancel requests are caught in onStartCommand on the main thread while a download may be running.
 * Both threads share state only through the volatile fields: the current URL, the cancelled flag,
 * and the listener whose own flag is set as well. broadcastProgress is package-visible and not
 * called in this class; DownloadListener is handed the service instance.
 */
package com.mivorio.dev22397.app212729;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} that downloads a file on a separate handler thread
 * and broadcasts its progress and result.
 */
public class FileDownloader extends IntentService {
    /**
     * Written by the worker thread and read on the main thread in onStartCommand to match cancel
     * requests.
     */
    volatile private String currentUrl;
    volatile private boolean cancelled;
    /**
     * Replaced for each download; kept in a field so onStartCommand and onDestroy can flag the
     * running download as cancelled.
     */
    volatile DownloadListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file, or null if either argument is null or an IOException occurred
     * (after broadcasting ERROR). If toPath is a directory, the file name is guessed from the URL,
     * so ".../files/a.bin" into directory "/dl" gives "/dl/a.bin".
     */
    private File downloadFile(final String fromUri, final String toPath, final String acceptHeader, final Collection unacceptableMimeTypes, final boolean overwrite) {
        if (fromUri == null || toPath == null) return null;
        File result = null;
        File file = new File(toPath);

        if (file.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                // Thrown before the try block, so it is not caught as an IOException and leaves
                // onHandleIntent.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, filename);
        }

        // An existing file with overwrite off is returned without any network access and is
        // treated as a success.
        if (overwrite || !file.exists()) {
            // Keep Wi-Fi awake during the download
            final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Builder-FileDownloader");

            try {
                if (wifiLock != null) {
                    // Non-reference-counted, so the single release in finally frees the lock
                    // however many times it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    }
                    catch (UnsupportedOperationException uoe) {
                        // Some devices throw here
                        uoe.printStackTrace();
                    }
                }

                final String absolutePath = file.getAbsolutePath();
                final Intent intent = new Intent();
                // Carries the absolute path so receivers learn the final file name after a
                // directory target has been resolved.
                intent.setAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev22397.app212729.extra.TO_PATH", absolutePath);
                sendBroadcast(intent);

                // Perform network-related actions outside main application thread.

                progressListener = new DownloadListener(this, fromUri);
                // Local copy, so a later change to the field does not affect this download.
                final DownloadListener listener = progressListener;

                if (fromUri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                // Two timeouts of 30 s and 60 s, in milliseconds.
                final HttpURLConnection connection = HttpHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                if (connection != null) {
                    if (unacceptableMimeTypes != null && HttpHelper.isUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        // FileNotFoundException is an IOException, so a rejected content type is
                        // reported through the ERROR broadcast below.
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    HttpHelper.writeToFile(connection, file, listener);
                }
                result = file;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                String message = ioe.getMessage();
                // The message may be null; returning null means onHandleIntent sends no DOWNLOADED
                // broadcast.
                broadcastError(fromUri, message);
                return null;
            }
            finally {
                // Runs on every exit path, including the error return; isHeld covers the case
                // where acquire failed.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        else {
            // File exists and overwriting is off
            result = file;
        }
        return result;
    }

    private void broadcastCancelled(final String fromUri) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(final String fromUri, final String message) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    /**
     * Sends the bytes written so far and the expected total for the given URL.
     */
    final void broadcastProgress(final String fromUri, final long bytes, final long totalBytes) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev22397.app212729.extra.PROGRESS_BYTES", bytes);
        intent.putExtra("com.mivorio.dev22397.app212729.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Marks the service and any running listener as cancelled so the worker stops reporting
        // the download as complete.
        cancelled = true;
        if (progressListener != null) progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // CANCEL intents still reach this queue through super.onStartCommand; they were already
        // handled on the main thread, so they are dropped here.
        if ("com.mivorio.dev22397.app212729.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        currentUrl = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
        final String toPath = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev22397.app212729.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev22397.app212729.extra.OVERWRITE", true);
        // A missing URL or path is reported as an error without touching the network.
        if (currentUrl == null || toPath == null) {
            broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
            return;
        }
        final File resultFile = downloadFile(currentUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
        // Cancelled is checked first, so a download that finished after a cancel is reported as
        // CANCELLED. A null result without a cancel sends nothing here, because downloadFile has
        // already broadcast ERROR.
        if (cancelled) {
            broadcastCancelled(currentUrl);
        }
        else if (resultFile != null) {
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false);
            final String fromUri = currentUrl;
            final String absolutePath = resultFile.getAbsolutePath();
            final Intent completed = new Intent();
            completed.setAction("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADED");
            completed.addCategory(Intent.CATEGORY_DEFAULT);
            completed.putExtra("com.mivorio.dev22397.app212729.extra.FROM_URI", fromUri);
            completed.putExtra("com.mivorio.dev22397.app212729.extra.TO_PATH", absolutePath);
            completed.putExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", autoPlay);
            sendBroadcast(completed);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev22397.app212729.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
                // Since && binds tighter than ||, a null FROM_URI cancels whatever is current,
                // while a non-empty one cancels only if it equals currentUrl. An empty string
                // matches nothing, and URL "b" while "a" is downloading has no effect.
                if (fromUri == null || fromUri.length() > 0 && fromUri.equals(currentUrl)) {
                    cancelled = true;
                    if (progressListener != null) progressListener.cancelled = true;
                    broadcastCancelled(currentUrl);
                    stopSelf();
                }
            }
        }
        // Every intent, including CANCEL, is passed to the base class, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
