/*
 * Renders a gathered file message as a swipeable row that shows the sender, send time, channel
 * title and the attached file. The holder does not handle deletion or taps itself. It pushes the
 * bound message into two subjects owned by the adapter, and subscribers read them there. Swiping
 * to reveal the delete area is enabled only when the message reports that it can be deleted.
 */
package com.dorvitro.messenger.ui.search.a.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseProfileView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseSender;
import com.dorvitro.messenger.ui.search.gather.GatherFileView;

import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OtherGatherViewHolder extends GatherViewHolder {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.d. a h:mm", Locale.getDefault());

    private final SwipeLayout swipeLayout;
    private final MessageBaseProfileView profileView;
    private final MessageBaseSender senderView;
    private final TextView sentTimeView;
    private final GatherFileView fileView;
    private final TextView channelTitleView;
    private final RelativeLayout deleteLayout;
    private final RelativeLayout containerLayout;
    private final PublishSubject<GatheredMessage> deleteSubject;
    private final PublishSubject<GatheredMessage> clickSubject;

    /**
     * The adapter passes the same two subjects to every holder it creates, so events from all rows
     * arrive on the same two streams.
     */
    public OtherGatherViewHolder(View itemView, PublishSubject<GatheredMessage> deleteSubject, PublishSubject<GatheredMessage> clickSubject) {
        super(itemView);
        swipeLayout = itemView.findViewById(R.id.swipe_layout);
        profileView = itemView.findViewById(R.id.other_profile_image_view);
        senderView = itemView.findViewById(R.id.other_sender_view);
        sentTimeView = itemView.findViewById(R.id.other_sent_time_view);
        fileView = itemView.findViewById(R.id.other_file_view);
        channelTitleView = itemView.findViewById(R.id.other_channel_title_text_view);
        deleteLayout = itemView.findViewById(R.id.delete_layout);
        containerLayout = itemView.findViewById(R.id.message_container);

        this.deleteSubject = deleteSubject;
        this.clickSubject = clickSubject;
    }

    @Override
    public void bind(GatheredMessage message) {
        // Swipe is set again on every bind because a recycled row may have held a deletable
        // message before.
        swipeLayout.setSwipeEnabled(message.isCanDelete());

        profileView.setProfileImage(message.getProfileUrl(), message.getSenderId());
        senderView.setSender(message.getSenderName(), message.getSenderNickName(), false, message.isPrivateMessage());
        sentTimeView.setText(dateFormat.format(message.getSentAt()));
        channelTitleView.setText(message.getChannelTitle());

        setFile(message.getFile());

        // Listeners are replaced on each bind so that the lambdas capture the message bound now,
        // not the one from the row's earlier use.
        deleteLayout.setOnClickListener(v -> onDeleteClicked(message, v));
        containerLayout.setOnClickListener(v -> onContainerClicked(message, v));
    }

    private void onDeleteClicked(GatheredMessage message, View v) {
        deleteSubject.onNext(message);
    }

    private void onContainerClicked(GatheredMessage message, View v) {
        clickSubject.onNext(message);
    }

    /**
     * A null file hides the file view entirely. Otherwise the view is made visible again, which a
     * recycled row needs if it was hidden for an earlier message.
     */
    private void setFile(AttachFile file) {
        if (file == null) {
            fileView.setVisibility(View.GONE);
        } else {
            fileView.setVisibility(View.VISIBLE);
            fileView.setAttachFile(file);
        }
    }

}
