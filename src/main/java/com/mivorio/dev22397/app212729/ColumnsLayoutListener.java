package com.mivorio.dev22397.app212729;

import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Lets the dashboard's grid fit its columns once it is laid out, when the column count can't be read.
 */
final class ColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Dashboard_000 dashboard;

    ColumnsLayoutListener(final Dashboard_000 dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onGlobalLayout() {
        final GridView gridView = (GridView) dashboard.findViewById(R.id.gridview);
        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        gridView.setNumColumns(GridView.AUTO_FIT);
    }
}
