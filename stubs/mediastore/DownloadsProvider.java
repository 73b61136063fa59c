// Stand-in for Android's MediaStore downloads provider, which belongs to the media service that
// Robolectric doesn't have. Each row is a real file under the external storage directory, at its
// RELATIVE_PATH and DISPLAY_NAME; a row's id is its place in the list of files seen so far.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Ids live only in this instance's list, unlike MediaStore's ids, which persist in its database.
 */
public class DownloadsProvider extends ContentProvider {
    private final List<File> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File folder = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        File file = new File(folder, values.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        try {
            // An existing name makes insert fail here, whereas MediaStore would choose a unique
            // name.
            if (!folder.isDirectory() && !folder.mkdirs() || !file.createNewFile()) {
                return null;
            }
        } catch (IOException error) {
            return null;
        }
        return ContentUris.withAppendedId(uri, idOf(file));
    }

    /** Answers "RELATIVE_PATH=? AND DISPLAY_NAME LIKE ?" from the files present in that folder. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Downloads._ID });
        // Projection, selection text and sortOrder are ignored here, unlike MediaStore.
        Pattern like = Pattern.compile(("\\Q" + selectionArgs[1] + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
        File[] files = new File(Environment.getExternalStorageDirectory(), selectionArgs[0]).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (like.matcher(file.getName()).matches()) {
                cursor.addRow(new Object[] { idOf(file) });
            }
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = fileOf(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        // Null here, whereas MediaStore reports a MIME type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Does nothing here, unlike MediaStore.
        return 0;
    }

    private long idOf(File file) {
        int index = rows.indexOf(file);
        if (index < 0) {
            rows.add(file);
            index = rows.size() - 1;
        }
        return index + 1;
    }

    private File fileOf(Uri uri) {
        long id = ContentUris.parseId(uri);
        return id >= 1 && id <= rows.size() ? rows.get((int) id - 1) : null;
    }
}
