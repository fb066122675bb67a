package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

/**
 * Registers the app's notification channel group and its two channels as soon as it is
 * constructed.
 */
public class NotificationChannelHelper extends ContextWrapper {
    private NotificationManager customNotificationManager;

    public void createChannels() {

        // The group is registered before the channels so that both channels can be attached to it
        // by id.
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("word_group_id", "JackWork");

        getNotificationManager().createNotificationChannelGroup(notificationChannelGroup);

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel("trendingappzone.mediaplayer.hdvideoplayer.ANDROID",
                "Service Channel", NotificationManager.IMPORTANCE_NONE);
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.GREEN);
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        androidChannel.setGroup("word_group_id");

        // Once a channel id exists on a device, the values set here do not overwrite the settings
        // already stored for it. Edits to importance, lights or vibration therefore only reach
        // fresh installs.
        getNotificationManager().createNotificationChannel(androidChannel);


        NotificationChannel regularChannel = new NotificationChannel("trendingappzone.mediaplayer.hdvideoplayer.REGULAR",
                "Door Channel", NotificationManager.IMPORTANCE_HIGH);

        regularChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        regularChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this channel
        regularChannel.setLightColor(Color.GREEN);

        regularChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        regularChannel.setGroup("word_group_id");

        getNotificationManager().createNotificationChannel(regularChannel);


    }


    /**
     * Every construction registers the group and both channels again under the same ids.
     */
    public NotificationChannelHelper(Context base) {
        super(base);
        createChannels();
    }

    /**
     * The manager is fetched lazily from the base context and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (customNotificationManager == null) {

            customNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        }
        return customNotificationManager;
    }

}
