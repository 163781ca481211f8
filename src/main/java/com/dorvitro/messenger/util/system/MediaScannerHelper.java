package com.dorvitro.messenger.util.system;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Asks the media scanner to index one file, so a picture saved by the app shows up in galleries.
 * The connection is opened by startScan and closed once that file has been scanned.
 */
public class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private String filePath;

    public MediaScannerHelper(Context context) {
        this.connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void startScan(String filePath) {
        this.filePath = filePath;
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // The MIME type is left to the scanner, which reads it from the file extension.
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("MediaScannerHelper", "scanned " + path + " -> " + uri);
        connection.disconnect();
    }
}
