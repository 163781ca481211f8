/*
 * Launches the channel screen through an app-specific action, passing the channel id and any
 * extras from the originating intent.
 */
package com.dorvitro.messenger.ui.intent;

import android.content.Intent;
import android.os.Bundle;

public class ChannelViewAction extends ActivityAction {
    private final String channelId;
    private Bundle extras;

    ChannelViewAction(String cid) {
        this.channelId = cid;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    protected Intent createIntent() {
        Intent it = new Intent("com.dorvitro.messenger.action.viewChannel");
        it.putExtra("com.dorvitro.messenger.extra.channelId", channelId);
        if (this.extras != null) {
            // putExtras runs after the id is set, so a forwarded extra with the same key replaces
            // the channel id.
            it.putExtras(this.extras);
        }
        return it;
    }
}
