/*
 * Builds an empty notification on the channel id that NotificationChannelHelper registers; this
 * builder constructor needs API 26 or later.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

import android.app.Notification;
import android.content.Context;

public class NotificationUtil {
    public static Notification buildNotification(Context base) {

        Notification.Builder builder = new Notification.Builder(base, "trendingappzone.mediaplayer.hdvideoplayer.ANDROID");

        return builder.build();
    }
}
