/*
 * Receives whether a file delete, as FileDeleteTask reports it, succeeded.
 */
package com.mivorio.dev22397.app212729;

interface DeleteCallback {

	void onDeleteResult(boolean success);
}
