package com.mivorio.dev22397.app212729;

/**
 * The state of a playlist file store or expander: waiting, at work, done, failed, or cancelled from another thread.
 */
enum FileStoreState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	/**
	 * Once set, advance never replaces it, so the state stays cancelled.
	 */
	CANCELLED
}
