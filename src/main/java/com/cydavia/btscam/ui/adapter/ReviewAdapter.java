/*
 * Binds a list of PictureReviewVo comments to rows inflated from review_row_item, one row per list
 * entry. setData keeps a reference to the caller's list rather than a copy. getItemCount and
 * onBindViewHolder both read that same list, so whatever the caller changed is what the next
 * layout pass shows.
 */
package com.cydavia.btscam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.PictureReviewVo;

import java.util.ArrayList;

/**
 * Comment rows: the writer's id (shown as "FAN-<id>", like the screens' own label), the date and
 * the message. The list is the caller's own; the caller notifies after changing it.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

    /**
     * Starts empty so the adapter reports zero rows before setData is ever called.
     */
    private ArrayList<PictureReviewVo> dataList = new ArrayList<>();

    public ReviewAdapter(Context context) {
    }

    /**
     * Expects a non-null list, since getItemCount calls size() on it.
     */
    public void setData(ArrayList<PictureReviewVo> data) {
        dataList = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The three views are looked up once per inflated row and reused on every rebind of that
         * holder.
         */
        private final TextView tvUserId;
        private final TextView tvDate;
        private final TextView tvReview;

        public ViewHolder(View itemView) {
            super(itemView);
            tvUserId = itemView.findViewById(R.id.tvUserId);
            tvDate = itemView.findViewById(R.id.date);
            tvReview = itemView.findViewById(R.id.tvReview);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position must lie within the list as last notified. A list shrunk without a notify call
        // would make this get throw.
        PictureReviewVo vo = dataList.get(position);
        holder.tvUserId.setText("FAN-" + vo.getUserId());
        holder.tvDate.setText(vo.getDate());
        holder.tvReview.setText(vo.getMsg());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
