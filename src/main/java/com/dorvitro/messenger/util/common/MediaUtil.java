/*
 * Helpers that turn file names, byte counts, EXIF orientation values and resource names into MIME
 * types, size labels, transforms, pixel sizes, and resource ids or URIs. getMimeType passes the
 * result of getFileExtension into getMimeTypeFromExtension. The two EXIF methods take the same
 * orientation constants, but only the matrix variant handles flips. The only state is a cached
 * status bar height that getStatusBarHeight calls share.
 */
package com.dorvitro.messenger.util.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MediaUtil {

    /**
     * Holds the last height found; getStatusBarHeight falls back to it when the resource id is not
     * found.
     */
    private static int statusBarHeight = 0;

    public static String getMimeType(File file) {
        String ext = MediaUtil.getFileExtension(file.getName());
        String type = MediaUtil.getMimeTypeFromExtension(ext);
        return type;
    }

    public static String getMimeTypeFromExtension(String ext) {
        String type;
        String defaultMime = "application/octet-stream";
        // The extension is lowercased before lookup, so "JPG" and "jpg" resolve the same.
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // When the lookup gives no usable type, for example for an unknown extension, the generic
        // binary type is used.
        if (!StringUtils.isNotEmpty(type)) {
            type = defaultMime;
        }
        return type;
    }

    public static String getFileExtension(String fileName) {
        String ext = fileName;
        int index = fileName.lastIndexOf(".");
        // With no dot, the whole name is treated as the extension, so "README" is looked up as-is.
        // "a.tar.gz" gives "gz", and "name." gives an empty string.
        if (index == -1) {
            return fileName;
        }
        ext = fileName.substring(++index);
        return ext;
    }

    public static String formatFileSize(long size) {
        long value = size;
        // Each unit is rounded from the already rounded smaller unit. The method then picks the
        // largest unit whose next smaller value has more than 3 digits and which itself rounds
        // above zero. E.g. 1,500,000 bytes gives kb 1465, mb 1 and gb 0; kb has 4 digits and mb is
        // 1, so the result is "1 MB". 1023 bytes gives "1 KB", and 999 gives "999 BYTES".
        long kb = Math.round(value / 1024.0);
        long mb = Math.round(kb / 1024.0);
        long gb = Math.round(mb / 1024.0);
        long tb = Math.round(gb / 1024.0);
        if (String.valueOf(gb).length() > 3 && tb > 0) {
            return tb + " TB";
        }
        if (String.valueOf(mb).length() > 3 && gb > 0) {
            return gb + " GB";
        }
        if (String.valueOf(kb).length() > 3 && mb > 0) {
            return mb + " MB";
        }
        if (String.valueOf(size).length() > 3 && kb > 0) {
            return kb + " KB";
        }
        return size + " BYTES";
    }

    /*
     * Builds the matrix that corrects an image for the given EXIF orientation value.
     */
    public static Matrix getExifRotationMatrix(int exifValue) {
        Matrix matrix = new Matrix();

        // Rotations are about the origin, with no translation. For the flip cases the rotation
        // comes first and postScale then mirrors the result across the vertical axis.
        switch (exifValue) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating 180 and then mirroring horizontally maps (x, y) to (x, -y), which is a
                // vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            // Any other value, including normal or undefined orientation, yields the identity
            // matrix.
            default:
                matrix.setRotate(0);
                matrix.postScale(1, 1);
        }
        return matrix;
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics rather than a Context, and truncates the result: at
        // density 2.0, 10.6 dp becomes 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // The dimension is looked up by name in the platform's own resources, not the app's.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
                statusBarHeight = result;
            }
            // Returns the cached value, so a later lookup that finds no id still yields the height
            // from an earlier successful call.
            result = statusBarHeight;
        } catch (NullPointerException | Resources.NotFoundException e) {
        }

        // A null context or a missing resource ends in the empty catch, and 0 is returned.
        return result;
    }

    public static int getDrawableResId(Context context, String iconName) {
        try {
            // getIdentifier returns 0 when the app package has no drawable of that name; a null
            // context also yields 0.
            return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        } catch (NullPointerException | Resources.NotFoundException e) {
            return 0;
        }
    }

    public static Uri getResourceUri(Resources resources, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId))
                .build();
    }

    public static float getExifRotationDegrees(int exifOrientation) {
        float degrees = 0.0f;
        // Only the pure rotations map to degrees. Flip, transpose and transverse values give 0,
        // unlike getExifRotationMatrix.
        switch(exifOrientation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90.0f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180.0f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270.0f;
                break;
        }
        return degrees;
    }
}
