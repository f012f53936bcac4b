package host.fonts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Stand-in for the host, a font provider app: answers a query with the fonts added for it, and
 * serves each font's file by its id (content://authority/file/<id>).
 */
public final class FontHostProvider extends ContentProvider {
    private final ArrayList<Object[]> rows = new ArrayList<>();
    private final ArrayList<String> queries = new ArrayList<>();
    private final ArrayList<File> files = new ArrayList<>();

    /** Offers file for query; the file's id is its position. */
    public void addFont(String query, File file, int weight, boolean italic, int resultCode) {
        int id = files.size();
        files.add(file);
        queries.add(query);
        rows.add(new Object[]{id, id, weight, italic ? 1 : 0, resultCode});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every match gets these five columns; the uri, projection, selection and sort order are
        // ignored, and only an exact match on selectionArgs[0] counts.
        MatrixCursor cursor = new MatrixCursor(new String[]{Columns._ID, Columns.FILE_ID, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        for (int i = 0; i < rows.size(); i++) {
            if (queries.get(i).equals(selectionArgs[0])) {
                cursor.addRow(rows.get(i));
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and files open read-only; a non-numeric segment throws
        // NumberFormatException, and negative ids are not checked.
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id >= files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(id), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
