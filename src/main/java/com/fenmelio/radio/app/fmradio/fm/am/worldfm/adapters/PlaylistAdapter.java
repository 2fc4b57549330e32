/*
 * Shows station images for a playlist, binding only Datum entries, and stores the index of the
 * currently visible item for its caller. The adapter keeps the caller's list object by reference
 * rather than copying it, so the caller and the adapter work on one shared list. addPlaylist takes
 * in a new list and clears the previous one first.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /**
     * Held by reference, because both the constructor and addPlaylist store the caller's list
     * object itself.
     */
    private List<Object> mPlaylistStations;
    /**
     * Only setCurrentItem and getCurrentItem use this value; binding never reads it.
     */
    private int mCurrentVisiblePosition = 0;
    private Context mContext;

    public PlaylistAdapter(Context context, List<Object> playlistStations) {
        if (mPlaylistStations == null) {
            mPlaylistStations = new ArrayList<>();
        }
        mContext = context;
        // The caller's list replaces the empty list created just above.
        mPlaylistStations = playlistStations;
    }

    public void addPlaylist(List<Object> playlistStations) {
        if (mPlaylistStations == null) {
            mPlaylistStations = new ArrayList<>();
        }
        // clear() acts on the list currently held, which is the caller's previous list object,
        // before the new one replaces it. The same list object passed again is kept as it is.
        if (mPlaylistStations != playlistStations)
            mPlaylistStations.clear();
        // notifyDataSetChanged then redraws every row from the new list.
        mPlaylistStations = playlistStations;
        notifyDataSetChanged();

    }

    public void setCurrentItem(int position) {
        mCurrentVisiblePosition = position;
    }

    public int getCurrentItem() {
        return mCurrentVisiblePosition;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored Context instead of the parent's context.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_playlist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Entries that are not Datum get no image set.
        if (mPlaylistStations.get(position) instanceof Datum) {
            Datum stationModal = (Datum) mPlaylistStations.get(position);
            if (stationModal != null) {
                // Loads with Glide's defaults: no placeholder, error image or transform.
                Glide.with(mContext)
                        .load(stationModal.getImage())
                        .into(holder.mStation_iv);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mPlaylistStations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mStation_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            mStation_iv = itemView.findViewById(R.id.playlist_station_iv);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
