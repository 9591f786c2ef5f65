package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads a drawable of the app by its resource name.
 */
final class IconLoader {

    Drawable loadIcon(final Context context, final String name) {
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return (id != 0 ? context.getResources().getDrawable(id) : null);
    }
}
