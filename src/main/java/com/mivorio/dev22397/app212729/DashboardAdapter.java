/*
 * Feeds the dashboard grid from the activity_000_titles string array. Each cell shows a title and
 * gets its icon by queuing a LoadRequest on the shared DrawableLoader, then starting a thread that
 * runs the loader's task. The icon view is tagged with its position, which ImageViewTarget also
 * receives.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dashboard's grid: one cell a screen, its title and its icon, the icons loaded in the background.
 */
final class DashboardAdapter extends BaseAdapter {
    final Context context;
    final String[] titles;
    final DrawableLoader loader;

    DashboardAdapter(final Context context) {
        this.context = context;
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        loader = new DrawableLoader(new LruIconCache(context), context);
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final Object getItem(final int position) {
        return titles[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // The grid may hand back a recycled cell as convertView, and that cell still holds the
        // previous position's views.
        final View view = (convertView != null ? convertView : View.inflate(context, R.layout.dashboard_item, null));
        ((TextView) view.findViewById(R.id.title)).setText(titles[position]);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // Clearing the drawable first keeps a recycled cell from showing its previous position's
        // icon until the new one arrives.
        icon.setImageDrawable(null);
        icon.setTag(Integer.valueOf(position));

        final LoadRequest request = new LoadRequest(loader, (byte) 0);
        request.resourceId = position;
        request.callback = new ImageViewTarget(icon, position);
        // pendingRequests is guarded by the loaderTask object, so additions lock on it.
        synchronized (loader.loaderTask) {
            loader.pendingRequests.add(request);
        }
        // Every getView call starts a new thread, and each thread runs loaderTask over the same
        // shared queue.
        new Thread(loader.loaderTask).start();
        return view;
    }

    final void release() {
        loader.recycleIcons();
    }

    final void refresh(final Context context) {
        // The loader's array is reloaded from the given context's resources before
        // notifyDataSetChanged redraws the cells.
        loader.loadArray(context.getResources());
        notifyDataSetChanged();
    }
}
