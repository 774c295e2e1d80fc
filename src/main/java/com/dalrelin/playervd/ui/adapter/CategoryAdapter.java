/*
 * Shows a list of CategoryItem rows, each with a title and a thumbnail loaded through the supplied
 * Glide RequestManager, and reports taps to a Callback. The adapter works directly on the list
 * passed to its constructor. addItems replaces that list's contents and picks which RecyclerView
 * change notice to send. onBindViewHolder stores the bound item on the holder so the click
 * listener reads it at tap time.
 */
package com.dalrelin.playervd.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.youtube.category.CategoryItem;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private final List<CategoryItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;

    public CategoryAdapter(List<CategoryItem> items, Callback listener, RequestManager requestManager) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
    }

    /**
     * Replaces all items. When the list was empty beforehand, only an insertion of the new range
     * is reported, e.g. 0 items then 6 gives notifyItemRangeInserted(0, 6); otherwise the whole
     * data set is reported as changed.
     */
    public void addItems(List<CategoryItem> categoryItemList) {
        int size = mValues.size();
        mValues.clear();
        mValues.addAll(categoryItemList);
        if (size > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(0, categoryItemList.size());
        }
    }

    public int getSize() {
        return mValues.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // Holders are reused, so an empty title must still overwrite the text left from an earlier
        // item.
        if (!TextUtils.isEmpty(holder.mItem.getSnippet().getTitle())) {
            holder.titleTextView.setText(holder.mItem.getSnippet().getTitle());
        } else {
            holder.titleTextView.setText("");
        }

        // The thumbnail comes from getCustomThumbResId and is kept out of Glide's disk cache.
        requestManager.load(holder.mItem.getSnippet().getCustomThumbResId())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .crossFade()
                .into(holder.thumbImageView);

        // getAdapterPosition is read at tap time, so it follows moves made since binding;
        // RecyclerView returns NO_POSITION while the holder has no current position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the callback that an item has been selected.
                    mListener.onClickItem(holder.mItem, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface Callback {
        void onClickItem(CategoryItem categoryItem, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public CategoryItem mItem;
        public final TextView titleTextView;
        public final ImageView thumbImageView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
        }

    }
}
