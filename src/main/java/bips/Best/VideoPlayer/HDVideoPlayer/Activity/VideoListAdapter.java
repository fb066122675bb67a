/*
 * Feeds the video list screen's RecyclerView with two kinds of rows: type 1 shows a video's name,
 * mm:ss duration and Glide thumbnail, and type 2 is a placeholder whose holder binds nothing. The
 * constructor keeps the activity's own list as both allVideos and filteredVideos and inserts
 * placeholders into it, so the activity sees them too. The search filter later points
 * filteredVideos at a new list of matches, or back at allVideos for an empty query. Bound rows
 * call back into the activity with the tapped item.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.PreferenceUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private ArrayList<VideoItem> allVideos = new ArrayList<>();
    /**
     * What the RecyclerView shows; positions, view types and the item count are all read from this
     * list.
     */
    private ArrayList<VideoItem> filteredVideos = new ArrayList<>();
    private VideoListActivity activity;
    /**
     * Index where the constructor inserts the next placeholder. It advances by 8 after each
     * insertion and is not read after construction.
     */
    private int nextAdPosition = 0;

    VideoListAdapter(VideoListActivity activity, ArrayList<VideoItem> videos) {
        this.allVideos = videos;
        // Both fields share one list, so placeholders added below land in allVideos and in the
        // activity's videos too.
        this.filteredVideos = videos;
        this.activity = activity;
        int i = 0;
        // Insert an ad placeholder (view type 2) at the start and after every eighth entry.
        while (i < filteredVideos.size()) {
            if (i == nextAdPosition) {
                VideoItem videoItem = new VideoItem();
                videoItem.setViewType(2);
                filteredVideos.add(nextAdPosition, videoItem);
                nextAdPosition = nextAdPosition + 8;
            }
            i++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.list_item_video_listing, parent, false);
                holder = new VideoViewHolder(v1);
                break;
            case 2:
                View v2 = inflater.inflate(R.layout.adwrapper, parent, false);
                holder = new AdViewHolder(v2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Only video rows are bound; placeholder rows keep their inflated layout unchanged.
        int viewType = holder.getItemViewType();

        if (viewType == 1) {
            final VideoViewHolder viewHolder = (VideoViewHolder) holder;
            // A row is highlighted only when both its name and its bucket equal the stored
            // last-played values. Otherwise the color is reset to black, which matters because
            // recycled holders keep their old color.
            if (PreferenceUtil.getString(activity, "last_played_video").equals(filteredVideos.get(position).getName()) && PreferenceUtil.getString(activity, "last_bucket").equals(filteredVideos.get(position).getBucket())) {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.lastplay));
            } else {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.black));
            }
            int milliSeconds = 0;
            try {
                // A missing or non-numeric duration leaves 0, shown as 00:00.
                milliSeconds = Integer.parseInt(filteredVideos.get(position).getDuration());
            } catch (Exception ignored) {

            }
            // Minutes are not wrapped into hours: 3725000 ms gives 62 minutes and 3725 − 3720 = 5
            // seconds, so "62:05".
            String videoDuration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds), TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
            viewHolder.nameView.setText(filteredVideos.get(position).getName());
            viewHolder.durationView.setText(videoDuration);
            viewHolder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown position is mapped to its index in allVideos, which is the
                    // activity's videos list, so the sheet acts on the right item while a search
                    // is active.
                    activity.showOptionsSheet(allVideos.indexOf(filteredVideos.get(position)), viewHolder.optionView);
                }
            });
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.video_placeholder);
            requestOptions.centerCrop();
            // Glide loads the thumbnail from the file path, showing video_placeholder until it is
            // ready and center-cropping the image.
            Glide.with(activity).load(filteredVideos.get(position).getPath()).apply(requestOptions).into(viewHolder.thumbnailView);
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time and indexes filteredVideos, the
                    // same list passed along, so openPlayer can resolve the tapped item from it.
                    activity.openPlayer(filteredVideos.get(position).getPath(), filteredVideos, position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return filteredVideos.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return filteredVideos.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<VideoItem> shownVideos;
                // An empty query restores allVideos itself, placeholders included. Any other query
                // builds a new list of items whose name contains it, ignoring case. An item whose
                // getName throws, such as a null name, is logged and skipped.
                if (charString.isEmpty()) {
                    shownVideos = allVideos;
                } else {
                    ArrayList<VideoItem> filteredList = new ArrayList<>();
                    for (VideoItem videoItem : allVideos) {
                        try {
                            if (videoItem.getName().toLowerCase().contains(charString.toLowerCase()))
                                filteredList.add(videoItem);
                        } catch (Exception e) {
                            Log.e("ContentValues", "performFiltering: " + e.getMessage());
                        }
                    }
                    shownVideos = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownVideos;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread. Swapping the list and calling notifyDataSetChanged
                // redraws every row against the new contents.
                filteredVideos = (ArrayList<VideoItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, durationView;
        ImageView optionView, thumbnailView;
        RelativeLayout itemLayout;

        VideoViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvVideoListingName);
            optionView = view.findViewById(R.id.idIvVideoOption);
            itemLayout = view.findViewById(R.id.llVideoList);
            thumbnailView = view.findViewById(R.id.tvVideoListingThumbnail);
            durationView = view.findViewById(R.id.tvVideoDuration);

        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
        }
    }

}
