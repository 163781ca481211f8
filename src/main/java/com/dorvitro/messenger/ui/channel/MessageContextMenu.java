/*
 * Lists the actions a message's context menu can offer, each holding a string resource id that
 * DisplayNameProvider callers use as its label. createMenuList runs a set of private predicates
 * over the message type, the sender, the admin flag, an edit/delete time window in minutes and
 * whether the member is out of the channel, and adds each allowed action. Two other factories
 * return fixed lists for the notice and metering menus. getDeleteAlertMessage builds the preview
 * shown when confirming a delete: a file name, a sticker image span or shortened text, recursing
 * through reply and forward content.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentFile;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageContentSticker;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.ui.choice.DisplayNameProvider;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.markdown.MentionSpanner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum MessageContextMenu implements DisplayNameProvider {
    Reply(R.string.chat_message_context_menu_reply),
    Forward(R.string.chat_message_context_menu_forward),
    Mention(R.string.chat_message_context_menu_mention),
    Copy(R.string.chat_message_context_menu_copy),
    Save(R.string.chat_message_context_menu_save),
    Edit(R.string.chat_message_context_menu_edit),
    Delete(R.string.chat_message_context_menu_delete),
    Notice(R.string.chat_message_context_menu_register_notice),
    UnregisterNotice(R.string.chat_message_context_menu_unregister_notice),
    CloseToday(R.string.chat_message_context_menu_close_today),
    Close(R.string.chat_message_context_menu_close),
    ;

    /**
     * Label resource returned through getDisplayNameResId.
     */
    private int displayNameResId;

    @Override
    public int getDisplayNameResId() {
        return this.displayNameResId;
    }

    MessageContextMenu(int displayNameResId) {
        this.displayNameResId = displayNameResId;
    }

    /**
     * Actions are appended as Mention, Copy, Save, Edit, Delete, Notice, Reply, Forward, which
     * differs from the declaration order. minutesAgo is used as the edit/delete window in minutes.
     * For example, with 5, a message sent 3 minutes ago gives 180000 ms < 300000 ms, so Edit and
     * Delete remain possible. Copy, Save and Forward ignore isMemberOutChannel.
     */
    public static List<MessageContextMenu> createMenuList(Message msg, String userId, boolean isAdmin, int minutesAgo, boolean isMemberOutChannel) {
        List<MessageContextMenu> menuList = new ArrayList<>();

        if (isMentionable(msg, isMemberOutChannel)) {
            menuList.add(Mention);
        }
        if (isCopiable(msg)) {
            menuList.add(Copy);
        }
        if (isDownloadable(msg)) {
            menuList.add(Save);
        }
        if (isEditable(msg, userId, isAdmin, minutesAgo, isMemberOutChannel)) {
            menuList.add(Edit);
        }
        if (isDeletable(msg, userId, isAdmin, minutesAgo, isMemberOutChannel)) {
            menuList.add(Delete);
        }
        if (isNoticeable(msg, isMemberOutChannel)) {
            menuList.add(Notice);
        }
        if (canReply(msg, isMemberOutChannel)) {
            menuList.add(Reply);
        }
        if (canForward(msg)) {
            menuList.add(Forward);
        }

        return menuList;
    }

    public static List<MessageContextMenu> createNoticeMenuList() {
        // Collections.singletonList is immutable, so callers cannot add to this list.
        return Collections.singletonList(UnregisterNotice);
    }

    public static List<MessageContextMenu> createMeteringMenuList() {
        // Mutable list holding the two metering actions in a fixed order.
        List<MessageContextMenu> menuList = new ArrayList<>();
        menuList.add(CloseToday);
        menuList.add(Close);
        return menuList;
    }

    /**
     * The result may be null: a file without a name, an unknown sticker or a sticker image that
     * fails to load. REPLY and FORWARD messages are cast to their content classes. When content is
     * null, the default branch passes "" so getNormalText shows the default delete text.
     */
    public static CharSequence getDeleteAlertMessage(Context context, Message msg) {
        MessageType type = msg.getType();
        if (type == MessageType.FILE) {
            return getFileText(msg.getFile());
        }
        else if (type == MessageType.STICKER) {
            return getStickerText(context, msg.getContent().getRawText());
        }
        else if (type == MessageType.REPLY) {
            return getRepliedText(context, (MessageContentReply) msg.getContent());
        }
        else if (type == MessageType.FORWARD) {
            return getForwardText(context, (MessageContentForward) msg.getContent());
        }
        else {
            return getNormalText(context,
                    msg.getContent() != null ? msg.getContent().getRawText() : "");
        }
    }

    /**
     * Returns null when the file is absent or its name is empty.
     */
    private static CharSequence getFileText(AttachFile file) {
        if (file != null && StringUtils.isNotEmpty(file.getFileName())) {
            return file.getFileName();
        }
        else {
            return null;
        }
    }

    /**
     * Looks up the sticker by id and returns null if it is unknown. inSampleSize 2 decodes the
     * asset at half width and half height, a quarter of the pixels. The result is a one-character
     * string whose single character is covered by an ImageSpan. An IOException while opening the
     * asset leaves the result null.
     */
    private static Spannable getStickerText(Context context, String stickerId) {
        Sticker selectedSticker = ServiceRegistry.getDomainService().getSticker(stickerId);
        if (selectedSticker == null) return null;
        final String stickerPath = selectedSticker.getStickerPathFromAsset();

        SpannableString spanString = null;
        InputStream ims = null;
        try {
            ims = context.getAssets().open(stickerPath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            final Bitmap d = BitmapFactory.decodeStream(ims, null, options);
            if (d != null) {
                // The "1" is only a placeholder character. The ImageSpan over range 0 to 1 draws
                // the bitmap in its place.
                spanString = new SpannableString("1");
                spanString.setSpan(new ImageSpan(context, d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        catch (IOException ignored) {}
        finally {
            if (ims != null) {
                try {
                    ims.close();
                }
                catch (IOException e) {
                    // a failed close discards the result
                    spanString = null;
                }
            }
        }
        return spanString;
    }

    /**
     * Null or empty text becomes the default delete message. Other text is converted to emoji and
     * then has mentions rendered at 15sp converted to pixels.
     */
    private static CharSequence getNormalText(Context context, String text) {
        String displayText = TextUtils.isEmpty(text) ? context.getString(R.string.dialog_default_delete_message)
                : EmojiUtil.toEmoji(text);
        CharSequence rendered = MentionSpanner.renderMentions(context,
                displayText,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                        context.getResources().getDisplayMetrics()));

        // Rendered text longer than 50 characters keeps its first 50 characters plus "...". For
        // example, 60 characters become a 53-character plain String, because toString drops the
        // mention spans. Text of 50 or fewer characters keeps its spans.
        if (rendered.length() > 50) {
            return new SpannableStringBuilder(rendered.subSequence(0, 50)).append("...").toString();
        }
        return rendered;
    }

    /**
     * Dispatches on the reply's current type. For FILE the message string is returned as is. For
     * STICKER the message is treated as a sticker id. Anything else goes through getNormalText,
     * including its 50-character cut.
     */
    private static CharSequence getRepliedText(Context context, MessageContentReply content) {
        MessageType type = content.getCurrentMessageType();
        String message = content.getMessage();
        if (type == MessageType.FILE) {
            return message;
        }
        else if (type == MessageType.STICKER) {
            return getStickerText(context, message);
        }
        else {
            return getNormalText(context, message);
        }
    }

    /**
     * Picks a renderer by the forwarded content's class. A forward of a forward recurses until a
     * non-forward content is reached.
     */
    private static CharSequence getForwardText(Context context, MessageContentForward content) {
        CharSequence forwardedText;
        MessageContent forwardedContent = content.getForwardedMessageContent();

        if (forwardedContent instanceof MessageContentFile) {
            forwardedText = getFileText(((MessageContentFile)forwardedContent).getFile());
        }
        else if (forwardedContent instanceof MessageContentSticker) {
            forwardedText = getStickerText(context, forwardedContent.getRawText());
        }
        else if (forwardedContent instanceof MessageContentReply) {
            forwardedText = getRepliedText(context, (MessageContentReply)forwardedContent);
        }
        else if (forwardedContent instanceof MessageContentForward) {
            forwardedText = getForwardText(context, (MessageContentForward) forwardedContent);
        }
        else {
            forwardedText = getNormalText(context, forwardedContent.getRawText());
        }
        return forwardedText;
    }

    /**
     * Mention needs the member to be in the channel and one of six types: TEXT, STICKER, FILE,
     * VOIP, REPLY or FORWARD.
     */
    private static boolean isMentionable(Message msg, boolean isMemberOutChannel) {
        return !isMemberOutChannel &&
                (msg.getType() == MessageType.TEXT || msg.getType() == MessageType.STICKER ||
                        msg.getType() == MessageType.FILE || msg.getType() == MessageType.VOIP ||
                        msg.getType() == MessageType.REPLY || msg.getType() == MessageType.FORWARD);
    }

    /**
     * Edit needs admin, channel membership, a TEXT message or a REPLY whose current type is TEXT,
     * the time window and the caller's own message. A REPLY whose content is not a
     * MessageContentReply skips the current-type check and goes on to the time and owner checks.
     */
    private static boolean isEditable(Message msg, String userId, boolean isAdmin, int editableTimeMinutes, boolean isMemberOutChannel) {
        if (!isAdmin || isMemberOutChannel) return false;
        if (msg.getType() != MessageType.TEXT && msg.getType() != MessageType.REPLY) {
            return false;
        }
        if (msg.getType() == MessageType.REPLY && msg.getContent() != null && msg.getContent() instanceof MessageContentReply &&
                ((MessageContentReply) msg.getContent()).getCurrentMessageType() != MessageType.TEXT) {
            return false;
        }
        return isInTimeForEditOrDelete(msg, editableTimeMinutes) && isMyMessage(msg, userId);
    }

    /**
     * Delete uses the same admin, membership, time and owner rules as Edit but accepts five types:
     * TEXT, STICKER, FILE, REPLY and FORWARD. Unlike Mention, it excludes VOIP.
     */
    private static boolean isDeletable(Message msg, String userId, boolean isAdmin, int editableTimeMinutes, boolean isMemberOutChannel) {
        if (!isAdmin || isMemberOutChannel) return false;
        return (msg.getType() == MessageType.TEXT || msg.getType() == MessageType.STICKER || msg.getType() == MessageType.FILE
                || msg.getType() == MessageType.REPLY || msg.getType() == MessageType.FORWARD)
                && isInTimeForEditOrDelete(msg, editableTimeMinutes) && isMyMessage(msg, userId);
    }

    private static boolean isNoticeable(Message msg, boolean isMemberOutChannel) {
        // Only plain TEXT messages can become notices.
        return !isMemberOutChannel && msg.getType() == MessageType.TEXT;
    }

    private static boolean canReply(Message msg, boolean isMemberOutChannel) {
        return !isMemberOutChannel && msg.getType().canReply();
    }

    private static boolean canForward(Message msg) {
        // Forwarding depends only on the message type, not on channel membership.
        return msg.getType().canForward();
    }

    private static boolean isCopiable(Message msg) {
        // Copy is limited to TEXT, WEB_HOOK and COMMAND messages.
        return msg.getType() == MessageType.TEXT || msg.getType() == MessageType.WEB_HOOK
                || msg.getType() == MessageType.COMMAND;
    }

    private static boolean isDownloadable(Message msg) {
        // Save needs a FILE message with an attached file that has not expired. An expireAt of 0
        // means no expiry. Otherwise the file counts as expired once the current millis pass
        // expireAt.
        return msg.getType() == MessageType.FILE && msg.getFile() != null && !(msg.getFile().getExpireAt() != 0  && System.currentTimeMillis() > msg.getFile().getExpireAt());
    }

    /**
     * A negative limit allows edit or delete at any age. Otherwise the limit in minutes is
     * converted to milliseconds: 5 becomes 300000, and a message exactly at the limit is already
     * rejected.
     */
    private static boolean isInTimeForEditOrDelete(Message message, int timeLimit) {
        long timePassed = System.currentTimeMillis() - message.getSentAt().getTime();
        if (timeLimit < 0) return true;
        else return timePassed < timeLimit * 60 * 1000;
    }

    private static boolean isMyMessage(Message message, String userId) {
        // equals is called on the sender id, so the message's sender id must be non-null. A null
        // userId simply yields false.
        return message.getSenderId().equals(userId);
    }
}
