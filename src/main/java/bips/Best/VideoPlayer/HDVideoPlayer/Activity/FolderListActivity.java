/*
 * Folder rows are loaded only after read access to external storage is granted, either already at
 * creation or later in the permission callback; until then no adapter is set. loadFolders asks
 * AllVideoLoader for every video, counts them per bucket and installs a fresh FolderAdapter, whose
 * filter the search box drives on each keystroke and on submit. A folder row opens
 * VideoListActivity for a result, and only a result carrying IS_DELETED true triggers a reload,
 * while onResume just rebinds the rows already there.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.AllVideoLoader;
import bips.Best.VideoPlayer.HDVideoPlayer.Adapter.FolderAdapter;
import bips.Best.VideoPlayer.HDVideoPlayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The launcher screen: one row per folder that holds videos, with its video count. Tapping a row
 * opens VideoListActivity for that folder; when it reports a deletion the folders are loaded again.
 */
public class FolderListActivity extends AppCompatActivity {
    /**
     * Request codes that match the permission callback and the video list result back to the
     * request that caused them.
     */
    static final int REQUEST_STORAGE = 1;
    static final int REQUEST_VIDEO_LIST = 2;
    FolderAdapter adapter;
    RecyclerView recyclerView;
    public SearchView searchView;
    ArrayList<VideoItem> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        recyclerView = findViewById(R.id.rvFolderList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchView = findViewById(R.id.searchFolder);
        searchView.clearFocus();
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
        // Both storage permissions are requested together, but only READ is checked here, so a
        // granted READ alone goes straight to loading.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadFolders();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides, which is READ_EXTERNAL_STORAGE in the order requested; a
        // denial leaves the screen with no adapter and nothing loaded.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        }
    }

    /**
     * Groups every video by its bucket, in the order the loader returns them, into one row per
     * folder, and hands the rows to a new FolderAdapter.
     */
    void loadFolders() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        new AllVideoLoader().loadAllVideos(this, videos);
        // LinkedHashMap keeps buckets in first-seen order, so videos from Movies, Clips, Movies
        // give the rows Movies with 2 and then Clips with 1.
        LinkedHashMap<String, VideoItem> byBucket = new LinkedHashMap<>();
        for (VideoItem video : videos) {
            VideoItem folder = byBucket.get(video.getBucket());
            if (folder == null) {
                folder = new VideoItem();
                folder.setBucketName(video.getBucket());
                // View type 1 marks a regular folder row rather than an ad placeholder.
                folder.setViewType(1);
                byBucket.put(video.getBucket(), folder);
            }
            folder.setVideoCount(folder.getVideoCount() + 1);
        }
        // Each load replaces both the list and the adapter, so a filter applied to the old adapter
        // does not carry over to the new rows.
        folders = new ArrayList<>(byBucket.values());
        adapter = new FolderAdapter(this, folders);
        recyclerView.setAdapter(adapter);
    }

    public void openVideoList(String folderName) {
        Intent intent = new Intent(this, VideoListActivity.class);
        // The extra named directory_path carries the bucket name taken from the row, such as
        // Movies, not a file path.
        intent.putExtra("directory_path", folderName);
        startActivityForResult(intent, REQUEST_VIDEO_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, or one without IS_DELETED, leaves the counts as they are; the
        // result code itself is not checked.
        if (requestCode == REQUEST_VIDEO_LIST && data != null && data.getBooleanExtra("IS_DELETED", false)) {
            loadFolders();
        }
    }

    @Override
    protected void onResume() {
        // Rebinding picks up the last played folder that the player stored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
