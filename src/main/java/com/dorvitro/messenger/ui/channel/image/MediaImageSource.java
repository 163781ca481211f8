/*
 * Reads the MediaStore external images table, newest first by DATE_ADDED, and turns each row with
 * a positive size into an AttachItem. Each item holds the row's id, file path, MIME type, parent
 * folder name and path, and date added. The query sits inside Single.create, so it runs only when
 * subscribed and on the subscriber's scheduler, which is io when called from AttachPresenter.
 */
package com.dorvitro.messenger.ui.channel.image;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dorvitro.messenger.data.view.AttachItem;

import io.reactivex.SingleEmitter;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaImageSource implements ImageContract.ImageSource {

    private final Context context;

    public MediaImageSource(Context context) {
        this.context = context;
    }

    /**
     * An exception thrown by the query escapes this lambda, and Single.create turns it into an
     * onError for the subscriber.
     */
    private void emitItems(SingleEmitter<List<AttachItem>> e) {
        final List<AttachItem> items = queryImages(context);
        e.onSuccess(items);
    }

    @Override
    public Single<List<AttachItem>> loadAttachItems() {
        return Single.create(this::emitItems);
    }

    private List<AttachItem> queryImages(Context context) {
        List<AttachItem> results = new ArrayList<>();

        // The order of the columns matters, because the index lookups below refer to columns[0]
        // through columns[4].
        final String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE};

        // 사진 조회
        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        // If the resolver returns no cursor, the result is an empty list rather than an error.
        if (imageCursor != null) {
            try {
                final int columnId = imageCursor.getColumnIndex(columns[0]);
                final int columnPath = imageCursor.getColumnIndex(columns[1]);
                final int columnMime = imageCursor.getColumnIndex(columns[2]);
                final int columnDate = imageCursor.getColumnIndex(columns[3]);
                final int columnSize = imageCursor.getColumnIndex(columns[4]);


                // moveToFirst returns false for zero rows, which also yields an empty list.
                if (imageCursor.moveToFirst()) {
                    do {
                        long id = imageCursor.getLong(columnId);
                        String filePath = imageCursor.getString(columnPath);
                        String mimeType = imageCursor.getString(columnMime);
                        long date = imageCursor.getLong(columnDate);
                        long fileSize = imageCursor.getLong(columnSize);
                        // Rows with a size of zero are skipped; the size is only used for this
                        // filter and is not stored on the item.
                        if (fileSize > 0) {
                            final File parent = new File(filePath).getParentFile();
                            // A path with no parent, such as a bare root, gives empty folder name
                            // and path strings instead of null.
                            final String folderPath = parent == null ? "" : parent.getAbsolutePath();
                            final String folderName = parent == null ? "" : parent.getName();
                            final AttachItem item = new AttachItem();

                            item.setId(id);
                            item.setFilePath(filePath);
                            item.setMimeType(mimeType);
                            item.setFolderName(folderName);
                            item.setFolderPath(folderPath);
                            item.setCreateDate(date);
                            results.add(item);
                        }
                    } while (imageCursor.moveToNext());
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // The cursor is closed whether the loop finishes or throws.
                imageCursor.close();
            }
        }
        return results;
    }
}
