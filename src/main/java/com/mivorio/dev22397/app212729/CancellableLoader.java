/*
 * Marker interface that adds nothing to Cancellable but gives loaders their own type.
 */
package com.mivorio.dev22397.app212729;

public interface CancellableLoader extends Cancellable {
}
