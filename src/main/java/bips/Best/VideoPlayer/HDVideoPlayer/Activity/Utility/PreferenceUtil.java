/*
 * Static getters and setters for int, String and boolean values, all kept in one private
 * SharedPreferences file named ConnectPreferences. Setters use apply, which updates memory at once
 * and writes to disk in the background, so a getter called right after a setter already sees the
 * new value.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static void setInt(Context context, String key, int value) {

        SharedPreferences.Editor edit = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sharedPreferences.getInt(key, 0);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        // A missing key reads as the string "0" rather than null, so callers such as FolderAdapter
        // can call equals on the result directly.
        return sharedPreferences.getString(key, "0");
    }

    public static void setBoolean(Context context, String key, boolean value) {

        SharedPreferences.Editor edit = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);

        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

}
