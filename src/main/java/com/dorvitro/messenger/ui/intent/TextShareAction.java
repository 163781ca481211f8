/*
 * Carries shared plain text; starting it launches the app's send-text action with the target
 * channel id and the text.
 */
package com.dorvitro.messenger.ui.intent;

import android.content.Intent;

public class TextShareAction extends ActivityAction {
    private final String text;
    private String channelId;

    TextShareAction(String text) {
        this.text = text;
    }

    public TextShareAction setChannelId(String id) {
        this.channelId = id;
        return this;
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent("com.dorvitro.messenger.action.sendText");
        // channelId is null unless setChannelId was called before start.
        intent.putExtra("com.dorvitro.messenger.extra.channelId", channelId);
        intent.putExtra("com.dorvitro.messenger.extra.text", text);
        return intent;
    }
}
