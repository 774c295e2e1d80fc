/*
 * Shows a list of FeedItem videos in a RecyclerView, one row per item with title, channel name,
 * view count, duration and a thumbnail loaded through the supplied Glide RequestManager. The
 * adapter keeps the caller's list object itself, so addItems and clearItems change that list in
 * place and then tell the RecyclerView what changed. Binding fills a ViewHolder from one item and
 * sets listeners that send row taps and popup menu picks to the Callback, with the position the
 * holder has when the tap happens.
 */
package com.dalrelin.playervd.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.youtube.video.FeedItem;

import java.util.List;

public class PopularFeedAdapter extends RecyclerView.Adapter<PopularFeedAdapter.ViewHolder> {
    /**
     * The caller's own list, not a copy; getValues returns this same object, so any outside edit
     * needs a notify call afterwards.
     */
    private final List<FeedItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;

    public interface Callback {
        void onClickItem(FeedItem feedItem, int itemPosition);
        boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int itemPosition);
    }

    public PopularFeedAdapter(List<FeedItem> items, Callback listener, RequestManager requestManager) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
    }

    /**
     * Replaces all items rather than appending. Going from 0 to 25 items reports an insert at 0 of
     * count 25 so rows can animate in, but going from 25 to 30 falls back to notifyDataSetChanged
     * because the old rows were removed.
     */
    public void addItems(List<FeedItem> feedItems){
        int sizeBefore = mValues.size();
        mValues.clear();
        mValues.addAll(feedItems);

        if(sizeBefore > 0){
            notifyDataSetChanged();
        }else{
            notifyItemRangeInserted(0, feedItems.size());
        }
    }

    public int getSize(){
        return mValues.size();
    }

    @Override
    public PopularFeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_popular_feed, parent, false);
        return new PopularFeedAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PopularFeedAdapter.ViewHolder holder, final int position) {
        // Every field below is written on each bind, including the empty cases, because a recycled
        // holder still shows what its previous row set. Snippet, contentDetails and thumbnails are
        // read without null checks; only statistics may be null.
        holder.mItem = mValues.get(position);

        if(!TextUtils.isEmpty(holder.mItem.getSnippet().getTitle())){
            holder.titleTextView.setText(holder.mItem.getSnippet().getTitle());
        }else{
            holder.titleTextView.setText("");
        }

        if(!TextUtils.isEmpty(holder.mItem.getSnippet().getChannelTitle())){
            holder.userNameTextView.setText(holder.mItem.getSnippet().getChannelTitle());
        }else{
            holder.userNameTextView.setText("");
        }

        if(holder.mItem.getStatistics() != null && !TextUtils.isEmpty(holder.mItem.getStatistics().getViewCount())) {
            // The count string is shown as it comes, so 1234 becomes 1234 views with no digit
            // grouping.
            holder.viewCountTextView.setText(String.format("%s views", holder.mItem.getStatistics().getViewCount()));
        }else{
            holder.viewCountTextView.setText("");
        }

        if(!TextUtils.isEmpty(holder.mItem.getContentDetails().getDuration())){
            // VISIBLE is set again because a recycled holder may still be GONE from a row that had
            // no duration.
            holder.durationTextView.setVisibility(View.VISIBLE);
            // Turns an ISO 8601 duration into colon form, for example PT1H2M30S becomes 1:02:30 and
            // PT4M5S becomes 4:05.
            holder.durationTextView.setText(holder.mItem.getContentDetails().getDurationText());
        }else{
            holder.durationTextView.setVisibility(View.GONE);
        }

        // Caches the downloaded source image on disk, crops it to fill the view and fades it in.
        // With no URL, clearing the view cancels any load still running for it, so an older row's
        // thumbnail neither stays nor arrives late.
        if(!TextUtils.isEmpty(holder.mItem.getSnippet().getThumbnails().getMedium().getUrl())) {
            requestManager.load(holder.mItem.getSnippet().getThumbnails().getMedium().getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumbImageView);
        }else{
            Glide.clear(holder.thumbImageView);
        }

        // A new listener is set on each bind. It reads mItem and getAdapterPosition() at click
        // time, so the position can be RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onClickItem(holder.mItem, holder.getAdapterPosition());
                }
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    showPopup(view, holder.mItem, holder.getAdapterPosition());
                }
            }
        });
        holder.moreButtonImageView.setImageResource(R.drawable.ic_more);
    }

    /**
     * Builds a new PopupMenu anchored to the tapped button each time. The item and position are
     * fixed when the menu opens, and a pick returns false when there is no listener, which leaves
     * the event unhandled.
     */
    private void showPopup(View view, final FeedItem feedItem, final int position) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popular_feed, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return mListener != null && mListener.onClickFeedMenu(menuItem, feedItem, position);
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Empties the shared list and redraws all rows, so getItemCount returns 0 afterwards.
     */
    public void clearItems(){
        mValues.clear();
        notifyDataSetChanged();
    }

    public List<FeedItem> getValues() {
        return mValues;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView
                titleTextView,
                userNameTextView,
                viewCountTextView,
                durationTextView;
        public final ImageView thumbImageView;
        public final View moreButton;
        public final ImageView moreButtonImageView;

        public FeedItem mItem;

        /**
         * Child views are looked up once per holder, so binding does not search the layout again;
         * mItem is reassigned on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);
            viewCountTextView = (TextView) view.findViewById(R.id.viewCountTextView);
            durationTextView = (TextView) view.findViewById(R.id.durationTextView);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            moreButton = view.findViewById(R.id.moreButton);
            moreButtonImageView = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }
    }
}
