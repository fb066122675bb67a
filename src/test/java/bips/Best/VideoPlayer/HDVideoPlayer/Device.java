package bips.Best.VideoPlayer.HDVideoPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: video files on the host's external storage, and waiting for work that the app
 * hands to other threads (filters) to come back to the main looper.
 */
public final class Device {
    private Device() {
    }

    /**
     * An empty external storage folder, at the same path in every test: FileProvider keeps the
     * roots it has seen for the life of the class loader.
     */
    public static File storage() throws IOException {
        File storage = new File("target/device-storage").getAbsoluteFile();
        delete(storage);
        storage.mkdirs();
        return storage;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Writes each named file into storage/folder, with a size that grows with its place. */
    public static File videos(File storage, String folder, String... names) throws IOException {
        File dir = new File(storage, folder);
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, names[i]))) {
                out.write(new byte[1024 * (i + 1)]);
            }
            new File(dir, names[i]).setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        return dir;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }
}
