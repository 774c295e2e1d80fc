/*
 * Shows one mixed list for an account screen made of playlist, favorite and play-queue sections,
 * where each MyAccountItem's type picks both the row layout and how the row is filled.
 * getItemViewType passes the item's type to onCreateViewHolder, which builds the matching
 * ViewHolder subclass, and onBindViewHolder casts the holder back by that same type before filling
 * it. Row taps go to Callback.onClickItem, and picks from the per-row popup menus go to
 * Callback.onClickFeedMenu with the item and the position it had when the menu was opened. The
 * list passed in is held and changed in place, and getValues hands out that same list.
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
import com.dalrelin.playervd.model.MyAccountItem;

import java.util.List;

public class MyAccountAdapter extends RecyclerView.Adapter<MyAccountAdapter.ViewHolder> {

    /**
     * Held by reference; addItems changes it in place and getValues returns it, so callers see and
     * can alter the adapter's data.
     */
    private final List<MyAccountItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;

    public MyAccountAdapter(List<MyAccountItem> items, Callback listener, RequestManager requestManager) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
    }

    /**
     * Clears and refills the list; sends a range insert only when nothing was shown before, e.g. 0
     * items then 4 gives notifyItemRangeInserted(0, 4), and a full data-set change otherwise.
     */
    public void addItems(List<MyAccountItem> myAccountItemList) {
        int size = mValues.size();
        mValues.clear();
        mValues.addAll(myAccountItemList);
        if (size > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(0, myAccountItemList.size());
        }
    }

    public int getSize() {
        return mValues.size();
    }

    /**
     * Returns the live backing list, not a copy; changes made through it need a notify call from
     * the caller before the RecyclerView shows them.
     */
    public List<MyAccountItem> getValues() {
        return mValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The title types share the title layout, favorites and queue the video layout, and the
        // empty types the placeholder layout; onBindViewHolder tells them apart by type. Any other
        // type throws, so every item must carry one of MyAccountItem's types.
        switch (viewType) {
            case MyAccountItem.TYPE_TITLE_PLAYLIST:
            case MyAccountItem.TYPE_TITLE_FAVORITE:
            case MyAccountItem.TYPE_TITLE_QUEUE:
                return new TitleView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_title_my_account, parent, false));

            // Playlist rows use the same layout and view ids as PlaylistAdapter's rows.
            case MyAccountItem.TYPE_PLAYLIST:
                return new PlaylistItemView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_playlist, parent, false));

            case MyAccountItem.TYPE_FAVORITE:
                return new VideoItemView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_video, parent, false));

            case MyAccountItem.TYPE_PLAY_QUEUE:
                return new VideoItemView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_video, parent, false));

            case MyAccountItem.TYPE_EMPTY_PLAYLIST:
            case MyAccountItem.TYPE_EMPTY_FAV_LIST:
            case MyAccountItem.TYPE_EMPTY_QUEUE:
                return new NoItemsFoundView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_no_feed_found, parent, false));

            default:
                throw new UnsupportedOperationException("No matching found!");
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The bound item is stored on the holder so the listeners set below read the item that is
        // current when they fire, not one from an earlier bind.
        holder.mItem = mValues.get(position);

        // The holder was created for this same type in onCreateViewHolder, so each cast below
        // matches, and every type that onCreateViewHolder accepts has a case here.
        switch (holder.getItemViewType()) {
            case MyAccountItem.TYPE_PLAYLIST:
                PlaylistItemView playlistItemView = (PlaylistItemView) holder;
                playlistItemView.titleTextView.setText(holder.mItem.getPlaylistItem().getName());
                // String.valueOf is needed because TextView.setText(int) would treat the count as
                // a string resource id.
                playlistItemView.countTextView.setText(String.valueOf(holder.mItem.getPlaylistItem().getCount()));
                // The playlist popup opens even without a callback; showPopup then leaves the menu
                // pick unhandled.
                playlistItemView.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopup(view, holder.mItem, R.menu.menu_playlist, holder.getAdapterPosition());
                    }
                });
                playlistItemView.moreButtonImageview.setImageResource(R.drawable.ic_more);

                // Without a thumbnail URL the view's Glide load is cleared, so a recycled row does
                // not keep the previous item's image.
                if (!TextUtils.isEmpty(holder.mItem.getPlaylistItem().getThumbMedium())) {
                    requestManager.load(holder.mItem.getPlaylistItem().getThumbMedium())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .centerCrop()
                            .crossFade()
                            .into(playlistItemView.thumbImageView);
                } else {
                    Glide.clear(playlistItemView.thumbImageView);
                }
                break;

            case MyAccountItem.TYPE_EMPTY_PLAYLIST:
                NoItemsFoundView noItemsFoundView = (NoItemsFoundView) holder;
                noItemsFoundView.messageTextView.setText(R.string.error_msg_no_playlist_found);
                break;

            case MyAccountItem.TYPE_TITLE_PLAYLIST:
                TitleView titleView = (TitleView) holder;
                titleView.titleTextView.setText(R.string.title_playlists);
                // The more button is shown only when the item's isShowMore flag is set, and is
                // removed from the layout otherwise.
                titleView.moreButton.setVisibility(holder.mItem.isShowMore() ? View.VISIBLE : View.GONE);
                break;

            // Favorites and queue items share the video row and differ only in which popup menu
            // their more button opens.
            case MyAccountItem.TYPE_FAVORITE:
            case MyAccountItem.TYPE_PLAY_QUEUE:
                final VideoItemView videoItemView = (VideoItemView) holder;
                videoItemView.moreButtonImageView.setImageResource(R.drawable.ic_more);

                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getSnippet().getTitle())) {
                    videoItemView.titleTextView.setText(holder.mItem.getFeedItem().getSnippet().getTitle());
                } else {
                    videoItemView.titleTextView.setText("");
                }
                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getSnippet().getChannelTitle())) {
                    videoItemView.userNameTextView.setText(holder.mItem.getFeedItem().getSnippet().getChannelTitle());
                } else {
                    videoItemView.userNameTextView.setText("");
                }
                // Statistics are checked for null before the count is read; the count string is
                // shown as given, so "1520" becomes "1520 views".
                if (holder.mItem.getFeedItem().getStatistics() != null && !TextUtils.isEmpty(holder.mItem.getFeedItem().getStatistics().getViewCount())) {
                    videoItemView.viewCountTextView.setText(String.format("%s views", holder.mItem.getFeedItem().getStatistics().getViewCount()));
                } else {
                    videoItemView.viewCountTextView.setText("");
                }
                // An empty duration hides the label with GONE so it takes no space, and a recycled
                // row shows it again when the next item has one.
                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getContentDetails().getDuration())) {
                    videoItemView.durationTextView.setVisibility(View.VISIBLE);
                    // The ISO 8601 duration in colon form: "PT1H2M3S" gives "1:02:03", "PT4M15S"
                    // gives "4:15", "PT3M" gives "3:00" and "PT45S" gives "0:45".
                    String duration = holder.mItem.getFeedItem().getContentDetails().getDurationText();
                    videoItemView.durationTextView.setText(duration);
                } else {
                    videoItemView.durationTextView.setVisibility(View.GONE);
                }

                // Same clearing rule as the playlist thumbnail: an empty medium thumbnail URL
                // clears the view instead of leaving a recycled image.
                if (!TextUtils.isEmpty(holder.mItem.getFeedItem().getSnippet().getThumbnails().getMedium().getUrl())) {
                    requestManager.load(holder.mItem.getFeedItem().getSnippet().getThumbnails().getMedium().getUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .centerCrop()
                            .crossFade()
                            .into(videoItemView.thumbImageView);
                } else {
                    Glide.clear(videoItemView.thumbImageView);
                }
                // The menu is chosen from the item's type when the button is tapped; with no
                // callback the tap does nothing.
                videoItemView.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mListener) {
                            if (MyAccountItem.TYPE_PLAY_QUEUE == holder.mItem.getType()) {
                                showPopup(view, holder.mItem, R.menu.menu_playing_queue_item, holder.getAdapterPosition());
                            } else if (MyAccountItem.TYPE_FAVORITE == holder.mItem.getType()) {
                                showPopup(view, holder.mItem, R.menu.menu_favorite_feed, holder.getAdapterPosition());
                            }
                        }
                    }
                });
                break;

            case MyAccountItem.TYPE_TITLE_FAVORITE:
                TitleView favoritesTitleView = (TitleView) holder;
                favoritesTitleView.titleTextView.setText(R.string.title_favorites);
                favoritesTitleView.moreButton.setVisibility(holder.mItem.isShowMore() ? View.VISIBLE : View.GONE);
                break;

            case MyAccountItem.TYPE_EMPTY_FAV_LIST:
                NoItemsFoundView feedNoItemFoundView = (NoItemsFoundView) holder;
                feedNoItemFoundView.messageTextView.setText(R.string.error_msg_no_favorites_found);
                break;

            case MyAccountItem.TYPE_TITLE_QUEUE:
                TitleView queueTitle = (TitleView) holder;
                queueTitle.titleTextView.setText(R.string.title_playing_queue);
                queueTitle.moreButton.setVisibility(holder.mItem.isShowMore() ? View.VISIBLE : View.GONE);
                break;

            case MyAccountItem.TYPE_EMPTY_QUEUE:
                NoItemsFoundView queueNoItemFoundView = (NoItemsFoundView) holder;
                queueNoItemFoundView.messageTextView.setText(R.string.error_msg_no_queue_items_found);
                break;
        }

        // Set for every row type, including section titles and empty placeholders, so the callback
        // receives those items too.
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
    public int getItemViewType(int position) {
        return mValues.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Anchors a popup built from menuId to the tapped view. The position is the one read when the
     * button was tapped and is passed unchanged to onClickFeedMenu; returning false without a
     * callback leaves the menu pick unhandled.
     */
    private void showPopup(View view, final MyAccountItem myAccountItem, int menuId, final int position) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(menuId, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return null != mListener && mListener.onClickFeedMenu(menuItem, myAccountItem, position);
            }
        });
        popupMenu.show();
    }

    /**
     * Base holder for all row types: the root view plus the item last bound to it; subclasses look
     * up their child views once, at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public MyAccountItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }

    }

    /**
     * Section header row; the more button's visibility is set on each bind.
     */
    public class TitleView extends ViewHolder {

        public final View moreButton;
        public final TextView titleTextView;

        public TitleView(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            moreButton = view.findViewById(R.id.moreButton);
        }
    }

    /**
     * Placeholder row for an empty section; the message is set per type on bind.
     */
    public class NoItemsFoundView extends ViewHolder {

        public final TextView messageTextView;

        public NoItemsFoundView(View view) {
            super(view);
            messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        }
    }

    /**
     * Same view ids as PlaylistAdapter.ViewHolder, read from item_list_playlist.
     */
    public class PlaylistItemView extends ViewHolder {

        public final View moreButton;
        public final ImageView moreButtonImageview;
        public final ImageView thumbImageView;
        public final TextView countTextView;
        public final TextView titleTextView;

        public PlaylistItemView(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            moreButton = view.findViewById(R.id.moreButton);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            countTextView = (TextView) view.findViewById(R.id.countTextView);
            moreButtonImageview = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }
    }

    /**
     * Row for favorites and play-queue videos, built from item_list_video.
     */
    public class VideoItemView extends ViewHolder {

        public final TextView titleTextView;
        public final TextView userNameTextView;
        public final TextView viewCountTextView;
        public final TextView durationTextView;
        public final ImageView thumbImageView;
        public final View moreButton;
        public final ImageView moreButtonImageView;

        public VideoItemView(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);
            viewCountTextView = (TextView) view.findViewById(R.id.viewCountTextView);
            durationTextView = (TextView) view.findViewById(R.id.durationTextView);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            moreButton = view.findViewById(R.id.moreButton);
            moreButtonImageView = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }

    }

    /**
     * onClickItem gets every row tap; onClickFeedMenu gets popup picks and returns whether it
     * handled them, which becomes the popup listener's result.
     */
    public interface Callback {
        void onClickItem(MyAccountItem myAccountItem, int position);
        boolean onClickFeedMenu(MenuItem menuItem, MyAccountItem myAccountItem, int position);
    }
}
