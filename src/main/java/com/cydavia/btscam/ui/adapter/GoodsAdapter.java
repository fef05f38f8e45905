/*
 * Lists product entries from the shared AliAdManager.INSTANCE.goods list in goods_row_item rows,
 * showing title, a price prefixed with "USD " and a Glide-loaded image. A row tap opens the
 * entry's link. The adapter holds no list of its own: count, binding and clicks all read that
 * shared list, so the adapter must be notified after the list changes.
 */
package com.cydavia.btscam.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.AliAdManager;
import com.cydavia.btscam.entity.AliAdModel;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {
    private Context mContext;

    public GoodsAdapter(Context context) {
        this.mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final TextView tvPrice;
        private final ImageView ivThumb;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is looked up by adapter position at click time, in the same list
                    // that binding reads.
                    AliAdModel model = AliAdManager.INSTANCE.goods.get(getAdapterPosition());

                    // ACTION_VIEW with the parsed link lets the system choose which installed app
                    // handles the URI.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(model.link)));
                }
            });

            tvTitle = view.findViewById(R.id.tvTitle);
            tvPrice = view.findViewById(R.id.tvPrice);
            ivThumb = view.findViewById(R.id.image_container);
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public ImageView getIvThumb() {
            return ivThumb;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.goods_row_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        AliAdModel model = AliAdManager.INSTANCE.goods.get(position);

        viewHolder.getTvTitle().setText(model.title);
        // salePrice is appended as-is; for example, a value of 12.50 shows "USD 12.50".
        viewHolder.getTvPrice().setText("USD " + model.salePrice);
        Glide.with(mContext)
                .load(model.imgurl)
                .into(viewHolder.getIvThumb());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, keeping it in step with
        // onBindViewHolder's lookups.
        return AliAdManager.INSTANCE.goods.size();
    }
}
