/*
 * Shows the videos of one folder, named by the "directory_path" extra, as a searchable list whose
 * rows open a player or a bottom sheet with share, delete and details actions. setupList fills the
 * videos list through BucketVideoLoader and hands that same list to VideoListAdapter. The adapter
 * inserts placeholder rows into it, so indexes into videos count placeholders as well. The adapter
 * calls back into showOptionsSheet with an index into videos, and into openPlayer with the list it
 * currently shows. A successful delete removes the row from videos and reruns the search filter.
 * Whether any delete succeeded goes back to the caller as the IS_DELETED extra when the screen
 * closes by back or the home item.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.BucketVideoLoader;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.MediaUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VideoListActivity extends AppCompatActivity {
    VideoListAdapter adapter;
    ImageView backButton;
    RecyclerView recyclerView;
    /**
     * -1 means no row is chosen. showOptionsSheet overwrites it each time the sheet opens, and
     * share and delete only dismiss the sheet while it is still -1.
     */
    int selectedPosition = -1;
    public SearchView searchView;

    String directoryPath;
    TextView titleView;
    /**
     * Set once a delete succeeds and never reset, so closing reports true if any video was deleted
     * during this visit.
     */
    boolean fileDeleted = false;
    /**
     * Passed by reference to the adapter, which keeps it as allVideos and inserts placeholder
     * items into it. It therefore holds both videos (view type 1) and placeholders (view type 2).
     */
    ArrayList<VideoItem> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // The light status bar flag exists from API 23 on and turns the status bar icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decorView != null) {

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_video_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, directoryPath stays null and is passed as null to the loader and to
            // the title.
            directoryPath = extras.getString("directory_path");
        }
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.backpress);
        setupList();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView.setText(directoryPath);

    }

    private void setupList() {
        recyclerView = findViewById(R.id.rvVideoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This one-column grid replaces the linear manager set just above, so items are still laid
        // out one per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list must be filled before the adapter is built, because the adapter constructor
        // inserts placeholders based on the list's size at that moment. It is cleared first, so a
        // refresh shows each video (and placeholder) once.
        videos.clear();
        new BucketVideoLoader().loadBucketVideos(this, videos, directoryPath);
        adapter = new VideoListAdapter(this, videos);
        recyclerView.setAdapter(adapter);
        searchView = findViewById(R.id.serachview);

        // Focus is cleared and the keyboard hidden so the screen opens on the list rather than on
        // a search field waiting for input.
        searchView.clearFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        // Both submit and every text change run the filter, so the list narrows as the user types.
        // Android's Filter does the matching on a worker thread and publishes the result on the
        // main thread.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                adapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        // Rebinding on return, for example from the player, recolors the last-played highlight,
        // which each bind reads from preferences.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * position indexes videos (the adapter maps a filtered row back to it), stored in
     * selectedPosition so all three sheet actions use the same row.
     */
    public void showOptionsSheet(final int position, ImageView showPopup) {
        selectedPosition = position;
        View inflate = getLayoutInflater().inflate(R.layout.bottomsheet_video_option, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(inflate);
        TextView shareTv = bottomSheetDialog.findViewById(R.id.videoOption_Share);
        TextView deleteTv = bottomSheetDialog.findViewById(R.id.videoOption_Delete);
        TextView detailsTv = bottomSheetDialog.findViewById(R.id.videoOption_Details);
        if (shareTv != null) {
            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition > -1) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        File videoFile = new File(videos.get(selectedPosition).getPath());
                        Uri outputFileUri;
                        // From Android N on, handing a file URI to another app throws, so a
                        // content URI is built through FileProvider. The authority string must
                        // match a provider the app declares.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            outputFileUri = FileProvider.getUriForFile(VideoListActivity.this, "bips.Best.VideoPlayer.HDVideoPlayer.provider", videoFile);
                        } else {
                            outputFileUri = Uri.fromFile(videoFile);
                        }
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                        // Grants the chosen receiving app read access to the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "Share video using"));
                    }
                    bottomSheetDialog.dismiss();
                }
            });
        }
        if (deleteTv != null) {
            deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition > -1) {

                        try {
                            final Dialog dialog = new Dialog(VideoListActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Not cancelable, so only the cancel or ok button closes this
                            // confirmation.
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_confirmdelete);
                            TextView cancel = dialog.findViewById(R.id.cancel);
                            TextView ok = dialog.findViewById(R.id.ok);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                }
                            });
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    try {
                                        // The row is removed only when the file is gone; a file
                                        // that is still there keeps its row.
                                        File videoFile = new File(videos.get(selectedPosition).getPath());
                                        boolean isDeleted = MediaUtil.deleteFromMediaStore(VideoListActivity.this, videoFile);
                                        Log.e("Constraints", "onClick: " + isDeleted);
                                        if (isDeleted) {
                                            // Removing by index shifts every later item up by one.
                                            // Placeholders are not re-spaced, so the gap around
                                            // the removed video shrinks by one.
                                            videos.remove(selectedPosition);
                                            adapter.notifyDataSetChanged();
                                            // During a search the adapter shows its own filtered
                                            // list, so the filter runs again over what is left.
                                            adapter.getFilter().filter(searchView.getQuery());
                                            fileDeleted = true;
                                        }
                                    } catch (Exception exception) {
                                        Log.e("Constraints", "onClick: " + exception.getMessage());
                                    }
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            Log.e("Constraints", "onClick: " + e.getMessage());
                        }
                    }
                    bottomSheetDialog.dismiss();
                }
            });
        }
        if (detailsTv != null) {
            detailsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    showDetails(selectedPosition);
                }
            });
        }
        bottomSheetDialog.show();
    }

    /**
     * Fills the detail dialog from the item at index in videos.
     */
    private void showDetails(int index) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_detail);
        TextView date = dialog.findViewById(R.id.textdate);
        TextView name = dialog.findViewById(R.id.textname);
        TextView path = dialog.findViewById(R.id.textpath);
        TextView duration = dialog.findViewById(R.id.textduration);
        TextView ok = dialog.findViewById(R.id.ok);

        // getDateAdded is parsed as milliseconds for formatDate. Like getSize below, it must hold
        // only digits, because a NumberFormatException from Long.parseLong is not caught here.
        date.setText("Created on : " + formatDate(Long.parseLong(videos.get(index).getDateAdded()), "dd/MM/yyyy"));
        name.setText("Name : " + videos.get(index).getName());
        path.setText("Path : " + videos.get(index).getPath());
        // The size goes into the view with id textduration, scaled by formatSize, so 1048576 shows
        // as "1 MB".
        duration.setText("Size : " + formatSize(Long.parseLong(videos.get(index).getSize())));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The value is read as milliseconds since the epoch, in the default time zone and locale; for
     * example, 86400000 gives 02/01/1970 in UTC.
     */
    public static String formatDate(long millis, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());
    }

    public static String formatSize(long v) {
        // Zero and negative sizes return "0" early, which also keeps Math.log10 from getting a
        // non-positive argument.
        if (v <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the base-1024 logarithm rounded down. 1536 gives about 1.06, so 1 and
        // "1.5 KB". 1023 gives 0 and, in an English locale, "1,023 B".
        int digitGroups = (int) (Math.log10(v) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(v / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * The adapter passes the item's path as videoPath and pos as the row in
     * videoArrayList. The player gets only the videos (view type 1), through a static setter,
     * not the intent, with the tapped video's index in that list.
     */
    public void openPlayer(String videoPath, ArrayList<VideoItem> videoArrayList, int pos) {
        // Placeholders (view type 2) are left out, so the player's list and its index count videos
        // only.
        ArrayList<VideoItem> playList = new ArrayList<>();
        for (VideoItem videoItem : videoArrayList) {
            if (videoItem.getViewType() == 1) {
                playList.add(videoItem);
            }
        }
        VideoPlayActivity.setVideoList(playList);
        Intent playIntent = new Intent(this, VideoPlayActivity.class);
        playIntent.putExtra("video_path", videoPath);
        // indexOf converts the shown position to a playlist index. With [placeholder, v0, v1] and
        // pos 2, the tapped v1 is at index 1 in playList.
        playIntent.putExtra("position", playList.indexOf(videoArrayList.get(pos)));
        playIntent.putExtra("folderName", directoryPath);
        startActivity(playIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home returns the same IS_DELETED result as back before finishing. The call still
            // falls through to the superclass at the end.
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("IS_DELETED", fileDeleted);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.menu_refreshlist:
                // Reloads the emptied videos list and builds a new adapter over it.
                setupList();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("IS_DELETED", fileDeleted);
        setResult(RESULT_OK, intent);
        finish();
    }
}
