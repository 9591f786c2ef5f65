/*
 * Looks up a view by id under the given root view.
 */
package com.mivorio.dev22397.app212729;

import android.view.View;

final class ViewUtils {
	static View findView(final View root, final int id) {
		return root.findViewById(id);
	}
}
