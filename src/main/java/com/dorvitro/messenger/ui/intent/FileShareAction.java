/*
 * Holds the content URIs and MIME type taken from a send intent. A caller reads them through the
 * getters, sets the target channel and the file paths, then starts the action; the launched intent
 * carries only the channel id and the paths.
 */
package com.dorvitro.messenger.ui.intent;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class FileShareAction extends ActivityAction {
    private ArrayList<Uri> uris = new ArrayList<>();
    private ArrayList<String> filePaths = new ArrayList<>();
    private String mimeType;
    private String channelId;

    /**
     * The single-URI form keeps the send intent's MIME type, while the multi-URI form leaves it
     * null.
     */
    public FileShareAction(Uri uri, String mimeType) {
        uris.add(uri);
        this.mimeType = mimeType;
    }

    public FileShareAction(List<Uri> uris) {
        this.uris.addAll(uris);
    }

    public FileShareAction setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this action.
     */
    public List<Uri> getUris() {
        return uris;
    }

    public String getMimeType() {
        return mimeType;
    }

    public FileShareAction setFilePaths(List<String> filePaths) {
        // Replaces rather than appends, so a second call discards the earlier paths.
        this.filePaths.clear();
        this.filePaths.addAll(filePaths);
        return this;
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent("com.dorvitro.messenger.action.sendFile");
        // channelId stays null unless setChannelId was called before start.
        intent.putExtra("com.dorvitro.messenger.extra.channelId", channelId);
        intent.putStringArrayListExtra("com.dorvitro.messenger.extra.filePaths", filePaths);
        return intent;
    }
}
