/*
 * Binds a caller-supplied list of ManageData entries into main_row_item rows, showing title, date,
 * hits, play time, author and a Glide-loaded thumbnail. The list is held by reference, and both
 * click handlers write into its entries. With type 0, a row tap flips the entry's addList flag and
 * redraws every row, so onBindViewHolder paints it dark grey or white. A tap on the favourite icon
 * marks the entry favor "Y" and inserts it through SqliteQuery. While setLock(true) is in force,
 * both taps are ignored.
 */
package com.cydavia.btscam.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.SqliteQuery;

import java.util.ArrayList;

public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's own list, kept by reference, so flag changes made by the click handlers are
     * seen by whoever else holds it.
     */
    private ArrayList<ManageData> mDataSet;
    /**
     * Selects the row-tap behaviour: only 0 acts, while 1, 2 and any other value leave the tap
     * with no effect.
     */
    private int mType;
    /**
     * When true, both the row tap and the favourite tap return at once without reading or changing
     * any entry.
     */
    private boolean isLock = false;

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * The raw ArrayList is assigned unchecked, so an element that is not a ManageData fails only
     * when it is read, during binding or a click.
     */
    public CommonAdapter(Context context, ArrayList dataSet, int type) {
        this.mContext = context;
        this.mDataSet = dataSet;
        this.mType = type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final TextView tvDate;
        private final ImageView ivThumb;
        private final TextView tvHits;
        private final TextView tvPlayTime;
        private final TextView tvAuthor;
        private final LinearLayout llList;
        private final ImageView ivFavor;

        public ViewHolder(View view) {
            super(view);

            // Registered once per holder, but getAdapterPosition is read at click time, so a
            // recycled holder acts on the entry it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLock) {
                        return;
                    }
                    switch (mType) {
                        case 0:
                            // toggle the row's selection state
                            if ("Y".equals(mDataSet.get(getAdapterPosition()).getAddList())) {
                                mDataSet.get(getAdapterPosition()).setAddList("N");
                            }else{
                                mDataSet.get(getAdapterPosition()).setAddList("Y");
                            }
                            // Rebinding every row makes onBindViewHolder recolour this one; for
                            // example, an entry at "N" becomes "Y" and its row turns DKGRAY.
                            notifyDataSetChanged();
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
            });

            tvTitle = view.findViewById(R.id.title);
            tvDate = view.findViewById(R.id.date);
            ivThumb = view.findViewById(R.id.thumb);
            tvHits = view.findViewById(R.id.tvHits);
            tvPlayTime = view.findViewById(R.id.tvPlayTime);
            tvAuthor = view.findViewById(R.id.tvAuthor);
            llList = view.findViewById(R.id.ll_list);
            ivFavor = view.findViewById(R.id.ivFavor);
            ivFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLock) {
                        return;
                    }
                    // A new SqliteQuery is created on the named database file for each tap on the
                    // icon.
                    SqliteQuery sqLiteQuery = new SqliteQuery(mContext,"ganseok5st.db");
                    // An entry already at favor "Y" is not inserted again; a second tap on the
                    // same entry only repeats the toast.
                    if (mDataSet.get(getAdapterPosition()).getFavor().equals("Y")) {
                        Toast.makeText(mContext, "Stored in a library.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The in-memory flag is set before the insert, so the next tap takes the
                        // branch above. Nothing is redrawn here, because binding never shows the
                        // favor state.
                        mDataSet.get(getAdapterPosition()).setFavor("Y");
                        sqLiteQuery.favorInsert(mDataSet.get(getAdapterPosition()).getVideoId(),
                                mDataSet.get(getAdapterPosition()).getThumbUrl(),
                                mDataSet.get(getAdapterPosition()).getTitle(),
                                mDataSet.get(getAdapterPosition()).getDate(),
                                mDataSet.get(getAdapterPosition()).getHits(),
                                mDataSet.get(getAdapterPosition()).getPlayTime(),
                                mDataSet.get(getAdapterPosition()).getAuthor());
                        Toast.makeText(mContext, "Stored in a library.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public TextView getTvDate() {
            return tvDate;
        }

        public ImageView getIvThumb() {
            return ivThumb;
        }

        public TextView getTvHits() {
            return tvHits;
        }

        public TextView getTvPlayTime() {
            return tvPlayTime;
        }

        public TextView getTvAuthor() { return tvAuthor; }

        public LinearLayout getllList() { return llList; }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_row_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        ManageData manage = mDataSet.get(position);

        viewHolder.getTvTitle().setText(manage.getTitle());
        viewHolder.getTvDate().setText(manage.getDate());
        viewHolder.getTvHits().setText(manage.getHits());
        viewHolder.getTvPlayTime().setText(manage.getPlayTime());
        viewHolder.getTvAuthor().setText(manage.getAuthor());

        // Glide loads asynchronously, and a new load into the same ImageView replaces the earlier
        // request, so recycled rows do not keep stale thumbnails.
        Glide.with(mContext)
                .load(manage.getThumbUrl())
                .into(viewHolder.getIvThumb());

        // Unlike the click handler's "Y".equals form, this call requires a non-null addList on
        // every bound entry. Both branches set a colour because holders are reused, and a grey row
        // would otherwise stay grey.
        if (manage.getAddList().equals("Y")) {
            viewHolder.getllList().setBackgroundColor(Color.DKGRAY);
        } else {
            viewHolder.getllList().setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
