package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the FileDownloader broadcast status. 
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

  /**
   * Owning service.
   */
  final AudioCacheService service;
  
  /**
   * Creates the receiver for the given service.
   */
  public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
      super();
      this.service = service;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
  public void onReceive(final Context context, final Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
          String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
          if (from != null && from.length() > 0) {
              if (service.cache.isDownloading(from)) {
                  String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                  service.cache.setStatus(from, CacheStatus.DOWNLOADING);
                  service.broadcastDownloading(from, to);
              }
          }
      }	         
      if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
          String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
          if (from != null && from.length() > 0) {
              if (service.cache.isDownloading(from)) {
                  String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                  service.cache.setDownloading(from, true);
                  service.cache.setStatus(from, CacheStatus.DOWNLOADED);
                  boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
                  service.broadcastDownloaded(from, to, autoplay);
              }
          }
      } else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.CANCELLED".equals(action)) {
          String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
          if (from != null && from.length() > 0) {
              if (service.cache.isDownloading(from)) {
                  service.cache.setStatus(from, CacheStatus.CANCELLED);
              }
          }
      } else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.ERROR".equals(action)) {
          String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
          if (from != null && from.length() > 0) {
              if (service.cache.isDownloading(from)) {
                  service.cache.setStatus(from, CacheStatus.ERROR);
                  String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                  if (message != null && message.length() > 0) {
                      service.broadcastErrorFile(message);
                  } else {
                      service.broadcastError();
                  }
              }
          }
      }
  }
}
