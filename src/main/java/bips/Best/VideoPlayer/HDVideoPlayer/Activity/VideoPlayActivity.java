/*
 * Full-screen video player that plays a shared static list of videos through one MediaPlayer drawn
 * on a resizable surface, starting at the index, folder name and path taken from the launching
 * intent. Playback setup waits for surfaceCreated, which calls startPlayback once the surface
 * exists; that method either prepares from the start or first asks whether to resume from a
 * position saved per path by saveWatchPosition. The player moves through the list on the next and
 * previous buttons, on completion, and from the can't-play dialog. A scheduled pool thread posts
 * to a main-thread Handler once a second so updateProgress can refresh the seek bars and time
 * labels. Vertical drags change brightness (left half) or volume (right half), horizontal drags
 * seek, pinches resize the surface, and a single tap or the delayed hideTask toggles the control
 * bars. Many views and the player are static fields, so the static helpers act on whichever
 * instance last ran initViews.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import bips.Best.VideoPlayer.HDVideoPlayer.R;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.FloatingService;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.DefaultFloatingLauncher;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.FloatingLauncher;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.PreferenceUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.ResizeSurfaceView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity serves as its own listener for every MediaPlayer callback and for surface lifecycle
 * events, as its own FloatingLauncher, and as the Runnable handed to a new Thread after each track
 * change.
 */
public class VideoPlayActivity extends Activity implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        FloatingLauncher,
        Runnable {

    /**
     * Static references to this activity and its views let static helpers such as toggleControls,
     * updatePlayButton and getSurfaceWidth run without an instance; initViews overwrites them each
     * time an instance is created.
     */
    public static Activity activity;
    public static RelativeLayout transparentView;
    public static ImageView lockButton;
    public static ImageView cutButton;
    public static ImageView unlockButton;
    /**
     * The one player shared by the handlers here; closeVideo and onDestroy release it and set it
     * to null, which is why several callers test for null before touching it.
     */
    public static MediaPlayer mediaPlayer;
    public static ImageView playButton;
    public static SeekBar mainSeekBar;
    public static SeekBar secondarySeekBar;
    public static ResizeSurfaceView surfaceView;
    /**
     * Delay in milliseconds before hideTask runs after a control interaction; because hideTask
     * toggles rather than hides, it only hides the bars if they are showing when it fires.
     */
    public int hideDelayMs = 1000;
    public static FrameLayout.LayoutParams videoLayoutParams;
    public static LinearLayout bottomControls;
    public static RelativeLayout titleContainer;
    /**
     * Built by initHideTask; every post is preceded by removeCallbacks, so at most one toggle is
     * pending on uiHandler at a time.
     */
    public static Runnable hideTask;
    public static Handler uiHandler = new Handler();
    /**
     * Replaced wholesale by setVideoList before launch; currentIndex points into it, and the list
     * is also handed to FloatingService when switching to the floating window.
     */
    public static ArrayList<VideoItem> videoList = new ArrayList<>();

    public static void setVideoList(ArrayList<VideoItem> list) {
        videoList = list;
    }

    /**
     * Static, so the locked state carries over to the next instance; initViews applies it through
     * setControlsVisible.
     */
    public static boolean isLocked;
    public static TextView forwardText;
    public static RelativeLayout forwardLayout;
    public static SeekBar brightnessSeekBar;
    public static ImageView brightnessIcon;
    public static SeekBar volumeSeekBar;
    public static ImageView volumeIcon;
    ImageView floatingButton;
    /**
     * Path of the file now loaded; it is also the suffix of every preference key for saved
     * positions, so changing it before saveWatchPosition changes which video's record gets
     * written.
     */
    private String videoPath = "";
    private int indexPlayed = 0;
    private FloatingLauncher floatingLauncher;
    private OrientationEventListener orientationListener;
    SurfaceHolder surfaceHolder;
    ProgressBar loadingProgress;
    String bucketDisplayName;
    String logTag = "video_view_activity";
    ImageView fullscreenButton;
    TextView currentTimeText;
    TextView totalTimeText;
    TextView secondaryCurrentTimeText;
    TextView secondaryTotalTimeText;
    TextView titleText;
    ImageView backButton;
    FrameLayout mainLayout;
    FrameLayout parentLayout;
    ImageView previousButton;
    ImageView nextButton;
    ImageView forwardButton;
    ImageView rewindButton;
    /**
     * Index into videoList of the playing item; it can run one past either end while a next or
     * previous press decides to close the activity.
     */
    int currentIndex = 0;
    /**
     * Starts true to match the landscape, full-screen window set up in onCreate and initViews.
     */
    boolean isFullscreen = true;
    LinearLayout fullscreenLayout;
    LinearLayout previousLayout;
    LinearLayout playLayout;
    LinearLayout nextLayout;
    LinearLayout scaleLayout;
    ImageView ratioButton;
    TextView zoomText;
    /**
     * Selects the layout applied by the next scaleLayout click, cycling 0, 1, 2, 3 and back to 0;
     * a failed case leaves it unchanged.
     */
    int scaleMode = 0;
    GestureDetector gestureDetector;
    /**
     * These flags lock a drag into the mode its first classified move chose: that move clears the
     * other two, so a drag that starts as brightness on the left half and drifts right or sideways
     * changes nothing else, and ACTION_UP sets all of them back to true.
     */
    boolean brightnessMode = true;
    boolean volumeMode = true;
    boolean seekMode = true;
    boolean tapAllowed = true;
    private boolean isTapGesture = true;
    private ScaleGestureDetector scaleDetector;
    private AudioManager audioManager;
    float screenWidth;
    float screenHeight;
    private int touchSlop;
    double zoomLevel;
    String resumeSetting = "0";
    String extraInfo = null;

    /**
     * Reads the start index, folder name and path from the launching intent, records the path as
     * last played, then builds views and listeners; the player is created in initViews, but no
     * file is loaded until surfaceCreated calls startPlayback.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        floatingLauncher = new DefaultFloatingLauncher(); // 悬浮窗初始化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape is requested up front; onVideoSizeChanged may switch to portrait once the real
        // frame size is known.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Cleared here so next, previous and completion advance through the list rather than
        // finishing the activity.
        this.finishPending = false;

        currentIndex = getIntent().getIntExtra("position", 0);
        bucketDisplayName = getIntent().getStringExtra("folderName");
        videoPath = getIntent().getStringExtra("video_path");
        // Stores the path under the last-played key; onPause later writes the video's name under
        // the same key.
        saveLastPlayedVideo();

        // Glide decodes an image from the file asynchronously to learn a width and height early;
        // onPrepared later overwrites both with the size the player reports.
        Glide
                .with(this)
                .asBitmap()
                .load(videoPath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // 获取视频的宽、高
                        videoWidth = bitmap.getWidth();
                        videoHeight = bitmap.getHeight();
                    }
                });
        // initViews has to run before bindListeners, because the listeners are attached to the
        // views it looks up.
        initViews();

        bindListeners();
    }

    /**
     * Looks up every view, registers the surface callback, starts the once-a-second progress
     * ticker, hides both control bars, creates the MediaPlayer with this activity as each
     * listener, and applies the stored lock state.
     */
    public void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        floatingButton = findViewById(R.id.btnFloatingWindow);

        lockButton = findViewById(R.id.lock_view);
        cutButton = findViewById(R.id.iv_video_cut);
        unlockButton = findViewById(R.id.ivunlock_view);
        transparentView = findViewById(R.id.rel_transpernt_view);
        surfaceView = findViewById(R.id.SurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer platform versions, where
        // the surface chooses its own type.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        forwardLayout = findViewById(R.id.forward);
        forwardText = findViewById(R.id.forward_text);
        forwardText.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.GONE);
        loadingProgress = findViewById(R.id.app_video_loading);
        playButton = findViewById(R.id.start);
        previousButton = findViewById(R.id.btn_pre);
        nextButton = findViewById(R.id.btnNext);
        fullscreenButton = findViewById(R.id.fullscreen);
        mainSeekBar = findViewById(R.id.progress);
        secondarySeekBar = findViewById(R.id.progress1);
        currentTimeText = findViewById(R.id.current);
        totalTimeText = findViewById(R.id.total);
        secondaryCurrentTimeText = findViewById(R.id.current1);
        secondaryTotalTimeText = findViewById(R.id.total1);
        bottomControls = findViewById(R.id.bottom_control);
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        parentLayout = findViewById(R.id.parentview);
        titleContainer = findViewById(R.id.title_container);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Both detectors are fed from mainLayout's touch listener and from onTouchEvent;
        // gestureDetector supplies the single tap that toggles the bars and scaleDetector the
        // pinch zoom.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        gestureDetector = new GestureDetector(this, new GestureListener());
        // Sizes as of this call; the volume step divides by screenHeight and the brightness/volume
        // split compares against half of screenWidth, so they are not refreshed after a rotation.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        forwardButton = findViewById(R.id.btn_forward);
        rewindButton = findViewById(R.id.btn_backword);
        fullscreenLayout = findViewById(R.id.fullscreeen_layout);
        previousLayout = findViewById(R.id.previous_layout);
        playLayout = findViewById(R.id.play_layout);
        nextLayout = findViewById(R.id.next_layout);
        scaleLayout = findViewById(R.id.scale_layout);
        zoomText = findViewById(R.id.zoom_percentage);
        zoomText.setVisibility(View.GONE);
        // finishPending is false on every path through onCreate, so on creation the enabled branch
        // with the normal icons applies.
        if (finishPending) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setBackgroundResource(R.drawable.pre_disable);
            nextButton.setBackgroundResource(R.drawable.next_disable);
        } else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            previousButton.setBackgroundResource(R.drawable.pre);
            nextButton.setBackgroundResource(R.drawable.next);
        }
        mainLayout = findViewById(R.id.main_layout);
        brightnessIcon = findViewById(R.id.brightness);
        brightnessSeekBar = findViewById(R.id.broght_seek);
        // Without thumbs the bars draw as plain progress strips.
        mainSeekBar.setThumb(null);
        mainSeekBar.setPadding(5, 5, 5, 5);
        brightnessSeekBar.setThumb(null);
        brightnessSeekBar.setPadding(5, 5, 5, 5);
        secondarySeekBar.setThumb(null);
        secondarySeekBar.setPadding(5, 5, 5, 5);
        volumeIcon = findViewById(R.id.volume);
        volumeSeekBar = findViewById(R.id.volume_seek);
        volumeSeekBar.setThumb(null);
        volumeSeekBar.setPadding(5, 5, 5, 5);
        ratioButton = findViewById(R.id.ratio);

        // 线程调度器(ScheduledExecutorService)
        // 新建一个ScheduledExecutorService,内部包含一个线程池
        scheduler = Executors.newScheduledThreadPool(1);
        // 延迟200ms后每隔1000ms向progressHandler发送一次消息以刷新进度;

        scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                 // Views may only be touched on the main thread, so the pool thread just sends a
                 // message and progressHandler calls updateProgress on the main looper.
                 progressHandler.sendMessage(progressHandler.obtainMessage());
            }
        }, 200L, 1000L, TimeUnit.MILLISECONDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
