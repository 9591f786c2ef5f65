/*
 * One pending drawable load: the index to read and the callback that receives the result.
 */
package com.mivorio.dev22397.app212729;

final class LoadRequest {
	final DrawableLoader loader;

	public DrawableCallback callback;
	public int resourceId;

	private LoadRequest(DrawableLoader loader) {
		this.loader = loader;
	}

	LoadRequest(DrawableLoader loader, byte marker) {
		this(loader);
	}
}
