/*
 * Looks up the provider for the request's authority a and checks that it lives in package b. It
 * then queries the provider with c as the one selection argument and turns each row into an m_2,
 * gathered into an l_2.
 */
package d0;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.FontsContract.Columns;

import java.util.ArrayList;

/**
 * Asks a font provider for the fonts of a request.
 */
public final class e_2 {
    /**
     * Throws when no provider has the request's authority or the one found belongs to another
     * package. Otherwise answers status 0 with one font per row the provider returned; the font
     * uri is content://authority/file/<file id>.
     */
    public static l_2 a(Context context, f_2 request) throws PackageManager.NameNotFoundException {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(request.a, 0);
        if (info == null) {
            throw new PackageManager.NameNotFoundException("No provider for authority " + request.a);
        }
        if (!info.packageName.equals(request.b)) {
            throw new PackageManager.NameNotFoundException("Provider " + request.a + " is in package " + info.packageName);
        }
        Uri uri = new Uri.Builder().scheme("content").authority(request.a).build();
        Uri fileUri = uri.buildUpon().appendPath("file").build();
        String[] projection = {Columns._ID, Columns.FILE_ID, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE};
        ArrayList<m_2> fonts = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws. A null cursor
        // skips the loop, which gives status 0 with no fonts.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, "query = ?", new String[]{request.c}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider leaves
                // out a column, and that exception escapes this method.
                long fileId = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.FILE_ID));
                int weight = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.WEIGHT));
                // Italic is true only when the column holds exactly 1; 0 or any other value reads
                // as upright.
                boolean italic = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.ITALIC)) == 1;
                // Each font keeps its own code, and rows with a nonzero code are not dropped here.
                int code = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.RESULT_CODE));
                fonts.add(new m_2(ContentUris.withAppendedId(fileUri, fileId), weight, italic, code));
            }
        }
        return new l_2(0, fonts.toArray(new m_2[0]));
    }
}
