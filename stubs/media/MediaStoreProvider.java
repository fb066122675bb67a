/*
 * Stand-in for the device's media database: MediaStore's provider (authority "media"), which the
 * Robolectric host does not have. When created it indexes the video files under external storage
 * into SQLite as the device's scanner would. Duration and resolution stay empty, as no decoder
 * runs here. It answers query on the video URI and delete on the files URI; a delete removes the
 * rows and, as the platform's provider does, their files.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("3gp", "avi", "flv", "m4v", "mkv", "mov", "mp4", "mpg", "ts", "webm", "wmv");
    private static final int VIDEO = 1;
    private static final int FILES = 2;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        matcher.addURI("media", "*/video/media", VIDEO);
        matcher.addURI("media", "*/file", FILES);
        // The index lives in an in-memory database owned by this instance and is lost with it,
        // unlike the platform's provider, which keeps its database on disk.
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
                + " bucket_display_name TEXT, datetaken INTEGER, _size INTEGER, duration INTEGER, resolution TEXT)");
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            int dot = name.lastIndexOf('.');
            if (child.isDirectory()) {
                scan(child);
            } else if (dot > 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase())) {
                ContentValues values = new ContentValues();
                values.put("title", name.substring(0, dot));
                values.put("_data", child.getAbsolutePath());
                values.put("bucket_display_name", directory.getName());
                values.put("datetaken", child.lastModified());
                values.put("_size", child.length());
                database.insert("files", null, values);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matcher.match(uri) != VIDEO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return database.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != FILES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        try (Cursor cursor = database.query("files", new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return database.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The platform's media provider returns MIME types for its URIs; this stub returns null
        // for every URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The platform's provider accepts inserts of new media rows; this stub throws for every
        // insert.
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates, which the platform's provider also accepts, likewise throw here.
        throw new UnsupportedOperationException("update");
    }
}
