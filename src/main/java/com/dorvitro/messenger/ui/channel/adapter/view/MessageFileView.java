/*
 * Shows one message attachment either as a sized image preview or as a file row with an icon,
 * name, size, expiry date and status line, and turns taps into FileActionListener calls. Server
 * attachments go through bindAttachFile, which takes the image path (bindFileDisplay, then
 * loadThumbnail) or the file-row path. Local files being sent go through bindLocalFileWithStatus,
 * which picks showImageThumbnail or showFileStatus. bindInfoStream routes taps on the info row and
 * image, bindCancelStream routes taps on the cancel button, and each clears the other's listeners,
 * so the last bind decides which taps reach the listener. replied must be set before
 * bindAttachFile because it steers the branch taken; the listener is read only when a click
 * arrives.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Thumbnail;
import com.dorvitro.messenger.entity.message.MessageSendingStatusReason;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.system.FileUtils;
import com.dorvitro.messenger.util.ui.FileIconUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MessageFileView extends LinearLayout {

    /**
     * Compared in lower case: bindLocalFileWithStatus lowercases its extension first, while
     * bindFileDisplay compares ignoring case.
     */
    private static final String BMP = "bmp";

    private ImageView fileIconView;
    private TextView fileNameText;
    private TextView fileSizeText;
    private TextView expireDateText;
    private TextView fileDescriptionText;

    private ImageView imageView;

    private View fileInfoLayout;
    private View fileSizeLayout;
    private View fileInfoDivider;

    private ImageView cancelButton;
    private ProgressBar sendingFileProgress;
    private ProgressBar sendingImageProgress;

    /**
     * Formats the expiry timestamp as a day-only date in the device's default locale for the
     * available-until label.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private int thumbnailSizeThreshold; //썸네일이 없을경우 사용할 이미지의 해상도 값 또는 이미지 사이즈 작은 썸네일만 표시할경우 사용
    /**
     * Pixel bounds for the image preview, converted from dp in init; loadThumbnail caps width and
     * height separately and keeps the derived side at least minImageSize.
     */
    private int minImageSize;
    private int maxImageWidth;
    private int maxImageHeight;

    /**
     * Compared with byte counts (attachFile.fileSize, File.length()), so the limit is 15,000,000
     * bytes; larger images are shown as a file row instead of a preview.
     */
    private final long maxThumbnailFileSize = 15 * 1000 * 1000; // 썸네일 이미지 최대 파일크기

    private FileActionListener listener;
    /**
     * When true, bindAttachFile shows an image attachment as a small cropped icon in the file row
     * instead of a full preview, so it must be set before binding.
     */
    private boolean replied;

    public MessageFileView(Context context) {
        super(context);
        init(context);
    }

    public MessageFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches its children once, so later binds don't have
     * to look them up again.
     */
    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_channel_log_file, this, true);

        fileInfoLayout = findViewById(R.id.file_info_layout);
        fileIconView = findViewById(R.id.image_file_icon);
        fileNameText = findViewById(R.id.text_file_name);
        cancelButton = findViewById(R.id.btn_send_cancel);
        sendingFileProgress = findViewById(R.id.progress_sending_file);

        imageView = findViewById(R.id.image);
        sendingImageProgress = findViewById(R.id.progress_sending_image);

        fileSizeLayout = findViewById(R.id.file_size_with_expire_date_layout);
        fileSizeText = findViewById(R.id.text_file_size);
        fileInfoDivider = findViewById(R.id.text_file_info_divider);
        expireDateText = findViewById(R.id.text_file_expire_date);
        fileDescriptionText = findViewById(R.id.text_file_desc);

        // Stays a raw pixel value of 160 (80 × 2), unlike the dp-converted bounds below; it is the
        // side of the square preview used for small or unknown image sizes.
        thumbnailSizeThreshold = (int) (80 * 2f);
        minImageSize = MediaUtil.dpToPx(80f);
        maxImageWidth = MediaUtil.dpToPx(230f);
        maxImageHeight = MediaUtil.dpToPx(280f);
    }

    public void setOnClickListener(FileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Blanks text and image content for reuse and re-enables a name that an expired bind disabled;
     * visibility and listeners are left for the next bind to set.
     */
    public void clearView() {

        fileNameText.setEnabled(true);
        fileNameText.setText(null);
        imageView.setImageDrawable(null);
        fileSizeText.setText(null);
        expireDateText.setText(null);
    }

    /**
     * Applies 12/12/8/12 dp padding (left, top, right, bottom) around the file row;
     * resetFileInfoPadding removes it, as the forward view does.
     */
    public void setFileInfoPadding() {
        int left = MediaUtil.dpToPx(12f);
        int top = MediaUtil.dpToPx(12f);
        int right = MediaUtil.dpToPx(8f);
        int bottom = MediaUtil.dpToPx(12f);
        fileInfoLayout.setPadding(left, top, right, bottom);
    }

    public void resetFileInfoPadding() {
        fileInfoLayout.setPadding(0, 0, 0, 0);
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    /**
     * Binds a server attachment and returns its top-level MIME type, e.g. "image" for "image/png";
     * returns null for a null attachment and an empty string when the MIME type is missing.
     */
    public String bindAttachFile(final AttachFile attachFile) {
        final OnLongClickListener longClickListener = view -> handleLongClick(view);

        // Switches click handling to the info row and image, which also clears any cancel-button
        // listener left over from a local-file bind.
        bindInfoStream();
        fileInfoLayout.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        cancelButton.setVisibility(GONE);
        sendingFileProgress.setVisibility(GONE);

        boolean isFileList = attachFile != null;
        String filename = attachFile != null ? attachFile.fileName : "";
        // A negative size means unknown and hides the size text; expireAt of 0 means no expiry
        // date, and the file counts as expired only once the current time passes it.
        long filesize = isFileList ? attachFile.fileSize : -1;
        long effectExpireAt = attachFile != null ? attachFile.expireAt : 0;
        long currentDateTime = System.currentTimeMillis();
        boolean isFileSizeEmpty = filesize < 0;
        boolean isEffectDate = effectExpireAt != 0;
        boolean isExpireDate = isEffectDate && currentDateTime > effectExpireAt;
        boolean isShowForbiddenExtensionDescription = attachFile != null && attachFile.isForbiddenExtension();

        // A null attachment shows only the expired-download message, with no size row and no
        // image.
        if(attachFile == null){
            fileInfoLayout.setVisibility(VISIBLE);
            fileSizeLayout.setVisibility(GONE);
            setFileDescription(getContext().getString(R.string.msg_download_date_expire));

            imageView.setVisibility(GONE);
            sendingImageProgress.setVisibility(GONE);

            fileNameText.setText("");
            fileSizeText.setText(com.dorvitro.messenger.util.common.MediaUtil.formatFileSize(0L));
            return null;
        }

        String attachMime = attachFile.mimeType != null ? attachFile.mimeType.split("/")[0] : "";
        // Thumbnail endpoint for this channel and file id, used both for the full preview and for
        // the small icon shown in replies.
        String thumbUrl = String.format(Locale.getDefault(), HttpClientFactory.getBaseUrl() + "/messenger/v1/api/channel/%s/file/%s?isThumb=true", attachFile.channelId, attachFile.id);

        // 이미지 처리
        if("image".equals(attachMime) && !replied){
            // Thumbnail 사용여부 체크(bmp 이미지는 CHECK)
            bindFileDisplay(attachFile, filename, thumbUrl, filesize, isShowForbiddenExtensionDescription, false);
        }else{
            // Non-preview path: image replies and every other kind of file are shown as a file
            // row.
            fileInfoLayout.setVisibility(VISIBLE);

            // 이미지일 경우 thumbnail 표시
            if("image".equals(attachMime) && replied){
                //최대채우기 고정
                ImageLoader2.loadWithErrorResource(thumbUrl, fileIconView, R.drawable.ic_file_image);
                // Crops the loaded thumbnail to fill the icon; if loading fails, the generic image
                // icon passed as the error resource is shown.
                fileIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                // Picks a type icon from the file name's extension for every non-image attachment.
                int iconRes = FileIconUtil.getFileIconRes(attachFile.fileName);
                ImageLoader2.loadResourceNoResize(iconRes, fileIconView);
            }

            imageView.setVisibility(GONE);
            sendingImageProgress.setVisibility(GONE);

            setFileName(filename, isExpireDate);

            // Three cases. With no expiry date and an unknown size, the size row is hidden and
            // only the forbidden-extension note may show. An expired file hides the size row and
            // says so. Otherwise the size row shows the size and, when an expiry date exists, the
            // available-until date.
            if(!isEffectDate && isFileSizeEmpty){
                fileSizeLayout.setVisibility(GONE);
                setFileDescription(isShowForbiddenExtensionDescription ? getContext().getString((R.string.msg_download_forbidden_extension)) : null);
            }else if(isExpireDate){
                fileSizeLayout.setVisibility(GONE);
                setFileDescription(getContext().getString(R.string.msg_download_date_expire));
            }else{
                fileSizeLayout.setVisibility(VISIBLE);
                // The divider separates size from date, so it is hidden when the size is unknown,
                // when the file is forbidden, or (below) when there is no date. Example: size
                // 2048, expireAt in the future and an allowed extension give a visible divider.
                fileInfoDivider.setVisibility(isFileSizeEmpty || isShowForbiddenExtensionDescription ? GONE : VISIBLE);

                if(isEffectDate){
                    expireDateText.setText(String.format(Locale.getDefault(), getContext().getString(R.string.msg_download_available_date), dateFormat.format(new Date(effectExpireAt))));
                }else{
                    fileInfoDivider.setVisibility(GONE);
                }
                setFileSize(filesize);
                setFileDescription(isShowForbiddenExtensionDescription ? getContext().getString(R.string.msg_download_forbidden_extension) : null);
            }
        }

        return attachMime;
    }

    /**
     * Returning false when no listener is set reports the long press as unhandled.
     */
    private boolean handleLongClick(View view) {
        if (listener == null) {
            return false;
        }

        listener.onFileLongClick();
        return true;
    }

    /**
     * Each call builds a new stream whose create callback installs click listeners on the info row
     * and the image, and each of those emits the clicked view's id.
     */
    private void bindInfoStream() {
        cancelButton.setOnClickListener(null);

        // Clicks are dropped while no listener is set, then debounced: only the last click of a
        // burst passes, 500 ms after it, so a double tap 200 ms apart gives one call. Delivery
        // then moves to the main thread, where dispatchInfoClick maps the id to a listener method.
        Observable.<Integer>create(emitter -> subscribeInfoClicks(emitter))
                .filter(integer -> hasInfoListener(integer))
                .debounce(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(view -> dispatchInfoClick(view))
                .subscribe();
    }

    private void subscribeInfoClicks(ObservableEmitter emitter) {
        fileInfoLayout.setOnClickListener(view -> emitInfoClick(emitter, view));
        imageView.setOnClickListener(view -> emitImageClick(emitter, view));
    }

    private static void emitInfoClick(ObservableEmitter emitter, View view) {
        emitter.onNext(view.getId());
    }

    private static void emitImageClick(ObservableEmitter emitter, View view) {
        emitter.onNext(view.getId());
    }

    /**
     * Ignores the id; a click passes only when a listener exists at the moment of the click.
     */
    private boolean hasInfoListener(Integer viewId) {
        return listener != null;
    }

    /**
     * Maps the source view id to its callback; any other id is ignored.
     */
    private void dispatchInfoClick(Integer viewId) {
        if (viewId == R.id.file_info_layout) {
            listener.onFileInfoClick();
        } else if (viewId == R.id.image) {
            listener.onImageClick();
        }
    }

    /**
     * Counterpart of bindInfoStream for local files being sent: it clears the info row and image
     * listeners so only the cancel button reacts, with the same listener check and 500 ms
     * debounce.
     */
    private void bindCancelStream() {
        fileInfoLayout.setOnClickListener(null);
        imageView.setOnClickListener(null);

        Observable.<Integer>create(emitter -> subscribeCancelClicks(emitter))
                .filter(integer -> hasCancelListener(integer))
                .debounce(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(viewId -> isCancelId(viewId))
                .doOnNext(viewId -> notifyCancel(viewId))
                .subscribe();
    }

    private void subscribeCancelClicks(ObservableEmitter emitter) {
        cancelButton.setOnClickListener(view -> emitCancelClick(emitter, view));
    }

    private static void emitCancelClick(ObservableEmitter emitter, View view) {
        emitter.onNext(view.getId());
    }

    private boolean hasCancelListener(Integer viewId) {
        return listener != null;
    }

    /**
     * Keeps only cancel-button ids, the sole source wired by subscribeCancelClicks.
     */
    private static boolean isCancelId(Integer viewId) {
        return viewId == R.id.btn_send_cancel;
    }

    private void notifyCancel(Integer viewId) {
        listener.onCancelClick();
    }

    /**
     * Shows a server image either as a preview or as a file row with the generic image icon. A
     * preview needs a size no larger than maxThumbnailFileSize, thumbnail metadata, an allowed
     * extension and isMakeUp false; isMakeUp true forces the file row and serves as the fallback
     * after a failed bmp load.
     */
    private void bindFileDisplay(final AttachFile attachFile, final String filename, final String thumbUrl, final long filesize, final boolean isShowForbiddenExtensionDescription, final boolean isMakeUp) {

        final String ext = FileUtils.getFileExtension(filename);
        boolean isBmp = ext != null && ext.equalsIgnoreCase(BMP);

        fileInfoLayout.setVisibility(View.GONE);
        sendingImageProgress.setVisibility(View.GONE);

        // Restores full opacity, since a failed local send may have dimmed this reused view to 50.
        imageView.setImageAlpha(255);

        if(filesize <= maxThumbnailFileSize && attachFile.thumbnail != null && !isShowForbiddenExtensionDescription && !isMakeUp){

            Single<Boolean> glideChecker = loadThumbnail(Uri.parse(thumbUrl), attachFile.thumbnail.getOriginal(), attachFile.imageExifRotation);

            // The load result is observed only for bmp files; a false result rebinds the same
            // attachment through onThumbnailChecked with isMakeUp set.
            if(isBmp){
                glideChecker.subscribe(aBoolean -> onThumbnailChecked(attachFile, filename, thumbUrl, filesize, isShowForbiddenExtensionDescription, aBoolean),
                        e -> logError(e));
            }
        }else{
            imageView.setVisibility(GONE);
            fileInfoLayout.setVisibility(VISIBLE);

            fileIconView.setImageResource(R.drawable.ic_file_image);
            // Forbidden files hide the size row; the divider and date text are cleared because
            // this row shows only the name and size.
            fileSizeLayout.setVisibility(isShowForbiddenExtensionDescription ? GONE : VISIBLE);
            fileInfoDivider.setVisibility(GONE);

            expireDateText.setText("");

            setFileName(filename, false);
            setFileSize(filesize);
            setFileDescription(isShowForbiddenExtensionDescription ? getContext().getString((R.string.msg_download_forbidden_extension)) : null);
        }
    }

    /**
     * Falls back to the file row when the loader reports failure (false); on success the preview
     * stays as it is.
     */
    private void onThumbnailChecked(AttachFile attachFile, String filename, String thumbUrl, long filesize, boolean isShowForbiddenExtensionDescription, Boolean checked) {
        if(!checked) bindFileDisplay(attachFile, filename, thumbUrl, filesize, isShowForbiddenExtensionDescription, true);
    }

    private static void logError(Throwable throwable) {
        BaseLog.w(throwable);
    }

    /**
     * Makes the image visible, sizes it from the thumbnail's dimensions after EXIF rotation,
     * starts the load and returns the loader's success flag.
     */
    private Single<Boolean> loadThumbnail(Uri uri, Thumbnail.Info info, int theta) {

        imageView.setVisibility(View.VISIBLE);

        float degree = MediaUtil.getExifRotationDegrees(theta);
        Matrix matrix = MediaUtil.getExifRotationMatrix(theta);

        int imgeWidth = 0;
        int imgeHeight = 0;

        if (info != null) {
            // EXIF orientations 5 and 7 are transposed and always swap width and height; other
            // orientations swap them only for a 90 or 270 degree rotation.
            if (theta == 5 || theta == 7) {
                imgeWidth = info.getHeight();
                imgeHeight = info.getWidth();
            } else {
                if (degree == 90f || degree == 270f) {
                    imgeWidth = info.getHeight();
                    imgeHeight = info.getWidth();
                } else {
                    imgeWidth = info.getWidth();
                    imgeHeight = info.getHeight();
                }
            }
        }

        // Null info leaves both sides at 0, which falls into the small case below and gives a 160
        // × 160 square.
        int finalWidth = thumbnailSizeThreshold;
        int finalHeight = thumbnailSizeThreshold;

        if(imgeWidth <= thumbnailSizeThreshold && imgeHeight <= thumbnailSizeThreshold){
            finalWidth = thumbnailSizeThreshold;
            finalHeight = thumbnailSizeThreshold;
        }else{
            // The longer side is capped by its maximum, and the other side keeps the aspect ratio
            // but never drops below minImageSize. Example: 1200 × 900 with maxImageWidth at 690 px
            // gives a width of 690 and a height of max(517, minImageSize).
            if (imgeWidth > imgeHeight) {
                finalWidth = Math.min(imgeWidth, maxImageWidth);
                finalHeight = Math.max((int) (finalWidth * ((float) imgeHeight / (float) imgeWidth)), minImageSize);
            } else {
                finalHeight = Math.min(imgeHeight, maxImageHeight);
                finalWidth = Math.max((int) (finalHeight * ((float) imgeWidth / (float) imgeHeight)), minImageSize);
            }
        }

        // Writes the size into the image view's existing layout params, which come from the
        // inflated layout.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;

        // local files are not rotated by the loader
        return ImageLoader2.loadWithResult(uri, imageView, "file".equals(uri.getScheme()) ? 0 : degree, matrix, R.drawable.ic_noimage);
    }

    /**
     * Null or empty text hides the description line; any other text shows it.
     */
    private void setFileDescription(String fileSizeString) {
        if (StringUtils.isEmpty(fileSizeString)) {
            fileDescriptionText.setVisibility(GONE);
        } else {
            fileDescriptionText.setVisibility(VISIBLE);
            fileDescriptionText.setText(fileSizeString);
        }
    }

    /**
     * An expired name is shown disabled instead of hidden; an empty name hides the line.
     */
    private void setFileName(String fileName, boolean expired) {
        if (StringUtils.isEmpty(fileName)) {
            fileNameText.setVisibility(GONE);
        } else {
            fileNameText.setVisibility(VISIBLE);
            fileNameText.setText(fileName);
            fileNameText.setEnabled(!expired);
        }
    }

    /**
     * Negative sizes hide the size text, while zero still shows a formatted zero.
     */
    private void setFileSize(long fileSize) {
        if (fileSize >= 0) {
            fileSizeText.setVisibility(VISIBLE);
            fileSizeText.setText(MediaUtil.formatFileSize(fileSize));
        } else {
            fileSizeText.setVisibility(GONE);
        }
    }

    /**
     * Same as bindLocalFileWithStatus with no failure reason.
     */
    public boolean bindLocalFile(File file, boolean isFailed) {
        return bindLocalFileWithStatus(file, isFailed, MessageSendingStatusReason.NONE);
    }

    /**
     * Binds a local file being sent and returns true when it is shown as an image preview. Images
     * up to 15,000,000 bytes that are not bmp get a preview; everything else, including larger
     * images, gets the file row with cancel and progress, or a failure message.
     */
    public boolean bindLocalFileWithStatus(File file, boolean isFailed, MessageSendingStatusReason sendingStatusReason) {
        bindCancelStream();

        // Lowercased so that "PHOTO.BMP" still matches BMP below.
        String ext = MediaUtil.getFileExtension(file.getName()).toLowerCase();
        String mimeType =  MediaUtil.getMimeTypeFromExtension(ext);
        String mime = mimeType != null ? mimeType.split("/")[0] : "";

        if("image".equals(mime) &&
                file.length() <= maxThumbnailFileSize &&
                !BMP.equals(ext)){
            showImageThumbnail(file, isFailed);
            return true;
        }
        showFileStatus(file, isFailed, sendingStatusReason);
        return false;
    }

    /**
     * A failure hides cancel and progress and shows a size-over or generic failure message; a send
     * in progress shows cancel and progress with no description.
     */
    private void showFileStatus(File file, boolean isFailed, MessageSendingStatusReason sendingStatusReason) {
        int iconRes = FileIconUtil.getFileIconRes(file.getName());

        fileInfoLayout.setVisibility(VISIBLE);
        ImageLoader2.loadResourceNoResize(iconRes, fileIconView);

        setFileName(file.getName(), false);

        fileSizeLayout.setVisibility(GONE);
        sendingImageProgress.setVisibility(GONE);
        imageView.setVisibility(GONE);

        if (isFailed) {
            cancelButton.setVisibility(GONE);
            sendingFileProgress.setVisibility(GONE);
            if (sendingStatusReason == MessageSendingStatusReason.FILE_SIZE_TOO_BIG) {
                setFileDescription(getContext().getString(R.string.msg_file_transfer_fail_sizeover));
            } else {
                setFileDescription(getContext().getString(R.string.msg_file_transfer_fail));
            }
        } else {
            cancelButton.setVisibility(VISIBLE);
            sendingFileProgress.setVisibility(VISIBLE);
            setFileDescription(null);
        }
    }

    private void showImageThumbnail(File file, boolean isFailed) {

        int exifRotation = FileUtils.getExifOrientation(file.getAbsolutePath());

        // inJustDecodeBounds reads only the image dimensions without decoding pixels. If decoding
        // fails, outWidth and outHeight are -1, which loadThumbnail treats as small, giving a 160
        // × 160 square.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        loadThumbnail(Uri.fromFile(file), new Thumbnail.Info(options.outWidth, options.outHeight), exifRotation);

        fileInfoLayout.setVisibility(View.GONE);

        setFileDescription(null);

        // A failed send dims the preview to alpha 50 of 255 and hides the spinner; an active send
        // shows it at full opacity with the spinner.
        if (isFailed) {
            imageView.setImageAlpha(50);
            sendingImageProgress.setVisibility(View.GONE);
        } else {
            imageView.setImageAlpha(255);
            sendingImageProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks for user actions: long clicks are called directly, while the other three pass
     * through the debounced click streams.
     */
    public interface FileActionListener {
        void onFileLongClick();

        void onFileInfoClick();

        void onImageClick();

        void onCancelClick();
    }
}
