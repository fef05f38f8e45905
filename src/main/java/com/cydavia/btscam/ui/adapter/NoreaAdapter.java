/*
 * Shows caller-supplied ManageData entries in norea_row_item rows with only a title, play time and
 * a Glide-loaded thumbnail. With type 0, a row tap starts ExoPlayerActivity, passing the entry's
 * videoId and title as extras. The favourite icon inserts the entry through SqliteQuery and marks
 * it favor "Y" unless it already is. setLock(true) makes both taps return without effect. The list
 * belongs to the caller and is shared by reference.
 */
package com.cydavia.btscam.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.SqliteQuery;
import com.cydavia.btscam.ui.ExoPlayerActivity;

import java.util.ArrayList;

public class NoreaAdapter extends RecyclerView.Adapter<NoreaAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ManageData> mDataSet;
    /**
     * Only 0 gives the row tap an action, which is opening the player; 1, 2 and other values do
     * nothing.
     */
    private int mType;
    /**
     * When true, both tap handlers return before reading the list or starting anything.
     */
    private boolean isLock = false;

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * The raw list is assigned unchecked, so a wrong element type shows up only when it is read as
     * ManageData.
     */
    public NoreaAdapter(Context context, ArrayList dataSet, int type) {
        this.mContext = context;
        this.mDataSet = dataSet;
        this.mType = type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final ImageView ivThumb;
        private final TextView tvPlayTime;
        private final ImageView ivFavor;;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLock) {
                        return;
                    }
                    switch (mType) {
                        case 0:
                            // open the video in the player
                            Intent intent = new Intent(mContext, ExoPlayerActivity.class);
                            // Both extras are read from the entry at click time, so a recycled
                            // holder opens the video it currently shows.
                            intent.putExtra("videoId", mDataSet.get(getAdapterPosition()).getVideoId());
                            intent.putExtra("title", mDataSet.get(getAdapterPosition()).getTitle());
                            mContext.startActivity(intent);
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
            });

            tvTitle = view.findViewById(R.id.title);
            ivThumb = view.findViewById(R.id.thumb);
            tvPlayTime = view.findViewById(R.id.tvPlayTime);
            // The layout must provide ivFavor, since its listener is attached here
            // unconditionally.
            ivFavor = view.findViewById(R.id.ivFavor);
            ivFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLock) {
                        return;
                    }
                    // Each tap on the icon creates its own SqliteQuery on the named database file.
                    SqliteQuery sqLiteQuery = new SqliteQuery(mContext,"ganseok5st.db");
                    // An entry already at favor "Y" is not inserted again; the tap only shows the
                    // same short toast.
                    if (mDataSet.get(getAdapterPosition()).getFavor().equals("Y")) {
                        Toast.makeText(mContext, "즐겨찾기에 저장되었습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The flag is set before the insert so a repeat tap takes the branch
                        // above. No redraw follows, since binding shows nothing of the favor
                        // state.
                        mDataSet.get(getAdapterPosition()).setFavor("Y");
                        sqLiteQuery.favorInsert(mDataSet.get(getAdapterPosition()).getVideoId(),
                                mDataSet.get(getAdapterPosition()).getThumbUrl(),
                                mDataSet.get(getAdapterPosition()).getTitle(),
                                mDataSet.get(getAdapterPosition()).getDate(),
                                mDataSet.get(getAdapterPosition()).getHits(),
                                mDataSet.get(getAdapterPosition()).getPlayTime(),
                                mDataSet.get(getAdapterPosition()).getAuthor());
                        Toast.makeText(mContext, "즐겨찾기에 저장되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public ImageView getIvThumb() {
            return ivThumb;
        }

        public TextView getTvPlayTime() {
            return tvPlayTime;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.norea_row_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Unlike the other row adapters, binding here sets only title, play time and thumbnail,
        // with no selection colouring.
        ManageData manage = mDataSet.get(position);

        viewHolder.getTvTitle().setText(manage.getTitle());
        viewHolder.getTvPlayTime().setText(manage.getPlayTime());

        // Glide replaces any earlier request on the same ImageView, so a recycled row shows only
        // its current thumbnail.
        Glide.with(mContext)
                .load(manage.getThumbUrl())
                .into(viewHolder.getIvThumb());
    }

    @Override
    public int getItemCount() {
        // The count reads the caller's list directly, so the caller must notify the adapter after
        // changing that list.
        return mDataSet.size();
    }
}
