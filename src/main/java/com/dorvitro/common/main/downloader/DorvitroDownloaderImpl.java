/*
 * Downloads attachments through the system DownloadManager once external storage read and write
 * permissions are granted, asking the user with a rationale dialog when they are not. Each
 * enqueued id is kept with its attachment in downloadEntities, which also stops an equal
 * attachment from being enqueued twice. Completion broadcasts are received only while the owning
 * lifecycle is started, so onStart catches up on downloads that finished in the meantime. Both
 * paths meet in onDownloadComplete, which emits the attachment and its local file path on the
 * completion stream or fails that stream with an exception. The instance must be added as an
 * observer of a lifecycle for the receiver to be registered.
 */
package com.dorvitro.common.main.downloader;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dorvitro.common.domain.entities.Attachment2;
import com.dorvitro.common.domain.error.DorvitroForbiddenExtensionDownloadException;
import com.dorvitro.common.main.R;
import com.dorvitro.common.utils.FileNameUtil;
import com.gun0912.tedpermission.TedPermissionResult;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.subjects.PublishSubject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DorvitroDownloaderImpl implements LifecycleObserver {

    private final Context context;

    private final DownloadManager downloadManager;

    private boolean registered;

    /**
     * Cookie name-to-value pairs, all sent in one Cookie header on every request that
     * createRequest builds.
     */
    private final Map<String, String> cookieMap = new HashMap<>();

    /**
     * Maps a DownloadManager id to its attachment. The entry is removed when the completion
     * for that id is handled, either from the broadcast or when finished downloads are checked on start.
     */
    private final Map<Long, Attachment2> downloadEntities = new HashMap<>();
    /**
     * Once onError is called, a PublishSubject is terminated, so a failed download puts a fresh one
     * in its place before failing the old one. Observers that subscribe after the failure, even
     * from within its onError, get the later completions.
     */
    private PublishSubject<Map.Entry<Attachment2, String>> completionSubject = PublishSubject.create();

    /**
     * Stores the given cookie value under its name and under the -alpha, -beta, -dev, -stage and
     * -delta suffixed names, plus App-Key. For a name SID this gives SID, SID-alpha and so on:
     * seven entries when no names collide.
     */
    public DorvitroDownloaderImpl(Context context, String cookieKeyName,
                                String cookieValue, String appKey) {

        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        cookieMap.put(cookieKeyName, cookieValue);
        cookieMap.put("App-Key", appKey);

        cookieMap.put(cookieKeyName + "-alpha", cookieValue);
        cookieMap.put(cookieKeyName + "-beta", cookieValue);
        cookieMap.put(cookieKeyName + "-dev", cookieValue);
        cookieMap.put(cookieKeyName + "-stage", cookieValue);
        cookieMap.put(cookieKeyName + "-delta", cookieValue);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    private void onStart() {
        // Registering before the scan lets completions that arrive afterwards reach the receiver;
        // a download seen both ways is still handled once, because its entry is removed the first
        // time.
        registerDownloadReceiver();
        // Iterates over a copy of the keys, because onDownloadComplete removes entries from
        // downloadEntities and would otherwise break iteration over the live key set.
        for (long downloadId : new ArrayList<>(downloadEntities.keySet())) {
            if (isDownloadFinished(downloadId)) {
                onDownloadComplete(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
            }
        }
    }

    /**
     * An id with no DownloadManager row gets status -1 and counts as not finished, so its entry
     * stays in place.
     */
    private boolean isDownloadFinished(long downloadId) {
        int status = getStatus(downloadId);
        return status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    private void onStop() {
        unregisterDownloadReceiver();
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private void onDestory() {
        unregisterDownloadReceiver();
    }

    /**
     * The registered flag stops onStop followed by onDestroy from unregistering twice, which would
     * make unregisterReceiver throw IllegalArgumentException.
     */
    private void unregisterDownloadReceiver() {
        if (registered) {
            context.unregisterReceiver(downloadReceiver);
            registered = false;
        }
    }

    /**
     * Guards against registering the same receiver twice when onStart runs again.
     */
    private void registerDownloadReceiver() {
        if (!registered) {
            final IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadReceiver, filter);
            registered = true;
        }
    }

    /**
     * 권한 물어보고 파일을 다운로드합니다.
     */
    public Single<Boolean> downloadFile(final Attachment2 attachment) {
        // Emits true once the download is enqueued, false when an equal attachment is already
        // tracked or permission is refused, and an error when DownloadManager rejects the request.
        return hasStoragePermission(context)
                .flatMap(hasPermission -> downloadAfterPermission(attachment, hasPermission));
    }

    private SingleSource downloadAfterPermission(Attachment2 attachment, final Boolean hasPermission) {
        if (Boolean.TRUE.equals(hasPermission)) {
            return enqueueDownload(attachment);
        }
        return requestStoragePermission(context).flatMap(
                granted -> downloadIfGranted(attachment, granted)
        );
    }

    private SingleSource downloadIfGranted(Attachment2 attachment, final Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            return enqueueDownload(attachment);
        }
        return Single.just(false);
    }

    public Observable<Map.Entry<Attachment2, String>> getCompletionObservable() {
        return completionSubject.hide();
    }

    /**
     * The permissions are checked when this method is called, not on subscription, since
     * Single.just wraps a value already computed; both permissions must be granted.
     */
    public Single<Boolean> hasStoragePermission(Context context) {
        return Single.just(checkPermissionsGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public Single<Boolean> requestStoragePermission(Context context) {
        return requestPermissions(context, R.string.permission_relation_title_optional, R.string.permission_relation_message_for_download,
                R.string.permission_denied_alert_for_download, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Single<Boolean> requestPermissions(Context context, int titleRes, int messageRes, int deniedRes, String... permissions) {
        return com.gun0912.tedpermission.rx2.TedPermission.create()
                .setRationaleTitle(titleRes)
                .setRationaleMessage(messageRes)
                .setRationaleConfirmText(android.R.string.ok)
                .setPermissions(permissions)
                .setDeniedMessage(deniedRes)
                .request()
                .map(DorvitroDownloaderImpl::isPermissionGranted);
    }

    /**
     * A null result from TedPermission is treated as a refusal.
     */
    private static Boolean isPermissionGranted(TedPermissionResult result) {
        if (result == null) {
            return false;
        }
        return result.isGranted();
    }

    /**
     * Stops at the first denied permission; when no permissions are passed it returns true.
     */
    private boolean checkPermissionsGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private Single<Boolean> enqueueDownload(Attachment2 attachment) {
        // Deduplication relies on Attachment2.equals, so an attachment equal to one already in
        // downloadEntities is not enqueued again.
        if (isAlreadyDownloading(attachment)) {
            return Single.just(false);
        }
        final Uri uri = Uri.parse(attachment.getUrl());
        final String fileName = attachment.getName();
        final String mimeType = attachment.getMimeType();
        final String realMimeType = TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
        final DownloadManager.Request request = createRequest(uri, fileName, realMimeType);
        try {
            // The id is recorded only after enqueue succeeds; an IllegalArgumentException or
            // SecurityException from enqueue is returned as a failed Single instead of being
            // thrown.
            final long downloadId = downloadManager.enqueue(request);
            putDownloadEntity(downloadId, attachment);
        } catch (IllegalArgumentException | SecurityException e) {
            return Single.error(e);
        }
        return Single.just(true);
    }

    public boolean isAlreadyDownloading(Attachment2 attachment) {
        if (downloadEntities.isEmpty()) {
            return false;
        }

        return findDownloadId(attachment) != -1;
    }

    private void putDownloadEntity(long downloadId, Attachment2 attachment) {
        downloadEntities.put(downloadId, attachment);
    }

    /**
     * Scans the tracked ids one by one and returns -1 when no tracked attachment equals the
     * argument.
     */
    private long findDownloadId(Attachment2 attachment) {
        if (downloadEntities.isEmpty()) {
            return -1L;
        }

        for (long downloadId : downloadEntities.keySet()) {
            if (attachment.equals(downloadEntities.get(downloadId))) {
                return downloadId;
            }
        }

        return -1L;
    }

    DownloadManager.Request createRequest(Uri uri, String fileName, String mimeType) {
        String charsetName = "UTF-8";
        String encodedFileName;
        try {
            // The encoded name is used for the file in the public Downloads directory, while the
            // title keeps the raw name; for example, a b.pdf is stored as a+b.pdf. UTF-8 is always
            // supported, so the fallback to the raw name is not expected to run.
            encodedFileName = URLEncoder.encode(fileName, charsetName);
        } catch (UnsupportedEncodingException e) {
            BaseLog.w(e.getMessage(), ", charsetName: " + charsetName + ", fileName : " + fileName);
            encodedFileName = fileName;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, encodedFileName)
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setVisibleInDownloadsUi(true)
                .allowScanningByMediaScanner();

        // Joins every cookieMap entry as name=value in HashMap iteration order, ending with a
        // trailing semicolon, for example SID=x;App-Key=k;.
        String cookies = "";
        for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
            cookies += entry.getKey() + "=" + entry.getValue() + ";";
        }
        request.addRequestHeader("Cookie", cookies);

        return request;
    }

    /**
     * 다운로드 완료시 처리해야 되는 로직
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action again before handing the intent to onDownloadComplete.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                onDownloadComplete(intent);
            }
        }
    };

    private void onDownloadComplete(Intent intent) {
        // A missing extra gives -1, and such intents are ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (downloadId == -1) {
            return;
        }

        Attachment2 dorvitroAttachmentFile = downloadEntities.getOrDefault(downloadId, null);
        // Ignores ids not in downloadEntities, such as downloads enqueued elsewhere or already
        // handled, and ignores the empty attachment.
        if (dorvitroAttachmentFile == null || dorvitroAttachmentFile.equals(Attachment2.empty())) {
            return;
        }

        // The entry is removed before the status check, so each id is handled at most once,
        // whether it succeeded or failed.
        downloadEntities.remove(downloadId, dorvitroAttachmentFile);

        // Any status other than STATUS_SUCCESSFUL comes here, including a missing row or a query
        // that threw SQLException.
        if (!isDownloadSuccessful(downloadId)) {
            int reason = getFailureReason(downloadId);
            PublishSubject<Map.Entry<Attachment2, String>> failedSubject = completionSubject;
            completionSubject = PublishSubject.create();
            // For HTTP failures COLUMN_REASON holds the HTTP status, so 403 maps to the
            // forbidden-extension exception carrying the extension of the attachment's name. Any
            // other reason, including -1 when the row is gone, becomes an UnknownError such as
            // downloadEntity download fail(404).
            if(reason == 403) { // 403: Forbidden
                String ext = FileNameUtil.getFileExtension(dorvitroAttachmentFile.getName());
                failedSubject.onError(new DorvitroForbiddenExtensionDownloadException(ext));
            } else {
                failedSubject.onError(
                        new UnknownError(String.format(Locale.US, "downloadEntity download fail(%d)", reason)));
            }
            return;
        }

        final String mimeType = dorvitroAttachmentFile.getMimeType();
        // After a successful download, attachments whose MIME type starts with image are not
        // emitted on the completion stream.
        if (mimeType != null && mimeType.startsWith("image")) {
            return;
        }

        final String localUri = getLocalUri(downloadId);
        final Uri uri = Uri.parse(localUri);
        // Emits the attachment with the path part of its local file URI; with no observers the
        // result is dropped, since a PublishSubject keeps nothing.
        if (completionSubject.hasObservers()) {
            completionSubject.onNext(new AbstractMap.SimpleEntry<>(dorvitroAttachmentFile, uri.getPath()));
        }
    }

    /**
     * Returns the local URI only when the row exists and its status is successful, otherwise null;
     * the cursor is closed in every case.
     */
    private String getLocalUri(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    return cursor.getString(localUriIndex);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A SQLException from the query is logged and counted as a failure, which sends the completion
     * down the error path.
     */
    private boolean isDownloadSuccessful(long downloadId) {
        try {
            return getStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL;
        } catch (SQLException e) {
            BaseLog.e(e);
            return false;
        }
    }

    /**
     * Returns the row's status, or -1 when DownloadManager has no row for the id.
     */
    private int getStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                return cursor.getInt(columnIndex);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads COLUMN_REASON for the id, or returns -1 when no row exists; the cursor is closed in
     * every case.
     */
    private int getFailureReason(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnIndex);
                return reason;
            }
            return -1;
        } finally {
            cursor.close();
        }
    }
}
