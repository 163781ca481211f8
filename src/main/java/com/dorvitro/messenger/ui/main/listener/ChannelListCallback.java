/*
 * Lets the host activity react to channel clicks, list refreshes and channel errors.
 */
package com.dorvitro.messenger.ui.main.listener;

import com.dorvitro.messenger.entity.Channel;

public interface ChannelListCallback {
    void onChannelClicked(Channel channel);
    void onChannelListRefreshed();
    void showChannelError(int serverCode, String uri);
}
