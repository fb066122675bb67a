/*
 * Fills a caller-supplied list with every video MediaStore lists on external storage, newest first
 * by date taken. It first asks the system to rescan the storage root, then queries the video
 * table. It keeps only rows whose file still exists on disk, and fills any missing duration by
 * reading the file's own metadata. Items are appended, so the list is not cleared and repeated
 * calls add the same videos again.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;

public class AllVideoLoader {

    /**
     * All work, including the metadata reads, runs on the calling thread, and results land in
     * listVideo in cursor order.
     */
    public void loadAllVideos(Context context, ArrayList<VideoItem> listVideo) {
        // KitKat and later get a scan request for the storage root, while older releases get a
        // media-mounted broadcast instead. sendBroadcast returns without waiting, so the query
        // below reads MediaStore as it stands, not necessarily after this scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        String bucketColumn = "bucket_display_name";
        String dateColumn = "datetaken";
        String dataColumn = "_data";
        String durationColumn = "duration";
        String titleColumn = "title";
        String idColumn = "_id";
        // resolution and _size are also looked up by literal name below, so changing them here
        // means changing those lookups too.
        String[] projection = new String[]{idColumn, titleColumn, dataColumn, bucketColumn, dateColumn, durationColumn, "resolution", "_size"};

        // With no selection this covers every external video, and the DESC sort puts the most
        // recently taken first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
        // moveToFirst is false for an empty result, which skips the loop but still reaches the
        // close below.
        if (cursor != null && cursor.moveToFirst()) {
            // Column positions are resolved once, outside the loop, and reused for each row.
            int videoId = cursor.getColumnIndex(idColumn);
            int videoName = cursor.getColumnIndex(titleColumn);
            int videoUri = cursor.getColumnIndex(dataColumn);
            int videoBucket = cursor.getColumnIndex(bucketColumn);
            int videoDate = cursor.getColumnIndex(dateColumn);
            int videoDuration = cursor.getColumnIndex(durationColumn);
            int videoResolution = cursor.getColumnIndex("resolution");
            int videoSize = cursor.getColumnIndex("_size");
            do {

                String id = cursor.getString(videoId);
                String name = cursor.getString(videoName);
                String path = cursor.getString(videoUri);
                String bucket = cursor.getString(videoBucket);
                String date = cursor.getString(videoDate);
                String duration = cursor.getString(videoDuration);
                String resolution = cursor.getString(videoResolution);
                String size = cursor.getString(videoSize);

                File file = new File(path);
                // Rows whose file is gone from disk are dropped, so the list can end up shorter
                // than the cursor.
                if (file.exists()) {
                    if (duration == null) {
                        try {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                // The file is opened through the app's FileProvider authority
                                // rather than a raw path.
                                mediaMetadataRetriever.setDataSource(context, FileProvider.getUriForFile(context, "bips.Best.VideoPlayer.HDVideoPlayer.provider", file));
                                // If the duration key is absent, extractMetadata yields null and
                                // parseLong throws, landing in the catch. A present value such as
                                // "125000" passes through as the same string of milliseconds.
                                duration = String.valueOf(Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                            } finally {
                                // Released in finally so the retriever is freed even when
                                // setDataSource or parsing throws.
                                mediaMetadataRetriever.release();
                            }
                        } catch (Exception e) {
                            // Any failure in the lookup leaves the placeholder "000", that is zero
                            // milliseconds.
                            duration = "000";
                        }
                    }
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(id);
                    videoItem.setTitle(name);
                    videoItem.setPath(path);
                    videoItem.setBucketName(bucket);
                    videoItem.setDateTaken(date);
                    videoItem.setDuration(duration);
                    videoItem.setResolution(resolution);
                    videoItem.setSize(size);
                    listVideo.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        // Closed outside the if above so that a non-null but empty cursor is closed as well.
        if (cursor != null) {
            cursor.close();
        }

    }
}
