/*
 * Lists languages with a name, a station count in brackets and an image, and filters them by name.
 * mTempDataList keeps every language from addList and mList holds the ones shown. The filter
 * searches the full list and replaces the shown one. Taps hand the current mList and the tapped
 * position to the OnListItemClickListener.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.languageData.Datum;

import java.util.ArrayList;
import java.util.List;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.LanguageListVH> implements Filterable {
    private List<Datum> mList = new ArrayList<>();
    private List<Datum> mTempDataList = new ArrayList<>();
    private Context mContext;
    private OnListItemClickListener onListItemClickListener;

    public LanguagesAdapter(Context context, OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = context;
    }

    /**
     * Clears and refills both lists. Since publishResults may have made mList a separate result
     * list, this also ends any active filter.
     */
    public void addList(List<Datum> allLanguages) {
        this.mList.clear();
        mTempDataList.clear();
        this.mList.addAll(allLanguages);
        mTempDataList.addAll(allLanguages);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public LanguageListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_language_list_item, parent, false);
        return new LanguageListVH(itemView);
    }


    @Override
    public void onBindViewHolder(LanguageListVH holder, int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        Datum data = mList.get(position);
        if (data != null) {
            holder.mLanguageName_tv.setText(data.getLanguageName());
            // A total of 42 shows as "(42)".
            String stationCount = "(" + data.getTotal() + ")";
            holder.mStationCount_tv.setText(stationCount);

            // The default station image shows while loading and stays if the load fails. The
            // loaded image is centre-cropped with a 16 px corner radius.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.ic_default_station);
            requestOptions.placeholder(R.drawable.ic_default_station);
            Glide.with(mContext)
                    .load(data.getImage())
                    .apply(requestOptions)
                    .transform(new CenterCrop(), new RoundedCorners(16)).
                    into(holder.mLanguageImage_iv);


        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Datum> tempList = new ArrayList<>();

                // The match is a case-insensitive substring of the language name: "EN" becomes
                // "en" and keeps both "English" and "French". An empty pattern is contained in
                // every name, so it returns the whole list.
                String filterPattern = constraint.toString().toLowerCase();
                for (int i = 0; i < mTempDataList.size(); i++) {
                    String languageName = mTempDataList.get(i).getLanguageName();
                    if (languageName.toLowerCase().contains(filterPattern)) {
                        tempList.add(mTempDataList.get(i));
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the shown list for the result. mTempDataList is untouched, so later
                // filters still see every language.
                mList = (ArrayList<Datum>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class LanguageListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout mParent_cv;
        private TextView mLanguageName_tv;
        private TextView mStationCount_tv;
        private ImageView mLanguageImage_iv;

        public LanguageListVH(@NonNull View itemView) {
            super(itemView);
            mParent_cv = itemView.findViewById(R.id.parent);
            mLanguageName_tv = itemView.findViewById(R.id.language_name_tv);
            mStationCount_tv = itemView.findViewById(R.id.language_station_count_tv);
            mLanguageImage_iv = itemView.findViewById(R.id.language_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The receiver gets the shown list, so after filtering, pos indexes the filtered
            // languages.
            onListItemClickListener.onListItemClick(pos, mList);
        }
    }

    public interface OnListItemClickListener {
        void onListItemClick(int position, List<Datum> languageList);
    }
}
