/*
 * Runs the timer's action, then reposts itself after intervalMs unless stop() cleared scheduled
 * during the action.
 */
package com.mivorio.dev22397.app212729;

final class RepeatingTimerTick implements Runnable {

	final RepeatingTimer timer;

	RepeatingTimerTick(RepeatingTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		if (timer.action != null) {
			timer.action.run();
			if (timer.scheduled) {
				timer.handler.postDelayed(timer.tick, timer.intervalMs);
			}
		}
	}
}
