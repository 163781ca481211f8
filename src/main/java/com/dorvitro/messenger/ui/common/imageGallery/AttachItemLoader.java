/*
 * Loads every image row from the device's external MediaStore, newest first by date added, and
 * hands the rows to subscribers as one list of AttachItem objects through an RxJava Single. The
 * query runs only when the Single is subscribed, and it runs on whatever thread performs the
 * subscription. loadAttachItems wraps queryAndEmit, which opens the cursor and converts it through
 * readItems. Any exception during the query or the conversion reaches the subscriber as an error
 * instead of a list.
 */
package com.dorvitro.messenger.ui.common.imageGallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.dorvitro.messenger.data.view.AttachItem;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttachItemLoader implements GalleryContract.AttachRepository {

    /**
     * The order matters because readItems looks up columns by position in this array: index 0 is
     * the id, 1 the file path, 2 the MIME type, 3 and 4 the dates, and 5 the size.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.SIZE
    };

    @Override
    @NonNull
    public Single<List<AttachItem>> loadAttachItems(final ContentResolver contentResolver) {
        return Single.create(
                emitter -> queryAndEmit(contentResolver, emitter)
        );
    }

    private void queryAndEmit(ContentResolver contentResolver, SingleEmitter<List<AttachItem>> emitter) {
        // try-with-resources closes the cursor after the list is emitted or an error is raised,
        // and it skips the close when query returns null.
        try (Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            emitter.onSuccess(readItems(cursor));
        } catch (NullPointerException npe) {
            // A NullPointerException is logged before it is forwarded. Every other exception is
            // only forwarded.
            BaseLog.i(npe.getMessage());
            emitter.onError(npe);
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    private List<AttachItem> readItems(Cursor cursor) {
        // A null cursor yields an empty list rather than an error, so subscribers get onSuccess
        // with no items.
        if (cursor == null) {
            return Collections.emptyList();
        }

        List<AttachItem> items = new ArrayList<>();
        int idCol = cursor.getColumnIndex(PROJECTION[0]);
        int filePathCol = cursor.getColumnIndex(PROJECTION[1]);
        int mimeTypeCol = cursor.getColumnIndex(PROJECTION[2]);
        int createDateCol = cursor.getColumnIndex(PROJECTION[3]);
        int modifiedDateCol = cursor.getColumnIndex(PROJECTION[4]);
        int sizeCol = cursor.getColumnIndex(PROJECTION[5]);

        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(idCol);
                String filePath = cursor.getString(filePathCol);
                String mimeType = cursor.getString(mimeTypeCol);
                long createDate = cursor.getLong(createDateCol);
                long modifiedDate = cursor.getLong(modifiedDateCol);

                // Rows whose stored size is zero or negative are skipped, so the list can be
                // shorter than the cursor.
                if (cursor.getLong(sizeCol) > 0) {
                    final File file = new File(filePath);
                    File parent = file.getParentFile();
                    // The folder is the parent directory of the stored path. For example,
                    // "/sdcard/DCIM/a.jpg" gives the name "DCIM" and the path "/sdcard/DCIM". A
                    // path with no parent gives "" for both.
                    String folderName = (parent == null) ? "" : parent.getName();
                    String folderPath = (parent == null) ? "" : parent.getAbsolutePath();
                    AttachItem item = new AttachItem();
                    item.setId(id);
                    item.setFilePath(filePath);
                    item.setMimeType(mimeType);
                    item.setFolderName(folderName == null ? "" : folderName);
                    item.setFolderPath(folderPath == null ? "" : folderPath);
                    item.setCreateDate(createDate);
                    item.setModifiedDate(modifiedDate);

                    items.add(item);
                }

            } while (cursor.moveToNext());
        }

        return items;
    }
}
