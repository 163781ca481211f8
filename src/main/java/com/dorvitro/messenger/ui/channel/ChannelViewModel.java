/*
 * Drives one chat channel's screen: it links the channel, member and message repositories to the
 * UI through LiveData fields and PublishSubjects, and clears every subscription it holds in
 * onCleared. The constructor subscribes at once to the channel, member, message, metering-error,
 * command-dialog and unread-count streams, and keeps only events that belong to channelId.
 * pinMessage does a full load. It reads the channel and a 50-message window from local storage,
 * then fetches both from the server, and publishes a ChannelInfo after each load. Paging, sending,
 * retrying and commands go through MessageRepository or CommandDataSource, usually on the io
 * scheduler, with results back on the main thread. Failures go to onError, and the read position
 * is kept in a ReadState and sent to the server, batched for channels with more than 100 members.
 */
package com.dorvitro.messenger.ui.channel;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.MemberRole;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.SpeedTracker;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.analytics.EventMessage;
import com.dorvitro.messenger.analytics.Speed;
import com.dorvitro.messenger.data.DataSynchronizer;
import com.dorvitro.messenger.data.MessageSticker;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.data.view.AttachItem;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageEvent;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.domain.MeteringError;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.InvitationLimit;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageSendingStatus;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.ui.ServerEventModule;
import com.dorvitro.messenger.ui.channel.command.CommandItemUtils;
import com.dorvitro.messenger.util.AttachmentLoader;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.dorvitro.messenger.util.system.FileUtils;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.SingleSource;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implements ChannelActions for one channel whose id is fixed at construction. Some interface
 * methods here do things other than their names suggest, so read each body before calling it.
 */
public class ChannelViewModel extends AndroidViewModel implements ChannelActions {

    /**
     * App command items for this channel. onAppListLoaded replaces the whole list, handleCommand
     * matches typed text against it, and mergeCommandItems puts these ahead of the system
     * commands.
     */
    private final List<CommandItem> commandItems = new ArrayList<>();
    /**
     * Hot subjects with no replay: a subscriber sees only events emitted after it subscribes. They
     * are exposed through hide() so callers cannot push into them.
     */
    private final PublishSubject<ChannelEvent> channelEventPublisher = PublishSubject.create();
    private final PublishSubject<MessageEvent> messageEventPublisher = PublishSubject.create();
    /**
     * Only DMException errors arrive here, always set on the main thread by onError; any other
     * throwable is only logged.
     */
    private final MutableLiveData<DMException> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> unreadCountLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> dialogMessageLiveData = new MutableLiveData<>();
    /**
     * Set after each successful message load, with the channel and, on some paths, the message id
     * the UI should position at.
     */
    private final MutableLiveData<ChannelInfo> channelDataLiveData = new MutableLiveData<>();
    private final MutableLiveData<MemberEvent> memberEventLiveData = new MutableLiveData<>();
    private final MutableLiveData<CommandEvent> commandEventLiveData = new MutableLiveData<>();
    private final MutableLiveData<ForwardMessage> forwardMessageLiveData = new MutableLiveData<>();
    /**
     * Emits the id of a copied channel once removeMembers has finished inviting the selected users
     * into it.
     */
    private final PublishSubject<String> inviteCompletePublisher = PublishSubject.create();

    @NonNull
    private final String channelId;

    @NonNull
    private final CommandDataSource commandDataSource;

    @NonNull
    private final ChannelRepository channelRepository;

    @NonNull
    private final MessageRepository messageRepository;

    @NonNull
    private final MemberRepository memberRepository;

    @NonNull
    private final LoginRepository accountManager;

    @NonNull
    private final ServiceRepository pricingPlanRepository;

    // 메시지전송 후 응답받지 못한 Message
    private final Map<Long, Message> cachedMessages = new HashMap<>();

    /**
     * Built from the application in the constructor and used by the two Uri attachment methods to
     * turn content Uris into file paths.
     */
    @NonNull
    private final AttachmentLoader attachItemLoader;

    /**
     * Every subscription added here is disposed in onCleared. clear() is used there, so the
     * container itself stays reusable.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Null until the first updateReadSeq call that takes the immediate path; after that it holds
     * the pending and last-sent read seq for flushReadSeq.
     */
    private ReadState readState = null;

    /**
     * Member ids this view model has subscribed to over the web socket; subscribeWebSocketMembers
     * diffs each new id set against it.
     */
    private final Set<String> subscribedMemberIds = new HashSet<>();

    /**
     * Defaults to BASIC until loadCommands stores the plan it fetched; onInviteError reads it to
     * pick the invite limit shown in the message.
     */
    private PricingPlan pricingPlan = PricingPlan.BASIC;

    /**
     * Holds every constructor argument so a ViewModelProvider can build the view model with them.
     * It ignores the requested class and always builds a ChannelViewModel.
     */
    static class ChannelViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application application;

        @NonNull
        private final String channelId;

        @NonNull
        private final CommandDataSource commandDataSource;

        @NonNull
        private final ChannelRepository channelRepository;

        @NonNull
        private final MessageRepository messageRepository;

        @NonNull
        private final MemberRepository memberRepository;

        @NonNull
        private final LoginRepository accountManager;

        @NonNull
        private final ServiceRepository pricingPlanRepository;

