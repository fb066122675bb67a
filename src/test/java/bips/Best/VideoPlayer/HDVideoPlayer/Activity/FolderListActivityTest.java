/*
 * Checks the folder screen under Robolectric against a storage folder holding Movies with two
 * videos, Clips with one and Documents with only a text file. Each test launches
 * FolderListActivity through setup and reads rows with Start.rows after idling the main looper,
 * while search results are awaited through the adapter's count because filtering finishes later.
 * The tests cover counting and highlighting, the permission path, search, opening a folder with a
 * deletion reported back, and where FolderAdapter places its ad placeholders.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.MediaUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.PreferenceUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.Adapter.FolderAdapter;
import bips.Best.VideoPlayer.HDVideoPlayer.Device;
import bips.Best.VideoPlayer.HDVideoPlayer.Host;
import bips.Best.VideoPlayer.HDVideoPlayer.R;
import bips.Best.VideoPlayer.HDVideoPlayer.Start;

@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {
    File storage;
    File movies;

    @Before
    public void setUp() throws Exception {
        storage = Device.storage();
        movies = Device.videos(storage, "Movies", "holiday.mp4", "birthday.mkv");
        Device.videos(storage, "Clips", "cat.mp4");
        // A folder with no video yields no row, so the full list is one ad and two folders.
        Device.videos(storage, "Documents", "notes.txt");
        Host.install(storage);
    }

    private FolderListActivity launch() {
        return Robolectric.buildActivity(FolderListActivity.class).setup().get();
    }

    private List<String> rows(FolderListActivity activity) {
        // Idling 100 ms lets posted layout and filter results reach the views before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Start.rows(activity);
    }

    private TextView nameView(FolderListActivity activity, String folder) {
        RecyclerView list = activity.findViewById(R.id.rvFolderList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvDirectoryName);
            // The null check passes over the ad row, which has no name view.
            if (name != null && name.getText().toString().equals(folder)) {
                return name;
            }
        }
        throw new AssertionError("no row " + folder);
    }

    @Test
    public void browseShowsOneRowPerFolderWithItsCountAndHighlightsTheLastPlayed() {
        // last_bucket is written before launch so that Clips is drawn in the lastplay colour while
        // Movies stays black.
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "last_bucket", "Clips");
        FolderListActivity activity = launch();
        List<String> rows = rows(activity);
        // Three rows: the ad at position 0 plus Movies and Clips, in whatever order the loader
        // returns them.
        assertEquals(3, rows.size());
        assertEquals("[ad]", rows.get(0));
        assertTrue(rows.contains("Movies | 2  videos"));
        assertTrue(rows.contains("Clips | 1  videos"));
        assertEquals(ContextCompat.getColor(activity, R.color.lastplay), nameView(activity, "Clips").getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.black), nameView(activity, "Movies").getCurrentTextColor());
    }

    @Test
    public void withoutThePermissionItAsksAndLoadsOnceGranted() {
        // With READ denied the activity only asks, so the list has no adapter yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FolderListActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(((RecyclerView) activity.findViewById(R.id.rvFolderList)).getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both entries of {0, 0} are PERMISSION_GRANTED; READ is granted on the application first
        // so the loader can query once loadFolders runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        activity.findViewById(R.id.rvFolderList).measure(0, 0);
        // Three items: the two folders plus one ad placeholder.
        assertEquals(3, activity.adapter.getItemCount());
    }

    @Test
    public void searchKeepsMatchingFoldersInAnyCaseAndAnEmptyQueryRestoresAll() throws Exception {
        FolderListActivity activity = launch();
        // Upper-case MOV still matches Movies, and the filtered list of one carries no ad row.
        activity.searchView.setQuery("MOV", false);
        Device.await(() -> activity.adapter.getItemCount() == 1);
        assertEquals(List.of("Movies | 2  videos"), rows(activity));

        // Submitting the empty query brings back the ad and both folders, three items in all.
        activity.searchView.setQuery("", true);
        Device.await(() -> activity.adapter.getItemCount() == 3);
    }

    @Test
    public void openingAFolderStartsItsVideoListAndADeletionThereReloadsTheCounts() {
        FolderListActivity activity = launch();
        ((android.view.View) nameView(activity, "Movies").getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Movies", started.getStringExtra("directory_path"));

        // The file leaves the media database before the result arrives, so the reload counts one
        // video in Movies.
        MediaUtil.deleteFromMediaStore(activity, new File(movies, "holiday.mp4"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("IS_DELETED", true));
        assertTrue(rows(activity).contains("Movies | 1  videos"));
    }

    @Test
    public void adPlaceholdersTakeEveryTenthPlace() {
        ArrayList<VideoItem> folders = new ArrayList<>();
        // With 25 folders and an ad at every tenth position, ads land at 0, 10 and 20, giving 28
        // items; 20 still qualifies because the inserted ads push folders past it.
        for (int i = 0; i < 25; i++) {
            VideoItem folder = new VideoItem();
            folder.setViewType(1);
            folders.add(folder);
        }
        FolderAdapter adapter = new FolderAdapter(null, folders);
        assertEquals(28, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertEquals("position " + i, i % 10 == 0 ? 2 : 1, adapter.getItemViewType(i));
        }
    }
}
