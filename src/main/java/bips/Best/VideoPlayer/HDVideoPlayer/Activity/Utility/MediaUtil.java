/*
 * Static helpers: one formats milliseconds as a clock string, the other removes a file's
 * MediaStore row.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtil {
    public static String formatDuration(long millis) {
        // Hours wrap at 24, so 3,725,000 ms gives 1:02:05 while 90,000,000 ms (25 h) gives
        // 1:00:00.
        return String.format("%d:%02d:%02d",
                (millis / (1000 * 60 * 60)) % 24,
                (millis / (1000 * 60)) % 60,
                (millis / 1000) % 60);
    }

    /**
     * Deletes the file's entry from MediaStore.
     *
     * @return true if the file no longer exists afterwards, false otherwise
     */
    public static boolean deleteFromMediaStore(Context context, File file) {
        String[] paths = new String[]{file.getAbsolutePath()};
        ContentResolver resolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        // Removes rows in the external Files collection whose _data equals the absolute path. A
        // second attempt runs only if the file is still on disk.
        resolver.delete(filesUri, "_data=?", paths);
        if (file.exists()) {
            resolver.delete(filesUri, "_data=?", paths);
        }
        return !file.exists();
    }
}
