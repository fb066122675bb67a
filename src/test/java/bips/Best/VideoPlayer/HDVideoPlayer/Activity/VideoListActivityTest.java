/*
 * Drives VideoListActivity for the Movies bucket under Robolectric, with three videos in Movies
 * and one in Clips that must stay out of the list. The activity is built once per test through
 * setup; the helpers idle the main looper before reading rows, open a row's option sheet and tap
 * an entry, and wait for filtered counts. The tests cover the listing with durations and
 * highlights, search, the details, share and delete options, the result sent back to the folder
 * screen, the format helpers and the loader on its own.
 */
package bips.Best.VideoPlayer.HDVideoPlayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model.VideoItem;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.BucketVideoLoader;
import bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility.PreferenceUtil;
import bips.Best.VideoPlayer.HDVideoPlayer.Device;
import bips.Best.VideoPlayer.HDVideoPlayer.Host;
import bips.Best.VideoPlayer.HDVideoPlayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    File storage;
    File movies;
    ActivityController<VideoListActivity> controller;
    VideoListActivity activity;

    @Before
    public void setUp() throws Exception {
        storage = Device.storage();
        // Three Movies files make the full list an ad plus three rows.
        movies = Device.videos(storage, "Movies", "holiday.mp4", "Birthday.mkv", "trip.mp4");
        Device.videos(storage, "Clips", "cat.mp4");
        Host.install(storage);
        // The media database has no durations; the app reads this one from the file's metadata.
        Uri trip = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "bips.Best.VideoPlayer.HDVideoPlayer.provider", new File(movies, "trip.mp4"));
        // The value 125000 shows up on the trip row as 02:05; holiday and Birthday get no metadata
        // and show 00:00.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), trip), 9, "125000");
        // The bucket name travels in directory_path, just as FolderListActivity sends it.
        controller = Robolectric.buildActivity(VideoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("directory_path", "Movies")).setup();
        activity = controller.get();
    }

    private RecyclerView list() {
        // Idling lets posted layout and filter work settle before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.rvVideoList);
    }

    /** The rows on screen: "[ad]" or "name duration". */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvVideoListingName);
            TextView duration = list.getChildAt(i).findViewById(R.id.tvVideoDuration);
            // The name view holds the title without its extension, so trip.mp4 is listed as trip.
            rows.add(name == null ? "[ad]" : name.getText() + " " + duration.getText());
        }
        return rows;
    }

    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.tvVideoListingName);
            if (nameView != null && nameView.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the options sheet of the named row and taps one of its entries. */
    private void option(String name, int entry) {
        row(name).findViewById(R.id.idIvVideoOption).performClick();
        // The option sheet is the latest dialog, and idling afterwards lets the chosen action run
        // its posted work.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String query, int expectedRows) throws InterruptedException {
        activity.searchView.setQuery(query, false);
        // Filtering finishes later, so the count is awaited rather than checked at once; with a
        // query the ad row is absent, so one match gives a count of 1.
        Device.await(() -> activity.adapter.getItemCount() == expectedRows);
    }

    @Test
    public void listShowsTheFolderItsVideosDurationsAdsAndTheLastPlayed() {
        // The preferences are written after launch, so the activity is paused and resumed before
        // the highlight is checked.
        PreferenceUtil.setString(activity, "last_played_video", "Birthday");
        PreferenceUtil.setString(activity, "last_bucket", "Movies");
        controller.pause().resume();
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Rows follow the loader's order, not the names, with the ad first.
        assertEquals(List.of("[ad]", "trip 02:05", "Birthday 00:00", "holiday 00:00"), rows());
        TextView birthday = row("Birthday").findViewById(R.id.tvVideoListingName);
        TextView trip = row("trip").findViewById(R.id.tvVideoListingName);
        assertEquals(ContextCompat.getColor(activity, R.color.lastplay), birthday.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.black), trip.getCurrentTextColor());
        // The thumbnail view of trip holds a drawable once the row is bound.
        assertTrue(((android.widget.ImageView) row("trip").findViewById(R.id.tvVideoListingThumbnail)).getDrawable() != null);
    }

    @Test
    public void searchMatchesPartOfTheNameInAnyCaseAndAnEmptyQueryRestores() throws Exception {
        // BIRTH matches Birthday regardless of case, and the filtered list has no ad row.
        search("BIRTH", 1);
        assertEquals(List.of("Birthday 00:00"), rows());
        // The empty query brings back the ad and all three videos.
        search("", 4);
    }

    @Test
    public void afterASearchTheOptionsActOnTheTappedRow() throws Exception {
        // After filtering, holiday is the only row, and the details dialog must name it, so
        // options take the video from the filtered list rather than from its place in the full
        // list.
        search("holi", 1);
        option("holiday", R.id.videoOption_Details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Name : holiday", ((TextView) details.findViewById(R.id.textname)).getText().toString());
    }

    @Test
    public void shareSendsTheFilesContentUriWithReadPermission() {
        // Share wraps ACTION_SEND in a chooser; the stream is a content URI from the app's
        // FileProvider authority with read permission granted, not a file path.
        option("trip", R.id.videoOption_Share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("bips.Best.VideoPlayer.HDVideoPlayer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("Movies/trip.mp4"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRowAndReportsIt() {
        option("holiday", R.id.videoOption_Delete);
        // Cancel leaves the file on disk and all four rows in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(new File(movies, "holiday.mp4").exists());
        assertEquals(4, rows().size());

        option("holiday", R.id.videoOption_Delete);
        // Ok deletes the file and removes only its row, leaving the ad and the other two.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(new File(movies, "holiday.mp4").exists());
        assertEquals(List.of("[ad]", "trip 02:05", "Birthday 00:00"), rows());

        // Back after a deletion reports RESULT_OK with IS_DELETED true, which is what makes
        // FolderListActivity reload its counts.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IS_DELETED", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deletingDuringASearchRemovesTheShownRowAndOkShowsWhole() throws Exception {
        // The letter i matches holiday, Birthday and trip, so three rows show and no ad.
        search("i", 3);
        option("holiday", R.id.videoOption_Delete);
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok);
        // Native graphics mode lays out real text, so the Ok label's line count is meaningful
        // here.
        assertEquals(1, ok.getLineCount());
        ok.performClick();
        // After the delete the filtered list keeps the other two matches.
        Device.await(() -> activity.adapter.getItemCount() == 2);
        assertEquals(List.of("trip 02:05", "Birthday 00:00"), rows());
    }

    @Test
    public void detailsShowDateNamePathAndSize() {
        // UTC fixes which calendar day the stored date falls on, since the formatting uses the
        // default time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        option("Birthday", R.id.videoOption_Details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Created on : 13/09/2020", ((TextView) details.findViewById(R.id.textdate)).getText().toString());
        assertEquals("Name : Birthday", ((TextView) details.findViewById(R.id.textname)).getText().toString());
        assertEquals("Path : " + new File(movies, "Birthday.mkv").getAbsolutePath(), ((TextView) details.findViewById(R.id.textpath)).getText().toString());
        assertEquals("Size : 2 KB", ((TextView) details.findViewById(R.id.textduration)).getText().toString());
        // Ok dismisses the details dialog.
        details.findViewById(R.id.ok).performClick();
        assertFalse(details.isShowing());
    }

    @Test
    public void refreshFromTheActionBarShowsEachVideoOnce() {
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Refreshing reloads without appending the videos a second time, so each still appears
        // once.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_refreshlist));
        assertEquals(List.of("[ad]", "trip 02:05", "Birthday 00:00", "holiday 00:00"), rows());
    }

    @Test
    public void backAndHomeReturnOkWithoutDeletion() {
        // A delete that leaves the file in place (here a folder that is not empty) keeps the row.
        File trip = new File(movies, "trip.mp4");
        trip.delete();
        // mkdirs turns trip.mp4 into a directory with a part subfolder inside, so deleting it does
        // not remove it.
        new File(trip, "part").mkdirs();
        option("trip", R.id.videoOption_Delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(4, rows().size());

        activity.findViewById(R.id.backpress).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true makes this fail if the extra is missing, so IS_DELETED must be
        // present and false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("IS_DELETED", true));

        VideoListActivity other = Robolectric.buildActivity(VideoListActivity.class, activity.getIntent()).setup().get();
        // The action bar's home item also finishes with RESULT_OK.
        other.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    @Test
    public void formatRules() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 86400000 ms is one day after the epoch, so in UTC it formats as 02/01/1970.
        assertEquals("02/01/1970", VideoListActivity.formatDate(86400000L, "dd/MM/yyyy"));
        assertEquals("0", VideoListActivity.formatSize(0));
        // Below 1024 the size stays in bytes with grouping, so 1000 gives 1,000 B; 1536 gives 1.5
        // KB, 3 MiB gives 3 MB with no decimals, and zero alone gives a bare 0.
        assertEquals("1,000 B", VideoListActivity.formatSize(1000));
        assertEquals("1.5 KB", VideoListActivity.formatSize(1536));
        assertEquals("3 MB", VideoListActivity.formatSize(3L * 1024 * 1024));
    }

    @Test
    public void durationsPastAnHourStayInMinutes() throws Exception {
        Uri birthday = FileProvider.getUriForFile(activity, "bips.Best.VideoPlayer.HDVideoPlayer.provider", new File(movies, "Birthday.mkv"));
        // 3725000 is 3725 seconds, that is 62 minutes and 5 seconds, which shows as 62:05 with no
        // hour field.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, birthday), 9, "3725000");
        // The refresh makes the list read the new metadata.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refreshlist));
        assertTrue(rows().contains("Birthday 62:05"));
    }

    @Test
    public void loaderSkipsFilesThatAreGone() {
        new File(movies, "trip.mp4").delete();
        ArrayList<VideoItem> videos = new ArrayList<>();
        // The loader fills the caller's list with the named bucket's videos and drops entries
        // whose file no longer exists.
        new BucketVideoLoader().loadBucketVideos(activity, videos, "Movies");
        assertEquals(2, videos.size());
        assertEquals("Birthday", videos.get(0).getName());
        // Loader items keep the duration as an unformatted string, here 000 for a video with no
        // metadata.
        assertEquals("000", videos.get(0).getDuration());
        assertEquals(1, videos.get(0).getViewType());
    }
}
