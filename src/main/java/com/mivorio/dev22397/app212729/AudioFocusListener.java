/*
 * Callbacks for focus gained, or lost with a flag allowing ducking.
 */
package com.mivorio.dev22397.app212729;

public interface AudioFocusListener {

	void onFocusGained();
	void onFocusLost(boolean canDuck);
}
