/*
 * Shows a list of PlaylistItem rows with name, item count, thumbnail and a more button whose popup
 * menu is inflated from menu_playlist. Row taps go to Callback.onClickItem and menu picks to
 * Callback.onClickFeedMenu. The holder keeps the bound item, so both listeners act on the item
 * that is current when they fire. The adapter holds the caller's list, refills it in addItems and
 * exposes it through getValues.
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
import com.dalrelin.playervd.model.PlaylistItem;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /**
     * The caller's list, used in place rather than copied.
     */
    private final List<PlaylistItem> mValues;
    private final Callback mListener;
    private final RequestManager requestManager;

    public PlaylistAdapter(List<PlaylistItem> items, Callback listener, RequestManager requestManager) {
        mValues = items;
        mListener = listener;
        this.requestManager = requestManager;
    }

    /**
     * Clears and refills the list. An empty adapter gets a range insert, e.g. 0 then 3 items gives
     * notifyItemRangeInserted(0, 3); a non-empty one gets a full data-set change.
     */
    public void addItems(List<PlaylistItem> playlistItemList) {
        int size = mValues.size();
        mValues.clear();
        mValues.addAll(playlistItemList);
        if (size > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(0, playlistItemList.size());
        }
    }

    public int getSize() {
        return mValues.size();
    }

    /**
     * The live backing list; changes made through it are not reported to the RecyclerView unless
     * the caller notifies.
     */
    public List<PlaylistItem> getValues() {
        return mValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.titleTextView.setText(holder.mItem.getName());
        // String.valueOf keeps setText(int) from reading the count as a string resource id.
        holder.countTextView.setText(String.valueOf(holder.mItem.getCount()));
        // The popup opens whether or not a callback was given; showPopup drops the pick when there
        // is none.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view, holder.mItem, R.menu.menu_playlist, holder.getAdapterPosition());
            }
        });
        holder.moreButtonImageView.setImageResource(R.drawable.ic_more);

        // An empty thumbnail URL clears Glide's load on the view, so a recycled row does not show
        // the previous playlist's image.
        if (!TextUtils.isEmpty(holder.mItem.getThumbMedium())) {
            requestManager.load(holder.mItem.getThumbMedium())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumbImageView);
        } else {
            Glide.clear(holder.thumbImageView);
        }

        // getAdapterPosition is read at tap time and can be RecyclerView.NO_POSITION if the row no
        // longer has a current position.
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

    /**
     * The position was read when the more button was tapped and is handed unchanged to
     * onClickFeedMenu; without a callback the listener returns false, so the menu pick is left
     * unhandled.
     */
    private void showPopup(View view, final PlaylistItem playlistItem, int menuId, final int position) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(menuId, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return null != mListener && mListener.onClickFeedMenu(menuItem, playlistItem, position);
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface Callback {
        void onClickItem(PlaylistItem playlistItem, int position);
        boolean onClickFeedMenu(MenuItem menuItem, PlaylistItem playlistItem, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View moreButton;
        public final ImageView moreButtonImageView;
        public final ImageView thumbImageView;
        public final TextView countTextView;
        public final TextView titleTextView;
        public PlaylistItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            moreButton = view.findViewById(R.id.moreButton);
            thumbImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            countTextView = (TextView) view.findViewById(R.id.countTextView);
            moreButtonImageView = (ImageView) view.findViewById(R.id.moreButtonImageView);
        }

    }
}
