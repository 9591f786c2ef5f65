package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the AudioCacheSaver broadcast status. 
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

  /**
   * Owning service.
   */
  final AudioCacheService service;
  
  /**
   * Creates the receiver for the given service.
   */
  public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
      super();
      this.service = service;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
  public void onReceive(final Context context, final Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.SAVED".equals(action)) {
          String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
          if (fileName != null && fileName.equals(service.savingFileName)) {
              service.broadcastSaved(fileName);
              service.saving = false;
              service.savingFileName = "";
              if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
              	service.loadCache(service.queuedFileName);
              	service.queuedFileName = "";
              }
          }
      } else if ("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
          String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
          if (fileName != null && fileName.equals(service.savingFileName)) {
              service.broadcastCancelled(fileName);
              service.saving = false;
              service.savingFileName = "";
              if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
              	service.loadCache(service.queuedFileName);
              	service.queuedFileName = "";
              }
          }
      } else if ("com.mivorio.dev22397.app212729.AudioCacheSaver.broadcast.ERROR".equals(action)) {
          String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
          if (fileName != null && fileName.equals(service.savingFileName)) {
              service.broadcastError();
              service.saving = false;
              service.savingFileName = "";
              if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
              	service.loadCache(service.queuedFileName);
              	service.queuedFileName = "";
              }
          }
      }
      
  }
}