        ChannelViewModelFactory(@NonNull final Application application,
                                @NonNull final String channelId,
                                @NonNull final CommandDataSource commandDataSource,
                                @NonNull final ChannelRepository channelRepository,
                                @NonNull final MessageRepository messageRepository,
                                @NonNull final MemberRepository memberRepository,
                                @NonNull final LoginRepository accountManager,
                                @NonNull final ServiceRepository pricingPlanRepository) {
            this.application = application;
            this.channelId = channelId;
            this.commandDataSource = commandDataSource;
            this.channelRepository = channelRepository;
            this.messageRepository = messageRepository;
            this.memberRepository = memberRepository;
            this.accountManager = accountManager;
            this.pricingPlanRepository = pricingPlanRepository;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The unchecked cast holds only when the provider asks for ChannelViewModel or one of
            // its supertypes; any other class fails with a ClassCastException when the result is
            // used.
            return (T) new ChannelViewModel(application, channelId, commandDataSource, channelRepository, messageRepository, memberRepository, accountManager, pricingPlanRepository);
        }
    }

    @Override
    public LiveData getChannelInfoLiveData() {
        // Returns the same ChannelInfo LiveData as getChannelDataLiveData, as a raw type.
        return getChannelDataLiveData();
    }

    /**
     * 이전 메시지를 불러온 뒤 기준 seq 를 전달하는 subject 를 반환한다.
     */
    @Override
    public Observable getLastReadTime() {
        // Each call builds a new subject and starts its own load, so calling it twice loads the
        // same range twice.
        return createPreviousMessageObservable();
    }

    /**
     * 다음 메시지를 불러온 뒤 기준 seq 를 전달하는 subject 를 반환한다.
     */
    @Override
    public Observable getLastSeenTime() {
        // Like getLastReadTime, each call starts a new forward load and returns a new subject.
        return createNextMessageObservable();
    }

    /**
     * Stores the collaborators and cancels any background sync job for this channel. It then
     * subscribes to all repository streams, so events flow for the whole life of the view model
     * and not only after the screen asks.
     */
    ChannelViewModel(@NonNull final Application application,
                     @NonNull final String channelId,
                     @NonNull final CommandDataSource commandDataSource,
                     @NonNull final ChannelRepository channelRepository,
                     @NonNull final MessageRepository messageRepository,
                     @NonNull final MemberRepository memberRepository,
                     @NonNull final LoginRepository accountManager,
                     @NonNull final ServiceRepository pricingPlanRepository) {
        super(application);
        this.channelId = channelId;
        this.commandDataSource = commandDataSource;
        this.channelRepository = channelRepository;
        this.messageRepository = messageRepository;
        this.memberRepository = memberRepository;
        this.accountManager = accountManager;
        this.pricingPlanRepository = pricingPlanRepository;
        this.attachItemLoader = new AttachmentLoader(application);

        // The sync job is cancelled only on API 21 or later; on older devices this step is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DataSynchronizer.cancelSyncJob(application, channelId);
        }
        // Each subscribe method adds its Disposable to disposables, so all six streams end
        // together in onCleared.
        subscribeChannelEvents();
        subscribeMemberEvents();
        subscribeMessageEvents();
        subscribeMeteringErrors();
        subscribeCommandDialog();
        subscribeUnreadCount();
    }

    @Override
    protected void onCleared() {
        // messageRepository.deinit is skipped while the application's current activity is a
        // ChannelActivity, so the repository state for this channel id stays in place in that
        // case.
        if (!(((DMApplication) getApplication()).getCurrentActivity() instanceof ChannelActivity)) {
            messageRepository.deinit(channelId);
        }
        // Guards against a disposed container; clear() disposes every stream and pending request
        // held in disposables.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public Observable<MessageEvent> getMessageEvent() {
        // hide() wraps the subject so a caller cannot cast it back and emit events itself.
        return messageEventPublisher.hide();
    }

    @Override
    public Observable<ChannelEvent> getChannelEvent() {
        return channelEventPublisher.hide();
    }

    @NonNull
    public MutableLiveData<ChannelInfo> getChannelDataLiveData() {
        return channelDataLiveData;
    }

    @Override
    @NonNull
    public LiveData<Integer> getUnreadCount() {
        return unreadCountLiveData;
    }

    @Override
    @NonNull
    public LiveData<String> getStatusText() {
        return dialogMessageLiveData;
    }

    @Override
    @NonNull
    public LiveData<DMException> getErrors() {
        return errorLiveData;
    }

    @Override
    @NonNull
    public LiveData<MemberEvent> getChannelState() {
        return memberEventLiveData;
    }

    @Override
    @NonNull
    public LiveData<CommandEvent> getCommandEvents() {
        return commandEventLiveData;
    }

    /**
     * 채널 복사 후 멤버 초대가 끝난 채널 id 를 전달한다.
     */
    @Override
    public Observable<String> getTitleChanges() {
        return inviteCompletePublisher;
    }

    /**
     * 포워딩할 메시지를 전달하기 위한 라이브 데이터
     */
    @Override
    public MutableLiveData<ForwardMessage> getForwardMessage() {
        return forwardMessageLiveData;
    }

    /**
     * Repository work runs on io, and delivery moves to the main thread so onChannelEvent and its
     * subject callers run on the UI thread.
     */
    private void subscribeChannelEvents() {
        final io.reactivex.disposables.Disposable disposable = channelRepository.getChannelEvent()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::onChannelEvent,
                        this::onError
                );
        disposables.add(disposable);
    }

    private void onChannelEvent(@NonNull final ChannelEvent event) {
        // UNREAD_COUNT_CHANGED events are forwarded only when they name this channel. Every other
        // type is forwarded whatever channel it carries, so subscribers must filter those
        // themselves.
        switch (event.getType()) {
            case UNREAD_COUNT_CHANGED:
                if (event.getChannel().getChannelId().equals(channelId)) {
                    channelEventPublisher.onNext(event);
                }
                break;
            default:
                channelEventPublisher.onNext(event);
                break;
        }
    }

    private void subscribeMemberEvents() {
        // There is no subscribeOn here, and errors are only logged, so a failed member stream
        // stops without reaching errorLiveData.
        final io.reactivex.disposables.Disposable disposable = memberRepository.getMemberEvent()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::onMemberEvent,
                        BaseLog::w
                );
        disposables.add(disposable);
    }

    private void onMemberEvent(@NonNull final MemberEvent memberEvent) {
        // setValue must be called on the main thread; the observeOn in subscribeMemberEvents
        // ensures that.
        memberEventLiveData.setValue(memberEvent);
    }

    private void subscribeMessageEvents() {
        final io.reactivex.disposables.Disposable disposable = messageRepository.getMessageEvent()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::onMessageEvent,
                        this::onError
                );
        disposables.add(disposable);
    }

    private void onMessageEvent(@NonNull final MessageEvent messageEvent) {
        // Message events for any other channel are dropped here, so messageEventPublisher carries
        // only this channel's messages plus the Updated events selectMessage emits itself.
        if (channelId.equals(messageEvent.getMessage().getChannelId())) {
            messageEventPublisher.onNext(messageEvent);
        }
    }

    private void subscribeMeteringErrors() {
        final io.reactivex.disposables.Disposable disposable = messageRepository.getMeteringErrorEvent()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::onMeteringError,
                        BaseLog::w
                );
        disposables.add(disposable);
    }

    private void onMeteringError(@NonNull final MeteringError meteringError) {
        // Metering errors for other channels are ignored. Matching ones go through onError, so a
        // DMException inside reaches errorLiveData.
        if (channelId.equals(meteringError.getChannelId())) {
            onError(meteringError.getThrowable());
        }
    }

    private void subscribeCommandDialog() {
        final io.reactivex.disposables.Disposable disposable = commandDataSource.getCommandDialogObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::showCommandDialog,
                        this::onError
                );
        disposables.add(disposable);
    }

    private void showCommandDialog(String message) {
        dialogMessageLiveData.setValue(message);
    }

    /**
     * Marks the STATUS_GET_LOG request of this channel as failed before reporting, so the status
     * started by requestStatus ends on failure too.
     */
    private void onLogFetchError(@NonNull final Throwable throwable) {
        ServerEventModule.failStatus(channelId, ServerEventModule.StatusMessage.STATUS_GET_LOG);
        onError(throwable);
    }

    /**
     * Central error sink. Callers can run on io threads (doOnError in loadMessagesAfter, for
     * example), so a DMException is re-emitted through Observable.just with observeOn main before
     * setValue. Any other throwable is only logged: at info level when NetworkUtil2 classifies it
     * as a network exception, at warn level otherwise.
     */
    private void onError(@NonNull final Throwable throwable) {
        if (throwable instanceof DMException) {
            Observable.just((DMException) throwable)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(errorLiveData::setValue, BaseLog::w);
        } else {
            if (NetworkUtil2.isNetworkException(throwable)) {
                BaseLog.i(throwable.getMessage());
            } else {
                BaseLog.w(throwable);
            }
        }
    }

    /**
     * Empty or null ids are ignored. If the channel exists locally, a 50-message Initial window
     * around messageId is read from local storage. If the local lookup completes with no channel,
     * pinMessage runs instead; a lookup error is only logged.
     */
    @Override
    public void removeMessage(@Nullable final String messageId) {
        if (StringUtils.isEmpty(messageId)) {
            return;
        }
        disposables.add(channelRepository.getChannel(channelId)
                .subscribe(
                        channel -> loadInitialMessages(messageId, channel),
                        BaseLog::w,
                        () -> fallbackToRefresh(messageId)
                )
        );
    }

    private void loadInitialMessages(@Nullable String messageId, final Channel channel) {
        // Reads from local storage only; this subscription is not added to disposables.
        messageRepository.getMessage(channelId, MessageQueryType.Initial, messageId, 50)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        messages -> onInitialMessagesLoaded(channel, messageId, messages),
                        error -> onInitialMessagesError(messageId, error));
    }

    /**
     * A non-empty window publishes ChannelInfo carrying messageId so the UI can position at it. An
     * empty one falls back to pinMessage, which also fetches from the server.
     */
    private void onInitialMessagesLoaded(Channel channel, @NonNull String messageId, List messages) {
        if (!messages.isEmpty()) {
            channelDataLiveData.setValue(new ChannelInfo(channel, messageId));
        } else {
            pinMessage(messageId);
        }
    }

    /**
     * A local read error is reported and then still leads to a full pinMessage load.
     */
    private void onInitialMessagesError(@NonNull String messageId, Throwable error) {
        onError(error);
        pinMessage(messageId);
    }

    private void fallbackToRefresh(String messageId) {
        pinMessage(messageId);
    }

    /**
     * Full reload. Cached unsent messages are cleared first, so buildMessageList stops merging
     * ones from an older load. The app commands are reloaded and the repository is re-initialised
     * before the GET_CHANNEL status is requested. Then local data is shown, and server data
     * follows.
     */
    @Override
    public void pinMessage(@Nullable final String messageId) {
        cachedMessages.clear();
        loadAppList(channelId);
        messageRepository.init(channelId);

        ServerEventModule.requestStatus(channelId, ServerEventModule.StatusMessage.STATUS_GET_CHANNEL);
        // ignoreElement turns the Maybe into a Completable, so doFinally starts
        // fetchChannelFromServer whether the local channel was found, was absent, or failed. The
        // server fetch runs in every case, and the local load only when a channel exists.
        disposables.add(
                channelRepository.getChannel(channelId)
                        .doOnSuccess(channel -> onChannelLoadedForRefresh(messageId, channel))
                        .ignoreElement()
                        .doFinally(() -> fetchChannelFromServer(messageId))
                        .subscribe()
        );
    }

    private void onChannelLoadedForRefresh(@Nullable String messageId, Channel channel) {
        loadMessagesForChannel(messageId, channel);
    }

    /**
     * The server fetch runs on io with no observeOn. fetchMessagesFromServer is reached on that io
     * thread and moves its own results to the main thread.
     */
    private void fetchChannelFromServer(@Nullable String messageId) {
        channelRepository.fetchChannel(channelId)       //작업은 백그라운드 스케줄러에서
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(channel -> onServerChannelFetched(messageId, channel),
                        this::onServerChannelError);
    }

    private void onServerChannelFetched(@Nullable String messageId, Channel channel) {
        fetchMessagesFromServer(messageId, channel);
    }

    /**
     * Marks GET_CHANNEL failed for this channel so its pending status ends, then reports the
     * error.
     */
    private void onServerChannelError(Throwable error) {
        ServerEventModule.failStatus(channelId, ServerEventModule.StatusMessage.STATUS_GET_CHANNEL);
        onError(error);
    }

    /**
     * A null or empty messageId makes the local query anchor at the channel's read seq instead,
     * still with a limit of 50.
     */
    private void loadMessagesForChannel(@Nullable String messageId, @NonNull final Channel channel) {
        final boolean hasMessageId = !StringUtils.isEmpty(messageId);

        // Starts both timers: ChannelDB stops when local messages arrive and Channel stops after
        // the server load in onServerMessagesLoaded.
        SpeedTracker.markFrom(Speed.ChannelDB, Speed.Channel);

        //Channel Db에서 로딩하는 경우
        final Single<List<Message>> messages = hasMessageId
                ? messageRepository.getMessage(channelId, MessageQueryType.Initial, messageId, 50)
                : messageRepository.getMessage(channelId, MessageQueryType.Initial, channel.getReadSeq(), 50);

        disposables.add(messages
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        msgs -> onMessagesLoadedLocally(channel, msgs),
                        this::onError));
    }

    /**
     * An empty local result publishes nothing and leaves the ChannelDB timer running; the UI waits
     * for the server result. This ChannelInfo always passes null as the message id.
     */
    private void onMessagesLoadedLocally(Channel channel, List msgs) {
        if (!msgs.isEmpty()) {
            channelDataLiveData.setValue(new ChannelInfo(channel, null));
            SpeedTracker.stopAndMeasure(Speed.ChannelDB);
        }
    }

    /**
     * The channel has arrived, so the GET_CHANNEL status is removed and GET_LOG is requested for
     * the message fetch that follows; one of onServerMessagesLoaded or onLogFetchError ends it.
     */
    private void fetchMessagesFromServer(@Nullable String messageId, @NonNull final Channel channel) {
        ServerEventModule.removeStatus(channelId, ServerEventModule.StatusMessage.STATUS_GET_CHANNEL);
        ServerEventModule.requestStatus(channelId, ServerEventModule.StatusMessage.STATUS_GET_LOG);

        final boolean hasMessageId = !StringUtils.isEmpty(messageId);
        final Single<List<Message>> messages = hasMessageId
                ? messageRepository.fetchMessage(channelId, MessageQueryType.Initial, messageId, 50)
                : messageRepository.fetchMessage(channelId, MessageQueryType.Initial, channel.getReadSeq(), 50);

        // doOnSuccess runs before the subscriber's onSuccess, so the unread-count refresh starts
        // before the ChannelInfo for this load is published.
        disposables.add(messages
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(this::onServerMessagesFetched)
                .subscribe(
                        msgs -> onServerMessagesLoaded(channel, messageId, msgs),
                        this::onLogFetchError));
    }

    private void onServerMessagesFetched(List msgs) {
        refreshUnreadCount();
    }

    /**
     * Runs even for an empty server batch. It clears GET_LOG, marks the batch read up to its last
     * seq when there is one, publishes ChannelInfo with the requested messageId, and stops the
     * Channel timer.
     */
    private void onServerMessagesLoaded(Channel channel, String messageId, List msgs) {
        ServerEventModule.removeStatus(channel.getChannelId(), ServerEventModule.StatusMessage.STATUS_GET_LOG);
        final long lastSeq = getLastMessageSeq(msgs);
        if (lastSeq != -1L) {
            markReadUpTo(lastSeq);
        }
        channelDataLiveData.setValue(new ChannelInfo(channel, messageId));
        SpeedTracker.stopAndMeasure(Speed.Channel);
    }

    /**
     * No scheduler is set, so mapping and the update of commandItems run on whatever thread
     * getAppList emits on.
     */
    private void loadAppList(@NonNull final String channelId) {
        disposables.add(commandDataSource.getAppList(channelId)
                .map(this::mapCommandItems)
                .subscribe(this::onAppListLoaded, this::onError));
    }

    private List mapCommandItems(final List apps) {
        return CommandItemUtils.buildCommandItems(apps, commandDataSource);
    }

    /**
     * The list is replaced, not merged, so app commands from an earlier load disappear once the
     * new list arrives.
     */
    private void onAppListLoaded(List list) {
        BaseLog.i(list.toString());
        commandItems.clear();
        commandItems.addAll(list);
    }

    /**
     * Returns the seq of the last element in the batch. -1 stands for a null or empty list, and
     * every caller skips markReadUpTo on -1.
     */
    private long getLastMessageSeq(List<Message> list) {
        if (list == null || list.isEmpty()) {
            return -1L;
        }
        return list.get(list.size() - 1).getSeq();
    }

    /**
     * Fetches the next 50 messages after lastSeq from the server. Errors update the GET_LOG status
     * and reach onError, and they still propagate to the caller's subscriber.
     */
    @Override
    public Single<List<Message>> loadMessagesAfter(long lastSeq) {
        return messageRepository.fetchMessage(channelId, MessageQueryType.After, lastSeq, 50)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(this::onLogFetchError);
    }

    /**
     * Requests GET_LOG, refreshes the channel from the server, and runs fetchMessageForUpdate
     * around lastSeq. The Single then emits a seq 50 below lastSeq, worked out in
     * calcSeqBeforeLimit, not a count taken from the fetched list.
     */
    @Override
    public Single<Long> countMessagesSince(long lastSeq) {
        ServerEventModule.requestStatus(channelId, ServerEventModule.StatusMessage.STATUS_GET_LOG);
        return channelRepository.fetchChannel(channelId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(channel -> fetchMessageSeqForUpdate(lastSeq, channel))
                .doOnError(this::onLogFetchError);
    }

    private SingleSource<Long> fetchMessageSeqForUpdate(long lastSeq, Channel channel) {
        return messageRepository.fetchMessageForUpdate(channelId, MessageQueryType.Initial, lastSeq, 50)
                .map(msgs -> calcSeqBeforeLimit(lastSeq, msgs));
    }

    /**
     * Subtracts 50 and clamps at zero: lastSeq 120 gives 70, and lastSeq 30 gives -20, clamped to
     * 0. The fetched list does not affect the result.
     */
    @NonNull
    private static Long calcSeqBeforeLimit(long lastSeq, List msgs) {
        //50개 이전 메시지 위치부터 보이도록
        long seq = lastSeq - 50;
        return seq <= 0 ? 0 : seq;
    }

    /**
     * The total emitted here is not used; each emission only triggers refreshUnreadCount, which
     * publishes this channel's own count.
     */
    private void subscribeUnreadCount() {
        disposables.add(channelRepository.getTotalUnreadCount()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onUnreadCountChanged, BaseLog::w));
    }

    private void onUnreadCountChanged(Integer count) {
        refreshUnreadCount();
    }

    /**
     * Looks up the local channel and asks for the unread total of a one-element id list. If no
     * channel is stored, RxJava's Maybe.flatMapSingle signals NoSuchElementException, which is
     * only logged.
     */
    private void refreshUnreadCount() {
        disposables.add(channelRepository.getChannel(channelId)
                .flatMapSingle(this::getUnreadCountForChannel)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(unreadCountLiveData::setValue, BaseLog::w));
    }

    private SingleSource<Integer> getUnreadCountForChannel(Channel ch) {
        return channelRepository.getTotalUnreadCount(Arrays.asList(ch.getChannelId()));
    }

    /**
     * Captures the first loaded message seq at call time. When the channel has earlier messages,
     * it loads 50 messages before that seq, first from local storage and then from the server.
     * Each batch marks read and emits the anchor seq, and the subject completes after both. If the
     * channel is missing or nothing earlier exists, the subject only completes; a subscriber
     * arriving after that still gets the completion, since PublishSubject keeps terminal events.
     */
    public PublishSubject<Long> createPreviousMessageObservable() {
        final PublishSubject<Long> msgOservable = PublishSubject.create();
        final long lastReadSeq = messageRepository.getFirstMessageSeq();

        channelRepository.getChannel(channelId)
                .filter(channel -> hasEarlierMessages(lastReadSeq, channel))
                .doOnSuccess(channel -> loadPreviousMessagesInto(lastReadSeq, msgOservable, channel))
                .doOnComplete(msgOservable::onComplete)
                .subscribe();

        return msgOservable;
    }

    /**
     * True only when the first loaded seq is more than one past the channel's start seq: with
     * startSeq 10, a first seq of 11 stops paging and 12 allows it.
     */
    private static boolean hasEarlierMessages(long lastSeq, Channel channel) {
        return lastSeq > channel.getStartSeq() + 1;
    }

    private void loadPreviousMessagesInto(long lastReadSeq, PublishSubject<Long> msgObservable, Channel channel) {
        final Single<List<Message>> dbMessages = messageRepository.getMessage(channelId, MessageQueryType.Before, lastReadSeq, 50);
        final Single<List<Message>> hubMessages = messageRepository.fetchMessage(channelId, MessageQueryType.Before, lastReadSeq, 50);

        // Single.concat runs the local query first and the server query after it, so the UI
        // receives two batches for the same range in that order.
        disposables.add(Single.concat(dbMessages, hubMessages)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(msgObservable::onComplete)
                .subscribe(
                        msgs -> onPreviousMessagesLoaded(msgObservable, lastReadSeq, msgs),
                        this::onError));
    }

    /**
     * Emits the captured anchor seq, not the batch's own last seq, so the caller can keep its
     * scroll position. Because concat gives two batches, subscribers usually receive the same
     * value twice.
     */
    private void onPreviousMessagesLoaded(PublishSubject<Long> msgObservable, long lastReadSeq, List msgs) {
        final long lastSeq = getLastMessageSeq(msgs);
        if (lastSeq != -1L) {
            markReadUpTo(lastSeq);
        }
        msgObservable.onNext(lastReadSeq);
    }

    /**
     * Loads forward only when the channel's seq is past the last loaded message. Otherwise the
     * subject completes with no items.
     */
    public PublishSubject<Long> createNextMessageObservable() {
        final PublishSubject<Long> msgOservable = PublishSubject.create();
        channelRepository.getChannel(channelId)
                .filter(this::hasNewerMessages)
                .doOnSuccess(channel -> loadNextMessagesInto(msgOservable, channel))
                .doOnComplete(msgOservable::onComplete)
                .subscribe();

        return msgOservable;
    }

    /**
     * For example, channel seq 205 with last loaded seq 200 loads, and 200 with 200 does not.
     */
    private boolean hasNewerMessages(Channel channel) {
        return channel.getSeq() > messageRepository.getLastMessageSeq();
    }

    private void loadNextMessagesInto(PublishSubject<Long> msgObservable, Channel channel) {
        // Read once so both queries and the emitted value share the same anchor even if the
        // repository's list changes meanwhile.
        final long lastSeq = this.messageRepository.getLastMessageSeq();
        final Single<List<Message>> dbMessages = this.messageRepository.getMessage(this.channelId, MessageQueryType.After, lastSeq, 50);
        final Single<List<Message>> hubMessages = this.messageRepository.fetchMessage(this.channelId, MessageQueryType.After, lastSeq, 50);
        disposables.add(Single.concat(dbMessages, hubMessages)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> completeSubject(msgObservable))
                .subscribe(
                        msgs -> onNextMessagesLoaded(msgObservable, lastSeq, msgs),
                        this::onError));
    }

    private static void completeSubject(PublishSubject<Long> msgObservable) {
        msgObservable.onComplete();
    }

    /**
     * The read mark uses the batch's last seq, but the subject emits the anchor captured before
     * loading.
     */
    private void onNextMessagesLoaded(PublishSubject<Long> msgObservable, long lastSeq, List msgs) {
        final long lastReadSeq = getLastMessageSeq(msgs);
        if (lastReadSeq != -1L) {
            markReadUpTo(lastReadSeq);
        }
        msgObservable.onNext(lastSeq);
    }

    @Override
    public boolean isMuted() {
        // Returns isEditable(null): true only when no local channel exists; otherwise it starts
        // the reload described there and returns false.
        return isEditable(null);
    }

    /**
     * Reads the local channel synchronously with blockingGet on the calling thread;
     * Maybe.blockingGet returns null when empty. With a channel, an unsent message (seq 0) is
     * cached under the channel's current seq, and the repository is re-initialised. A 100-message
     * window starting 50 below the channel seq is then loaded, local then server. With channel seq
     * 300 the window starts at 250.
     */
    @Override
    public boolean isEditable(@Nullable Message sendingMessage) {
        final Channel channel = channelRepository.getChannel(channelId).blockingGet();
        if (channel != null) {
            if (sendingMessage != null && sendingMessage.getSeq() == 0) {
                // keep the sending message so that it is drawn immediately
                cachedMessages.put(channel.getSeq(), sendingMessage);
            }
            messageRepository.init(channelId);
            // 채널 seq 50개 앞부터 100개의 메시지를 가져온다
            final Single<List<Message>> dbMessages = messageRepository.getMessage(channelId, MessageQueryType.Initial, channel.getSeq() - 50, 100);
            final Single<List<Message>> hubMessages = messageRepository.fetchMessage(channelId, MessageQueryType.Initial, channel.getSeq() - 50, 100);
            disposables.add(Single.concat(dbMessages, hubMessages)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(msgs -> onAroundMessagesLoaded(channel, msgs),
                            this::onError));
            // false means a channel exists and a reload is under way; true means no local channel.
            return false;
        }
        return true;
    }

    /**
     * Called once for each of the two concat batches, so ChannelInfo with a null message id is
     * published twice, and each call marks read up to that batch's last seq.
     */
    private void onAroundMessagesLoaded(Channel channel, List msgs) {
        final long lastseq = getLastMessageSeq(msgs);
        if (lastseq != -1L) {
            markReadUpTo(lastseq);
        }
        channelDataLiveData.setValue(new ChannelInfo(channel, null));
    }

    /**
     * A blank query with empty false returns the channel's members, turning errors into an empty
     * list; with empty true it returns an empty list. A non-blank query searches all members. It
     * excludes current channel members only when empty is true, because the filter otherwise drops
     * the id list and toSingle uses an empty one. Any non-empty result is also subscribed over the
     * web socket.
     */
    @Override
    public Single<List<Member>> loadMembers(@Nullable final String query,
                                       boolean empty) {
        if (StringUtils.isBlank(query)) {
            if (!empty) {
                return channelRepository.getChannelMembers(channelId)
                        .onErrorReturn(this::emptyMemberListOnError)
                        .doAfterSuccess(this::subscribeMemberIds);
            } else {
                return Single.just(new ArrayList<>());
            }
        } else {
            // Example: members {a,b}, query matching a and c. With empty true the result is [c];
            // with empty false it is [a,c].
            return channelRepository.getChannelMemberIds(channelId)
                    .filter(uids -> empty)
                    .toSingle(new ArrayList<>())
                    .flatMap(uids -> searchMembersExcluding(query, uids))
                    .onErrorReturn(this::emptyMemberListOnSearchError)
                    .doAfterSuccess(this::subscribeMemberIds);
        }
    }

    /**
     * Turns a failed member load into an empty list after reporting it, so the caller's Single
     * still succeeds.
     */
    private List<Member> emptyMemberListOnError(Throwable e) {
        onError(e);
        return new ArrayList<>();
    }

    /**
     * Runs the search on io, flattens the result, and keeps only members whose id is not in uids
     * before collecting them back into a list.
     */
    private SingleSource<List<Member>> searchMembersExcluding(String query, List uids) {
        return memberRepository.searchMember(query)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .filter(member -> isNotInList(uids, member))
                .toList();
    }

    /**
     * Relies on equals between the id list's elements and Member.getId.
     */
    private static boolean isNotInList(List uids, Member member) {
        return !uids.contains(member.getId());
    }

    private List<Member> emptyMemberListOnSearchError(Throwable e) {
        onError(e);
        return new ArrayList<>();
    }

    /**
     * Runs through doAfterSuccess, so the caller receives its list before the web-socket
     * subscription changes.
     */
    private void subscribeMemberIds(final List<Member> members) {
        final io.reactivex.disposables.Disposable disposable = Observable.fromIterable(members)
                .map(Member::getId)
                .toList()
                .subscribe(this::subscribeWebSocketMembers, BaseLog::w);
        disposables.add(disposable);
    }

    /**
     * Subscribes the new id set, removes those ids from the old set, unsubscribes what remains,
     * then stores the new set. With old {a,b} and new {b,c}: subscribe {b,c}, unsubscribe {a},
     * store {b,c}. With no active subscriber, neither the socket nor subscribedMemberIds changes.
     */
    private void subscribeWebSocketMembers(@NonNull final List uids) {
        HashSet<String> memberIds = new HashSet<>(uids);
        final MemberSubscriberInterface memberSubscriber = WebSocketComponent.getActiveMemberSubscriber();
        if (memberSubscriber != null) {
            memberSubscriber.subscribeMembers(memberIds);
            subscribedMemberIds.removeAll(memberIds);
            memberSubscriber.unsubscribeMembers(subscribedMemberIds);
            subscribedMemberIds.clear();
            subscribedMemberIds.addAll(memberIds);
        }
    }

    @Override
    public void updateMessageText(@NonNull String messageId, @NonNull CharSequence newText) {
        // The edit goes through the same pipeline as a new message: mentions become their JSON
        // form, emoji become shortcodes, and the text is normalised before editMessage.
        String jsonText = MentionSpanner.serializeMentions(newText);
        jsonText = EmojiUtil.toShortcodes(jsonText);

        disposables.add(
                messageRepository.editMessage(channelId, messageId, StringUtils.normalizeText(jsonText))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ChannelViewModel::onEditCompleted,
                                this::onError));
    }

    private static void onEditCompleted() {

    }

    /**
     * Returns without sending when the text is null or when handleCommand consumed it as a
     * command. Otherwise the mention-serialised, shortcode text is normalised and sent with the
     * given token. Analytics run only after the send completes.
     */
    @Override
    public void sendText(@Nullable CharSequence newText, @Nullable final String token) {
        String jsonText = MentionSpanner.serializeMentions(newText);
        if (newText == null || handleCommand(channelId, newText, jsonText)) {
            return;
        }

        final String shortcodeText = EmojiUtil.toShortcodes(jsonText);
        disposables.add(
                messageRepository.sendMessage(channelId, StringUtils.normalizeText(shortcodeText), token)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> onMessageSent(shortcodeText),
                                this::onError));
    }

    private void onMessageSent(final String jsonText) {
        sendRichContentLogs(jsonText);
    }

    /**
     * Same conversion as sendText, but commands are not checked, so slash text in a reply is sent
     * as plain text.
     */
    @Override
    public void replyWithText(@Nullable CharSequence newText, @NonNull Message repliedMessage, @Nullable final String token) {
        String jsonText = MentionSpanner.serializeMentions(newText);
        if (newText == null) {
            return;
        }
        final String shortcodeText = EmojiUtil.toShortcodes(jsonText);
        disposables.add(
                messageRepository.replyMessage(channelId, repliedMessage, StringUtils.normalizeText(shortcodeText), token)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> onReplySent(shortcodeText),
                                this::onError));
    }

    private void onReplySent(final String jsonText) {
        sendRichContentLogs(jsonText);
    }

    /**
     * Looks up the source channel of the forwarded message locally to get its title. When that
     * channel is not stored, RxJava's Maybe.flatMapCompletable completes without calling
     * createForwardCompletable, so nothing is forwarded and no error is shown.
     */
    @Override
    public void forwardMessage(@NonNull ForwardMessage forwardMessage, @Nullable String toChannelId) {
        disposables.add(
                channelRepository.getChannel(forwardMessage.getLog().getChannelId())
                        .flatMapCompletable(forwardChannel -> createForwardCompletable(forwardMessage, toChannelId, forwardChannel))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ChannelViewModel::onForwardCompleted,
                                this::onError)
        );
    }

    private static void onForwardCompleted() {

    }

    /**
     * The whole ForwardMessage object is serialised with Gson and sent as the raw text, next to
     * this channel id, the source title, source channel id, source message id and toChannelId.
     */
    private io.reactivex.CompletableSource createForwardCompletable(@NonNull ForwardMessage forwardMessage, @Nullable String toChannelId, final Channel forwardChannel) {
        final String rawText = new Gson().toJson(forwardMessage);
        return messageRepository.forwardMessage(
                channelId,
                forwardChannel.getTitle(),
                forwardMessage.getLog().getChannelId(),
                forwardMessage.getLog().getId(),
                toChannelId,
                rawText);
    }

    /**
     * Logs the chat type, then counts rich content in the sent text: emoji over the whole text,
     * code blocks, and then mentions, inline code and links only in the text outside code blocks.
     * Each kind found logs its count. Only when none is found is the plain-text event logged. Two
     * emoji and one link give two events and no plain-text event.
     */
    private void sendRichContentLogs(String jsonText) {
        channelRepository.getChannelType(channelId)
                .map(ChannelViewModel::toChatTypeEvent)
                .doOnSuccess(AnalyticsHolder::logEvent)
                .subscribe();

        boolean plainText = true;

        List<String> emojis = EmojiUtil.extractShortcodes(jsonText);
        if (!emojis.isEmpty()) {
            BaseLog.d("ChannelLogPresenter", "@@ 이모지 " + emojis.size());
            AnalyticsHolder.logEventWithDuration(EventMessage.MessageRichContentsEmoji, emojis.size());
            plainText = false;
        }

        ArrayList<String> texts = new ArrayList<>();
        ArrayList<Integer> blocks = new ArrayList<>();

        // Fills texts with segments and blocks with the indexes of the code-block segments; the
        // loop below reads blocks that way.
        MentionSpanner.splitCodeBlocks(jsonText, texts, blocks);
        if (!blocks.isEmpty()) {
            BaseLog.d("ChannelLogPresenter", "@@ 코드블럭 " + blocks.size());
            AnalyticsHolder.logEventWithDuration(EventMessage.MessageRichContentsCodeBlock, blocks.size());
            plainText = false;
        }

        // Joins the non-code segments with newlines, so a mention or link inside a code block is
        // not counted. Segments [a, code, b] with blocks [1] give "a\nb\n".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.size(); i++) {
            if (blocks.contains(i)) {
                continue;
            }
            sb.append(texts.get(i)).append("\n");
        }

        int mentionCount = MentionSpanner.countMentions(sb.toString());
        if (mentionCount > 0) {
            BaseLog.d("ChannelLogPresenter", "@@ mention " + mentionCount);
            AnalyticsHolder.logEventWithDuration(EventMessage.MessageRichContentsMention, mentionCount);
            plainText = false;
        }

        int emphasisCount = MentionSpanner.countInlineCode(sb.toString());
        if (emphasisCount > 0) {
            BaseLog.d("ChannelLogPresenter", "@@ inline codeblock " + emphasisCount);
            AnalyticsHolder.logEventWithDuration(EventMessage.MessageRichContentsEmphasis, emphasisCount);
            plainText = false;
        }

        int linkCount = MentionSpanner.countUrls(sb.toString());
        if (linkCount > 0) {
            BaseLog.d("ChannelLogPresenter", "@@ link " + linkCount);
            AnalyticsHolder.logEventWithDuration(EventMessage.MessageRichContentsLink, linkCount);
            plainText = false;
        }

        if (plainText) {
            BaseLog.d("ChannelLogPresenter", "@@ 텍스트만");
            AnalyticsHolder.logEventWithParam(EventMessage.MessagePlainText, "plain_text");
        }
    }

    /**
     * DIRECT maps to the direct event and every other type, null included, to the group event.
     */
    private static EventMessage toChatTypeEvent(ChannelType type) {
        return ChannelType.DIRECT.equals(type)
                ? EventMessage.MessageChatTypeDirect
                : EventMessage.MessageChatTypeGroup;
    }

    /**
     * Returns true when the text was handled as a command and must not be sent, and false to let
     * sendText send it as a message. Text with no matching command returns false. App commands go
     * to sendCommandMessage with the current time. A system command whose name matches no case
     * still returns true, so nothing is sent for it.
     */
    private boolean handleCommand(@NonNull String channelId, @NonNull CharSequence command, @NonNull String jsonText) {
        final CommandItem item = CommandItemUtils.findCommandItem(commandItems, jsonText);
        if (item == null) {
            return false;
        }

        if (item.isSystemCommand()) {
            switch (item.getName()) {
                // These three only post a CommandEvent, with the raw and serialised text, for the
                // UI to act on.
                case "/event":
                case "/mail":
                case "/task":
                    commandEventLiveData.setValue(new CommandEvent(item.getName(), jsonText, command.toString()));
                    break;
                case "/invite":
                    // canLeave is true only in a ME-type channel; there /invite, /leave, /topic
                    // and /desc return false, so the text goes out as an ordinary message.
                    if (canLeave()) {
                        return false;
                    }
                    commandEventLiveData.setValue(new CommandEvent(item.getName(), jsonText, command.toString()));
                    break;
                case "/leave":
                    if (canLeave()) {
                        return false;
                    }
                    commandEventLiveData.setValue(new CommandEvent(item.getName(), jsonText, command.toString()));
                    break;
                case "/topic":
                    if (canLeave()) {
                        return false;
                    }
                    handleTitleCommand(channelId, item, jsonText);
                    break;
                case "/desc":
                    if (canLeave()) {
                        return false;
                    }
                    handleDescriptionCommand(channelId, item, jsonText);
                    break;
            }
        } else {
            disposables.add(commandDataSource.sendCommandMessage(item.getId(), item.getAppId(), channelId, jsonText, System.currentTimeMillis())
                    .subscribe(ChannelViewModel::onCommandSent,
                            this::onError));
        }
        return true;
    }

    private static void onCommandSent() {

    }

    /**
     * Validates the arguments first. On error, a temporary command message with seq 0 and the
     * error text is passed to messageRepository.sendMessage. Otherwise the first argument becomes
     * the channel title on the server.
     */
    private void handleTitleCommand(@NonNull String channelId, CommandItem item, @NonNull String jsonText) {
        Context context = getApplication().getApplicationContext();
        String error = CommandItemUtils.getCommandError(context, item, jsonText);
        if (error != null) {
            Message message = Mapper.createCommandTempMessage(channelId, 0, error, "");
            messageRepository.sendMessage(message);
        } else {
            disposables.add(channelRepository.updateTitle(channelId, CommandItemUtils.getArgument(jsonText, 0))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ChannelViewModel::onTitleUpdated,
                            this::onError));
        }
    }

    /**
     * Same flow as handleTitleCommand, but the first argument goes to updateDescription.
     */
    private void handleDescriptionCommand(@NonNull String channelId, CommandItem item, @NonNull String jsonText) {
        Context context = getApplication().getApplicationContext();
        String error = CommandItemUtils.getCommandError(context, item, jsonText);
        if (error != null) {
            Message message = Mapper.createCommandTempMessage(channelId, 0, error, "");
            messageRepository.sendMessage(message);
        } else {
            disposables.add(channelRepository.updateDescription(channelId, CommandItemUtils.getArgument(jsonText, 0))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ChannelViewModel::onDescriptionUpdated,
                            this::onError));
        }
    }

    private static void onTitleUpdated() {
    }

    private static void onDescriptionUpdated() {
    }

    /**
     * Invite failures go to onInviteError, which passes an explanatory message to the repository.
     * onErrorComplete then ends the chain normally, so the failure never reaches onError or
     * errorLiveData.
     */
    @Override
    public void addMembers(@NonNull String channelId, @NonNull List<String> userIds) {
        disposables.add(channelRepository.inviteMember(channelId, userIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((io.reactivex.functions.Consumer<Throwable>) this::onInviteError)
                .onErrorComplete()
                .subscribe()
        );
    }

    /**
     * Copies this channel together with the given users, logs the user count, then invites the
     * same users into the new channel. After that invite succeeds, the new channel id is emitted
     * on inviteCompletePublisher. A failure at either step goes to onInviteError.
     */
    @Override
    public void removeMembers(@NonNull String channelId, @NonNull List<String> userIds) {
        disposables.add(channelRepository.copyChannel(channelId, userIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(newChannelId -> logChatCopy(userIds, newChannelId))
                .subscribe(
                        newChannelId -> onChannelCopied(userIds, newChannelId),
                        this::onInviteError));
    }

    private static void logChatCopy(@NonNull List<String> userIds, final String newChannelId) {
        // A null list is logged as "0"; otherwise the list size is used.
        AnalyticsHolder.logEventWithParam(EventChat.ChatCopy, String.valueOf(userIds == null ? 0 : userIds.size()));
    }

    private void onChannelCopied(@NonNull List<String> userIds, final String newChannelId) {
        inviteMembersToCopied(newChannelId, userIds);
    }

    private void inviteMembersToCopied(@NonNull String channelId, @NonNull List<String> userIds) {
        disposables.add(channelRepository.inviteMember(channelId, userIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> logInviteToCopied(userIds))
                .subscribe(() -> onInviteCompleted(channelId),
                        this::onInviteError));
    }

    private static void logInviteToCopied(@NonNull List<String> userIds) {
        AnalyticsHolder.logEventWithParam(EventChat.ChatInviteToCopiedChannel, String.valueOf(userIds == null ? 0 : userIds.size()));
    }

    private void onInviteCompleted(@NonNull final String channelId) {
        inviteCompletePublisher.onNext(channelId);
    }

    /**
     * Maps three known DMException codes to string resources. The code formatted with a number
     * uses the invite limit for the plan stored by loadCommands, BASIC if it never ran. Any other
     * error or code gets the generic invite-error text. The message is always built for this view
     * model's channelId and passed to messageRepository.sendMessage.
     */
    private void onInviteError(Throwable e) {
        BaseLog.d(e);
        Message message = null;
        if (e instanceof DMException) {
            final DMException dm = (DMException) e;
            switch (dm.getErrorCode()) {
                case -300204: {
                    final String msg = getApplication().getString(R.string.dialog_message_already_following_member);
                    message = Mapper.createCommandTempMessage(channelId, 0, msg, "");
                    break;
                }
                case -300202: {
                    final String msg = getApplication().getString(R.string.alert_unable_invitation_for_not_admin);
                    message = Mapper.createCommandTempMessage(channelId, 0, msg, "");
                    break;
                }
                case -300109: {
                    final int limit = InvitationLimit.getLimit(pricingPlan);
                    final String msg = getApplication().getString(R.string.alert_exceed_invite_limit, limit);
                    message = Mapper.createCommandTempMessage(channelId, 0, msg, "");
                    break;
                }
            }
        }
        if (message == null) {
            message = Mapper.createCommandTempMessage(channelId, 0, getApplication().getString(R.string.command_system_invite_error), "");
        }
        messageRepository.sendMessage(message);
    }

    @Override
    public void runCommand(int stickerPackId, @NonNull String stickerId, @Nullable final String roomUpdateKey) {
        // Silently ignores a blank channel or sticker id and any pack id of zero or less; pack id
        // 0 sends nothing.
        if (StringUtils.isBlank(channelId) || StringUtils.isBlank(stickerId) || stickerPackId <= 0) {
            return;
        }

        // Analytics run only after the sticker send completes; failures go to onError instead.
        disposables.add(
                messageRepository.sendSticker(channelId, stickerPackId, stickerId, roomUpdateKey)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> logStickerSent(stickerPackId, stickerId),
                                this::onError)
        );

    }

    /**
     * Logs the chat type and then the sticker as "pack/id", so pack 12 with sticker "wave" is
     * logged as "12/wave".
     */
    private void logStickerSent(int stickerPackId, @NonNull String stickerId) {
        channelRepository.getChannelType(channelId)
                .map(ChannelViewModel::toStickerEventType)
                .doOnSuccess(eventType ->
                        logStickerEvent(stickerPackId, stickerId, eventType))
                .subscribe();
    }

    private static EventMessage toStickerEventType(ChannelType type) {
        return ChannelType.DIRECT.equals(type)
                ? EventMessage.MessageChatTypeDirect
                : EventMessage.MessageChatTypeGroup;
    }

    private static void logStickerEvent(int stickerPackId, @NonNull String stickerId, EventMessage eventType) {
        AnalyticsHolder.logEvent(eventType);
        AnalyticsHolder.logEventWithParam(EventMessage.MessageSticker, stickerPackId + "/" + stickerId);
    }

    @Override
    public void executeCommand(int stickerPackId, @NonNull String stickerId, @NonNull Message repliedMessage, @Nullable final String roomUpdateKey) {
        // Same guard as runCommand, before the sticker is sent as a reply to repliedMessage.
        if (StringUtils.isBlank(channelId) || StringUtils.isBlank(stickerId) || stickerPackId <= 0) {
            return;
        }

        disposables.add(
                messageRepository.replySticker(channelId, repliedMessage, stickerPackId, stickerId, roomUpdateKey)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> logStickerReply(stickerPackId, stickerId),
                                this::onError)
        );
    }

    private void logStickerReply(int stickerPackId, @NonNull String stickerId) {
        // Logs the same two analytics events as a plain sticker send.
        channelRepository.getChannelType(channelId)
                .map(ChannelViewModel::toReplyStickerEventType)
                .doOnSuccess(eventType -> logReplyStickerEvent(stickerPackId, stickerId, eventType))
                .subscribe();
    }

    private static EventMessage toReplyStickerEventType(ChannelType type) {
        return ChannelType.DIRECT.equals(type)
                ? EventMessage.MessageChatTypeDirect
                : EventMessage.MessageChatTypeGroup;
    }

    private static void logReplyStickerEvent(int stickerPackId, @NonNull String stickerId, EventMessage eventType) {
        AnalyticsHolder.logEvent(eventType);
        AnalyticsHolder.logEventWithParam(EventMessage.MessageSticker, stickerPackId + "/" + stickerId);
    }

    /**
     * Checks each file on io and keeps the uploadable ones. On main, it reports DMException
     * -400410 once if any were rejected. It then sends the remaining files on io with the channel
     * type. With three files and one rejected, the error appears and two are still sent.
     */
    @Override
    public void sendFiles(@NonNull List<File> files) {
        disposables.add(Observable.fromIterable(files)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(this::isFileUploadable)
                .toList()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(uploadableFiles -> checkUploadCount(files, uploadableFiles))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapCompletable(this::sendFilesToChannel)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ChannelViewModel::logFilesSent,
                        this::onError)
        );
    }

    /**
     * Blocks the io thread until the repository answers; any error counts as not uploadable rather
     * than failing the whole list.
     */
    private boolean isFileUploadable(@NonNull File file) {
        final String fileName = FileUtils.getFileName(file);
        return messageRepository.isUploadable(channelId, fileName)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .blockingGet();
    }

    private void checkUploadCount(@NonNull List<File> files, List<File> uploadableFiles) {
        // Compares only sizes, so the error is raised once however many files were rejected.
        if (uploadableFiles.size() != files.size()) {
            onError(new DMException(-400410, ""));
        }
    }

    /**
     * Looks up the channel type first because MessageRepository.sendFiles takes it together with
     * the analytics object.
     */
    private io.reactivex.CompletableSource sendFilesToChannel(List<File> files) {
        return channelRepository.getChannelType(channelId)
                .flatMapCompletable(channelType -> sendFilesWithType(files, channelType));
    }

    private io.reactivex.CompletableSource sendFilesWithType(@NonNull List<File> files, @NonNull ChannelType channelType) {
        return messageRepository.sendFiles(channelId, files, channelType, AnalyticsHolder.getAnalytics());
    }

    private static void logFilesSent() {
        BaseLog.v("sentByMe", "all complete");
    }

    @Override
    public void sendFileAttachment(@NonNull final File file, @NonNull final Message repliedMessage) {
        final String fileName = FileUtils.getFileName(file);
        // Checks the single file first; an error in the check counts as not uploadable.
        disposables.add(messageRepository.isUploadable(channelId, fileName)
                .onErrorReturnItem(false)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(uploadable -> replyFileIfUploadable(repliedMessage, file, uploadable))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ChannelViewModel::logFileReplySent,
                        this::onError)
        );
    }

    private io.reactivex.CompletableSource replyFileIfUploadable(@NonNull Message repliedMessage,
                                                   @NonNull final File file,
                                                   @NonNull final Boolean uploadable) {
        // A rejected file becomes a failed Completable carrying DMException -400410, which reaches
        // onError and then errorLiveData.
        if (Boolean.FALSE.equals(uploadable)) {
            return io.reactivex.Completable.error(new DMException(-400410, ""));
        }
        return channelRepository.getChannelType(channelId)
                .flatMapCompletable(channelType -> replyFileWithType(repliedMessage, file, channelType));
    }

    /**
     * Passes the channel type and analytics object along with the reply target and file to
     * replyFile.
     */
    private io.reactivex.CompletableSource replyFileWithType(@NonNull final Message repliedMessage,
                                               @NonNull final File file,
                                               @NonNull final ChannelType channelType) {
        return messageRepository.replyFile(
                channelId,
                repliedMessage,
                file,
                channelType,
                AnalyticsHolder.getAnalytics());
    }

    private static void logFileReplySent() {
        BaseLog.v("sentByMe", "all complete");
    }

    /**
     * 전송에 실패한 메시지를 다시 전송한다.
     *
     * @param brokenMessage 다시 보낼 메시지
     */
    @Override
    public void selectMessage(@NonNull final Message brokenMessage) {
        // The status is set to SENDING and an Updated event is emitted before any network call, so
        // the UI shows the retry at once, even for a message type the switch does not handle.
        brokenMessage.setSendStatus(MessageSendingStatus.SENDING);
        messageEventPublisher.onNext(new MessageEvent(brokenMessage, MessageEventType.Updated));
        switch (brokenMessage.getType()) {
            case TEXT:
                // This Completable is not added to disposables; on success the text goes through
                // sendRichContentLogs like a new send.
                messageRepository.sendMessage(
                        channelId,
                        brokenMessage.getText(),
                        brokenMessage.getToken())
                        .subscribe(() -> onTextResent(brokenMessage),
                                this::onError);
                break;
            case STICKER:
                // A sticker message's text holds JSON with stickerPackId and stickerId, which Gson
                // reads back before resending.
                final MessageSticker messageSticker = new Gson().fromJson(brokenMessage.getText(), MessageSticker.class);
                messageRepository.sendSticker(channelId, messageSticker.stickerPackId, messageSticker.stickerId, brokenMessage.getToken())
                        .subscribe(ChannelViewModel::onStickerSent,
                                this::onError);
                break;
            case FILE:
                // A file message's text is used as the local file path in resendFileWithType.
                disposables.add(channelRepository.getChannelType(channelId)
                        .flatMapCompletable(channelType -> resendFileWithType(brokenMessage, channelType))
                        .subscribe(ChannelViewModel::onFileSent,
                                this::onError)
                );
                break;
            case FORWARD:
                // Expects a FORWARD message's content to be a MessageContentForward; any other
                // content type throws ClassCastException here.
                final MessageContentForward content = (MessageContentForward) brokenMessage.getContent();
                messageRepository.forwardMessage(
                        brokenMessage.getChannelId(),
                        content.getChannelTitle(),
                        brokenMessage.getOriginalChannelId(),
                        brokenMessage.getOriginalMessageId(),
                        brokenMessage.getToken(),
                        content.getRawText()
                )
                        .subscribe(ChannelViewModel::onForwardSent,
                                this::onError);
                break;
            case REPLY:
                resendReplied(brokenMessage);
                break;
        }
    }

    private void onTextResent(Message message) {
        sendRichContentLogs(message.getText());
    }

    private static void onStickerSent() {

    }

    private static void onPlainSent() {

    }

    private static void onFileSent() {

    }

    private static void onForwardSent() {

    }

    /**
     * Rebuilds the File from the message text, which for a file message holds the local path.
     */
    private io.reactivex.CompletableSource resendFileWithType(@NonNull Message brokenMessage, @NonNull ChannelType channelType) {
        return messageRepository.resendFile(brokenMessage, new File(brokenMessage.getText()), channelType, AnalyticsHolder.getAnalytics());
    }

    /**
     * Returns without resending when the content is not a MessageContentReply; the SENDING state
     * set by selectMessage is then left in place. Otherwise it branches on the type of the reply's
     * own body.
     */
    private void resendReplied(@NonNull Message brokenMessage) {
        if (!(brokenMessage.getContent() instanceof MessageContentReply)) {
            return;
        }
        MessageContentReply content = (MessageContentReply) brokenMessage.getContent();
        MessageType currentMessageType = content.getCurrentMessageType();
        String messageText = content.getMessage();

        if (MessageType.FILE.equals(currentMessageType)) {
            // Blocks the calling thread to read the channel type before resending the replied
            // file, whose path is the reply text.
            ChannelType channelType = channelRepository.getChannelType(channelId).blockingGet();
            File file = new File(messageText);
            messageRepository.resendRepliedFile(brokenMessage, content.getOriginalMessageId(), file, channelType, AnalyticsHolder.getAnalytics())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ChannelViewModel::logRepliedFileResent,
                            this::onError);
        } else if (MessageType.STICKER.equals(currentMessageType)) {
            // A replied sticker stores the same sticker JSON as a plain sticker message.
            MessageSticker messageSticker = new Gson().fromJson(messageText, MessageSticker.class);
            messageRepository.resendRepliedSticker(brokenMessage, content.getOriginalMessageId(), messageSticker.stickerPackId, messageSticker.stickerId)
                    .subscribe(ChannelViewModel::onPlainSent,
                            this::onError);
        } else {
            // Any body type that is neither FILE nor STICKER is resent as replied text, followed
            // by rich-content analytics.
            messageRepository.resendRepliedMessage(brokenMessage, content.getOriginalMessageId(), messageText)
                    .subscribe(() -> onRepliedResent(brokenMessage),
                            this::onError);
        }
    }

    private static void logRepliedFileResent() {
        BaseLog.v("sentByMe", "all complete");
    }

    private void onRepliedResent(Message message) {
        sendRichContentLogs(message.getText());
    }

    @Override
    public void unpinMessage(@Nullable final String requestId) {
        // A null request id is ignored; otherwise the repository cancels the send with that id.
        if (requestId == null) {
            return;
        }
        messageRepository.cancelSendingMessage(requestId);
    }

    @Override
    public void refresh() {
        // Sends any read seq that is pending but not yet sent; nothing happens before the first
        // markReadUpTo.
        flushReadSeq();
    }

    @Override
    public void markReadUpTo(long readSeq) {
        // Needs the member count to choose between immediate and batched reporting; the lookup
        // result is handled on the main thread.
        channelRepository.getChannelMemberCount(channelId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(memberCount -> updateReadSeq(readSeq, memberCount));
    }

    /**
     * With more than 100 members and an existing readState, only the first call after a flush
     * starts a 3-second timer, and every call records its seq. The timer then sends only the
     * latest value. With 150 members and lastSent equal to readSeq at 40, calls with 45 and 48
     * inside 3 seconds send just 48. Otherwise, including the first call in any channel, the seq
     * is sent at once.
     */
    private void updateReadSeq(long readSeq, Integer memberCount) {
        if (memberCount > 100 && readState != null) {
            // 멤버가 많은 채널은 읽음 처리를 3초 뒤에 모아서 보낸다
            if (readState.readSeq == readState.lastSentReadSeq) {
                // The flush runs inside Completable.create, delayed on the main thread, and
                // onErrorComplete stops a failed flush from erroring this chain.
                io.reactivex.Completable.create((CompletableOnSubscribe) this::onReadSeqThrottled)
                        .delaySubscription(3000, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .onErrorComplete()
                        .subscribe();
            }
            readState.readSeq = readSeq;
        } else {
            if (this.readState == null) {
                this.readState = new ReadState(channelId, readSeq);
            }
            this.readState.readSeq = readSeq;
            flushReadSeq();
        }
    }

    private void onReadSeqThrottled(@NonNull final io.reactivex.CompletableEmitter emitter) {
        flushReadSeq();
        emitter.onComplete();
    }

    @Override
    public io.reactivex.Completable acl(final String memberName,
                                final String email) {
        return messageRepository.acl(memberName, email);
    }

    /**
     * Sends only when readSeq is strictly above the last sent seq, so repeated or older values
     * never move the read position back. lastSentReadSeq is advanced before the request, so a
     * failed request is not sent again for the same seq.
     */
    private void flushReadSeq() {
        if (readState != null && readState.channelId != null && readState.readSeq > readState.lastSentReadSeq) {
            readState.lastSentReadSeq = readState.readSeq;
            channelRepository.read(readState.channelId, readState.readSeq)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ChannelViewModel::onReadSent,
                            this::onError);
        }
    }

    private static void onReadSent() {
    }

    /**
     * 메시지를 삭제한다.
     *
     * @param cellid 메시지 id
     */
    @Override
    public void muteChannel(@NonNull final String cellid) {
        // Deletes the message with this id from this channel through the repository on io; success
        // does nothing further.
        disposables.add(messageRepository.delete(channelId, cellid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ChannelViewModel::onMessageDeleted,
                        this::onError));
    }

    private static void onMessageDeleted() {
    }

    /**
     * 캐시된 메시지를 제거한다.
     *
     * @param cellid 메시지 id
     */
    @Override
    public void unmuteChannel(@Nullable final String cellid) {
        // Passes the id straight to the repository, null included.
        messageRepository.removeCachedMessage(cellid);
    }

    /**
     * Cold Completable: nothing is removed until the caller subscribes. Errors are reported to
     * onError and still reach the caller. On success it logs a count of 1 and removes the member
     * from the message repository.
     */
    @Override
    public io.reactivex.Completable leaveChannel(final String userId) {
        final Set<String> userIds = new HashSet<>();
        userIds.add(userId);
        return channelRepository.removeChannelMember(channelId, userIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((io.reactivex.functions.Consumer<Throwable>) this::onError)
                .doOnComplete(() -> onMemberRemoved(userId)
                );
    }

    private void onMemberRemoved(final String userId) {
        AnalyticsHolder.logEventWithParam(EventChat.ChatExclude, String.valueOf(1));
        messageRepository.removeMember(userId);
    }

    @Override
    public void runAttachmentAction(@NonNull final Message message,
                                    @NonNull final Attachment attachment,
                                    @NonNull final CommandAction action) {
        // Sends the action together with the message, the attachment, the current time and the
        // message mapped by Mapper.convert; completion does nothing further.
        disposables.add(commandDataSource.sendCommandAction(
                channelId, message,
                attachment,
                action,
                System.currentTimeMillis(),
                Mapper.convert(message))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ChannelViewModel::onCommandActionSent,
                        this::onError)
        );
    }

    private static void onCommandActionSent() {
    }

    @Override
    public List<Message> getMessages() {
        return buildMessageList();
    }

    /**
     * Copies the repository's list, then inserts each cached unsent message right after the last
     * loaded message with its key seq. Seqs [10,11,12] with a cached message under 11 give
     * [10,11,cached,12]. A cached message whose seq is not in the list is left out.
     */
    private List<Message> buildMessageList() {
        List<Message> msgs = new ArrayList<>(messageRepository.getMessageList());
        for (Long seq : cachedMessages.keySet()) {
            int idx = indexOfSeq(msgs, seq);
            if (idx < 0) {
                continue;
            }
            final Message message = cachedMessages.get(seq);
            msgs.add(idx + 1, message);
        }
        return msgs;
    }

    /**
     * Scans backwards and returns the last index with this seq, or -1 when none.
     */
    private int indexOfSeq(List<Message> hubMessages, long seq) {
        for (int i = hubMessages.size() - 1; i >= 0; i--) {
            if (hubMessages.get(i).getSeq() == seq) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the pricing plan, using BASIC on failure, and stores it for onInviteError. It then
     * builds system commands for the channel type and returns app commands followed by system
     * commands, delivered on the main thread.
     */
    @Override
    public Single<List<CommandItem>> loadCommands() {
        return pricingPlanRepository.getPricingPlan(DorvitroService.MESSENGER)
                .onErrorReturnItem(PricingPlan.BASIC)
                .doOnSuccess(this::setPricingPlan)
                .flatMap(this::getChannelTypeForPlan)
                .map(this::mergeCommandItems)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void setPricingPlan(PricingPlan pricingPlan) {
        this.pricingPlan = pricingPlan;
    }

    private SingleSource<List<CommandItem>> getChannelTypeForPlan(PricingPlan pricingPlan) {
        return getChannelType()
                .map(channelType -> createCommandList(pricingPlan, channelType));
    }

    /**
     * SUBJECT and GROUP both count as group and DIRECT as direct; any other type sets neither
     * flag. LITE is the only plan that turns on lite mode.
     */
    private List<CommandItem> createCommandList(PricingPlan pricingPlan, ChannelType channelType) {
        final boolean isGroup = ChannelType.SUBJECT.equals(channelType) || ChannelType.GROUP.equals(channelType);
        final boolean isDirect = ChannelType.DIRECT.equals(channelType);
        MemberRole memberRole = MemberRole.findByName(accountManager.getMemberRole());
        boolean liteMode = PricingPlan.LITE.equals(pricingPlan);
        return CommandItemUtils.getSystemCommandItems(getApplication().getApplicationContext(), isGroup, isDirect, memberRole, liteMode);
    }

    /**
     * Copies commandItems as they are now, so app commands still loading are not included.
     */
    private List<CommandItem> mergeCommandItems(List<CommandItem> systemCommands) {
        List<CommandItem> commands = new ArrayList<>(commandItems);
        commands.addAll(systemCommands);
        return commands;
    }

    @Nullable
    @Override
    public Member getMember(@NonNull String id) {
        return memberRepository.getMember(id);
    }

    @Override
    public boolean canLeave() {
        // Blocks the calling thread to read the channel type; true only for a ME-type channel.
        final ChannelType type = channelRepository.getChannelType(channelId).blockingGet();
        return ChannelType.ME.equals(type);
    }

    @Override
    public Single<PricingPlan> getPricingPlan() {
        return pricingPlanRepository.getPricingPlan(DorvitroService.MESSENGER);
    }

    @Override
    public Single<Long> getMemberCount() {
        // Emits the local channel's read seq, or -1 when the channel is not stored.
        return channelRepository.getChannel(channelId)
                .map(Channel::getReadSeq)
                .toSingle(-1L);
    }

    @Override
    public Single<Boolean> isAdmin() {
        // Emits true only when the channel type is DIRECT.
        return channelRepository.getChannelType(channelId)
                .map(ChannelType.DIRECT::equals);
    }

    public Single<ChannelType> getChannelType() {
        return channelRepository.getChannelType(channelId);
    }

    @Override
    public Single<Boolean> isPublicChannel() {
        // Asks whether the current member can invite into this channel. A false answer also passes
        // a no-permission message to the repository through onInviteError before false is emitted.
        return channelRepository.canInvite(channelId, accountManager.getMemberId())
                .map(this::checkInvitePermission);
    }

    private Boolean checkInvitePermission(Boolean canInvite) {
        if (!canInvite) {
            onInviteError(new DMException(-300202, "no permission to add member"));
        }
        return canInvite;
    }

    @Override
    public boolean canHandle(@Nullable LoginRepository accountManager) {
        // Compares the given repository's member id with this channel id; the parameter shadows
        // the accountManager field.
        return accountManager.getMemberId().equals(channelId);
    }

    @Override
    public String getDraftText(@Nullable String opponentUid) {
        // Returns the member's name, or an empty string when the member is unknown.
        final Member member = memberRepository.getMember(opponentUid);
        if (member == null) {
            return "";
        }
        return member.getName();
    }

    @Override
    public String getMessageLink(@Nullable String channelId) {
        // Blocks to read the given channel. For a direct channel it returns the opponent member
        // id. In every other case, including a missing channel, it returns the channelId argument
        // unchanged.
        Channel channel = channelRepository.getChannel(channelId)
                .filter(ChannelViewModel::isDirectChannel)
                .blockingGet();
        if (channel != null) {
            channelId = channel.getOpponentMemberId();
        }
        return channelId;
    }

    private static boolean isDirectChannel(Channel channel) {
        return channel.getType().equals(ChannelType.DIRECT);
    }

    @Override
    public void sendUriAttachment(Context context, @NonNull Uri uri, Message repliedMessage) {
        // Resolves the Uri to a local file off the caller's path, then sends it on the main
        // thread; load failures are only logged.
        disposables.add(attachItemLoader.loadAttachment(uri)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(attachItem -> attachItem(repliedMessage, attachItem),
                        BaseLog::w));
    }

    private void attachItem(Message repliedMessage, @NonNull AttachItem attachItem) {
        File file = new File(attachItem.getFilePath());
        // A null repliedMessage sends a plain file; otherwise the file goes as a reply to that
        // message.
        if (repliedMessage == null) {
            sendFiles(Arrays.asList(file));
        } else {
            sendFileAttachment(file, repliedMessage);
        }

    }

    @Override
    public void sendUriAttachments(Context context, @NonNull List<Uri> uris, Message repliedMessage) {
        // Collects all Uris first, then sends each item on its own.
        disposables.add(attachItemLoader.collectAttachments(uris)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(attachItems -> attachItems(repliedMessage, attachItems),
                        BaseLog::w)
        );
    }

    /**
     * Null items are skipped. Each file gets its own sendFiles or sendFileAttachment call, so
     * uploadability is checked and errors are reported per file.
     */
    private void attachItems(Message repliedMessage, @NonNull List<AttachItem> attachItems) {
        for (int i = 0; i < attachItems.size(); i++) {
            AttachItem attachItem = attachItems.get(i);
            if (attachItem != null) {
                File file = new File(attachItem.getFilePath());
                if (repliedMessage == null) {
                    sendFiles(Arrays.asList(file));
                } else {
                    sendFileAttachment(file, repliedMessage);
                }
            }
        }
    }

    /**
     * Read-position state for one channel: readSeq is the newest seq to report and lastSentReadSeq
     * the last one handed to the server.
     */
    private static class ReadState {

        @NonNull
        private final String channelId;

        /**
         * Starts at -1 so the first flush sends any readSeq of 0 or more; readSeq 0 with lastSent
         * -1 is sent.
         */
        private long lastSentReadSeq = -1;
        private long readSeq = -1;

        public ReadState(@NonNull final String channelId,
                         final long readSeq) {
            this.channelId = channelId;
            this.readSeq = readSeq;
        }
    }
}
