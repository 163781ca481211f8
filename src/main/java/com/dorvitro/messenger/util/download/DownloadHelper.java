package com.dorvitro.messenger.util.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files into the public Downloads folder through the system DownloadManager, sending the
 * given request headers (session cookie, app key, user agent). Each download gives a Single that
 * emits its DownloadStatus on the main thread once DownloadManager reports it finished.
 *
 * A single-download helper (the self-update APK) runs one download at a time: a request made
 * while one is running gets that running download's result instead of starting another.
 */
public class DownloadHelper {

    private final Context context;
    private final DownloadManager downloadManager;
    private final boolean singleDownload;

    /**
     * Running downloads by DownloadManager id, with their file names.
     */
    private final Map<Long, SingleSubject<DownloadStatus>> pendingResults = new HashMap<>();
    private final Map<Long, String> pendingNames = new HashMap<>();

    private boolean receiverRegistered;

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                onDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
            }
        }
    };

    DownloadHelper(Context context, boolean singleDownload) {
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            throw new IllegalStateException("DownloadManager is not available");
        }
        this.singleDownload = singleDownload;
    }

    /**
     * Starts downloading url into Downloads/fileName. A request DownloadManager refuses (for
     * example a url that is not http or https) gives an error instead of a status.
     */
    public synchronized Single<DownloadStatus> download(String url, String fileName, String mimeType, Map<String, String> headers) {
        if (singleDownload && !pendingResults.isEmpty()) {
            return pendingResults.values().iterator().next().hide();
        }

        final long downloadId;
        try {
            downloadId = downloadManager.enqueue(createRequest(url, fileName, mimeType, headers));
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            return Single.error(e);
        }

        SingleSubject<DownloadStatus> result = SingleSubject.create();
        pendingResults.put(downloadId, result);
        pendingNames.put(downloadId, fileName);
        registerReceiver();
        return result.hide();
    }

    private DownloadManager.Request createRequest(String url, String fileName, String mimeType, Map<String, String> headers) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    request.addRequestHeader(header.getKey(), header.getValue());
                }
            }
        }
        return request;
    }

    private void onDownloadComplete(long downloadId) {
        SingleSubject<DownloadStatus> result;
        String name;
        synchronized (this) {
            // Completions of downloads this helper did not start are ignored.
            result = pendingResults.remove(downloadId);
            name = pendingNames.remove(downloadId);
            if (pendingResults.isEmpty()) {
                unregisterReceiver();
            }
        }
        if (result == null) {
            return;
        }
        DownloadStatus status = queryStatus(downloadId, name);
        Log.d("DownloadHelper", "download finished : " + status);
        result.onSuccess(status);
    }

    /**
     * A download that DownloadManager no longer knows (removed by the user) counts as failed.
     */
    private DownloadStatus queryStatus(long downloadId, String name) {
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return new DownloadStatus(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_UNKNOWN, name, null);
            }
            int statusCode = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
            String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            return new DownloadStatus(statusCode, reason, name, localUri);
        }
    }

    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The completion broadcast comes from the system's download provider, another package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeReceiver, filter);
        }
        receiverRegistered = true;
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(completeReceiver);
            receiverRegistered = false;
        }
    }
}
