package com.mivorio.dev22397.app212729;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handing a bound client the service itself (the audio cache or the player).
 */
final class ServiceBinder extends Binder {

	/**
	 * While the binder is referenced, this reference keeps the service object reachable.
	 */
	final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
