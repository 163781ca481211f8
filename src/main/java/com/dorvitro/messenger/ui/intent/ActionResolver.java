/*
 * Turns an incoming launch intent into an ActivityAction: a channel view for the app's own view
 * action, a file or text share for the standard send actions, and a NullAction for everything
 * else. A null intent, or one relaunched from the recent-tasks history, also yields NullAction. No
 * path returns null, so callers can call start on the result directly.
 */
package com.dorvitro.messenger.ui.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class ActionResolver {
    public static ActivityAction resolve(Intent it) {
        if (it == null) {
            return new NullAction();
        }

        // A launch from history re-delivers the original intent; ignoring it keeps the same share
        // or link from being handled twice.
        if ((it.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return new NullAction();
        }

        String action = it.getAction();
        if ("com.dorvitro.messenger.action.VIEW".equals(action)) {
            return fromViewUri(it.getData(), it.getExtras());
        } else if (Intent.ACTION_SEND.equals(action)) {
            return fromSendIntent(it);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            return fromStreamUris(it.<Uri> getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        } else {
            return new NullAction();
        }
    }

    private static ActivityAction fromViewUri(Uri uri, Bundle extras) {
        ActivityAction act = new NullAction();
        // Only a URI whose host is exactly "channel" maps to a channel view; a missing channelId
        // query parameter gives a null id.
        if (uri != null && uri.getHost() != null &&
            "channel".equals(uri.getHost())) {
            act = new ChannelViewAction(uri.getQueryParameter("channelId"));
            // Extras from the incoming intent are forwarded into the channel screen's intent.
            if (extras != null) {
                ((ChannelViewAction) act).setExtras(extras);
            }
        }
        return act;
    }

    private static ActivityAction fromSendIntent(Intent it) {
        // A stream extra wins over text when both are present, and the intent's MIME type travels
        // with the single URI.
        if (it.hasExtra(Intent.EXTRA_STREAM)) {
            return fromStreamUri((Uri) it.getParcelableExtra(Intent.EXTRA_STREAM), it.getType());
        } else if (it.hasExtra(Intent.EXTRA_TEXT)) {
            return fromText(it.getStringExtra(Intent.EXTRA_TEXT));
        }
        return new NullAction();
    }

    private static ActivityAction fromStreamUri(Uri uri, String mimetype) {
        if (uri == null) {
            return new NullAction();
        }
        return new FileShareAction(uri, mimetype);
    }

    private static ActivityAction fromStreamUris(List<Uri> uris) {
        // A missing or empty URI list yields NullAction rather than an action with no files.
        if (uris == null || uris.isEmpty()) {
            return new NullAction();
        }
        return new FileShareAction(uris);
    }

    private static ActivityAction fromText(String text) {
        if (text == null || text.isEmpty()) {
            return new NullAction();
        }

        return new TextShareAction(text);
    }
}
