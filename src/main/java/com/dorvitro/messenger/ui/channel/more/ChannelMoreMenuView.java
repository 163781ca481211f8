/*
 * Shows a menu of channel actions and turns each tap into an event on one stream. The constructor
 * inflates the layout and registers this view as the click listener for the seven menu items.
 * onClick maps the tapped view's id to a ChannelMoreViewEvent and pushes it to a PublishSubject.
 * Callers subscribe through getChannelMoreEventObservable and may hide the member-setting item and
 * its divider with setMemberSettingMenuVisibility.
 */
package com.dorvitro.messenger.ui.channel.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.ChannelType;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ChannelMoreMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * A PublishSubject delivers only the clicks that happen after a subscriber attaches, so
     * earlier taps are lost.
     */
    private PublishSubject<ChannelMoreViewEvent> eventSubject;
    private View memberSettingMenu;
    private View memberSettingLine;

    public ChannelMoreMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        eventSubject = PublishSubject.create();

        // The layout is inflated into this view first because the click setup and the findViewById
        // calls below can only find views that already exist.
        LayoutInflater.from(context).inflate(R.layout.view_channel_more, this, true);
        setupClickListeners();

        memberSettingMenu = findViewById(R.id.more_menu_member_setting);
        memberSettingLine = findViewById(R.id.member_setting_line);
    }

    private void setupClickListeners() {
        findViewById(R.id.more_menu_close).setOnClickListener(this);
        findViewById(R.id.more_menu_search).setOnClickListener(this);
        findViewById(R.id.more_menu_mention).setOnClickListener(this);
        findViewById(R.id.more_menu_file).setOnClickListener(this);
        findViewById(R.id.more_menu_link).setOnClickListener(this);
        findViewById(R.id.more_menu_member_setting).setOnClickListener(this);
        findViewById(R.id.more_menu_setting).setOnClickListener(this);
    }

    /**
     * Each constant carries the id of the menu view that triggers it, so onClick can look up the
     * event by reverse mapping.
     */
    public enum ChannelMoreViewEvent {
        CLOSE(R.id.more_menu_close),
        GO_SEARCH(R.id.more_menu_search),
        GO_MENTION(R.id.more_menu_mention),
        GO_FILE(R.id.more_menu_file),
        GO_LINK(R.id.more_menu_link),
        GO_MEMBER_SETTING(R.id.more_menu_member_setting),
        GO_SETTING(R.id.more_menu_setting);

        private int viewId;

        ChannelMoreViewEvent(int viewId) {
            this.viewId = viewId;
        }

        @Nullable
        public static ChannelMoreViewEvent getEventFromViewId(int viewId) {
            ChannelMoreViewEvent event;
            ChannelMoreViewEvent result = null;

            for (int i = 0, len = values().length; i < len; i++) {
                event = ChannelMoreViewEvent.values()[i];
                if (event.viewId == viewId) {
                    result = event;
                    break;
                }
            }

            if (result == null) {
                BaseLog.e("no matched viewId found in ChannelMoreViewEvent");
            }

            return result;
        }
    }

    public Observable<ChannelMoreViewEvent> getChannelMoreEventObservable() {
        // hide() returns the subject as a plain Observable, so subscribers cannot push their own
        // events into it.
        return eventSubject.hide();
    }

    public void setMemberSettingMenuVisibility(@NonNull ChannelType channelType, boolean hideMemberSetting) {
        // The item shows only when hideMemberSetting is false and the channel type is neither
        // DIRECT nor ME. For example, a DIRECT channel is always GONE. The divider always gets the
        // same visibility.
        int visibility = (!hideMemberSetting && channelType != ChannelType.DIRECT && channelType != ChannelType.ME)
                ? View.VISIBLE : View.GONE;
        memberSettingMenu.setVisibility(visibility);
        memberSettingLine.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        ChannelMoreViewEvent event = ChannelMoreViewEvent.getEventFromViewId(view.getId());
        // An unmatched id emits nothing, so subscribers never receive null.
        if (event != null) {
            eventSubject.onNext(event);
        }
    }

}
