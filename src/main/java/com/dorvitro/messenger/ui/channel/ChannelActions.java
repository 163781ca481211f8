/*
 * Declares what a channel screen can ask of its backing object. LiveData getters expose current
 * state such as the unread count, errors, status text and membership. Observable getters stream
 * message, channel and title events. The remaining methods send, edit, pin, forward and moderate
 * messages or members. Void methods return nothing, so their outcome can reach a caller only
 * through the observable getters or a thrown exception.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MessageEvent;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.message.Message;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

public interface ChannelActions {

    /**
     * LiveData keeps the latest value for lifecycle-aware observers, and an observer that starts
     * later still receives that value.
     */
    LiveData<Integer> getUnreadCount();

    LiveData<DMException> getErrors();
    LiveData<String> getStatusText();
    LiveData<MemberEvent> getChannelState();

    // Message
    Observable<MessageEvent> getMessageEvent();
    Observable<ChannelEvent> getChannelEvent();
    void refresh();
    void replyWithText(CharSequence text, Message message, String file);
    void sendText(CharSequence text, String file);
    void sendUriAttachment(Context context, Uri uri, Message replyMessage);
    void sendUriAttachments(Context context, List<Uri> uris, Message replyMessage);
    void sendFileAttachment(File file, Message replyMessage);
    void sendFiles(List<File> files);
    /**
     * A Single delivers exactly one list or one error, so a caller must subscribe to get the
     * messages.
     */
    Single<List<Message>> loadMessagesAfter(long messageId);

    // Channel
    void addMembers(String title, List<String> ids);
    void removeMembers(String title, List<String> ids);
    /**
     * Completable reports only completion or failure, so a caller that must react after leaving
     * subscribes to it, unlike the void addMembers and removeMembers.
     */
    Completable leaveChannel(String title);
    Completable acl(String channelId, String fileId);
    Single<Boolean> isPublicChannel();
    Observable<Long> getLastReadTime();
    Observable<Long> getLastSeenTime();
    void markReadUpTo(long lastMessageId);

    void muteChannel(String file);
    void unmuteChannel(String file);


    // Message Action
    String getDraftText(String draftUrl);
    Single<Long> countMessagesSince(long lastRead);
    void updateMessageText(String title, CharSequence text);
    void pinMessage(String pinUrl);
    void removeMessage(String removeUrl);
    void unpinMessage(String draftUrl);

    LiveData<CommandEvent> getCommandEvents();

    Member getMember(String account);
    Single<List<Member>> loadMembers(String query, boolean fullSearch);

    void selectMessage(Message message);
    Single<List<CommandItem>> loadCommands();
    /**
     * Unlike the other getters, this returns MutableLiveData, so callers can set the selected
     * message directly; forwardMessage then takes that value plus a target id.
     */
    MutableLiveData<ForwardMessage> getForwardMessage();
    void forwardMessage(ForwardMessage selectedMessage, String targetId);

    String getMessageLink(String file);
    void executeCommand(int methodType, String postUrl, Message message, String replyToId);

    Single<Long> getMemberCount();
    void runCommand(int methodType, String postUrl, String body);
    Single<PricingPlan> getPricingPlan();
    Observable<String> getTitleChanges();

    boolean canHandle(LoginRepository loginRepository);

    void runAttachmentAction(Message message, Attachment attachment, CommandAction commandAction);

    LiveData<ChannelInfo> getChannelInfoLiveData();

    /**
     * isEditable, canLeave and isMuted answer at once, while isAdmin returns a Single that needs a
     * subscription.
     */
    boolean isEditable(Message message);
    Single<Boolean> isAdmin();
    boolean canLeave();
    boolean isMuted();
    List<Message> getMessages();
}
