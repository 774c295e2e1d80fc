/*
 * Displays FeedItem videos in a RecyclerView, one row each with title, channel, view count,
 * duration and a thumbnail loaded through Glide. The popup menu comes from a resource id given at
 * construction, so the caller decides which options the rows offer, and the chosen MenuItem, item
 * and position go back through the Callback. The list passed in is kept and refilled in place by
 * addItems, and row state is rebuilt on every bind because holders are recycled.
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

public class VideoFeedAdapter extends RecyclerView.Adapter<VideoFeedAdapter.ViewHolder> {
    /**
     * Not copied: the adapter and getValues share the caller's list, so edits made elsewhere must
     * be followed by a notify call.
     */
    private final List<FeedItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;
    /**
     * The menu resource that showPopup inflates for every row's more button.
     */
    private final int menuResId;

    public interface Callback {
        void onClickItem(FeedItem feedItem, int position);
        boolean onClickFeedMenu(MenuItem item, FeedItem feedItem, int position);
    }

    public VideoFeedAdapter(List<FeedItem> items, Callback listener,
                            RequestManager requestManager, int menuResId) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
        this.menuResId = menuResId;
    }

    /**
     * Swaps the whole content. From an empty list the new rows are reported as one inserted range
     * starting at 0; otherwise the adapter asks for a full refresh because earlier rows were
     * dropped.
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
    public VideoFeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_video, parent, false);
        return new VideoFeedAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoFeedAdapter.ViewHolder holder, final int position) {
        // Each view below gets a value on every bind, an empty string or GONE included, so nothing
        // carries over from the row a recycled holder showed before. Only statistics is checked
        // for null.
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
            // For example a count of 5000 is shown as 5000 views, with no formatting of the
            // number.
            holder.viewCountTextView.setText(String.format("%s views", holder.mItem.getStatistics().getViewCount()));
        }else{
            holder.viewCountTextView.setText("");
        }

        // The duration view is GONE for rows without a duration and is made VISIBLE again here for
        // rows that have one.
        if(!TextUtils.isEmpty(holder.mItem.getContentDetails().getDuration())){
            holder.durationTextView.setVisibility(View.VISIBLE);
            // Turns an ISO 8601 duration into colon form, for example PT1H2M30S becomes 1:02:30 and
            // PT4M5S becomes 4:05.
            holder.durationTextView.setText(holder.mItem.getContentDetails().getDurationText());
        }else{
            holder.durationTextView.setVisibility(View.GONE);
        }

        // Loads the medium thumbnail with the original data cached on disk, center-cropped and
        // faded in; an empty URL instead clears the view and stops any pending request for it.
        if(!TextUtils.isEmpty(holder.mItem.getSnippet().getThumbnails().getMedium().getUrl())) {
            requestManager.load(holder.mItem.getSnippet().getThumbnails().getMedium().getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumbImageView);
        }else{
            Glide.clear(holder.thumbImageView);
        }

        // Listeners are replaced on each bind and read the holder's item and adapter position only
        // when tapped, so they follow later inserts or moves.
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
     * A fresh menu per tap, filled from menuResId. The item and position are those at the moment
     * it opened; a pick returns false when no listener exists.
     */
    private void showPopup(View view, final FeedItem feedItem, final int position) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());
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
         * Finds each child view once when the holder is created; mItem changes with every bind.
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
