/*
 * Links AudioService to AudioCacheService. On connect it unwraps the binder into the cache service
 * and marks it bound; on disconnect it clears both fields.
 */
package com.mivorio.dev22397.app212729;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {

	final AudioService service;

	PlayerCacheConnection(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		service.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		service.cacheBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		service.cacheBound = false;
		service.cacheService = null;
	}
}
