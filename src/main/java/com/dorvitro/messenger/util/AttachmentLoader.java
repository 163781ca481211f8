/*
 * Turns content or file Uris into AttachItem records. It either copies each source into its own
 * folder under the app cache directory or decodes an image, rotates it to match its EXIF
 * orientation, and saves it as a JPEG in the public Pictures folder with a MediaStore row and a
 * thumbnail. collectAttachments drives the cache copy for a list of Uris through
 * addAttachmentIfPresent and readAttachmentFromStream. loadAttachment picks the API 24+ or the
 * legacy image path, and both end in saveBitmapToGallery. A failure in the cache path drops the
 * item, while the image path reports failures as an error Single, and both run on the RxJava io
 * scheduler.
 */
package com.dorvitro.messenger.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.dorvitro.messenger.data.view.AttachItem;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.image.ExifHelper;
import com.dorvitro.messenger.util.system.FileUtils;
import com.dorvitro.messenger.util.system.MediaScannerHelper;
import com.dorvitro.messenger.util.system.UriPathUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Observable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttachmentLoader {

    /**
     * Supplies the content resolver, the cache directory and the media scanner helper, and is held
     * for the loader's whole lifetime.
     */
    private final Context context;

    public AttachmentLoader(Context context) {
        this.context = context;
    }

    /**
     * Uri에서 첨부파일 객체를 읽어서 리스트로 반환한다.
     * @param dataList List<Uri>
     * @return List<AttachItem>
     */
    public Single<List<AttachItem>> collectAttachments(List<Uri> dataList) {
        // Emits each Uri, moves the copy work onto an io thread and folds the results into one
        // list seeded with a new ArrayList. Uris that yield no item are skipped, so empty or
        // all-failing input gives an empty list, and observeOn keeps the input order.
        return Observable.fromIterable(dataList)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .reduce(new ArrayList<>(),
                        (attachItems, uri) -> {
                            return addAttachmentIfPresent(attachItems, uri);
                        });
    }

    /**
     * Reducer step: appends the item read from uri when one was produced and returns the same
     * accumulator list for the next step.
     */
    private List addAttachmentIfPresent(List attachItems, Uri uri) {
        AttachItem item = readAttachmentFromStream(uri);
        if (item != null) {
            attachItems.add(item);
        }
        return attachItems;
    }

    public Single<AttachItem> loadAttachment(Uri uri) {
        Single<AttachItem> attachItem;
        // API 24 and above read the display name through the content resolver and keep it as the
        // file name. Older versions open the Uri path as a file, save it under a timestamp name
        // and delete the source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            attachItem = loadAttachmentApi24(uri);
        } else {
            attachItem = loadAttachmentLegacy(uri);
        }
        // subscribeOn runs the deferred queries, decoding and MediaStore writes on an io thread
        // rather than on the subscriber's thread.
        return attachItem.subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Copies the Uri's bytes into the cache and describes the copy. Any failure returns null after
     * logging, including no row, an unopenable stream, or a null or missing display name.
     */
    private AttachItem readAttachmentFromStream(Uri uri) {
        // The cursor and the stream are both opened up front and closed by try-with-resources,
        // whichever way the method returns.
        try (Cursor cursor = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null
        );
             InputStream inputStream = context.getContentResolver().openInputStream(uri)) {

            if (cursor == null) {
                // With no cursor there is no metadata, so the Uri is resolved to a filesystem path
                // and referenced in place without any copy.
                return buildAttachmentFromPath(uri);
            }

            if (cursor.moveToFirst() && inputStream != null) {
                // getName keeps only the last path segment, so a display name such as "dir/a.jpg"
                // becomes "a.jpg" before it is joined to the folder.
                String displayName = new File(resolveDisplayName(cursor, uri)).getName();
                // Each attachment is copied into a new folder of its own in the cache directory,
                // so attachments sharing a display name keep their own copies and names.
                File folder = FileUtils.createFolderIn(context.getCacheDir());
                File attachedFile = new File(folder, displayName);
                // Rejects names that still resolve outside that folder, such as "..", whose
                // canonical parent is not the folder.
                if (!isDirectChild(folder, attachedFile)) {
                    return null;
                }
                // Starts from a fresh empty file so that no bytes from an earlier file of the same
                // name remain after the write.
                recreateFile(attachedFile);

                boolean copySuccess = FileUtils.writeStreamToFile(inputStream, attachedFile.getAbsolutePath());
                if (!copySuccess) {
                    return null;
                }
                // createDate is the copy's modification time, which is when the copy was written,
                // not the source's own date.
                return AttachItem.builder()
                        .id(System.currentTimeMillis())
                        .filePath(attachedFile.getAbsolutePath())
                        .createDate(attachedFile.lastModified())
                        .build();
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
        return null;
    }

    /**
     * Points the item at the resolved source path itself and copies nothing; File.lastModified
     * gives 0 when that path does not exist.
     */
    private AttachItem buildAttachmentFromPath(Uri uri) {
        String path = UriPathUtils.getPathFromUri(context, uri);
        File file = new File(path);
        return AttachItem.builder()
                .id(System.currentTimeMillis())
                .filePath(file.getAbsolutePath())
                .createDate(file.lastModified())
                .build();
    }

    /**
     * Adds the Uri's extension only when the name has no dot: "scan" with extension "pdf" becomes
     * "scan.pdf", while "scan.v2" is kept unchanged. A null name throws here, and
     * readAttachmentFromStream then returns null.
     */
    private String resolveDisplayName(Cursor cursor, Uri uri) {
        String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        String extension = FileUtils.getExtensionFromUri(context, uri);
        if (!displayName.contains(".") && StringUtils.isNotEmpty(extension)) {
            displayName = displayName + "." + extension;
        }
        return displayName;
    }

    /**
     * Canonicalises both paths, which resolves "." and ".." segments and symlinks, and throws
     * IOException if that fails. For folder /c/f, "a.jpg" has parent /c/f and passes, while ".."
     * resolves to /c, whose parent is /, so it fails.
     */
    private static boolean isDirectChild(File dir, File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    // 파일객체에 락이 걸리도록 한다.
    private synchronized void recreateFile(File file) throws IOException {
        synchronized (file) {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        }
    }

    // 선택한 이미지를 Pictures 폴더로 copy 하는 부분.
    private Single<AttachItem> loadAttachmentApi24(Uri uri) {
        // defer delays the display name query until subscription, so calling loadAttachment alone
        // touches no provider; the name then feeds the copy step.
        return Single.defer(() -> queryDisplayName(uri))
                .flatMap(displayName -> copyUriToPicturesAsync(uri, displayName));
    }

    private SingleSource<String> queryDisplayName(Uri uri) {
        return queryDisplayNameSingle(uri);
    }

    private SingleSource<AttachItem> copyUriToPicturesAsync(Uri uri, String displayName) {
        return copyUriToPictures(uri, displayName);
    }

    // 파일명 가져오기
    private Single<String> queryDisplayNameSingle(Uri uri) {
        ContentResolver resolver = context.getContentResolver();

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Single.just(cursor.getString(cursor.getColumnIndex("_display_name")));
            }
            return Single.error(new RuntimeException("Can not open cursor from Uri  : " + uri));
        } catch (Exception ex) {
            return Single.error(ex);
        }
    }

    // 복사하여 미디어 스토어에 등록한다.
    private Single<AttachItem> copyUriToPictures(Uri uri, String displayName) {
        // Decoding, saving and the MediaStore writes all finish before this method returns its
        // Single, so the stream is still open for the whole decode.
        ContentResolver contentResolver = context.getContentResolver();
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null) {
                return Single.error(new RuntimeException("Can not open inputStream from Uri  : " + uri));
            }

            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

            // Only the last segment of the display name is kept, and the check below rejects names
            // such as ".." that would land outside Pictures.
            String fileName = new File(displayName).getName();
            // targetFile serves only this check; saveBitmapToGallery rebuilds the same path from
            // the folder and the name.
            File targetFile = new File(path, fileName);
            if (!isDirectChild(new File(path), targetFile)) {
                return Single.error(new RuntimeException("Invalid file name from Uri  : " + uri));
            }

            // readExifRotation runs first, as an argument, on a second stream of its own, because
            // the decode reads this stream to its end and it cannot be rewound for EXIF.
            Bitmap bitmap = decodeRotated(inputStream, readExifRotation(uri));
            return saveBitmapToGallery(bitmap, fileName, path);

        } catch (Exception ex) {
            return Single.error(ex);
        }
    }

    /**
     * Opens a separate stream only for EXIF and falls back to 0 degrees, meaning no rotation, when
     * the stream is null or reading fails.
     */
    private int readExifRotation(Uri uri) {
        try (InputStream exifStream = context.getContentResolver().openInputStream(uri)) {
            return exifStream == null ? 0 : ExifHelper.getExifRotation(exifStream);
        } catch (IOException ex) {
            BaseLog.w(ex);
            return 0;
        }
    }

    // legacy 플랫폼 이미지 copy
    private Single<AttachItem> loadAttachmentLegacy(Uri uri) {
        // Deferred so that the file is opened and read only on subscription.
        return Single.defer(() -> copyFileToPictures(uri));
    }

    private SingleSource<AttachItem> copyFileToPictures(Uri uri) {
        // The Uri's path is opened directly as a file; if no file exists there, FileInputStream
        // throws and an error Single is returned.
        String path = uri.getPath();
        try (InputStream inputStream = new FileInputStream(path)) {
            // The saved name is "JPEG_" followed by an 8-digit date, an underscore, a 6-digit time
            // and ".jpg", formatted with the device's default locale and time zone.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            String displayName = "JPEG_" + timeStamp + ".jpg";

            Bitmap bitmap = decodeRotatedRgb565(inputStream, path);
            // Deletes the source file once its pixels are decoded, before the save is attempted.
            new File(path).delete();
            return saveBitmapToGallery(bitmap, displayName, folderName);
        } catch (Exception ex) {
            return Single.error(ex);
        }
    }

    // 회전처리하여 bitmap 반환
    private Bitmap decodeRotated(InputStream inputStream, int rotation) {
        // BitmapFactory returns null for data it cannot decode; rotateImage then throws, and the
        // calling method turns that into an error Single.
        Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
        return rotateImage(bitmap, rotation);
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 4000x3000 photo needs about
     * 24 MB rather than 48 MB, and alpha is dropped. The rotation comes from the file's EXIF, read
     * by path.
     */
    private Bitmap decodeRotatedRgb565(InputStream inputStream, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 색상 감소 옵션 설정
        Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream), null, options);
        int rotation = ExifHelper.getExifRotation(path);
        return rotateImage(bitmap, rotation);
    }

    /**
     * Rotates by the given degrees with filtering. At 90 or 270 the width and height swap, so
     * 4000x3000 becomes 3000x4000, while 0 leaves an identity matrix.
     */
    private Bitmap rotateImage(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // 미디어스토어 연동
    private Single<AttachItem> saveBitmapToGallery(Bitmap bitmapImage, String displayName, String folder) {
        // The saved path is built as folder/name, and both callers pass a name already reduced to
        // a single segment.
        String filePath = folder + "/" + displayName;
        File file = new File(folder);
        // Makes sure the target folder exists before the MediaStore row points a file into it.
        if (!file.exists()) {
            file.mkdirs();
        }

        // One timestamp serves as the row's added and taken dates and as the item's createDate, so
        // all three match.
        long createDate = System.currentTimeMillis();
        ContentResolver contentResolver = context.getContentResolver();
        long imageId = insertImageRecord(contentResolver, bitmapImage, displayName, filePath, createDate);
        // insertImageRecord reports every failure as -1, so a non-positive id means no image was
        // stored.
        if (imageId <= 0) {
            return Single.error(new RuntimeException("Can not prepare attachItem to upload. : " + folder + "/" + displayName));
        }

        // The thumbnail and the media scan come after the JPEG is written, and thumbnail failures
        // are only logged without failing the save.
        createThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND);
        new MediaScannerHelper(context).startScan(filePath);

        // Recycled only now, after insertImageRecord has compressed it, to free its pixel memory;
        // the bitmap must not be used after this point.
        if (bitmapImage != null && !bitmapImage.isRecycled()) {
            bitmapImage.recycle();
        }

        // The item takes the MediaStore row id as its id, and folderName is the folder's last
        // segment, for example "Pictures".
        return Single.just(AttachItem.builder()
                .id(imageId)
                .filePath(filePath)
                .mimeType("image/jpg")
                .folderName(file.getName())
                .folderPath(file.getAbsolutePath())
                .createDate(createDate)
                .build());
    }

    /**
     * Inserts a row describing the image, then writes the bitmap as a JPEG at quality 70 into the
     * row's output stream. It returns the id from the end of the row Uri, so ".../media/42" gives
     * 42. If the write fails, the row is deleted so no entry without data remains, and -1 is
     * returned.
     */
    private long insertImageRecord(ContentResolver resolver,
                                   Bitmap bitmapImage,
                                   String displayName,
                                   String filePath,
                                   long createDate) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, displayName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // DATA ties the row to folder/name, the same path that goes to the media scanner and into
        // the returned item.
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, createDate);
        values.put(MediaStore.Images.Media.DATE_TAKEN, createDate);

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }

        try (final OutputStream output = resolver.openOutputStream(uri)) {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 70, output);
            return ContentUris.parseId(uri);
        } catch (FileNotFoundException ex) {
            resolver.delete(uri, null, null);
            BaseLog.w(ex);
        } catch (Exception ex) {
            resolver.delete(uri, null, null);
            BaseLog.w(ex);
        }
        return -1;
    }

    private void createThumbnail(ContentResolver contentResolver,
                                 long imageId,
                                 int type) {

        // Asks MediaStore for a mini thumbnail of the new row; null means none could be made, and
        // the method stops without inserting anything.
        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (thumb == null) {
            return;
        }
        // The thumbnail row records the kind passed in, the source image id and the thumbnail's
        // size before its pixels are written.
        ContentValues value = new ContentValues(4);
        value.put(MediaStore.Images.Thumbnails.KIND, type);
        value.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) imageId);
        value.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        value.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());
        Uri url = contentResolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, value);
        if (url == null) {
            return;
        }

        // finally recycles the thumbnail bitmap whether or not the write succeeded; write failures
        // are only logged.
        try {
            try (OutputStream thumbOut = contentResolver.openOutputStream(url)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 70, thumbOut);
            } catch (FileNotFoundException ex) {
                BaseLog.e(ex);
            } catch (Exception ex) {
                BaseLog.e(ex);
            }
        } finally {
            if (thumb != null) {
                thumb.recycle();
            }
        }
    }
}
