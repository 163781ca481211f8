/*
 * Reads an image's EXIF orientation tag and turns it into a rotation of 0, 90, 180 or 270 degrees.
 * It can read from a file path, from an open stream, or asynchronously on the RxJava io scheduler.
 * All three share toDegrees. The path variants swallow failures and yield 0, while the stream
 * variant lets IOException reach the caller.
 */
package com.dorvitro.messenger.util.image;

import androidx.exifinterface.media.ExifInterface;

import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.SingleEmitter;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;

public class ExifHelper {

    /**
     * Any failure, such as a missing file or a bad path, is logged and becomes 0 rather than an
     * exception.
     */
    public static int getExifRotation(String fileName) {
        try {
            final ExifInterface exif = new ExifInterface(fileName);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            return toDegrees(orientation);
        } catch (IOException e) {
            BaseLog.w("io failed for exif : " + fileName);
        } catch (IllegalArgumentException e) {
            BaseLog.w("fileName is invalid for exif : " + fileName);
        } catch (Exception e) {
            BaseLog.w(e.getMessage() + " / imagePath : " + fileName, e);
        }

        return 0;
    }

    /**
     * Same as getExifRotation, read from an open stream such as a content uri's.
     */
    public static int getExifRotation(InputStream inputStream) throws IOException {
        // The stream is read but not closed here, so the caller keeps ownership of it.
        return toDegrees(new ExifInterface(inputStream).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED));
    }

    public static Single<Integer> getExifRotationAsync(String fileName) {
        // Errors from readRotationAsync are logged and then replaced by 0, so subscribers only
        // ever receive a value.
        return Single
                .<Integer>create(e -> readRotationAsync(fileName, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(BaseLog::w)
                .onErrorReturnItem(0);
    }

    private static void readRotationAsync(String fileName, SingleEmitter<Integer> e) {
        try {
            final ExifInterface exif = new ExifInterface(fileName);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            e.onSuccess(toDegrees(orientation));
        } catch (Exception ex) {
            // tryOnError drops the error if the subscriber has already disposed, instead of
            // routing it to RxJava's global error handler.
            e.tryOnError(ex);
        }
    }

    /**
     * Only the three pure rotations map to degrees; undefined, normal and flipped or transposed
     * orientations all give 0.
     */
    private static int toDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;

        return 0;
    }
}
