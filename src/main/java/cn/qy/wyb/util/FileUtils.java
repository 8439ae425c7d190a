package cn.qy.wyb.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a local file the upload can read.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * A file Uri gives its own path; a content Uri is copied into the app's cache (folder
     * "picked") under the file's display name, so the name and extension stay. "" when it cannot.
     */
    public static String from(Context context, Uri uri) {
        if (context == null || uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            return path != null && new File(path).isFile() ? path : "";
        }
        String name = getFileName(context, uri);
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG, "copy failed: " + uri + " " + e);
            file.delete();
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * The provider's display name, else the Uri's last segment; the extension of the MIME type is
     * added when the name has none.
     */
    private static String getFileName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.LogW(TAG, "no display name: " + uri);
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        // keep only the last path part: the name becomes a file in the cache folder
        name = name.substring(name.lastIndexOf('/') + 1);
        if (!name.contains(".")) {
            String extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (!TextUtils.isEmpty(extension)) {
                name = name + "." + extension;
            }
        }
        return name;
    }
}
