/*
 * Drives the video player screen under Robolectric the way a user reaches it: setUp writes three
 * small files into Movies and gives each a ShadowMediaPlayer duration, and open() taps a row in
 * the folder list, starts the player from the intent that tap produced and creates its surface.
 * Tests then read the player through static fields of VideoPlayActivity such as mediaPlayer,
 * bottomControls and videoLayoutParams. Static state outlives a test, so isLocked is reset before
 * each one. The floating-window tests press the float button, build FloatingService from the
 * service intent it started, and watch the ShadowMediaPlayer that the create listener records
 * last.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.FloatingService;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.PreferenceUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.Device;
import bips.Best.VideoPlayer.HDVideoPlayer.Host;
import bips.Best.VideoPlayer.HDVideoPlayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * The Movies folder on the test storage; its files drive every expected path and data source.
     */
    File movies;
    /**
     * Controller of the most recent player opened; tests that reopen a video destroy it first.
     */
    ActivityController<VideoPlayActivity> controller;
    VideoPlayActivity player;
    /**
     * Shadow of the MediaPlayer created most recently by anyone, the floating service included, as
     * recorded by the create listener in setUp.
     */
    ShadowMediaPlayer lastPlayer;

    @Before
    public void setUp() throws Exception {
        // Device.videos gives each file a later modification time than the one before, one minute
        // apart, so three is the newest and one the oldest.
        movies = Device.videos(Device.storage(), "Movies", "one.mp4", "two.mp4", "three.mp4");
        Host.install(movies.getParentFile());
        // Calls in the wrong state fail as on a device, not silently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            lastPlayer = shadow;
        });
        // MediaInfo holds the duration in ms and a preparation delay of 0: 65_000 is 01:05,
        // 125_000 is 02:05 and 3_725_000 is 1:02:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(movies, "one.mp4").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(movies, "two.mp4").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(movies, "three.mp4").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3_725_000, 0));
    }

    /** Taps the named row of the folder's list, then plays the host's part: creating the surface. */
    private VideoPlayActivity open(String name) {
        // The list is opened on the Movies folder, and the player is reached only through a tap on
        // one of its rows.
        return open(Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("directory_path", "Movies")).setup().get(), name);
    }

    private VideoPlayActivity open(VideoListActivity list, String name) {
        // Runs main-looper work due in the next 100 ms, so the list's rows are bound before they
        // are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rows = list.findViewById(R.id.rvVideoList);
        // Only rows attached to the RecyclerView are searched, and the name is the title shown
        // without its extension, as in "two".
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView nameView = rows.getChildAt(i).findViewById(R.id.tvVideoListingName);
            if (nameView != null && nameView.getText().toString().equals(name)) {
                rows.getChildAt(i).performClick();
            }
        }
        controller = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        player = controller.get();
        // Robolectric's fake holder never calls surfaceCreated by itself, so each registered
        // callback is called here as the system would call it.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(VideoPlayActivity.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so asserts
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int background(int id) {
        return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowMediaPlayer media() {
        return shadowOf(VideoPlayActivity.mediaPlayer);
    }

    private void assertPlaying(String file) {
        assertEquals(DataSource.toDataSource(new File(movies, file).getAbsolutePath()), media().getDataSource());
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
    }

    /** A finger on the video: down, the moves, up. */
    private void drag(float... points) {
        View video = player.findViewById(R.id.main_layout);
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            video.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + points.length, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Before
    public void unlocked() {
        // isLocked is static and keeps its value from earlier tests, so it is cleared before each
        // one.
        VideoPlayActivity.isLocked = false;
    }

    @Test
    public void playShowsTitleDurationAndTimesThatMoveWhilePlaying() throws Exception {
        open("two");
        assertEquals("two", text(R.id.title));
        assertEquals(125_000, VideoPlayActivity.mainSeekBar.getMax());
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
        // Only the looper clock moves here; await then polls for up to about two seconds of real
        // time, idling between checks, until the labels read 00:03 and 02:05, which is 125_000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Device.await(() -> text(R.id.current).equals("00:03") && text(R.id.total).equals("02:05"));
    }

    @Test
    public void playPauseFollowsTheButton() {
        open("two");
        click(R.id.start);
        assertFalse(VideoPlayActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, image(R.id.start));
        click(R.id.start);
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, image(R.id.start));
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() {
        open("two");
        SeekBar seekBar = player.findViewById(R.id.progress);
        // The listener is called directly with fromUser true, as a drag of the thumb to 40_000 ms
        // would call it; 40 s shows as 00:40.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40_000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40_000, VideoPlayActivity.mediaPlayer.getCurrentPosition(), 100);
        assertEquals("00:40", text(R.id.current));
    }

    @Test
    public void nextAndPreviousPlayTheNeighboursAndCloseAtTheEnd() {
        // The player gets the videos only, newest first: three, two, one.
        open("two");
        // From two, previous goes to three; two nexts go back through two to one; a next past one
        // finishes the player.
        click(R.id.previous_layout);
        assertEquals("three", text(R.id.title));
        assertPlaying("three.mp4");
        click(R.id.next_layout);
        click(R.id.next_layout);
        assertEquals("one", text(R.id.title));
        assertPlaying("one.mp4");
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
        click(R.id.next_layout);
        assertTrue(player.isFinishing());
    }

    @Test
    public void previousFromTheFirstVideoCloses() {
        open("three");
        // three is first in the newest-first list, so there is no previous video.
        click(R.id.previous_layout);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theNextVideoPlaysWhenOneEndsAndThePlayerClosesAfterTheLast() {
        open("two");
        // 125_500 ms covers two's 125 s and a 500 ms margin; the 65_500 ms after it does the same
        // for one's 65 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125_500));
        assertEquals("one", text(R.id.title));
        assertPlaying("one.mp4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65_500));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backSavesThePositionAndReopeningAsksToResumeOrStartOver() throws Exception {
        open("two");
        // 30 s into the 125 s video the saved values are duration 30_000 ms, second 30,
        // total_minute 2 and total_second 5, each under a key ending in the file's absolute path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        player.onBackPressed();
        assertTrue(player.isFinishing());
        String two = new File(movies, "two.mp4").getAbsolutePath();
        assertEquals(30_000, PreferenceUtil.getInt(player, "duration" + two), 100);
        assertEquals(30, PreferenceUtil.getInt(player, "second" + two));
        assertEquals(2, PreferenceUtil.getInt(player, "total_minute" + two));
        assertEquals(5, PreferenceUtil.getInt(player, "total_second" + two));

        // Another folder's video at the same place in its list doesn't take that position.
        File clips = Device.videos(movies.getParentFile(), "Clips", "clip.mp4", "other.mp4");
        Host.install(movies.getParentFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(clips, "clip.mp4").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        open(Robolectric.buildActivity(VideoListActivity.class, new Intent().putExtra("directory_path", "Clips")).setup().get(), "clip");
        assertNull(ShadowDialog.getLatestDialog());
        // The Clips player is destroyed so the next open starts from a fresh activity.
        controller.pause().stop().destroy();

        open("two");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("two", ((TextView) dialog.findViewById(R.id.text_videoname)).getText().toString());
        dialog.findViewById(R.id.resume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Resume seeks to the saved 30_000 ms, within 100 ms.
        assertEquals(30_000, VideoPlayActivity.mediaPlayer.getCurrentPosition(), 100);
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
        controller.pause().stop().destroy();
        assertTrue(player.scheduler.isShutdown());

        open("two");
        ShadowDialog.getLatestDialog().findViewById(R.id.startover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Start over plays from 0 though a position is still saved.
        assertEquals(0, VideoPlayActivity.mediaPlayer.getCurrentPosition(), 100);
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void aVideoLeftAtItsEndStartsOverWithoutAsking() {
        Context context = RuntimeEnvironment.getApplication();
        String two = new File(movies, "two.mp4").getAbsolutePath();
        // A saved position of 2:05 equal to the saved total of 2:05 counts as finished, so the
        // video starts at 0 and no dialog asks.
        PreferenceUtil.setInt(context, "minute" + two, 2);
        PreferenceUtil.setInt(context, "second" + two, 5);
        PreferenceUtil.setInt(context, "total_minute" + two, 2);
        PreferenceUtil.setInt(context, "total_second" + two, 5);
        open("two");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, VideoPlayActivity.mediaPlayer.getCurrentPosition(), 100);
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void aFileThatCannotPlayIsNamedAndOkPlaysTheNextVideo() {
        // setDataSource on two's path now throws this IOException, so opening two fails and shows
        // the dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(movies, "two.mp4").getAbsolutePath()), new IOException("broken"));
        open("two");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("two", ((TextView) dialog.findViewById(R.id.text_videoname)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK moves on to one, the video after two in the newest-first order.
        assertEquals("one", text(R.id.title));
        assertPlaying("one.mp4");
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());

        // When the last video can't play, OK closes the player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(movies, "one.mp4").getAbsolutePath()), new IOException("broken"));
        controller.pause().stop().destroy();
        open("one");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void lockHidesTheControlsUntilUnlock() {
        open("two");
        click(R.id.lock_view);
        assertEquals(View.INVISIBLE, VideoPlayActivity.bottomControls.getVisibility());
        assertEquals(View.VISIBLE, VideoPlayActivity.unlockButton.getVisibility());
        // A tap, which would otherwise toggle the controls, leaves them hidden while locked.
        drag(200, 200);
        assertEquals(View.INVISIBLE, VideoPlayActivity.bottomControls.getVisibility());
        click(R.id.ivunlock_view);
        assertEquals(View.VISIBLE, VideoPlayActivity.bottomControls.getVisibility());
        assertEquals(View.GONE, VideoPlayActivity.unlockButton.getVisibility());
    }

    @Test
    public void fullscreenSwitchesBetweenLandscapeAndPortrait() {
        open("two");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(R.id.fullscreeen_layout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(R.drawable.portrait, background(R.id.fullscreen));
        // Portrait also clears FLAG_FULLSCREEN on the window.
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        click(R.id.fullscreeen_layout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(R.drawable.full_screen, background(R.id.fullscreen));
    }

    @Test
    public void ratioCyclesItsFourSizes() {
        open("two");
        // The shadow's size fields are set directly so the player reads a 320×180 video.
        ReflectionHelpers.setField(media(), "videoWidth", 320);
        ReflectionHelpers.setField(media(), "videoHeight", 180);
        DisplayMetrics display = player.getResources().getDisplayMetrics();
        // Expected sizes after each click, in order: the video's own 320×180; the screen width at
        // the video's 16:9 ratio, 320×180 on the 320 px screen; 1600×900, five times the video;
        // and the screen width at 4:3, 320 / 4 * 3 = 240 with integer division.
        int[][] sizes = {{320, 180}, {display.widthPixels, (int) (display.widthPixels / (320f / 180))}, {1600, 900},
                {display.widthPixels, display.widthPixels / 4 * 3}};
        int[] images = {R.drawable.scale, R.drawable.original, R.drawable.zoom, R.drawable.strach};
        for (int i = 0; i < 4; i++) {
            click(R.id.scale_layout);
            assertEquals(images[i], image(R.id.ratio));
            assertEquals(sizes[i][0], VideoPlayActivity.videoLayoutParams.width);
            assertEquals(sizes[i][1], VideoPlayActivity.videoLayoutParams.height);
        }
        // measure(0, 0) uses UNSPECIFIED specs, so the measured width comes from the layout params
        // set in the last mode.
        VideoPlayActivity.surfaceView.measure(0, 0);
        assertEquals(sizes[3][0], VideoPlayActivity.surfaceView.getMeasuredWidth());
    }

    @Test
    public void aSingleTapShowsAndHidesTheControls() {
        open("two");
        assertEquals(View.VISIBLE, VideoPlayActivity.bottomControls.getVisibility());
        // Each single tap flips both the bottom controls and the title bar.
        drag(200, 200);
        assertEquals(View.INVISIBLE, VideoPlayActivity.bottomControls.getVisibility());
        assertEquals(View.INVISIBLE, VideoPlayActivity.titleContainer.getVisibility());
        drag(200, 200);
        assertEquals(View.VISIBLE, VideoPlayActivity.bottomControls.getVisibility());
        assertEquals(View.VISIBLE, VideoPlayActivity.titleContainer.getVisibility());
    }

    @Test
    public void aLeftSwipeAsksForTheSettingsPermissionFirst() {
        // Sets this app's write-settings app op to errored, so the app is not allowed to write
        // system settings.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        open("two");
        Settings.System.putInt(player.getContentResolver(), "screen_brightness", 100);
        // x=10 is on the left side, and the finger moves up 50 px; the brightness setting stays at
        // 100.
        drag(10, 200, 11, 150);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(100, Settings.System.getInt(player.getContentResolver(), "screen_brightness", 0));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
    }

    @Test
    public void brightnessStepsByTenWithinItsRange() {
        open("two");
        Settings.System.putInt(player.getContentResolver(), "screen_brightness", 100);
        // 150 px is still the left half of the 320 px wide screen.
        drag(150, 200, 151, 150);
        assertEquals(110, Settings.System.getInt(player.getContentResolver(), "screen_brightness", 0));
        assertEquals(110 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001);
        Settings.System.putInt(player.getContentResolver(), "screen_brightness", 250);
        // 250 plus one step of 10 would pass 255, and the value stays at 250.
        drag(10, 200, 11, 150);
        assertEquals(250, Settings.System.getInt(player.getContentResolver(), "screen_brightness", 0));
        Settings.System.putInt(player.getContentResolver(), "screen_brightness", 15);
        // Moving down from 15 takes brightness to 5 and no lower.
        drag(10, 100, 11, 150, 12, 200);
        assertEquals(5, Settings.System.getInt(player.getContentResolver(), "screen_brightness", 0));
    }

    @Test
    public void rightSwipesStepTheVolumeByTheDistanceMoved() {
        open("two");
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // screenHeight is set by hand so swipe distances are measured against a 1080 px height.
        player.screenHeight = 1080;
        // x=300 is on the right side: 24 px up raises the volume from 7 to 8, 20 px down leaves it
        // at 8, and a drag down the full 1080 px takes it to 0 with the volume-off icon. After
        // each gesture and the 400 ms idle in drag the volume bar is gone.
        drag(300, 200, 301, 176);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.GONE, player.findViewById(R.id.volume_seek).getVisibility());
        drag(300, 200, 301, 220);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(300, 0, 301, 1080);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_off, shadowOf(VideoPlayActivity.volumeIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aHorizontalSwipeSeeksFiftyMillisecondsAPixelAndShowsTheTarget() {
        open("two");
        // The video starts at 10 s; each pixel moved sideways adds 50 ms.
        VideoPlayActivity.mediaPlayer.seekTo(10_000);
        shadowOf(Looper.getMainLooper()).idle();
        View video = player.findViewById(R.id.main_layout);
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // 100 px to the right and 1 px down makes a sideways move: 10_000 + 100 × 50 = 15_000 ms,
        // shown as 00:15.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_MOVE, 200, 101, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:15", text(R.id.forward_text));
        assertEquals(View.VISIBLE, player.findViewById(R.id.forward_text).getVisibility());
        assertEquals(15_000, VideoPlayActivity.mediaPlayer.getCurrentPosition(), 100);
        // x=140 is 40 px right of the down point, giving 10_000 + 40 × 50 = 12_000, so the offset
        // counts from where the finger went down, not from the last move.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 140, 102, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12_000, VideoPlayActivity.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void aPinchZoomsTheVideoAndShowsThePercentage() {
        open("two");
        View video = player.findViewById(R.id.main_layout);
        long now = SystemClock.uptimeMillis();
        // Two fingers start 100 px apart and spread to 180 and then 260 px apart.
        float[][] spans = {{100, 200}, {60, 240}, {20, 280}};
        video.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_DOWN, 1, spans[0]));
        // The second finger's down carries pointer index 1 in the action's index bits, as a real
        // second touch does.
        video.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]));
        for (int i = 1; i < spans.length; i++) {
            video.dispatchTouchEvent(pinch(now + 20 * i, MotionEvent.ACTION_MOVE, 2, spans[i]));
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.zoom_percentage).getVisibility());
        assertTrue(text(R.id.zoom_percentage).endsWith("%"));
        // The video ends wider than 320 px, the screen width.
        assertTrue(VideoPlayActivity.videoLayoutParams.width > 320);
    }

    /**
     * Builds a touch event with the first pointers entries of xs as x positions, every finger at
     * y=200, with ids 0 to pointers-1 and precisions of 1.
     */
    private static MotionEvent pinch(long time, int action, int pointers, float[] xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void leavingRecordsTheLastPlayedVideoAndFolder() {
        open("two");
        // From two, next plays one; pausing then stores the video and its folder.
        click(R.id.next_layout);
        controller.pause();
        assertEquals("one", PreferenceUtil.getString(player, "last_played_video"));
        assertEquals("Movies", PreferenceUtil.getString(player, "last_bucket"));
    }

    /** Taps the floating button with the overlay permission; returns the service start it asks for. */
    private Intent floatFrom(String name, int seconds) {
        // Overlay permission is granted first, so the button starts the service instead of asking
        // for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        open(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        click(R.id.btnFloatingWindow);
        assertTrue(player.isFinishing());
        // The float button finishes the player and hands the video on in the service intent
        // returned here.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private ServiceController<FloatingService> floatTwoFrom(int seconds) {
        // create then startCommand with flags 0 and start id 1, as the system would for the first
        // start.
        return Robolectric.buildService(FloatingService.class, floatFrom("two", seconds)).create().startCommand(0, 1);
    }

    private View floatingWindow() {
        // Views the app added to the window manager are searched for the one holding the floating
        // surface; null means no floating window is shown.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.floatingSurface) != null) {
                return view;
            }
        }
        return null;
    }

    private void createSurface(SurfaceView surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutTheOverlayPermissionTheFloatingButtonAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        open("two");
        click(R.id.btnFloatingWindow);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(player).getNextStartedActivity().getAction());
        assertFalse(player.isFinishing());
    }

    @Test
    public void theFloatingWindowPlaysTheSameVideoFromWhereThePlayerWas() {
        ServiceController<FloatingService> service = floatTwoFrom(20);
        // The service runs in the foreground, with its notification on this channel.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals("trendingappzone.mediaplayer.hdvideoplayer.ANDROID", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        createSurface(floatingWindow().findViewById(R.id.floatingSurface));
        // Read after the surface is created, lastPlayer is the newest player made, taken here as
        // the floating window's.
        ShadowMediaPlayer floating = lastPlayer;
        assertEquals(DataSource.toDataSource(new File(movies, "two.mp4").getAbsolutePath()), floating.getDataSource());
        // The floating player starts at the 20 s the full player had reached.
        assertEquals(20_000, floating.getCurrentPositionRaw(), 100);
        assertTrue(floating.isReallyPlaying());

        // A second Float while the window is up plays the newly handed video there.
        service.withIntent(floatFrom("three", 10)).startCommand(0, 2);
        assertEquals(DataSource.toDataSource(new File(movies, "three.mp4").getAbsolutePath()), floating.getDataSource());
        assertEquals(10_000, floating.getCurrentPositionRaw(), 100);
        assertTrue(floating.isReallyPlaying());
    }

    @Test
    public void theFloatingWindowGoesOnThroughTheListAndItsCloseStopsIt() {
        // Floated 120 s into the 125 s video, so 5 s are left and the 6 s idle passes the end,
        // moving the window on to one.
        ServiceController<FloatingService> service = floatTwoFrom(120);
        View window = floatingWindow();
        createSurface(window.findViewById(R.id.floatingSurface));
        ShadowMediaPlayer floating = lastPlayer;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(DataSource.toDataSource(new File(movies, "one.mp4").getAbsolutePath()), floating.getDataSource());
        assertTrue(floating.isReallyPlaying());

        // Close makes the service stop itself; destroying it removes the window and takes the
        // player to END.
        window.findViewById(R.id.floatingClose).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertNull(floatingWindow());
        assertEquals(ShadowMediaPlayer.State.END, floating.getState());
    }
}
