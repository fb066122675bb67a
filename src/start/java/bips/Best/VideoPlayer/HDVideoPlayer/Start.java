/*
 * Runs the app once under Robolectric: Host points storage and the media database at the -Dstorage
 * folder, the activity is built through setup, and the main looper is drained so the list has laid
 * out its rows. rows reads only the row views currently attached to the RecyclerView, and
 * FolderListActivityTest reuses it for its assertions.
 */
package bips.Best.VideoPlayer.HDVideoPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import bips.Best.VideoPlayer.HDVideoPlayer.Activity.FolderListActivity;

/**
 * Starts the app as the launcher would, on the folder given as -Dstorage=..., prints the rows of
 * its first screen and writes a PNG of it to -Dscreenshot=... (target/start.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The storage property is required; without it new File(null) throws NullPointerException.
        Host.install(new File(System.getProperty("storage")).getAbsoluteFile());
        FolderListActivity activity = Robolectric.buildActivity(FolderListActivity.class).setup().get();
        // Drains work posted to the main looper, such as the RecyclerView layout, so rows finds
        // child views to read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String row : rows(activity)) {
            System.out.println(row);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    /** The rows the folder screen shows: "[ad]" or "name | count". */
    public static List<String> rows(FolderListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvFolderList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvDirectoryName);
            TextView count = list.getChildAt(i).findViewById(R.id.tvDirectoryTotalVideo);
            // A row with no directory name view is an ad placeholder; the count text is taken as
            // the adapter wrote it, for example "2  videos" with two spaces.
            rows.add(name == null ? "[ad]" : name.getText() + " | " + count.getText());
        }
        return rows;
    }
}
