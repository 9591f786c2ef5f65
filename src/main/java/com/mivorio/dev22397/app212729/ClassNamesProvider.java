/*
 * Supplies an array of class names, looked up through a Context.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;

interface ClassNamesProvider {
    String[] getClassNamesArray(Context context);
}
