/*
 * Shows a file message inside the common message row. A MessageFileView is built once per holder,
 * installed as the base layout's message view, and refilled on each bind. Sent messages bind the
 * server-side AttachFile. For a non-image file with an allowed extension that has not expired, a
 * preview attachment row is added, and clicking it calls onAttachFileClicked. Unsent messages
 * treat the message text as a local file path and show its sending status.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageSendingStatusReason;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageAttachmentView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageFileView;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileMessageViewHolder extends BaseMessageViewHolder {
    private MessageFileView fileView;

    /**
     * Inflates the common row layout without attaching it to the parent.
     */
    public static FileMessageViewHolder create(ViewGroup parent, OnMessageEventListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_channel_log_type_common, parent, false);

        return new FileMessageViewHolder(view, listener);
    }

    private FileMessageViewHolder(View itemView, OnMessageEventListener listener) {
        super(itemView, listener);

        fileView = new MessageFileView(itemView.getContext());
        // The base class's fileListener routes file-info, image, cancel and long-press actions to
        // the event listener.
        fileView.setOnClickListener(fileListener);
        baseLayout.setMessageView(fileView);
    }

    @Override
    public void bind(Message message, int unreadCount, boolean showSender, boolean showProfile, boolean showCap, int viewType) {
        super.bind(message, unreadCount, showSender, showProfile, showCap, viewType);

        // Clearing first keeps content from a previously bound message out of this recycled row.
        fileView.clearView();
        baseLayout.bind(message, showSender, showProfile, showCap, viewType);

        if (message != null) {
            if (message.isSent()) {
                setUnreadCount(unreadCount);
                bindFile(message.getFile());

            } else {
                // Unsent messages always show zero unread.
                baseLayout.setUnreadCount(0);
                // Until sending completes, the message text holds the local file path, so it is
                // wrapped in a File for the preview.
                bindFailedFile(new File(message.getText()), message.isSendFailed(), message.getReason());
            }
        }
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        baseLayout.setUnreadCount(unreadCount);
    }

    private void bindFile(AttachFile attachFile) {
        baseLayout.showSendSuccess();

        // bindAttachFile returns a type string. An empty result shows the cap, "image" hides it,
        // and any other type may add the preview row.
        String type = fileView.bindAttachFile(attachFile);

        fileView.setFileInfoPadding();

        if (StringUtils.isNotEmpty(type)) {
            if ("image".equals(type)) {
                baseLayout.setCapVisible(false);
            } else {
                // An expireAt of 0 leaves expired false. Otherwise the file counts as expired once
                // the current millis exceed it; for example, expireAt 1000 with the clock at 1001
                // gives expired true.
                long expireAt = attachFile.expireAt;
                boolean expired = false;
                if (expireAt != 0) {
                    long currentTime = System.currentTimeMillis();
                    expired = currentTime > expireAt;
                }
                if (!attachFile.isForbiddenExtension() && !expired) {
                    baseLayout.setCapVisible(true);
                    List<View> attachments = new ArrayList<>();
                    // A 3dp white spacer separates the file view from the preview row.
                    View spacer = createSpacer(itemView.getContext(), MediaUtil.dpToPx(3.0F));
                    attachments.add(spacer);
                    MessageAttachmentView attachmentView = new MessageAttachmentView(itemView.getContext());
                    // The preview row is an Attachment carrying only a localized title, with no
                    // action callback passed.
                    attachmentView.setAttachment(Attachment.builder().title(this.fileView.getContext().getString(R.string.message_file_preview)).build(), null);
                    attachmentView.setOnClickListener(v -> onFileClick(attachFile, v));
                    attachments.add(attachmentView);
                    baseLayout.setAttachmentView(attachments);
                }
            }
        } else {
            baseLayout.setCapVisible(true);
        }
    }

    private void onFileClick(AttachFile attachFile, View view) {
        listener.onAttachFileClicked(attachFile);
    }

    private void bindFailedFile(File file, boolean isFailed, MessageSendingStatusReason reason) {
        // The boolean returned by bindLocalFileWithStatus decides the cap: true hides it and false
        // shows it.
        if (fileView.bindLocalFileWithStatus(file, isFailed, reason)) {
            baseLayout.setCapVisible(false);

        } else {
            baseLayout.setCapVisible(true);
        }
        if (isFailed) {
            // Only a failed send passes its reason to the sending status; an unsent message that
            // has not failed skips this.
            baseLayout.setSendingStatus(reason);
        }
    }

    /**
     * Builds a full-width white view of fixed height; the height is already in pixels.
     */
    private View createSpacer(Context context, int height) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundResource(R.color.white);
        return view;
    }
}
