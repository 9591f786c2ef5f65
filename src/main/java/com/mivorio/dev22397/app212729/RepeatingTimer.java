/*
 * Runs an action every intervalMs (500 by default) on the constructing thread's Handler until
 * stopped, with RepeatingTimerTick reposting itself while scheduled stays true.
 */
package com.mivorio.dev22397.app212729;

import android.os.Handler;

public final class RepeatingTimer {

	boolean scheduled;
	Runnable tick;
	Runnable action;
	Handler handler;
	int intervalMs = 500;

	public RepeatingTimer(Runnable action) {
		if (action != null) {
			this.action = action;
			tick = new RepeatingTimerTick(this);
		}
		handler = new Handler();
	}

	public final void start() {
		// The flag keeps a second chain of posts from starting.
		if (!scheduled) {
			handler.postDelayed(tick, intervalMs);
			scheduled = true;
		}
	}

	public final void stop() {
		handler.removeCallbacks(tick);
		scheduled = false;
	}
}
