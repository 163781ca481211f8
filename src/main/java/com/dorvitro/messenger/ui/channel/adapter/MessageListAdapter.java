/*
 * Adapts an ordered list of channel messages to a RecyclerView. The adapter creates a holder type
 * per message kind, binds each row with its neighbours so it can group consecutive messages and
 * show dates, and tracks the seq of the read marker. Every read or change to the shared message
 * list happens inside a block synchronized on that list. Callers replace the list with
 * setMessages, grow it with appendMessages, and reconcile edits and deletions through
 * applyUpdates. Read-seq changes move the marker and re-bind the affected rows.
 */
package com.dorvitro.messenger.ui.channel.adapter;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.domain.ChannelEventType;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageFlag;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.ui.channel.HighlightAnimator;
import com.dorvitro.messenger.ui.channel.adapter.holder.BaseMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.FileMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.ForwardMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.MessageViewType;
import com.dorvitro.messenger.ui.channel.adapter.holder.ReplyMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.StickerMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.SystemMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.TextMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.UnknownMessageViewHolder;
import com.dorvitro.messenger.ui.channel.adapter.holder.VoipMessageViewHolder;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordered oldest first: index 0 is the oldest row, so backward loops start from the newest
     * message. The list object itself is the lock for every access.
     */
    private List<Message> messages = new ArrayList<>();
    private OnMessageEventListener listener;
    private long readSeq;
    private String myMemberId;
    /**
     * Despite its name, this holds a message seq, not an adapter index. It is -1 when no read
     * marker should be shown, and it is passed to bindDate as is.
     */
    private long readMarkerPosition;
    private final boolean groupingDisabled;

    private String channelName;


    private HighlightAnimator highlightAnimator;
    private String channelId;
    private String tenantId;
    /**
     * Consumed once: the first bind of the matching row starts the highlight and clears the field,
     * so later rebinds do not flash the row again.
     */
    private String highlightedMessageId;

    public MessageListAdapter(OnMessageEventListener listener, long readSeq, boolean groupingDisabled, String myMemberId, String tenantId) {
        // This runs while the list is still empty, so the marker starts at -1 before the other
        // fields are assigned.
        setReadSeq(readSeq);

        this.listener = listener;
        this.myMemberId = myMemberId;
        this.groupingDisabled = groupingDisabled;
        this.tenantId = tenantId;
        // With stable ids off, RecyclerView does not rely on getItemId when animating changes.
        setHasStableIds(false);
        initAnimator();
    }

    private void initAnimator() {
        highlightAnimator = new HighlightAnimator();
        // The animator emits a holder whose highlight should be cleared, and the adapter paints
        // that row white again. Stream errors are only logged.
        highlightAnimator.getHolderEvents().subscribe(MessageListAdapter::resetHighlight, MessageListAdapter::logAnimationError);
    }

    private static void resetHighlight(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    private static void logAnimationError(Throwable e) {
        BaseLog.w("Animation error : " + e.getMessage());
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setHighlightedMessageId(String highlightedMessageId) {
        this.highlightedMessageId = highlightedMessageId;
        // A full refresh lets the row with this id be bound again and pick up the highlight in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setReadSeq(long readSeq) {
        this.readSeq = readSeq;
        updateReadMarker();
    }

    /**
     * Places the marker on the oldest message from someone else that is still newer than readSeq.
     * The walk only goes back through the newest run of such messages. For seqs 10, 11 and 12 all
     * from others with readSeq 10, the walk sets 12, then 11, then stops at 10, so the marker ends
     * at 11. If the newest message is my own, the marker is -1.
     */
    private void updateReadMarker() {
        synchronized (messages) {
            long position = -1;
            // 읽음 seq보다 이후 리스트 중 내 메시지가 아닌 가장 오래된 seq로 읽음 위치 설정
            for (int i = messages.size() - 1; 0 <= i; i--) {
                final Message message = messages.get(i);
                // A null entry ends the walk and leaves the marker where the loop last set it.
                if (null == message) {
                    return;
                }
                // 읽음 seq가 커지면 나갈 수 있음
                if (message.getSeq() <= readSeq) {
                    setReadMarkerPosition(position);
                    return;
                }

                // 메시지 목록에서 읽음 seq보다 커야 함
                if (!message.getSenderId().equals(myMemberId)) {
                    position = message.getSeq();
                    setReadMarkerPosition(position);
                    continue;
                }

                // 제일 최근 메시지가 자신이면 읽음 없음 표시
                if (message.getSenderId().equals(myMemberId) && position == -1) {
                    setReadMarkerPosition(position);
                    return;
                }

                //메시지목록 중 읽음Seq보다 더 최근의 타인이 보낸 메시지가 있을 경우
                setReadMarkerPosition(position);
                notifyItemChanged(findPositionBySeq(position));
                return;
            }
            // Reached when every message is newer than readSeq, or the list is empty.
            setReadMarkerPosition(position);
        }
    }

    private void setReadMarkerPosition(long position) {
        long preSeq = readMarkerPosition;
        // The row that held the old marker is re-bound so its marker is drawn off.
        // findPositionBySeq returns -1 if that seq is not in the list.
        readMarkerPosition = position;
        // 이전 읽음 위치에서 읽음 표시를 제거한다.
        notifyItemChanged(findPositionBySeq(preSeq));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MessageViewType.SYSTEM.getViewType()) {
            return SystemMessageViewHolder.create(parent);
        }

        if (viewType == MessageViewType.FILE.getViewType()) {
            return FileMessageViewHolder.create(parent, listener);
        }

        if (viewType == MessageViewType.STICKER.getViewType()) {
            return StickerMessageViewHolder.create(parent, listener);
        }

        if (viewType == MessageViewType.VOIP.getViewType()) {
            return VoipMessageViewHolder.create(parent, listener);
        }

        if (viewType == MessageViewType.NORMAL.getViewType()) {
            return TextMessageViewHolder.create(parent, myMemberId, listener);
        }

        if (viewType == MessageViewType.FORWARD.getViewType()) {
            return ForwardMessageViewHolder.createForward(parent, myMemberId, listener);
        }

        if (viewType == MessageViewType.REPLY.getViewType()) {
            return ReplyMessageViewHolder.createReply(parent, myMemberId, listener);
        }

        return UnknownMessageViewHolder.create(parent, listener);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Message message = getMessage(position);
        if (null == message) {
            return;
        }

        if (highlightedMessageId!= null && highlightedMessageId.equals(message.getId())) {
            highlightAnimator.highlight(holder, position);
            highlightedMessageId = null;
        }

        switch (message.getType()) {
            case SYSTEM:
                bindSystemMessage((SystemMessageViewHolder) holder, position, message);
                break;

            case STICKER:
                bindMessageItem((BaseMessageViewHolder) holder, position, message, R.color.transparent);
                break;

            case FORWARD:
            case REPLY:
            case TEXT:
                final TextMessageViewHolder textHolder = (TextMessageViewHolder) holder;
                textHolder.setLang(this.channelId);
                textHolder.setTenantId(tenantId);
                bindMessageItem((BaseMessageViewHolder) holder, position, message, getSenderBackgroundColor(message.getSenderId()));
                break;

            case COMMAND:
                final TextMessageViewHolder commandHolder = (TextMessageViewHolder) holder;
                commandHolder.setLang(this.channelId);
                bindMessageItem((BaseMessageViewHolder) holder, position, message, getSenderBackgroundColor(message.getSenderId()));
                (commandHolder).setBotProfile(Mapper.getSenderName(message), "", message.isPrivateLog(), Mapper.getSenderProfileUrl(message));
                break;

            case MAIL:
                // With no sender name, a mail takes the channel name. It then falls through to the
                // default bind, since there is no break.
                if (StringUtils.isEmpty(message.getSenderName()) && !StringUtils.isEmpty(this.channelName)) {
                    message.setSenderName(this.channelName);
                }
            default:
                bindMessageItem((BaseMessageViewHolder) holder, position, message, getSenderBackgroundColor(message.getSenderId()));
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        final Message message = getMessage(position);
        if (null == message) {
            return;
        }

        if (!payloads.isEmpty() && payloads.get(0) == ChannelEventType.MEMBER_READ_SEQ_UPDATED) {
            ((BaseMessageViewHolder) holder).setUnreadCount(getUnreadCount(message));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // The highlight is stopped only when its own row leaves the screen, so a recycled holder
        // does not keep animating for a different message.
        if (highlightAnimator.getCurrentHolder() == holder) {
            highlightAnimator.end();
        }
    }

    @Override
    public int getItemCount() {
        synchronized (messages) {
            return null == messages ? 0 : messages.size();
        }
    }

    public int getMessageCount() {
        synchronized (messages) {
            return messages.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return MessageViewType.getMessageViewType(getMessage(position)).getViewType();
    }

    @Override
    public long getItemId(int position) {
        final Message message = getMessage(position);
        if (null == message) {
            return position;
        }

        final long itemId;
        try {
            itemId = Long.valueOf(message.getId());
        } catch (NumberFormatException e) {
            BaseLog.w(Logger.LogType.TRACKING_LOG, "LogId is not long value. LogId : " + message.getId());
            return position;
        }
        return itemId;
    }

    private void bindSystemMessage(SystemMessageViewHolder holder, int position, Message message) {
        // A system row gets the next message, or null at the end of the list, and the send time of
        // the message before it.
        Message next = position + 1 >= getMessageCount() ? null : getMessage(position + 1);
        holder.bind(message, next, getPreviousSentAt(message.getSeq()));
    }

    private void bindMessageItem(BaseMessageViewHolder messageHolder, int position, Message message, int backgroundColor) {
        if (null == messageHolder) {
            return;
        }

        // Out-of-range neighbours become null, which turns off grouping on that side.
        final Message prevMessage = position - 1 < 0 ? null : getMessage(position - 1);
        final Message nextMessage = position + 1 >= getMessageCount() ? null : getMessage((position + 1));

        // The two booleans tell the holder whether this row continues a group from the row above
        // and whether the row below continues it. A row is grouped with a neighbour only when the
        // sender is the same and the time is close.
        messageHolder.bind(message,
                getUnreadCount(message),
                isSameSender(prevMessage, message) && isCloseInTime(prevMessage, message),
                isSameSender(message, nextMessage) && isCloseInTime(message, nextMessage),
                getMessageCount() - 1 == position,
                backgroundColor);

        messageHolder.bindDate(message, getPreviousSentAt(message.getSeq()), readMarkerPosition);
    }

    private int getUnreadCount(Message message) {
        // The count comes from the message repository keyed by seq, not from state held in this
        // adapter.
        return DataComponent.getMessageRepository().getUnreadMemberCount(message.getSeq());
    }

    /**
     * System, command and mail messages never group. Neither does any pair with a missing sender
     * id, or any pair at all when grouping is disabled.
     */
    private boolean isSameSender(Message prevMessage, Message message) {
        if (groupingDisabled) {
            return false;
        }

        if (null == prevMessage || null == message) {
            return false;
        }

        if (MessageType.SYSTEM == prevMessage.getType() ||
                MessageType.SYSTEM == message.getType()) {
            return false;
        }

        if (MessageType.COMMAND == prevMessage.getType() ||
                MessageType.COMMAND == message.getType()) {
            return false;
        }

        if (MessageType.MAIL == prevMessage.getType() ||
                MessageType.MAIL == message.getType()) {
            return false;
        }

        if ((null == prevMessage.getSenderId()) || (null == message.getSenderId())) {
            return false;
        }

        return message.getSenderId().equals(prevMessage.getSenderId());
    }

    /**
     * Close means the same day of the year, the same hour, and a minute gap of at most 5. For
     * example, 10:03 and 10:07 give 4, which is close, while 10:58 and 11:01 fall in different
     * hours, which is not. A missing sentAt leaves that calendar at the current time.
     */
    private boolean isCloseInTime(Message prevMessage, Message message) {
        if (null == prevMessage || null == message) {
            return false;
        }

        Calendar calMessageTime = Calendar.getInstance();
        Calendar calPrevMessageTime = Calendar.getInstance();

        if (null != message.getSentAt()) {
            calMessageTime.setTime(message.getSentAt());
        }

        if (null != prevMessage.getSentAt()) {
            calPrevMessageTime.setTime(prevMessage.getSentAt());
        }

        if (calMessageTime.get(Calendar.DAY_OF_YEAR) != calPrevMessageTime.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }

        if (calMessageTime.get(Calendar.HOUR_OF_DAY) != calPrevMessageTime.get(Calendar.HOUR_OF_DAY)) {
            return false;
        }

        return calMessageTime.get(Calendar.MINUTE) - calPrevMessageTime.get(Calendar.MINUTE) <= 5;
    }

    private int getSenderBackgroundColor(String senderId) {
        // Returns colour resource ids, not colour values. The id for my own messages differs from
        // the one for everyone else's.
        return myMemberId.equals(senderId) ? R.color.b_5 : R.color.a_10;
    }

    private Date getPreviousSentAt(long seq) {
        // The lookup is by seq, so a seq that is not in the list gives -2 here and the method
        // returns null.
        final int position = findPositionBySeq(seq) - 1;
        if (position  < 0) {
            return null;
        }

        final Message prevMessage = getMessage(position);
        return null != prevMessage ? prevMessage.getSentAt() : null;
    }

    public Message getMessage(int position) {
        synchronized (messages) {
            if (position < 0 || position >= messages.size()) {
                return null;
            }

            return messages.get(position);
        }
    }

    public Message getLastMessage() {
        synchronized (messages) {
            if (!messages.isEmpty()) {
                return messages.get(messages.size() - 1);
            }

            return null;
        }
    }

    /**
     * Walks back from the newest message and returns the seq of the first one that is not a
     * private log. It returns -1 if the list is empty or every message is private.
     */
    public long getLastNonPrivateSeq() {
        synchronized (messages) {
            if (!messages.isEmpty()) {
                for (int i = messages.size() - 1; 0 <= i; i--) {
                    final Message message = messages.get(i);
                    if (!message.isPrivateLog()) {
                        return message.getSeq();
                    }
                }
            }

            return -1L;
        }
    }

    /**
     * This is a linear scan from the oldest row. It returns -1 when the seq is absent or a null
     * entry is hit first.
     */
    public int findPositionBySeq(long seq) {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {

                final Message message = getMessage(i);
                if (null == message) {
                    return -1;
                }

                if (seq == message.getSeq()) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * A blank id returns -1 at once. The scan also stops with -1 at the first entry that is null
     * or has a null id.
     */
    public int indexOf(String id) {
        if (StringUtils.isBlank(id)) {
            return -1;
        }

        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                final Message message = getMessage(i);
                if (null == message || null == message.getId()) {
                    return -1;
                }

                if (message.getId().equals(id)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Replaces the contents without any data-set notification. Only the optional marker update may
     * refresh rows.
     */
    public void setMessages(List<Message> initialMessages, boolean shouldUpdateMarkers) {
        synchronized (messages) {
            messages.clear();
            if (null != initialMessages && !initialMessages.isEmpty()) {
                messages.addAll(initialMessages);
            }

            if (shouldUpdateMarkers) {
                updateReadMarker();
            }
        }
    }

    /**
     * Removes, in place from the caller's list, every message whose id is already present. It
     * walks backward so removals do not shift the entries still to be checked.
     */
    private List<Message> filterDuplicates(List<Message> initialMessages) {
        synchronized (messages) {
            for (int i = initialMessages.size() - 1; i >= 0; i--) {
                Message newMessage = initialMessages.get(i);
                for (Message oldMessage : messages) {
                    if (newMessage.getId().equals(oldMessage.getId())) {
                        initialMessages.remove(newMessage);
                    }
                }
            }
            return initialMessages;
        }
    }

    public void appendMessages(List<Message> initialMessages) {
        synchronized (messages) {
            if (null == initialMessages || initialMessages.isEmpty()) {
                return;
            }

            int messageSize = messages.size();
            // filterDuplicates has already shrunk initialMessages when its size is read below, so
            // the inserted range counts only new rows.
            messages.addAll(filterDuplicates(initialMessages));
            updateReadMarker(); // 읽음 position 갱신
            notifyItemRangeInserted(messageSize, initialMessages.size());
            if (messageSize > 0) {
                // The old last row is re-bound because its next neighbour and its is-last flag
                // have changed.
                notifyItemChanged(messageSize - 1);
            }
        }
    }

    public void applyUpdates(List<Message> updatedMessages, long currentSeq) {
        // Deletions are handled before edits, so edit lookups only see messages that were kept.
        removeDeletedMessages(updatedMessages, currentSeq);
        for (Message message : updatedMessages) {
            handleMessageChange(message);
        }
    }

    public void handleMessageChange(Message message) {
        // Only edited messages and command messages are applied. Other flags in the update list
        // are ignored here.
        if (message.getFlag().equals(MessageFlag.EDITED) || MessageType.COMMAND.equals(message.getType())) {
            updateEditedMessage(message);
        }
    }

    /**
     * The parameter shadows the field, so the adapter's list is reached through
     * MessageListAdapter.this. The walk goes from the newest row and stops at the first
     * non-private message with seq at most currentSeq. Private logs are kept. Newer messages stay
     * only when their id appears in the update list; the rest are removed.
     */
    private void removeDeletedMessages(List<Message> messages, long currentSeq) {
        synchronized (MessageListAdapter.this.messages) {
            try {
                for (int i = MessageListAdapter.this.messages.size() - 1; i >= 0; i--) {
                    Message message = MessageListAdapter.this.messages.get(i);

                    if (message.isPrivateLog() || message.getSeq() > currentSeq) {
                        boolean isRemoved = false;

                        if (!message.isPrivateLog()) {
                            for (int k = messages.size() - 1; k >= 0; k--) {
                                Message updatedMessage = messages.get(k);
                                if (message.getId().equals(updatedMessage.getId())) {
                                    isRemoved = true;
                                    break;
                                }
                            }
                        } else {
                            isRemoved = true;
                        }

                        if (!isRemoved) {
                            removeItem(message);
                        }
                    }else {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure during the walk is logged, and the rows handled so far stay as they
                // are.
                BaseLog.e(Logger.LogType.TRACKING_LOG, "deleteRemovedItem in MessageListAdapter." + e.toString());
            }
        }
    }

    private void removeItem(Message message) {
        // The index is taken before removal because notifyItemRemoved needs the old position.
        final int position = messages.indexOf(message);
        messages.remove(message);
        notifyItemRemoved(position);

        // 영역 이동으로 인해 갱신되어야 하는 지역을 다시 갱신
        final int prevPos = position - 1;
        // After the removal, the former next row sits at the same index. Both neighbours are
        // re-bound because their grouping and date display depend on the row that was removed.
        final int nextPos = position;
        if (prevPos >= 0 && prevPos < messages.size()) {
            notifyItemChanged(prevPos);
        }

        if (nextPos >= 0 && nextPos < messages.size()) {
            notifyItemChanged(nextPos);
        }
    }

    /**
     * A match by id is replaced only when its raw text changed, or always for command messages.
     * set does not change the list's size, so the for-each loop can keep going.
     */
    private void updateEditedMessage(Message message) {
        synchronized (messages) {
            try {
                for (Message oldMessage : messages) {
                    // id 같고 내용이 변경된 것, COMMAND 타입은 내용이 같아도 갱신
                    if (oldMessage.getId().equals(message.getId())) {
                        if (!oldMessage.getContent().getRawText().equals(message.getContent().getRawText()) ||
                            MessageType.COMMAND.equals(message.getType())) {
                            int position = messages.indexOf(oldMessage);
                            messages.set(position, message);
                            notifyItemChanged(position);
                        }
                    }
                }
            } catch (Exception e) {
                BaseLog.e(Logger.LogType.TRACKING_LOG, "updateEditedItem in MessageListAdapter." + e.toString());
            }
        }
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
