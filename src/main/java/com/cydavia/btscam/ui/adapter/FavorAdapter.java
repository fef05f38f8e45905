/*
 * Shows favourite entries in favor_row_item rows with the same fields and selection colouring as
 * CommonAdapter, but without any lock. A row tap always flips the entry's addList flag and redraws
 * all rows. The delete icon sets the entry's favor to "N" and calls favorDelete with its videoId.
 * When the adapter type is 1, it also drops the entry from the shared list so the row disappears;
 * with any other type, the entry stays on screen.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.SqliteQuery;

import java.util.ArrayList;

public class FavorAdapter extends RecyclerView.Adapter<FavorAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ManageData> mDataSet;
    /**
     * Consulted only by the delete handler: a value of 1 also removes the entry from the list.
     */
    private int mType;

    public FavorAdapter(Context context, ArrayList dataSet, int type) {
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
        private final ImageView ivDelete;

        public ViewHolder(View view) {
            super(view);

            // There is no type switch here, so the selection toggle applies whatever mType holds.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the row's selection state
                    if ("Y".equals(mDataSet.get(getAdapterPosition()).getAddList())) {
                        mDataSet.get(getAdapterPosition()).setAddList("N");
                    }else{
                        mDataSet.get(getAdapterPosition()).setAddList("Y");
                    }
                    notifyDataSetChanged();
                }
            });

            tvTitle = view.findViewById(R.id.title);
            tvDate = view.findViewById(R.id.date);
            ivThumb = view.findViewById(R.id.thumb);
            tvHits = view.findViewById(R.id.tvHits);
            tvPlayTime = view.findViewById(R.id.tvPlayTime);
            tvAuthor = view.findViewById(R.id.tvAuthor);
            llList = view.findViewById(R.id.ll_list);
            // The layout must contain ivDelete, since a listener is attached to it straight away.
            ivDelete = view.findViewById(R.id.ivDelete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SqliteQuery sqLiteQuery = new SqliteQuery(mContext,"ganseok5st.db");
                    // The flag and the database delete both read the entry before any removal.
                    // After remove, the same position would point at the following entry.
                    mDataSet.get(getAdapterPosition()).setFavor("N");
                    sqLiteQuery.favorDelete(mDataSet.get(getAdapterPosition()).getVideoId());

                    if (mType == 1) {
                        // Removal is followed by notifyDataSetChanged so getItemCount drops by
                        // one; for example, deleting position 2 of 5 leaves 4 rows, and the former
                        // position 3 binds at 2.
                        mDataSet.remove(getAdapterPosition());
                        notifyDataSetChanged();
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
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favor_row_item, parent, false);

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

        Glide.with(mContext)
                .load(manage.getThumbUrl())
                .into(viewHolder.getIvThumb());

        // A non-null addList is required here as well. Both colours are set so reused holders do
        // not keep the previous row's shade.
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