// 绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// 设置状态栏颜色
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        // Both bars start hidden; the next call, a tap, or hideTask decides when they show.
        bottomControls.setVisibility(View.INVISIBLE);
        titleContainer.setVisibility(View.INVISIBLE);
        // hideTask must exist before setControlsVisible and the listeners remove and re-post it.
        initHideTask();
        // A new player per instance, stored in the static field and so replacing whatever
        // reference an earlier instance left there.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // With isLocked false this slides both bars in, so an unlocked start shows the controls;
        // with it true the overlay and unlock button show instead.
        setControlsVisible(isLocked);
    }

    private void saveLastPlayedVideo() {
        PreferenceUtil.setString(this, "last_played_video", videoPath);
    }

    /**
     * 根据锁屏状态显示或隐藏控制栏
     *
     * @param isLocked
     */
    private void setControlsVisible(boolean isLocked) {
        // Locked shows the unlock button and the transparent overlay and slides both bars out;
        // unlocked does the reverse. Both branches cancel hideTask, so the bars stay as set until
        // a tap or the next control interaction re-posts it.
        if (isLocked) {
            unlockButton.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.VISIBLE);
            updatePlayButton();
            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
            bottomControls.startAnimation(slideDown);
            bottomControls.setVisibility(View.INVISIBLE);
            // Built from the title bar's measured height: moving from 0 to minus that height
            // slides it up by its full height, and setFillAfter keeps it there after the 500 ms
            // animation ends.
            Animation slideOut = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, -titleContainer.getHeight());
            slideOut.setDuration(500L);
            slideOut.setFillAfter(true);
            titleContainer.startAnimation(slideOut);
            titleContainer.setVisibility(View.INVISIBLE);
            uiHandler.removeCallbacks(hideTask);
        } else {
            transparentView.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            updatePlayButton();
            playButton.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
            bottomControls.startAnimation(slideUp);
            bottomControls.setVisibility(View.VISIBLE);
            Animation slideDown = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, -titleContainer.getHeight(), Animation.ABSOLUTE, 0.0F);
            slideDown.setDuration(500L);
            slideDown.setFillAfter(true);
            titleContainer.startAnimation(slideDown);
            titleContainer.setVisibility(View.VISIBLE);
            uiHandler.removeCallbacks(hideTask);
        }
    }

    /**
     * Attaches click, seek and touch handlers; most handlers first remove and re-post hideTask, so
     * the hide timer restarts at hideDelayMs from the latest interaction.
     */
    public void bindListeners() {
        floatingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoPlayActivity.this.onFloatingButtonClick();
            }
        });
        // The lock and unlock buttons flip the same static flag, so either one toggles the locked
        // state.
        lockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isLocked) {
                    isLocked = false;
                } else {
                    isLocked = true;
                }
                setControlsVisible(isLocked);
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isLocked) {
                    isLocked = false;
                } else {
                    isLocked = true;
                }
                setControlsVisible(isLocked);

            }
        });
        // Progress on the main bar is in milliseconds because its max is set from the duration;
        // only user drags seek, so updateProgress's own setProgress calls do not feed back into
        // seekTo.
        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (mediaPlayer != null) {
                        if (fromUser) {
                            uiHandler.removeCallbacks(hideTask);
                            uiHandler.postDelayed(hideTask, hideDelayMs);
                            mediaPlayer.getDuration();
                            mediaPlayer.seekTo(progress);
                            currentTimeText.setText(formatTime(progress));
                        }
                    }
                } catch (Exception e) {
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                uiHandler.removeCallbacks(hideTask);
                uiHandler.postDelayed(hideTask, hideDelayMs);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                uiHandler.removeCallbacks(hideTask);
                uiHandler.postDelayed(hideTask, hideDelayMs);
            }
        });
        // Switches between landscape full screen and portrait with the status bar shown, and swaps
        // the button icon to match.
        fullscreenLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                uiHandler.removeCallbacks(hideTask);
                uiHandler.postDelayed(hideTask, hideDelayMs);
                if (VideoPlayActivity.this.isFullscreen) {
                    VideoPlayActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    VideoPlayActivity.this.isFullscreen = false;
                    VideoPlayActivity.this.fullscreenButton.setBackgroundResource(R.drawable.portrait);
                } else {
                    VideoPlayActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    VideoPlayActivity.this.isFullscreen = true;
                    VideoPlayActivity.this.fullscreenButton.setBackgroundResource(R.drawable.full_screen);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoPlayActivity.this.onBackPressed();
            }
        });
        // If finishPending is set the first press closes the activity. Otherwise it advances the
        // index and reloads synchronously (stop, reset, setDataSource, prepare, start), then
        // zeroes both bars and sets their max to the new duration. Past the end, such as index 4
        // in a list of 4, it closes through onBackPressed.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    uiHandler.removeCallbacks(hideTask);
                    uiHandler.postDelayed(hideTask, hideDelayMs);
                    if (VideoPlayActivity.this.finishPending) {
                        VideoPlayActivity.this.finishPending = false;
                        VideoPlayActivity.this.finish();
                        return;
                    }
                    VideoPlayActivity.this.currentIndex = (1 + VideoPlayActivity.this.currentIndex);
                    VideoPlayActivity.updatePlayButton();
                    if (VideoPlayActivity.this.currentIndex < videoList.size()) {
                        VideoPlayActivity.this.videoPath = videoList.get(VideoPlayActivity.this.currentIndex).getPath();
                        try {
                            VideoPlayActivity.this.titleText.setText(videoList.get(VideoPlayActivity.this.currentIndex).getName());
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(VideoPlayActivity.this.videoPath);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            mainSeekBar.setProgress(0);
                            mainSeekBar.setMax(mediaPlayer.getDuration());
                            secondarySeekBar.setProgress(0);
                            secondarySeekBar.setMax(mediaPlayer.getDuration());
                            new Thread(VideoPlayActivity.this).start();
                        } catch (IOException e) {
                            Log.e(VideoPlayActivity.this.logTag, "onClick: " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        VideoPlayActivity.this.onBackPressed();
                    }
                } catch (Exception e) {
                    Log.e(VideoPlayActivity.this.logTag, "onClick: " + e.getMessage());
                }
            }
        });

        // Mirrors the next button in the other direction: from index 0 the index becomes -1, the
        // check fails, and the activity closes; an empty list closes it as well.
        previousLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    uiHandler.removeCallbacks(hideTask);
                    uiHandler.postDelayed(hideTask, hideDelayMs);
                    if (VideoPlayActivity.this.finishPending) {
                        VideoPlayActivity.this.finishPending = false;
                        VideoPlayActivity.this.finish();
                        return;
                    }
                    VideoPlayActivity.this.currentIndex = (-1 + VideoPlayActivity.this.currentIndex);
                    VideoPlayActivity.updatePlayButton();
                    if ((VideoPlayActivity.this.currentIndex >= 0) && (videoList.size() > 0)) {
                        VideoPlayActivity.this.videoPath = videoList.get(VideoPlayActivity.this.currentIndex).getPath();
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(VideoPlayActivity.this.videoPath);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            mainSeekBar.setProgress(0);
                            mainSeekBar.setMax(mediaPlayer.getDuration());
                            secondarySeekBar.setProgress(0);
                            secondarySeekBar.setMax(mediaPlayer.getDuration());
                            titleText.setText(videoList.get(VideoPlayActivity.this.currentIndex).getName());
                            new Thread(VideoPlayActivity.this).start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        VideoPlayActivity.this.onBackPressed();
                    }
                } catch (Exception e) {
                }
            }
        });

        // Toggles between playing and paused, then refreshes the icon from the new state.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                uiHandler.removeCallbacks(hideTask);
                uiHandler.postDelayed(hideTask, hideDelayMs);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                updatePlayButton();
            }
        });

        // Each click applies the layout for scaleMode and advances it: native frame size, fit to
        // screen keeping the aspect ratio, five times native size, then a box from the screen's
        // short side with the other side three quarters of it. Each case catches every exception
        // and returns, so a failure, such as videoLayoutParams still null before startPlayback,
        // leaves scaleMode where it was.
        scaleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                uiHandler.removeCallbacks(hideTask);
                uiHandler.postDelayed(hideTask, hideDelayMs);
                switch (scaleMode) {
                    default:
                        return;
                    case 0:
                        try {
                            int width = mediaPlayer.getVideoWidth();
                            int height = mediaPlayer.getVideoHeight();
                            videoLayoutParams.width = width;
                            videoLayoutParams.height = height;
                            surfaceView.setVideoSize(width, height);
                            surfaceView.invalidate();
                            ratioButton.setImageResource(R.drawable.scale);
                            scaleMode = (1 + scaleMode);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 1:
                        try {
                            // Fits by comparing aspect ratios: a 640x480 video (ratio 1.33) on a
                            // 2000x1000 display (ratio 2.0) is not wider, so height takes 1000 and
                            // width becomes (int)(1.33 x 1000) = 1333.
                            float videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int widthPixels = metrics.widthPixels;
                            int heightPixels = metrics.heightPixels;
                            float displayWidth = widthPixels;
                            float displayHeight = heightPixels;
                            if (videoRatio > displayWidth / displayHeight) {
                                videoLayoutParams.width = widthPixels;
                                videoLayoutParams.height = ((int) (displayWidth / videoRatio));
                            } else {
                                videoLayoutParams.width = ((int) (videoRatio * displayHeight));
                                videoLayoutParams.height = heightPixels;
                            }
                            surfaceView.setVideoSize(videoLayoutParams.width, videoLayoutParams.height);
                            surfaceView.invalidate();
                            ratioButton.setImageResource(R.drawable.original);
                            scaleMode = (1 + scaleMode);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 2:
                        try {
                            // Five times the native size, e.g. 640x360 becomes 3200x1800.
                            int width = mediaPlayer.getVideoWidth() * 5;
                            int height = mediaPlayer.getVideoHeight() * 5;
                            videoLayoutParams.width = width;
                            videoLayoutParams.height = height;
                            surfaceView.setVideoSize(width, height);
                            surfaceView.invalidate();
                            ratioButton.setImageResource(R.drawable.zoom);
                            scaleMode = (1 + scaleMode);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 3:
                        try {
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            int width;
                            int height;
                            // The division happens before the multiplication: on a 2340x1080
                            // landscape display height is 1080 and width is 1080 / 4 = 270, times
                            // 3 = 810.
                            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                                width = displayMetrics.widthPixels;
                                height = displayMetrics.widthPixels / 4 * 3;
                            } else {
                                height = displayMetrics.heightPixels;
                                width = displayMetrics.heightPixels / 4 * 3;
                            }
                            videoLayoutParams.width = width;
                            videoLayoutParams.height = height;
                            surfaceView.setVideoSize(width, height);
                            surfaceView.invalidate();
                            ratioButton.setImageResource(R.drawable.strach);
                            scaleMode = 0;
                        } catch (Exception e) {
                        }
                }
            }
        });
        // Touches on the bottom bar only restart the hide timer; returning true consumes them
        // there.
        bottomControls.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                uiHandler.removeCallbacks(hideTask);
                uiHandler.postDelayed(hideTask, hideDelayMs);
                return true;
            }
        });
        // Same gesture handling as onTouchEvent, plus a write-settings check before brightness
        // changes and muting the player while seeking; since this listener returns true, these
        // touches never reach the activity's onTouchEvent.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                float x = event.getX();
                float y = event.getY();
                scaleDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 0
                        // touchStart moves with every processed move so deltas are per event,
                        // while touchDown keeps the press point for the distance check on release.
                        VideoPlayActivity.this.touchStartX = x;
                        VideoPlayActivity.this.touchStartY = y;
                        VideoPlayActivity.this.touchDownX = ((int) x);
                        VideoPlayActivity.this.touchDownY = ((int) y);
                        break;

                    case MotionEvent.ACTION_UP:
                        try {

                            // Lifting the finger restores full player volume after the mute
                            // applied while seeking, re-enables all three drag modes for the next
                            // gesture and hides every gesture indicator.
                            mediaPlayer.setVolume(1.0F, 1.0F);
                            brightnessMode = true;
                            volumeMode = true;
                            seekMode = true;
                            tapAllowed = true;
                            zoomText.setVisibility(View.GONE);
                            brightnessIcon.setVisibility(View.GONE);
                            brightnessSeekBar.setVisibility(View.GONE);
                            volumeIcon.setVisibility(View.GONE);
                            volumeSeekBar.setVisibility(View.GONE);
                            forwardLayout.setVisibility(View.GONE);
                            forwardText.setVisibility(View.GONE);
                            float distanceX = Math.abs(x - VideoPlayActivity.this.touchDownX);
                            float distanceY = Math.abs(y - VideoPlayActivity.this.touchDownY);
                            if ((distanceX > VideoPlayActivity.this.touchSlop) || (distanceY > VideoPlayActivity.this.touchSlop)) {
                                VideoPlayActivity.this.isTapGesture = false;
                            }
                            VideoPlayActivity.this.touchStartX = 0.0F;
                            VideoPlayActivity.this.touchStartY = 0.0F;
                            VideoPlayActivity.this.touchDownX = 0;

                            VideoPlayActivity.this.isTapGesture = true;
                        } catch (Exception e) {
                            VideoPlayActivity.this.finish();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE: // 2
                        // Example: absX 12 and absY 30 past the slop on both axes makes it
                        // vertical. A move within the slop on both axes returns early without
                        // updating touchStart, so small moves add up until one axis passes it.
                        float deltaX = x - VideoPlayActivity.this.touchStartX;
                        float deltaY = y - VideoPlayActivity.this.touchStartY;
                        float absX = Math.abs(deltaX);
                        float absY = Math.abs(deltaY);
                        // 1 表示垂直滑动, 0 表示水平滑动
                        int vertical;
                        if ((absX > touchSlop) && (absY > touchSlop)) {
                            vertical = (absX < absY) ? 1 : 0;
                        } else if ((absX < touchSlop) && (absY > touchSlop)) {
                            vertical = 1;
                        } else if ((absX > touchSlop) && (absY < touchSlop)) {
                            vertical = 0;
                        } else {
                            return true;
                        }
                        if (vertical != 0) {

                            // 垂直滑动: 左半屏调节亮度, 右半屏调节音量
                            if ((x < screenWidth / 2.0F) && (brightnessMode)) {
                                if ((bottomControls.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE)) {
                                    updatePlayButton();
                                    bottomControls.setVisibility(View.INVISIBLE);
                                    titleContainer.setVisibility(View.INVISIBLE);
                                }
                                zoomText.setVisibility(View.GONE);
                                brightnessIcon.setVisibility(View.VISIBLE);
                                brightnessSeekBar.setVisibility(View.VISIBLE);
                                volumeIcon.setVisibility(View.GONE);
                                volumeSeekBar.setVisibility(View.GONE);
                                forwardLayout.setVisibility(View.GONE);
                                forwardText.setVisibility(View.GONE);
                                brightnessMode = true;
                                volumeMode = false;
                                seekMode = false;
                                tapAllowed = false;
                                // 亮度;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Changing the system brightness setting requires
                                    // write-settings permission from API 23 on, so without it the
                                    // dialog is shown instead and brightness stays as it is.
                                    boolean settingsCanWrite = Settings.System.canWrite(VideoPlayActivity.this);
                                    if (!settingsCanWrite) {
                                        showWriteSettingsDialog();
                                    } else {
                                        // 手指向下移动时deltaY>0, 降低亮度; 向上移动时提高亮度
                                        if (deltaY > 0.0F) {
                                            decreaseBrightness(absY);
                                        } else if (deltaY < 0.0F) {
                                            increaseBrightness(absY);
                                        }
                                    }
                                } else {
                                    if (deltaY > 0.0F) {
                                        decreaseBrightness(absY);
                                    } else if (deltaY < 0.0F) {
                                        increaseBrightness(absY);
                                    }
                                }
                            } else if (volumeMode) {
                                // 音量
                                if ((bottomControls.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE)) {
                                    updatePlayButton();
                                    bottomControls.setVisibility(View.INVISIBLE);
                                    titleContainer.setVisibility(View.INVISIBLE);
                                }
                                zoomText.setVisibility(View.GONE);
                                volumeIcon.setVisibility(View.VISIBLE);
                                volumeSeekBar.setVisibility(View.VISIBLE);
                                brightnessIcon.setVisibility(View.GONE);
                                brightnessSeekBar.setVisibility(View.GONE);
                                forwardLayout.setVisibility(View.GONE);
                                forwardText.setVisibility(View.GONE);
                                brightnessMode = false;
                                volumeMode = true;
                                seekMode = false;
                                tapAllowed = false;

                                if (deltaY > 0.0F) {
                                    decreaseVolume(absY);
                                } else if (deltaY < 0.0F) {
                                    increaseVolume(absY);
                                }
                            }
                        } else if (seekMode) {
                            // 水平滑动快进快退;
                            if (bottomControls.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                                updatePlayButton();
                                bottomControls.setVisibility(View.INVISIBLE);
                                titleContainer.setVisibility(View.INVISIBLE);
                            }

                            zoomText.setVisibility(View.GONE);
                            brightnessIcon.setVisibility(View.GONE);
                            brightnessSeekBar.setVisibility(View.GONE);
                            volumeIcon.setVisibility(View.GONE);
                            volumeSeekBar.setVisibility(View.GONE);
                            forwardLayout.setVisibility(View.VISIBLE);
                            forwardText.setVisibility(View.VISIBLE);
                            brightnessMode = false;
                            volumeMode = false;
                            seekMode = true;
                            tapAllowed = false;
                            // 声音调为0;
                            mediaPlayer.setVolume(0.0F, 0.0F);

                            if (deltaX > 0.0F) {
                                seekForward(absX);
                            } else if (deltaX < 0.0F) {
                                seekBackward(absX);
                            }
                        }
                        // Resetting the start point makes the next move's delta relative to this
                        // event, so each adjustment reflects only the latest few pixels.
                        VideoPlayActivity.this.touchStartX = x;
                        VideoPlayActivity.this.touchStartY = y;
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 弹出申请修改系统设置权限的提示框
     */
    private void showWriteSettingsDialog() {

        // Inflates a custom layout whose ok view dismisses the dialog and opens the system screen
        // where the user can let this package modify system settings; nothing waits for the user's
        // choice.
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_writesetting, null);
            builder.setView(view);
            TextView ok = view.findViewById(R.id.ok);
            final AlertDialog dialog = builder.create();
            dialog.show();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The package: URI scopes the settings screen to this app; setData
                            // then sets the same URI again.
                            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + VideoPlayActivity.this.getPackageName()));
                            settingsIntent.setData(Uri.parse("package:" + VideoPlayActivity.this.getPackageName()));
                            VideoPlayActivity.this.startActivity(settingsIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            return;
        }
    }

    @Override
    protected  void onActivityResult(int requestCode,int resultCode,Intent data){
        // Receives the outcome of the overlay-permission request that launchFloatingWindow starts
        // with request code 0 and only logs it, so after granting the user presses the floating
        // button again.
        super.onActivityResult(requestCode,resultCode,data);
        Log.e("TAG", "onActivityResult: "+requestCode+"  >  "+resultCode );


    }

    /**
     * Names the current video and, on ok, moves to the next one: advances currentIndex, loads and
     * prepares it on the current surface, resets both bars and refreshes the icon. Past the last
     * video it closes through onBackPressed. If currentIndex is outside the list, the name lookup
     * throws and the outer catch returns without showing anything.
     */
    public void showCantPlayDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_cantplay, null);
            builder.setView(view);
            TextView vidName = view.findViewById(R.id.text_videoname);
            TextView ok = view.findViewById(R.id.ok);
            vidName.setText(videoList.get(currentIndex).getName());
            final AlertDialog dialog = builder.create();
            dialog.show();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {

                        // The index moves on before the check, so the file that failed is skipped
                        // rather than retried.
                        currentIndex++;
                        if (currentIndex < videoList.size()) {
                            videoPath = videoList.get(currentIndex).getPath();
                            titleText.setText(videoList.get(currentIndex).getName());
                            if (mediaPlayer != null) {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(videoPath);
                                mediaPlayer.setDisplay(surfaceHolder);
                                mediaPlayer.prepare();
                            }

                        } else {
                            // Past the last video the player closes, as next does.
                            onBackPressed();
                            return;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException ignore) {

                    }
                    surfaceView.requestFocus();
                    mainSeekBar.setProgress(0);
                    secondarySeekBar.setProgress(0);
                    mainSeekBar.setMax(mediaPlayer.getDuration());
                    secondarySeekBar.setMax(mediaPlayer.getDuration());
                    new Thread(VideoPlayActivity.this).start();

                    updatePlayButton();
                }
            });

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Called from surfaceCreated, so it runs whenever the surface is created, including after
     * returning to the activity. Apart from setFloatingLauncher, the four hook calls reach this
     * activity's own empty methods. It then prepares from the start, asks whether to resume, or,
     * when SHOW_RESUME holds any value other than "0", prepares without asking; onPrepared then
     * starts the video.
     */
    void startPlayback() {
        // Points the launcher at this activity, replacing the DefaultFloatingLauncher from
        // onCreate, so from here on the floating button runs launchFloatingWindow below.
        setFloatingLauncher(this);
        onWindowConfigured(getWindow());
        onPlaybackReady();
        onIndexChanged(indexPlayed);
        try {

            titleText.setText(videoList.get(currentIndex).getName());

            // Saved positions are keyed by the video's path. Equal h/m/s against the saved totals
            // means the last session stopped at the end, to the second, so playback starts over
            // instead of asking.
            if (PreferenceUtil.getString(this, "SHOW_RESUME").equals("0")) {
                // 上次已播放完毕则从头播放, 否则询问是否继续播放
                if (PreferenceUtil.getInt(this, "hour" + videoPath) == PreferenceUtil.getInt(this, "total_hour" + videoPath)
                        && PreferenceUtil.getInt(this, "second" + videoPath) == PreferenceUtil.getInt(this, "total_second" + videoPath)
                        && PreferenceUtil.getInt(this, "minute" + videoPath) == PreferenceUtil.getInt(this, "total_minute" + videoPath)) {
                    try {
                        // Saved h/m/s equal to the totals, e.g. 0:12:30 of 0:12:30, reload the
                        // file from the start; a load failure shows the can't-play dialog, which
                        // offers the next video.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoPath);
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        Log.v("CUSTOM_VIDEO_PLAYER", e.getMessage());
                        showCantPlayDialog();
                    }
                    new Thread(this).start();
                } else {
                    showResumeDialog();
                }
            } else {
                // With the resume prompt turned off, the file is loaded without consulting the
                // saved position.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();
            }

            // The MATCH_PARENT object is replaced on the next line by the surface's own params, so
            // later width and height edits in the scale and pinch code modify the surface's live
            // layout params.
            videoLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            videoLayoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            updatePlayButton();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Start over reloads the file without seeking; resume reloads it, sets both bars to the saved
     * millisecond position and seeks there. Both paths reload with reset, setDataSource and
     * prepare, and both start a new Thread on this activity.
     */
    private void showResumeDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_startresume, null);
            builder.setView(view);
            TextView vidName = view.findViewById(R.id.text_videoname);
            TextView startover = view.findViewById(R.id.startover);
            TextView resume = view.findViewById(R.id.resume);
            vidName.setText(videoList.get(currentIndex).getName());
            final AlertDialog dialog = builder.create();
            dialog.show();
            startover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoPath);
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        // A file that cannot be loaded leads to the can't-play dialog, which
                        // offers the next video.
                        showCantPlayDialog();
                        e.printStackTrace();
                    }
                    surfaceView.requestFocus();
                    mainSeekBar.setProgress(0);
                    secondarySeekBar.setProgress(0);
                    mainSeekBar.setMax(mediaPlayer.getDuration());
                    secondarySeekBar.setMax(mediaPlayer.getDuration());

                    new Thread(VideoPlayActivity.this).start();

                    updatePlayButton();
                }
            });

            resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(videoPath);
                            mediaPlayer.setDisplay(surfaceHolder);
                            mediaPlayer.prepare();
                        }
                        surfaceView.requestFocus();
                        mainSeekBar.setProgress(PreferenceUtil.getInt(VideoPlayActivity.this, "duration" + videoPath));
                        secondarySeekBar.setProgress(PreferenceUtil.getInt(VideoPlayActivity.this, "duration" + videoPath));
                        // Seeks to the raw millisecond position saved by saveWatchPosition under
                        // the same path.
                        mediaPlayer.seekTo(PreferenceUtil.getInt(VideoPlayActivity.this, "duration" + videoPath));
                        mainSeekBar.setMax(mediaPlayer.getDuration());
                        secondarySeekBar.setMax(mediaPlayer.getDuration());
                        new Thread(VideoPlayActivity.this).start();
                        updatePlayButton();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Runs on the main thread once a second via progressHandler and skips paused or released
     * players, so the bars and labels stay at the last position while paused. Both seek bars take
     * the position in milliseconds, matching the max set from the duration.
     */
    private void updateProgress() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.getDuration();
                // 返回当前播放器所在的位置;
                int currentPosition = mediaPlayer.getCurrentPosition();
                // 当前播放视频时间
                currentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                // 总时间长
                totalTimeText.setText(formatTime(mediaPlayer.getDuration()));
                secondaryCurrentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                secondaryTotalTimeText.setText(formatTime(mediaPlayer.getDuration()));
                mainSeekBar.setProgress(currentPosition);
                secondarySeekBar.setProgress(currentPosition);
                updatePlayButton();
            }
        } catch (IllegalFormatConversionException e) {
            return;
        }
    }

    /**
     * The icon shows the action a press would take: pause while playing, play otherwise. It does
     * nothing once the player has been released and set to null.
     */
    public static void updatePlayButton() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.pause);
            } else {
                playButton.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * Rebuilt by each instance; the Runnable calls the static toggle, which reads the static view
     * fields, so it acts on whichever instance set them last.
     */
    public static void initHideTask() {
        hideTask = new Runnable() {
            public void run() {
                VideoPlayActivity.runHideTask();
            }
        };
    }

    public static void runHideTask() {
        toggleControls();
    }

    /**
     * Shows both bars when both are hidden and schedules a hide after 3000 ms; otherwise hides
     * them, so when only one is visible the call hides both.
     */
    public static void toggleControls() {
        if ((bottomControls.getVisibility() != View.VISIBLE) && (titleContainer.getVisibility() != View.VISIBLE)) {
            updatePlayButton();
            playButton.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
            bottomControls.startAnimation(slideUp);
            bottomControls.setVisibility(View.VISIBLE);
            Animation slideDown = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, -titleContainer.getHeight(), Animation.ABSOLUTE, 0.0F);
            slideDown.setDuration(500L);
            slideDown.setFillAfter(true);
            titleContainer.startAnimation(slideDown);
            titleContainer.setVisibility(View.VISIBLE);
            uiHandler.removeCallbacks(hideTask);
            // 3000 ms here against hideDelayMs elsewhere: bars opened by a tap stay for 3 s, and
            // any control interaction cuts the remaining time to 1 s.
            uiHandler.postDelayed(hideTask, 3000L);
        } else {
            updatePlayButton();
            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
            bottomControls.startAnimation(slideDown);
            bottomControls.setVisibility(View.INVISIBLE);
            Animation slideOut = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, -titleContainer.getHeight());
            slideOut.setDuration(500L);
            slideOut.setFillAfter(true);
            titleContainer.startAnimation(slideOut);
            titleContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重新获取surfaceHolder并注册回调;
     */
    protected void onResume() {
        // When the surface is recreated after the activity returns to the front, surfaceCreated
        // runs again and startPlayback reloads the video, possibly asking to resume.
        super.onResume();
        surfaceView = findViewById(R.id.SurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    protected void onStop() {
        // A stopped player has to be prepared again before it can start; startPlayback does that
        // through surfaceCreated when the activity returns.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        super.onStop();
    }

    /**
     * Records the current video's name under the last-played key, the folder under the last-bucket
     * key, and the name again under a key equal to the folder name. When currentIndex has run one
     * past the end, e.g. 5 in a list of 5, the entry at index 4 is stored instead.
     */
    protected void onPause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        try {

            if (videoList != null) {
                if (videoList.size() > currentIndex) {
                    PreferenceUtil.setString(this, "last_played_video", videoList.get(currentIndex).getName());
                    PreferenceUtil.setString(this, "last_bucket", bucketDisplayName);
                    PreferenceUtil.setString(this, bucketDisplayName, videoList.get(currentIndex).getName());
                } else if (currentIndex >= 0) {

                    PreferenceUtil.setString(this, "last_played_video", videoList.get(currentIndex - 1).getName());
                    PreferenceUtil.setString(this, "last_bucket", bucketDisplayName);
                    PreferenceUtil.setString(this, bucketDisplayName, videoList.get(currentIndex - 1).getName());

                }

            }
        } catch (Exception e) {
        }

        super.onPause();

    }

    /**
     * Saves only while the player is playing, so a paused video keeps its older record. The
     * position and duration go in as h/m/s under keys ending in the path, plus the raw position in
     * ms under "duration" plus the path. Example: 3725400 ms gives 1 hour, 3725400 % 3600000 =
     * 125400 / 60000 = 2 minutes, and 3725400 % 60000 = 5400 / 1000 = 5 seconds.
     */
    protected void saveWatchPosition(int index) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // 获取音视频 总长度
                int duration = mediaPlayer.getDuration();
                int position = mediaPlayer.getCurrentPosition();
                int totalHours = duration / 3600000;
                int totalMinutes = duration % 3600000 / 60000;
                int totalSeconds = duration % 60000 / 1000;
                int hours = position / 3600000;
                int minutes = position % 3600000 / 60000;
                int seconds = position % 60000 / 1000;
                if (totalHours > 0) {
                    System.out.print(" 1 = " + index + String.format("%02d:%02d:%02d/%02d:%02d:%02d", hours, minutes, seconds, totalHours, totalMinutes, totalSeconds));

                } else {
                    System.out.print(" 1 = " + index + String.format("%02d:%02d/%02d:%02d", minutes, seconds, totalMinutes, totalSeconds));

                }
                // startPlayback compares these h/m/s fields with the totals to decide whether to
                // offer a resume.
                PreferenceUtil.setInt(this, "hour" + videoPath, hours);
                PreferenceUtil.setInt(this, "minute" + videoPath, minutes);
                PreferenceUtil.setInt(this, "second" + videoPath, seconds);
                PreferenceUtil.setInt(this, "total_hour" + videoPath, totalHours);
                PreferenceUtil.setInt(this, "total_minute" + videoPath, totalMinutes);
                PreferenceUtil.setInt(this, "total_second" + videoPath, totalSeconds);
                PreferenceUtil.setInt(this, "duration" + videoPath, mediaPlayer.getCurrentPosition());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Back always goes through closeVideo, so the position is saved and the player released.
     */
    public void onBackPressed() {
        closeVideo();
    }

    /**
     * super.onBackPressed finishes the activity first; the position is saved afterwards while the
     * player still exists, and then the player is released and set to null so onDestroy and the
     * static helpers skip it.
     */
    private void closeVideo() {
        super.onBackPressed();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        saveWatchPosition(currentIndex);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setResult(RESULT_OK, new Intent());
    }

    /**
     * Shutting down the scheduler stops the progress ticks; the player is released here only if
     * closeVideo has not done so already.
     */
    protected void onDestroy() {
        super.onDestroy();
        scheduler.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Auto-advances like the next button, and finishPending closes the activity instead. After the
     * last video the activity closes; unlike the next button, this path does not reset the seek
     * bars.
     */
    public void onCompletion(MediaPlayer player) {
       // 播放完成后播放下一个视频
        if (finishPending) {
            finishPending = false;
            finish();
        } else {
            currentIndex++;
            if (currentIndex < videoList.size()) {
                titleText.setText(videoList.get(currentIndex).getName());
                videoPath = videoList.get(currentIndex).getPath();
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoPath);
                    // 准备就绪
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Records the reported frame size, sizes both bars to the duration in ms, and starts the
     * video; startPlayback and the dialogs prepare without calling start, so on those paths this
     * is the only start.
     */
    public void onPrepared(MediaPlayer player) {
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        // 设置主进度条时长;
        mainSeekBar.setMax(player.getDuration());
        // 辅助控制进度条;
        secondarySeekBar.setMax(player.getDuration());
        player.start();
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Once the surface exists the player can draw into it, so loading waits until here. Nothing
     * loads if the player has been released and set to null, or if the intent carried no path.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // 要保存surfaceHolder ;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(this.surfaceHolder);
            this.surfaceHolder = holder;
            if (videoPath != null) {
                startPlayback();
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 切换到悬浮窗播放
     */
    public void onFloatingButtonClick() {
        // Delegates to the current launcher: before startPlayback runs that is the
        // DefaultFloatingLauncher from onCreate, afterwards this activity's launchFloatingWindow.
        floatingLauncher.launchFloatingWindow();
    }

    public void setFloatingLauncher(FloatingLauncher launcher) {
        this.floatingLauncher = launcher;
    }


    int videoWidth;
    int videoHeight;
    ScheduledExecutorService scheduler;
    private int touchDownX;
    private int touchDownY;
    private float touchStartX;
    private float touchStartY;
    /**
     * Created on the main thread as a field initializer, so it binds to the main looper and
     * handleMessage runs where views can be updated.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message message) {

            updateProgress();
        }
    };
    /**
     * When true, next, previous or completion finish the activity instead of advancing and clear
     * the flag.
     */
    boolean finishPending = false;

    public void onSeekComplete(MediaPlayer player) {
    }

    /**
     * Chooses orientation from the frame's shape: 720x1280 requests portrait and 1920x1080
     * landscape; a square frame, or a size of 0x0, counts as landscape.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width < height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /**
     * Receives touches that no view consumed, such as those outside mainLayout; it mirrors
     * mainLayout's listener but changes brightness without the write-settings check and does not
     * mute the player while seeking.
     */
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        scaleDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                touchDownX = (int) x;
                touchDownY = (int) y;
                break;

            case MotionEvent.ACTION_UP: {
                brightnessMode = true;
                volumeMode = true;
                seekMode = true;
                tapAllowed = true;
                zoomText.setVisibility(View.GONE);
                brightnessIcon.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                volumeIcon.setVisibility(View.GONE);
                volumeSeekBar.setVisibility(View.GONE);
                forwardLayout.setVisibility(View.GONE);
                forwardText.setVisibility(View.GONE);

                float distanceX = Math.abs(x - this.touchDownX);
                float distanceY = Math.abs(y - this.touchDownY);
                if ((distanceX > touchSlop) || (distanceY > touchSlop)) {
                    this.isTapGesture = false;
                }
                this.touchStartX = 0.0F;
                this.touchStartY = 0.0F;
                this.touchDownX = 0;

                this.isTapGesture = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float deltaX = x - touchStartX;
                float deltaY = y - touchStartY;
                float absX = Math.abs(deltaX);
                float absY = Math.abs(deltaY);
                // 1 表示垂直滑动, 0 表示水平滑动
                int vertical;
                if ((absX > touchSlop) && (absY > touchSlop)) {
                    vertical = (absX < absY) ? 1 : 0;
                } else if ((absX < touchSlop) && (absY > touchSlop)) {
                    vertical = 1;
                } else if ((absX > touchSlop) && (absY < touchSlop)) {
                    vertical = 0;
                } else {
                    return true;
                }
                if (vertical != 0) {
                    if ((x < screenWidth / 2.0F) && (brightnessMode)) {
                        // 左半屏调节亮度
                        if ((bottomControls.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE)) {
                            updatePlayButton();
                            bottomControls.setVisibility(View.INVISIBLE);
                            titleContainer.setVisibility(View.INVISIBLE);
                        }
                        zoomText.setVisibility(View.GONE);
                        brightnessIcon.setVisibility(View.VISIBLE);
                        brightnessSeekBar.setVisibility(View.VISIBLE);
                        volumeIcon.setVisibility(View.GONE);
                        volumeSeekBar.setVisibility(View.GONE);
                        forwardLayout.setVisibility(View.GONE);
                        forwardText.setVisibility(View.GONE);
                        brightnessMode = true;
                        volumeMode = false;
                        seekMode = false;
                        tapAllowed = false;
                        if (deltaY > 0.0F) {
                            decreaseBrightness(absY);
                        } else if (deltaY < 0.0F) {
                            increaseBrightness(absY);
                        }
                    } else if (volumeMode) {
                        // 调节音量
                        if ((bottomControls.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE)) {
                            updatePlayButton();
                            bottomControls.setVisibility(View.INVISIBLE);
                            titleContainer.setVisibility(View.INVISIBLE);
                        }
                        zoomText.setVisibility(View.GONE);
                        volumeIcon.setVisibility(View.VISIBLE);
                        volumeSeekBar.setVisibility(View.VISIBLE);
                        brightnessIcon.setVisibility(View.GONE);
                        brightnessSeekBar.setVisibility(View.GONE);
                        forwardLayout.setVisibility(View.GONE);
                        forwardText.setVisibility(View.GONE);
                        brightnessMode = false;
                        volumeMode = true;
                        seekMode = false;
                        tapAllowed = false;
                        if (deltaY > 0.0F) {
                            decreaseVolume(absY);
                        } else if (deltaY < 0.0F) {
                            increaseVolume(absY);
                        }
                    }
                } else if (seekMode) {
                    // 前进后退
                    if ((bottomControls.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE)) {
                        updatePlayButton();
                        bottomControls.setVisibility(View.INVISIBLE);
                        titleContainer.setVisibility(View.INVISIBLE);
                    }
                    zoomText.setVisibility(View.GONE);
                    brightnessIcon.setVisibility(View.GONE);
                    brightnessSeekBar.setVisibility(View.GONE);
                    volumeIcon.setVisibility(View.GONE);
                    volumeSeekBar.setVisibility(View.GONE);
                    forwardLayout.setVisibility(View.VISIBLE);
                    forwardText.setVisibility(View.VISIBLE);
                    brightnessMode = false;
                    volumeMode = false;
                    seekMode = true;
                    tapAllowed = false;

                    if (deltaX > 0.0F) {
                        seekForward(absX);
                    } else if (deltaX < 0.0F) {
                        seekBackward(absX);
                    }
                }

                this.touchStartX = x;
                this.touchStartY = y;
                break;
            }

            default:
                break;
        }
        return true;
    }


    /**
     * Steps down by brightnessStep whatever the drag distance, and only while the result stays
     * above 0: from 15 it goes to 5, and from 5 it stays, since 5 - 10 is not above 0.
     */
    private void decreaseBrightness(float distance) {
        int brightness = getBrightness();
        if (brightness - brightnessStep > 0) {
            brightness -= brightnessStep;
            setWindowBrightness(activity.getWindow(), brightness);
        }
    }

    /**
     * Steps up by brightnessStep only while the result is at most 255, so 245 becomes 255 and 250
     * stays at 250.
     */
    private void increaseBrightness(float distance) {
        int brightness = (brightnessStep + getBrightness());
        if (brightness <= 255) {
            setWindowBrightness(activity.getWindow(), brightness);
        }
    }

    /**
     * Brightness step on the 0 to 255 scale used by the system setting and the window fraction
     * below.
     */
    final int brightnessStep = 10;

    /**
     * Static size getters read the current SurfaceView, so they reflect its last layout pass
     * rather than the video's native size.
     */
    public static int getSurfaceWidth() {
        return surfaceView.getWidth();
    }

    public static int getSurfaceHeight() {
        return surfaceView.getHeight();
    }

    /**
     * Writes the system-wide setting, which needs write-settings permission from API 23 on, then
     * sets this window's own brightness as a 0.0 to 1.0 fraction, e.g. 128 gives about 0.50, and
     * shows the value read back on the brightness bar.
     */
    void setWindowBrightness(Window window, int brightness) {
        Settings.System.putInt(getContentResolver(), "screen_brightness", brightness);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = (brightness / 255.0F);
        window.setAttributes(layoutParams);
        brightnessSeekBar.setProgress(Settings.System.getInt(getContentResolver(), "screen_brightness", 0));
    }

    /**
     * Reads the system value, defaulting to 0 when it is unset, and syncs the bar to it as a side
     * effect.
     */
    int getBrightness() {
        brightnessSeekBar.setProgress(Settings.System.getInt(getContentResolver(), "screen_brightness", 0));
        return Settings.System.getInt(getContentResolver(), "screen_brightness", 0);
    }

    /**
     * The step scales with drag distance against screen height: with a maximum of 15 and a screen
     * 1080 px high, a 30 px move gives (int)(30 / 1080 x 15 x 3) = (int)1.25 = 1 level, while a 20
     * px move gives 0 and changes nothing. The result is clamped at 0.
     */
    private void decreaseVolume(float distance) {
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = Math.max(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - (int) (distance / screenHeight * maxVolume * 3.0F), 0);
        // Flag 0 changes the level without showing the system volume panel.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
        if (curVolume == 0) {
            volumeIcon.setImageResource(R.drawable.volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.volume_on);
        }

        volumeSeekBar.setProgress(curVolume);
        mediaPlayer.setVolume(curVolume, curVolume);
    }

    /**
     * Same distance-based step as decreaseVolume, clamped at the stream maximum instead of at 0.
     */
    private void increaseVolume(float distance) {
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = Math.min(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (int) (distance / screenHeight * maxVolume * 3.0F), maxVolume);
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
        volumeSeekBar.setProgress(curVolume);
        if (curVolume == 0) {
            volumeIcon.setImageResource(R.drawable.volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.volume_on);
        }
        mediaPlayer.setVolume(curVolume, curVolume);

    }

    /**
     * The offset is 50 ms per pixel of this move: a 20 px move gives (int)(2000.0) / 2 = 1000 ms
     * ahead of the current position.
     */
    public void seekForward(float distance) {
        if (mediaPlayer != null) {
            // 将水平滑动距离换算为跳转时长;
            int seekValue = (int) (distance * 100.0F) / 2;
            int currentTime = mediaPlayer.getCurrentPosition() + seekValue;
            forwardText.setText(formatTime(currentTime));
            secondarySeekBar.setProgress(currentTime);
            mediaPlayer.seekTo(currentTime);
        }
    }

    /**
     * Same 50 ms per pixel as seekForward, subtracted from the current position.
     */
    public void seekBackward(float distance) {
        if (mediaPlayer != null) {
            int seekValue = (int) (distance * 100.0F) / 2;
            int currentTime = mediaPlayer.getCurrentPosition() - seekValue;
            forwardText.setText(formatTime(currentTime));
            secondarySeekBar.setProgress(currentTime);
            mediaPlayer.seekTo(currentTime);
        }
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds below an hour and as h:mm:ss from an
     * hour on: 65000 gives 01:05 and 3725000 gives 1:02:05.
     */
    public static String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        StringBuilder builder = new StringBuilder();
        // A new Formatter for each call keeps the method free of shared state; digits follow the
        // device locale.
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        builder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    // 悬浮窗
    @Override
    public void launchFloatingWindow() {
        // On API 23 and later without overlay permission it opens the system permission screen and
        // returns, so playback continues here. Otherwise it hands the list, path and current
        // position in ms to FloatingService, opens the home screen and finishes; on API 26 and
        // later the service is started with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isCanDrawOverlay = Settings.canDrawOverlays(this);
            if (!isCanDrawOverlay) {
                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(permissionIntent, 0);
            } else {
                FloatingService.setVideoList(videoList);
                Intent serviceIntent = new Intent(this, FloatingService.class);
                serviceIntent.putExtra("video_path", videoPath);
                serviceIntent.putExtra("current_position", mediaPlayer.getCurrentPosition());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                // The home screen comes to the front while the service takes over playback, and
                // this activity finishes.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                finish();
            }
        } else {
            FloatingService.setVideoList(videoList);
            Intent serviceIntent = new Intent(this, FloatingService.class);
            serviceIntent.putExtra("video_path", videoPath);
            serviceIntent.putExtra("current_position", mediaPlayer.getCurrentPosition());
            startService(serviceIntent);
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
        }
    }

    /**
     * Hooks from FloatingLauncher that startPlayback calls; they do no work here.
     */
    public void onWindowConfigured(Window window) {
    }

    public void onIndexChanged(int index) {
    }

    public void onPlaybackReady() {
    }

    /**
     * Each track change starts a new Thread on this activity; with an empty body, those threads
     * end at once.
     */
    public void run() {
    }


    /**
     * Only the confirmed single tap does work; the double tap is consumed without action.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        /**
         * 单击事件
         *
         * @param event
         * @return
         */
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // onSingleTapConfirmed fires only after the double-tap window passes, so a double tap
            // does not toggle the bars; while locked, taps are ignored and only the unlock button
            // leaves that state.
            if (!isLocked) {
                VideoPlayActivity.toggleControls();
            }
            return super.onSingleTapConfirmed(event);
        }

        public boolean onSingleTapUp(MotionEvent event) {
            return super.onSingleTapUp(event);
        }

        /**
         * 双击事件
         *
         * @param event
         * @return
         */
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }

        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    /**
     * Keeps its own width and height, taken from the surface at onScaleBegin, and multiplies them
     * by each scale factor during the pinch.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int scaleWidth;
        private int scaleHeight;

        ScaleListener() {
        }

        public boolean onScale(ScaleGestureDetector detector) {
            try {
                brightnessMode = false;
                volumeMode = false;
                seekMode = false;
                tapAllowed = true;
                brightnessIcon.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                volumeIcon.setVisibility(View.GONE);
                volumeSeekBar.setVisibility(View.GONE);
                forwardLayout.setVisibility(View.GONE);
                forwardText.setVisibility(View.GONE);
                zoomText.setVisibility(View.VISIBLE);
                // Example: a 1920x1080 surface and a factor of 1.1 give 2112x1188. Widths under
                // 300 reset to the surface's current size and widths of 10000 or more are not
                // applied, which bounds the zoom.
                this.scaleWidth = ((int) (scaleWidth * detector.getScaleFactor()));
                this.scaleHeight = ((int) (scaleHeight * detector.getScaleFactor()));
                if (scaleWidth < 300) {

                    scaleWidth = VideoPlayActivity.surfaceView.getWidth();
                    scaleHeight = VideoPlayActivity.surfaceView.getHeight();
                } else if (scaleWidth < 10000) {
                    // The surface size and the shared layout params are updated together, so a
                    // later scaleLayout click starts from the pinched params.
                    VideoPlayActivity.surfaceView.setVideoSize(scaleWidth, scaleHeight);
                    videoLayoutParams.height = scaleHeight;
                    videoLayoutParams.width = scaleWidth;
                    VideoPlayActivity.surfaceView.invalidate();
                    zoomLevel = (zoomLevel * detector.getScaleFactor());
                    zoomLevel = (Math.max(scaleWidth, Math.min(zoomLevel, 8.0D)));
                    double zoom = zoomLevel / 10.0;
                    long zoomPrecise = Math.round(zoom);
                    zoomText.setText(zoomPrecise + "%");
                }
                return true;
            } catch (Exception e) {
            }
            return true;
        }

        /**
         * Clears the three drag modes so the two-finger gesture does not also change brightness,
         * volume or position until ACTION_UP restores them, and seeds the working size from the
         * surface.
         */
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            brightnessMode = false;
            volumeMode = false;
            seekMode = false;
            tapAllowed = true;
            brightnessIcon.setVisibility(View.GONE);
            brightnessSeekBar.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.GONE);
            volumeSeekBar.setVisibility(View.GONE);
            forwardLayout.setVisibility(View.GONE);
            forwardText.setVisibility(View.GONE);
            zoomText.setVisibility(View.VISIBLE);
            this.scaleWidth = VideoPlayActivity.surfaceView.getWidth();
            this.scaleHeight = VideoPlayActivity.surfaceView.getHeight();
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Returning false makes the player also call onCompletion after an error, which here moves on
     * to the next video or closes the activity.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        // Returning false leaves info events unhandled.
        return false;
    }


}
