package bips.Best.VideoPlayer.HDVideoPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import media.MediaStoreProvider;

/**
 * The device's part, done by Robolectric: external storage is the given folder, the media
 * database is the stand-in from stubs/, and the storage permissions are granted.
 */
public final class Host {
    private Host() {
    }

    public static void install(File storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
