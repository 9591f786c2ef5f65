/*
 * Adapts a playlist to list rows, each showing an item's title and its cache status name. Each row
 * reads both the playlist and the cache store when it is bound, so swapping either one through its
 * setter redraws every visible row.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a podcast's episode list: each episode's title and its cache status (queued, downloading, downloaded,
 * playing, paused, streaming, ...) as the cache store holds it.
 */
final class PodcastListAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to read the cache status name array.
     */
    final Context context;
    final int rowLayout;
    Playlist playlist;
    CacheStore cacheStore;

    PodcastListAdapter(final Context context, final Playlist playlist, final CacheStore cacheStore, final int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.cacheStore = cacheStore;
        this.rowLayout = rowLayout;
    }

    /**
     * Notifying the list makes it ask for the count again and rebind its rows. A null playlist
     * shows an empty list.
     */
    final void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    final void setCacheStore(final CacheStore cacheStore) {
        this.cacheStore = cacheStore;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        // getView only asks for positions below getCount, so a null playlist never reaches the
        // cast there.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are just positions, so after setPlaylist the same id may point to a different item.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses the recycled row when one is given. Otherwise it inflates the layout without
        // attaching it, because the list attaches the row itself.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(rowLayout, parent, false);
        final AudioItem item = (AudioItem) getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        // With no cache store, every item shows the NONE entry. The status ordinal indexes the
        // name array, so the array must list the names in the enum's order.
        final CacheStatus status = cacheStore != null ? cacheStore.getStatus(item.getUri()) : CacheStatus.NONE;
        ((TextView) row.findViewById(R.id.status)).setText(
                context.getResources().getStringArray(R.array.cache_status_names)[status.ordinal()]);
        return row;
    }
}
