/*
 * Shows a small overlay window with its own MediaPlayer, driven by start commands and a static
 * play list shared with the caller. Each start command reads video_path and current_position and
 * finds that path in the list, falling back to index 0. It then either builds the window, whose
 * surface callback starts playback, or plays at once when the window already exists. Completion
 * steps through the list and stops the service after the last entry, and onDestroy removes the
 * window and releases the player, so Close and the end of the list share one cleanup path.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.NotificationChannelHelper;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.NotificationUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.R;

import java.util.ArrayList;

/**
 * Plays the video handed over by the player in a small window over other apps, then the videos
 * after it in the list. The window's Close removes the window, releases the player and stops the
 * service.
 */
public class FloatingService extends Service implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
    /**
     * Static, so whatever setVideoList stored before the start command is what the index search
     * and completion use; with an empty list the index stays 0 and the first completion stops the
     * service.
     */
    private static ArrayList<VideoItem> videoList = new ArrayList<>();
    WindowManager windowManager;
    View floatingView;
    MediaPlayer mediaPlayer;
    String videoPath;
    int startPosition;
    int currentIndex;

    /**
     * Keeps the caller's list reference, as VideoPlayActivity.setVideoList does.
     */
    public static void setVideoList(ArrayList<VideoItem> list) {
        videoList = list;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On O and later the service creates the channel helper and enters the foreground with
        // notification id 1 before building any window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationChannelHelper(this);
            startForeground(1, NotificationUtil.buildNotification(this));
        }
        videoPath = intent.getStringExtra("video_path");
        startPosition = intent.getIntExtra("current_position", 0);
        // Reset on every command, so a path that is not in the list counts from the first entry.
        currentIndex = 0;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoPath != null && videoPath.equals(videoList.get(i).getPath())) {
                currentIndex = i;
                break;
            }
        }
        // The first command builds the window and leaves playback to surfaceCreated, because the
        // player needs the surface to draw on; later commands reuse the existing window and
        // surface.
        if (floatingView == null) {
            showWindow();
        } else {
            play(videoPath, startPosition);
        }
        return START_NOT_STICKY;
    }

    private void showWindow() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_window, null);
        SurfaceView surfaceView = floatingView.findViewById(R.id.floatingSurface);
        surfaceView.getHolder().addCallback(this);
        floatingView.findViewById(R.id.floatingClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        // TYPE_APPLICATION_OVERLAY is the overlay window type from O on; older releases take
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // A 480 by 270 pixel translucent window that never takes key focus, so keys still reach
        // the app below, pinned to the top-left corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(480, 270, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
    }

    private void play(String path, int position) {
        try {
            // reset returns the player to idle, which setDataSource needs when a video was loaded
            // before; prepare blocks until the file is ready, and any failure is only logged.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("FloatingService", "play: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
        play(videoPath, startPosition);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Videos after the first always start from 0; only the handed-over video resumes at
        // current_position.
        currentIndex++;
        if (currentIndex < videoList.size()) {
            videoPath = videoList.get(currentIndex).getPath();
            play(videoPath, 0);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Window removal and player release each happen once, and nulling the fields keeps a
        // repeated call from doing either again.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
