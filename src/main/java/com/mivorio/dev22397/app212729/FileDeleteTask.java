package com.mivorio.dev22397.app212729;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports the result on it.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected final void onPostExecute(Boolean deleted) {
		callback.onDeleteResult(deleted);
	}
}
