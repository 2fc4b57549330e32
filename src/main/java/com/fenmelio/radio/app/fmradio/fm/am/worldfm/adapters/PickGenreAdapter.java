/*
 * Shows a grid of genres that the user toggles on and off by tapping, and keeps the selected genre
 * names and their count for the caller to read. Each tap flips the Datum's selected flag, adds or
 * removes its name in mSelectedGenres, changes selectionCount by one, and then passes the position
 * to OnListItemClickListener. onClick issues no notify call itself, so the row's check mark
 * changes only when the row is bound again. Each row shows the genre name with its first letter
 * capitalized, a background picked by position, and a check mark that is visible only while the
 * genre is selected.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreSelction.Datum;

import java.util.ArrayList;
import java.util.List;

public class PickGenreAdapter extends RecyclerView.Adapter<PickGenreAdapter.GenreListVH>{
    private List<Datum> mList = new ArrayList<>();
    /**
     * Names of the selected genres, in tap order. Only onClick changes this list, and addList
     * clears neither it nor selectionCount.
     */
    private List<String> mSelectedGenres = new ArrayList<>();
    private OnListItemClickListener onListItemClickListener;
    private Context mContext;
    /**
     * Number of selected genres as counted by taps. onClick keeps it in step with mSelectedGenres.
     */
    private int selectionCount;

    public PickGenreAdapter(Context mContext, OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = mContext;
    }

    public void addList(List<Datum> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public int getSelectionCount() {
        return selectionCount;
    }

    /**
     * Returns the live list, not a copy, so the caller sees later taps.
     */
    public List<String> getSelectionList() {
        return mSelectedGenres;
    }

    @Override
    public GenreListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_pick_genre_item, parent, false);
        return new GenreListVH(view);
    }

    @Override
    public void onBindViewHolder(GenreListVH holder, final int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Datum datum = mList.get(position);
        if (datum != null) {
            // Capitalizes only the first letter, so "hIP hop" becomes "Hip hop". The check
            // protects substring(0, 1), which would throw on an empty name.
            if (datum.getGenreName() != null && !TextUtils.isEmpty(datum.getGenreName())) {
                String formatedGenreName = datum.getGenreName().substring(0, 1).toUpperCase() + datum.getGenreName().substring(1).toLowerCase();
                holder.mTitle_tv.setText(formatedGenreName);
            }

            // Positions 0 to 7 get backgrounds 1 to 8, and positions 8 and 9 reuse backgrounds 1
            // and 2. No case sets a background for position 10 or above.
            switch (position) {
                case 0:
                case 8:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg1);
                    break;

                case 1:
                case 9:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg2);
                    break;

                case 2:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg3);
                    break;

                case 3:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg4);
                    break;

                case 4:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg5);
                    break;

                case 5:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg6);
                    break;

                case 6:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg7);
                    break;

                case 7:
                    holder.mItem_iv.setBackgroundResource(R.drawable.ic_pick_genre_bg8);
                    break;

            }
            // Both the selected state and the visibility of the check view follow the Datum's
            // flag, so a recycled holder is reset either way.
            if (datum.isSelected()) {
                holder.mGenreSelected.setSelected(true);
                holder.mGenreSelected.setVisibility(View.VISIBLE);
            } else {
                holder.mGenreSelected.setSelected(false);
                holder.mGenreSelected.setVisibility(View.GONE);
            }

        }
    }

    public class GenreListVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ConstraintLayout mParent_cv;
        private TextView mTitle_tv;
        private ImageView mItem_iv;
        private ImageView mGenreSelected;

        public GenreListVH(View itemView) {
            super(itemView);
            mParent_cv = itemView.findViewById(R.id.parent);
            mTitle_tv = itemView.findViewById(R.id.item_tv);
            mItem_iv = itemView.findViewById(R.id.grid_item);
            mGenreSelected = itemView.findViewById(R.id.genre_selected_iv);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // For example, tapping an unselected "rock" marks it selected, appends "rock" and
            // raises the count from 2 to 3, and a second tap undoes all three.
            if (mList.get(position).isSelected()) {
                mList.get(position).setSelected(false);
                mSelectedGenres.remove(mList.get(position).getGenreName());
                selectionCount -= 1;

            } else {
                mList.get(position).setSelected(true);
                mSelectedGenres.add(mList.get(position).getGenreName());
                selectionCount += 1;

            }

            // The listener is called after the state has changed, so getSelectionCount read inside
            // the callback already returns the new count.
            onListItemClickListener.onListItemClick(position);
        }

    }

    public interface OnListItemClickListener {
        public void onListItemClick(int position);
    }

}
