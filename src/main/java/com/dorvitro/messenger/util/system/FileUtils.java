package com.dorvitro.messenger.util.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File names, extensions and copies for attachments and shared content.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final int BUFFER_SIZE = 8 * 1024;

    private FileUtils() {
    }

    /**
     * Makes a new folder in parent, named by the current nanoTime, so that copies put into it keep
     * their names without overwriting a copy of the same name.
     */
    public static File createFolderIn(File parent) {
        File folder = new File(parent, String.valueOf(System.nanoTime()));
        folder.mkdirs();
        return folder;
    }

    /**
     * Copies the stream into the file at path, replacing its content, and closes both streams.
     * Returns false when anything fails; a partly written file is deleted then.
     */
    public static boolean writeStreamToFile(InputStream inputStream, String path) {
        if (inputStream == null || path == null) {
            return false;
        }
        File file = new File(path);
        try (InputStream in = inputStream;
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "writeStreamToFile failed : " + path, e);
            file.delete();
            return false;
        }
    }

    /**
     * The part after the last dot, as written: "a.tar.gz" gives "gz" and "A.APK" gives "APK". A
     * name without a dot, or null, gives null; a name ending in a dot gives "".
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf('.');
        if (index < 0) {
            return null;
        }
        return fileName.substring(index + 1);
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    /**
     * The registered extension (without a dot) for a MIME type, e.g. "image/jpeg" gives "jpg".
     * Unknown or null types give null.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * The extension (without a dot) of the content behind a Uri. For a content Uri the type the
     * provider reports decides; otherwise, or when that type is unknown, the extension of the
     * Uri's path is used. Null when neither gives one.
     */
    public static String getExtensionFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            String extension = getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (extension != null) {
                return extension;
            }
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) {
            extension = getFileExtension(uri.getLastPathSegment());
        }
        return extension == null || extension.isEmpty() ? null : extension;
    }

    /**
     * The readable filesystem path behind a Uri, or null when there is none and the content has
     * to be read through the resolver instead. A file Uri gives its path. A content Uri gives the
     * path in its _data column (MediaStore and similar providers) when that file exists and can be
     * read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }

        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            String path = index < 0 ? null : cursor.getString(index);
            if (path == null || !new File(path).canRead()) {
                return null;
            }
            return path;
        } catch (RuntimeException e) {
            // Providers without a _data column may throw instead of leaving it out.
            Log.w(TAG, "no path for uri : " + uri + " / " + e.getMessage());
            return null;
        }
    }

    /**
     * The raw EXIF orientation tag of an image file (ExifInterface.ORIENTATION_*, 1 to 8), which
     * callers turn into a rotation and mirror. Unreadable files give ORIENTATION_UNDEFINED (0).
     */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "exif read failed : " + path + " / " + e.getMessage());
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }
}
