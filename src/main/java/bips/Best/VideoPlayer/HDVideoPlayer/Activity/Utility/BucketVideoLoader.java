/*
 * Collects the videos that MediaStore files under one named bucket into a caller-supplied list,
 * newest by date taken first. It follows the same steps as AllVideoLoader: request a rescan of the
 * storage root, then query the video table with the bucket name as a bound selection argument. It
 * skips rows whose file no longer exists and fills missing durations from the file's metadata.
 * Each item it adds is tagged with view type 1.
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

public class BucketVideoLoader {
    /**
     * bucketName must equal bucket_display_name exactly, and items are appended to listBucket,
     * which is not cleared first.
     */
    public void loadBucketVideos(Context context, ArrayList<VideoItem> listBucket, String bucketName) {
        // KitKat and later get a scan request for the storage root, while older releases get a
        // media-mounted broadcast. sendBroadcast does not wait, so the query may run before the
        // scan finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        String bucketColumn = "bucket_display_name";
        String durationColumn = "duration";
        String dataColumn = "_data";
        String dateColumn = "datetaken";
        String titleColumn = "title";
        String idColumn = "_id";
        String[] projection = new String[]{idColumn, titleColumn, dataColumn, bucketColumn, dateColumn, durationColumn, "resolution", "_size"};
        // bucketName goes in as a selection argument rather than being joined into the SQL, so
        // quotes in a folder name cannot change the clause. A name that matches no bucket gives an
        // empty cursor.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name =?", new String[]{bucketName}, "datetaken DESC");
        // An empty cursor fails moveToFirst and skips straight to the close below.
        if (cursor != null && cursor.moveToFirst()) {
            // Column positions are resolved once and reused for every row.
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
                // Rows whose file no longer exists on disk are left out.
                if (file.exists()) {
                    if (duration == null) {
                        try {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                // The file is opened through the app's FileProvider authority
                                // rather than a raw path.
                                mediaMetadataRetriever.setDataSource(context, FileProvider.getUriForFile(context, "bips.Best.VideoPlayer.HDVideoPlayer.provider", file));
                                // A missing duration key makes extractMetadata return null, so
                                // parseLong throws and the catch takes over. A value such as
                                // "125000" is kept as milliseconds.
                                duration = String.valueOf(Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                            } finally {
                                // Released in finally so the retriever is freed even when
                                // setDataSource or parsing throws.
                                mediaMetadataRetriever.release();
                            }
                        } catch (Exception e) {
                            // Any failure in the lookup leaves "000", meaning zero milliseconds.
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
                    // Every item from this loader is type 1, which adapters read through
                    // getViewType to choose a layout.
                    videoItem.setViewType(1);
                    listBucket.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        // Closed outside the if so a non-null but empty cursor is closed too.
        if (cursor != null) {
            cursor.close();
        }
    }
}
