/*
 * Shows a searchable list of folders in a RecyclerView, with ad placeholder rows mixed in. The
 * constructor inserts the placeholders into the given list, and FolderFilter narrows the list by
 * folder name for a search string. publishResults then swaps in the list the adapter reads from.
 * Each row's view type comes from its item, so getItemViewType, onCreateViewHolder and
 * onBindViewHolder all rely on items carrying 1 for a folder or 2 for an ad slot.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Adapter;

import android.content.ContentValues;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.FolderListActivity;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.PreferenceUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.R;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    FolderListActivity activity;
    ArrayList<VideoItem> items;
    /**
     * Starts as the same list as items, so placeholders inserted through it also appear in items
     * and in the caller's list. After filtering it may point to a different list.
     */
    ArrayList<VideoItem> displayedItems;
    /**
     * Next index to receive a placeholder, advanced by 10 after each insert.
     */
    int adPosition = 0;

    public FolderAdapter(FolderListActivity activity, ArrayList<VideoItem> listVideo) {
        this.activity = activity;
        this.items = listVideo;
        this.displayedItems = items;
        // Insert an ad placeholder at every tenth position
        for (int i = 0; i < this.displayedItems.size(); i++) {
            // The loop bound reads size() on each pass, so it covers the growing list. With 25
            // folders, placeholders land at 0, 10 and 20 and the list ends with 28 entries,
            // leaving nine folders between placeholders.
            if (i == adPosition) {
                VideoItem item = new VideoItem();
                item.setViewType(2);
                this.displayedItems.add(adPosition, item);
                adPosition += 10;
            }
        }
    }

    class FolderFilter extends Filter {
        FolderFilter() {
        }

        /**
         * Runs off the main thread, as Filter arranges. An empty query returns items itself,
         * placeholders included, while any other text keeps the items whose folder name contains
         * it, ignoring case.
         */
        public Filter.FilterResults performFiltering(CharSequence charSequence) {
            String charString = charSequence.toString();
            ArrayList<VideoItem> shownItems;
            if (charString.isEmpty()) {
                shownItems = items;
            } else {
                ArrayList<VideoItem> filteredList = new ArrayList<>();
                for (VideoItem videoItem : items) {

                    // If reading or comparing one item's folder name throws, the error is logged
                    // and only that item is left out; the filter still finishes.
                    try {

                        if (videoItem.getFolderName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(videoItem);
                        }
                    } catch (Exception e) {
                        Log.e(ContentValues.TAG, "performFiltering: " + e.getMessage());
                    }
                }

                shownItems = filteredList;
            }
            Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.values = shownItems;
            return filterResults;
        }

        public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Runs on the main thread, and replacing the reference before notifyDataSetChanged
            // makes every row redraw from the new list.
            displayedItems = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public Filter getFilter() {
        // A new filter each call; it keeps no state of its own and reads items from the adapter.
        return new FolderFilter();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Only type 1 (folder row) and type 2 (ad slot) produce a holder, and any other type
        // leaves it null.
        switch (viewType) {
            case 1:
                viewHolder = new FolderViewHolder(layoutInflater.inflate(R.layout.list_item_directory, parent, false));
                break;
            case 2:
                viewHolder = new AdViewHolder(layoutInflater.inflate(R.layout.adwrapper, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ad slots get no binding, so their layout shows exactly as inflated.
        if (holder.getItemViewType() == 1) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            // The folder that matches the last_bucket preference is coloured lastplay and every
            // other row is reset to black. The reset is needed because a recycled holder keeps the
            // colour of its previous row.
            if (PreferenceUtil.getString(this.activity, "last_bucket").equals(this.displayedItems.get(position).getFolderName())) {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(this.activity, R.color.lastplay));
                viewHolder.totalVideoView.setTextColor(ContextCompat.getColor(this.activity, R.color.lastplay));
            } else {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(this.activity, R.color.black));
                viewHolder.totalVideoView.setTextColor(ContextCompat.getColor(this.activity, R.color.black));
            }
            viewHolder.nameView.setText(this.displayedItems.get(position).getFolderName());
            viewHolder.totalVideoView.setText(this.displayedItems.get(position).getVideoCount() + "  videos");
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                // Reads displayedItems at the position captured at bind time when the row is
                // tapped.
                public void onClick(View view) {
                    activity.openVideoList(displayedItems.get(position).getFolderName());
                }
            });
        }
    }

    public int getItemViewType(int position) {
        // Returns the type stored on the item, so every item needs 1 or 2 for onCreateViewHolder
        // to return a holder.
        return this.displayedItems.get(position).getViewType();
    }

    public int getItemCount() {
        return this.displayedItems.size();
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View view) {
            super(view);
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView nameView;
        TextView totalVideoView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvDirectoryName);
            this.totalVideoView = itemView.findViewById(R.id.tvDirectoryTotalVideo);
            this.container = itemView.findViewById(R.id.main_view);
        }
    }
}
