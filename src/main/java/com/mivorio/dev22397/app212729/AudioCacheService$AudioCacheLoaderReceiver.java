package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the AudioCacheLoader broadcast status. 
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

  public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
      super();
      this.service = service;
	}

	final AudioCacheService service;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
	  String action = intent.getAction();
	  if ("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.LOADED".equals(action)) {
	      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
	      if (fileName != null && fileName.equals(service.loadingFileName)) {
	          service.cacheFileName = fileName;
	          service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev22397.app212729.extra.AUDIO_CACHE");
	          if (fileName.equals(service.queuedFileName)) {
	          	service.queuedFileName = "";
	          }
	          service.cache.addListener(new LoaderStatusListener(this));
	          service.broadcastLoaded(fileName);
	          service.loading = false;
	          service.loadingFileName = "";
	      }
	  } else if ("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
	      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
	      if (fileName != null && fileName.equals(service.loadingFileName)) {
	          service.broadcastCancelled(fileName);
	          service.loading = false;
	          service.loadingFileName = "";
	      }
	  } else if ("com.mivorio.dev22397.app212729.AudioCacheLoader.broadcast.ERROR".equals(action)) {
	      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
	      if (fileName != null && fileName.equals(service.loadingFileName)) {
	          service.broadcastError();
	          service.loading = false;
	          service.loadingFileName = "";
	      }
	  }
	  
	}
}
