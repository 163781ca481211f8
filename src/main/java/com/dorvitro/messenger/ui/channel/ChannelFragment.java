/*
 * Runs the screen for one chat channel. It reads the channel id and any pending text, file paths
 * or forward payload from its arguments, builds its view models once the activity exists, and
 * keeps the message list, notice and warning banners, toolbar and input bar in step with them.
 * Data reaches the UI through LiveData observers tied to the view lifecycle and RxJava
 * subscriptions gathered in one CompositeDisposable that is cleared in onDestroyView. The fragment
 * also serves as listener for the list adapter, the input bar, the attachment picker and the
 * sticker panel, turning their callbacks into view model calls or activity launches. Several list
 * updates check whether the RecyclerView is busy and retry after 100 ms.
 */
package com.dorvitro.messenger.ui.channel;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.MeteringLimit;
import com.dorvitro.common.webpreview.main.ui.MessengerWebPreviewActivity;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.analytics.EventMessage;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.data.view.AttachItem;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.ChannelEventType;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageEvent;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.Notice;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.permission.PermissionHelper;
import com.dorvitro.messenger.ui.ServerEventModule;
import com.dorvitro.messenger.ui.channel.adapter.MessageListAdapter;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.holder.MessageViewType;
import com.dorvitro.messenger.ui.channel.command.CommandDialogActivity;
import com.dorvitro.messenger.ui.channel.command.CommandItemUtils;
import com.dorvitro.messenger.ui.channel.command.CommandSelectOptionActivity;
import com.dorvitro.messenger.ui.channel.image.AttachmentFragment;
import com.dorvitro.messenger.ui.channel.ime.MessageInputMode;
import com.dorvitro.messenger.ui.channel.ime.MessageInputView;
import com.dorvitro.messenger.ui.channel.ime.sticker.StickerFragment;
import com.dorvitro.messenger.ui.channel.preview.PreviewActivity;
import com.dorvitro.messenger.ui.channel.setting.ChannelSettingViewModel;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;
import com.dorvitro.messenger.ui.choice.SelectionDialog;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.OverScrollLinearLayoutManager;
import com.dorvitro.messenger.ui.common.imageGallery.ImageGalleryActivity;
import com.dorvitro.messenger.ui.common.snow.SnowView;
import com.dorvitro.messenger.ui.common.widget.NetworkDisconnectedView;
import com.dorvitro.messenger.ui.common.widget.ServerRequestStatusView;
import com.dorvitro.messenger.ui.filter.channelmember.ChannelMemberFilterFragment;
import com.dorvitro.messenger.ui.invite.InviteActivity;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.ui.profile.command.CommandProfileActivity;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.dorvitro.messenger.util.system.FileUtils;
import com.dorvitro.messenger.util.system.UriPathUtils;
import com.dorvitro.messenger.util.ui.DorvitroNavigator;
import com.dorvitro.repository.RepositoryHolder;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

/**
 * Lifecycle order matters here: onCreate calls init, which reads arguments and starts the server
 * status subscription before any view exists; onCreateView binds and configures views;
 * onActivityCreated then creates the view models and wires every observer, so nothing in
 * setupViews may touch a view model until a user action occurs. The four interfaces let the
 * adapter, input bar, attachment fragment and sticker fragment call back into this fragment.
 */
public class ChannelFragment extends Fragment implements
    OnMessageEventListener,
    AttachmentFragment.OnImageSelectListener,
    MessageInputView.InputCallback,
    StickerFragment.StickerSelectListener {

    /**
     * Bundle keys written by newInstance and read back in readArguments; both methods must use the
     * same keys, or the values arrive as null.
     */
    private static final String EXTRA_CHANNEL_ID = "com.dorvitro.messenger.extra.channelId";
    private static final String EXTRA_MESSAGE_ID = "com.dorvitro.messenger.extra.messageId";
    private static final String EXTRA_FILE_PATHS = "com.dorvitro.messenger.extra.filePaths";
    private static final String EXTRA_TEXT = "com.dorvitro.messenger.extra.text";
    private static final String EXTRA_FORWARD_MESSAGE = "com.dorvitro.messenger.extra.forwardMessage";
    /**
     * Key under which onSaveInstanceState stores the pending reply message as Gson JSON; onCreate
     * parses it back with the same Gson instance.
     */
    private static final String STATE_REPLY_MESSAGE = "STATE_REPLY_MESSAGE";

    /**
     * Used as a path segment in both the preview URL and the download URL built in
     * onAttachFileClicked.
     */
    private static final String WORK_TYPE = "messenger";
    /**
     * Matched against CommandEvent.commandName in onCommandEvent by exact string equality; any
     * other command name falls through the switch and nothing happens.
     */
    private static final String COMMAND_MAIL = "/mail";
    private static final String COMMAND_TASK = "/task";
    private static final String COMMAND_EVENT = "/event";
    private static final String COMMAND_LEAVE = "/leave";
    private static final String COMMAND_INVITE = "/invite";

    /**
     * Local broadcast action; on receipt ServiceConnectReceiver refreshes the channel and reloads
     * notice and warnings.
     */
    private static final String ACTION_SERVICE_CONNECT = "action_service_connect_success";

    /**
     * Substrings tested by checkSnowEffect with case-sensitive String.contains, so "Snow" with a
     * capital S does not match "snow", while "snowman" does.
     */
    private static final String KEYWORD_SNOW = "snow";
    private static final String KEYWORD_FIRST_SNOW_KR = "첫눈";
    private static final String KEYWORD_CHRISTMAS = "christmas";
    private static final String KEYWORD_CHRISTMAS_KR = "크리스마스";
    private static final String KEYWORD_CHRISTMAS_JP = "クリスマス";
    private static final String KEYWORD_CHRISTMAS_CN = "圣诞";
    private static final String KEYWORD_CHRISTMAS_TW = "聖誕";
    private static final String KEYWORD_LET_IT_GO = "let it go";
    private static final String KEYWORD_WINTER = "winter";
    private static final String KEYWORD_WINTER_KR = "겨울";
    private static final String KEYWORD_WINTER_JP = "冬季";

    /**
     * Substrings tested by checkCherryBlossomEffect, and only inside the date window of
     * isCherryBlossomSeason. Matching is plain case-sensitive contains, so short entries such as
     * "love" or "spring" also match inside longer words like "lovely" or "springs".
     */
    private static final String KEYWORD_CHERRY_KR1 = "벚꽃";
    private static final String KEYWORD_CHERRY_KR2 = "꽃놀이";
    private static final String KEYWORD_CHERRY_KR3 = "꽃구경";
    private static final String KEYWORD_CHERRY_KR4 = "축제";
    private static final String KEYWORD_CHERRY_EN1 = "cherry blossom";
    private static final String KEYWORD_CHERRY_EN2 = "spring";
    private static final String KEYWORD_CHERRY_EN3 = "festival";
    private static final String KEYWORD_CHERRY_EN4 = "love";
    private static final String KEYWORD_CHERRY_JP1 = "桜";
    private static final String KEYWORD_CHERRY_JP2 = "花";
    private static final String KEYWORD_CHERRY_JP3 = "お花見";
    private static final String KEYWORD_CHERRY_JP4 = "花見";
    private static final String KEYWORD_CHERRY_JP5 = "春の花";
    private static final String KEYWORD_CHERRY_JP6 = "愛";
    private static final String KEYWORD_CHERRY_JP7 = "祭り";
    private static final String KEYWORD_CHERRY_JP8 = "さくら";

    /**
     * Request codes for startActivityForResult, routed in onActivityResult. openFilePicker starts
     * with CAMERA_GALLERY, so its result goes through handleGalleryResult, and onAlbumRequested
     * starts with FILE_ATTACH, so its result goes through handleAttachResult.
     */
    private static final int CAMERA_GALLERY=0;
    private static final int CAMERA_PHOTO=1;
    private static final int FILE_ATTACH=3;
    private static final int COMMAND=100;

    /** viewId */
    private ChannelToolbar toolbar;
    private NetworkDisconnectedView networkDisconnectedView;
    private ServerRequestStatusView serverRequestStatusView;
    private View loadingView;
    private View emptyView;
    private RecyclerView channelLogListView;
    private NewMessageView newMessageView;
    private SnowView snow;
    private View scrollBottomButton;
    private NoticeView noticeView;
    private WarningNoticeView warningNoticeView;
    private FrameLayout floatingDateLayout;
    private MessageInputView messageInputView;
    /**
     * Overlay that plays the cherry blossom page; setupWebView makes it transparent and passes its
     * touches to the message list.
     */
    private WebView cherryWebView;

    /**
     * Pixel gap from the end of the list below which isNearBottom reports true. On a screen with
     * density 2.0 this is 200 px: with scroll range 5000, extent 1800 and offset 3100 the gap is
     * 100, so the list counts as near the bottom.
     */
    private static final int BOTTOM_THRESHOLD_PX = MediaUtil.dpToPx(100.0F);

    /**
     * Captured once when the fragment is built, so isCherryBlossomSeason compares against that
     * moment, not the time each message arrives.
     */
    private final Calendar now = Calendar.getInstance();
    private ServiceConnectReceiver connectReceiver;
    private Handler handler;
    private FloatingDateFadeHandler floatingDateFadeHandler;
    /**
     * Set when UNAVAILABLE arrives; the next other state clears it and calls refreshChannel,
     * giving one refresh per reconnect.
     */
    private boolean isNetworkUnavailable = false;
    /**
     * True until the first bindChannel finishes. While true, onResume shows the spinner and pins
     * messageId, bindChannel builds the adapter and scrolls to the read position, bottom
     * overscroll loads nothing, and pending text and files wait to be sent.
     */
    private boolean isFirstLoad=true;
    /**
     * Shared guard for both seasonal effects: while either the snow view or the cherry blossom
     * overlay is showing, new messages start neither effect; each hide method resets it.
     */
    private boolean isSnow;
    /**
     * Set from getCanDeleteMessage in observeSettingState, where null or false becomes false, and
     * passed to MessageContextMenu.createMenuList.
     */
    private boolean isVoip = true;
    /**
     * Set from getDeletablePeriodMinutes in observeSettingState, where null becomes 0, and passed
     * to MessageContextMenu.createMenuList.
     */
    private int unreadCount;

    private StickerFragment stickerFragment;
    private AttachmentFragment attachmentFragment;

    /**
     * Built in init from a string resource and used on every scroll event to format the floating
     * date label.
     */
    private SimpleDateFormat formatDate = null;

    private LoginRepository accountManager;
    private CommonDialog dialog;
    private ChannelSettingViewModel channelSettingViewModel;
    private ChannelActions channelViewModel;
    private NoticeContract noticeViewModel;
    private MeteringViewModel warningViewModel;

    /**
     * Holds the fragment's long-lived Rx subscriptions. onDestroyView calls clear, which disposes
     * them but leaves the container usable for a recreated view.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Kept separately so observeServerState can tell whether the server status stream was disposed
     * by onDestroyView and must be started again.
     */
    private io.reactivex.disposables.Disposable serverEventDisposable;
    /**
     * channelId and the initial messageId come from arguments; openMessage replaces messageId;
     * opponentId is taken from each ChannelInfo in bindChannelInfo and used for voice calls and
     * the voip button.
     */
    private String channelId, messageId, opponentId;


    private OverScrollLinearLayoutManager linearLayoutManager;
    private MessageListAdapter channelLogAdapter;
    private ChannelFragment.ChannelActionListener actionListener;
    /**
     * Output URI handed to the camera app in openCamera and read back in handleCameraResult.
     */
    private Uri cameraImageUri;
    /**
     * attachment, commandMessage and commandAction are set together by onCommandActionClicked for
     * a SELECT action so handleCommandResult can replay it after CommandSelectOptionActivity
     * returns, and are cleared together when a BUTTON action runs.
     */
    private Attachment attachment;
    /**
     * Reply target that has to survive leaving the screen: onPause copies it from the input bar,
     * onSaveInstanceState stores it, onResume puts it back, and the camera, file and album paths
     * capture it before launching and reset it after the result is sent.
     */
    private com.dorvitro.messenger.entity.message.Message replyMessage;
    private com.dorvitro.messenger.entity.message.Message commandMessage;
    private CommandAction commandAction;
    /**
     * Pending shared file paths and text from arguments, consumed once by handlePendingFiles on
     * the first bind; forwardMessage puts the input bar into forward mode in setupInputMode.
     */
    private ArrayList<String> filePaths;
    private String text;
    private ForwardMessage forwardMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before the saved reply is read so that arguments, handlers and the Rx
        // container already exist.
        super.onCreate(savedInstanceState);
        init();
        if (savedInstanceState != null) {
            String replyString = savedInstanceState.getString(STATE_REPLY_MESSAGE);
            if (replyString != null) {
                // Parses the JSON written by onSaveInstanceState; onResume later hands the result
                // to the input bar.
                replyMessage = com.dorvitro.messenger.entity.message.Message.getMessageGson().fromJson(replyString, com.dorvitro.messenger.entity.message.Message.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        // bindViews must come first because setupViews attaches listeners to the fields it fills.
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View models need the activity, so they are built here rather than in onCreate;
        // setupInputView and every observe call below read them, so this call must stay first.
        initViewModels();
        setupInputView();

        // Resolved here, after the activity is attached; until then actionListener is null and
        // callers that check it do nothing.
        bindActionListener();

        observeServerState();
        observeNoticeEvents();
        observeInputState();
        observeSettingState();
        observeChannelInfo();
        observeMessageEvents();
        observeChannelEvents();
        observeUnreadCount();
        observeCommandEvents();
        observeDialogEvents();
        observeInviteResult();
        observeErrors();
    }

    private void observeServerState() {
        // Network state comes from an application-wide LiveData and is delivered only while the
        // view lifecycle is at least started.
        DMApplication.getNetworkStateLiveData().observe(getViewLifecycleOwner(), this::showNetworkState);
        // On the first view the subscription made in readArguments is still live and nothing
        // happens. After onDestroyView cleared the container the old subscription reports
        // disposed, so a recreated view subscribes again.
        if (serverEventDisposable != null && serverEventDisposable.isDisposed()) {
            subscribeServerEvents();
        }
    }

    private void subscribeServerEvents() {
        // Status arrays may arrive off the main thread, so each is forwarded to serverEventHandler
        // instead of touching views here. An error is logged and ends the stream.
        serverEventDisposable = ServerEventModule.observeMessages(channelId)
            .subscribe(
                this::sendServerEvents,
                BaseLog::w);
        disposables.add(serverEventDisposable);
    }

    private void bindActionListener() {
        // When the host activity does not implement ChannelActionListener, only an error is
        // logged; drawer, permission and download actions then silently do nothing.
        if (getActivity() instanceof ChannelActionListener) {
            actionListener = (ChannelActionListener) getActivity();
        } else {
            BaseLog.e("Activity MUST be implements ActionListener.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the screen closes the toolbar description popup, shows the notice again
        // and cancels any input mode.
        hideInputAndToolbar(true);
        // The first resume shows the spinner and asks the view model to load around messageId;
        // bindChannel hides the spinner. Later resumes reload only when the launch tracker reports
        // the app came back from background, not after returning from another screen of this app.
        if (isFirstLoad) {
            showLoading();
            channelViewModel.pinMessage(messageId);
        } else {
            if (BaseLaunching.instance.wasInBackground()) {
                refreshChannel();
            }
        }

        // Restores a reply kept by onPause or by saved state, then drops it so a later resume does
        // not start the same reply twice.
        if (replyMessage != null) {
            messageInputView.startReply(replyMessage);
            replyMessage = null;
        }

        // Notice and warnings are reloaded on every resume, including the first.
        noticeViewModel.loadNotice();
        warningViewModel.loadWarnings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the reply before hideInputAndToolbar cancels the input mode, which would
        // otherwise lose it; onResume restores it.
        if (messageInputView.getReplyMessage() != null) {
            replyMessage = messageInputView.getReplyMessage();
        }
        hideInputAndToolbar(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances registerConnectReceiver, which runs on each ChannelInfo; clearing the field
        // lets a recreated view register again.
        unregisterConnectReceiver();

        // Drops pending fade and status messages so neither handler touches views that no longer
        // exist.
        floatingDateFadeHandler.removeCallbacksAndMessages(null);
        serverEventHandler.removeCallbacksAndMessages(null);
        // The scroll listener is a final field added in setupMessageList, so it is removed here to
        // avoid stacking a second copy on a recreated list.
        if (scrollListener != null) {
            channelLogListView.removeOnScrollListener(scrollListener);
        }

        // clear disposes every held subscription, including the server status one, which
        // observeServerState detects and restarts.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
        actionListener = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a reply already copied from the input bar is saved; onPause, which runs before
        // this, usually provides it.
        if (replyMessage != null) {
            outState.putString(STATE_REPLY_MESSAGE,
                com.dorvitro.messenger.entity.message.Message.getMessageGson().toJson(replyMessage));
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Results count only when RESULT_OK arrives while attached. A COMMAND result additionally
        // needs a saved action; a camera result is accepted with a null intent because the photo
        // goes to cameraImageUri; the two picker codes need a non-null intent.
        FragmentActivity activity = getActivity();
        if (result == Activity.RESULT_OK && activity != null) {
            if (request == COMMAND && commandAction != null) {
                handleCommandResult(data);
            } else if (request == CAMERA_PHOTO) {
                handleCameraResult(activity, data);
            } else if (request == CAMERA_GALLERY && data != null) {
                handleGalleryResult(activity, data);
            } else if (request == FILE_ATTACH && data != null) {
                handleAttachResult(data);
            }
        }
    }

    private void init() {
        // Main-looper handler used for the 100 ms retries, the delayed read mark and the effect
        // timers; all of them post to the UI thread.
        handler = new Handler(Looper.getMainLooper());
        floatingDateFadeHandler = new FloatingDateFadeHandler();
        // getString works here because init is called from onCreate, after the fragment is
        // attached.
        formatDate = new SimpleDateFormat(getString(R.string.message_date_format));
        // Supplies the tenant id, domain, member id and login type used throughout the fragment.
        accountManager = new RepositoryHolder().getTenantContext();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // Must run last because it subscribes to server status and that subscription is added to
        // disposables created above.
        readArguments();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            messageId = args.getString(EXTRA_MESSAGE_ID, null);
            channelId = args.getString(EXTRA_CHANNEL_ID, null);
            filePaths = args.getStringArrayList(EXTRA_FILE_PATHS);
            text = args.getString(EXTRA_TEXT, null);
            forwardMessage = args.getParcelable(EXTRA_FORWARD_MESSAGE);

            // Clears ServerEventModule state for this channel before subscribing to it; with no
            // arguments neither step runs and no server status is shown.
            ServerEventModule.clear(channelId);
            subscribeServerEvents();
        }
    }

    /**
     * Main-thread handler that turns status arrays into UI. Each GET_CHANNEL or GET_LOG entry
     * either shows a long toast on error or adds its status string; unknown statuses are skipped.
     * For example an array of a successful GET_CHANNEL and a failed GET_LOG yields one toast for
     * the log error and a status list holding only the channel string. The no-argument Handler
     * binds to the looper of the thread creating the fragment.
     */
    private final Handler serverEventHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Stops once the activity is finishing or the fragment is detached, since toasts and
            // string ids need a context.
            if (getActivity()!=null&&getActivity().isFinishing()) return;
            if (getContext() == null) { return; }
            ServerEventModule.StatusEntry[] statuses = (ServerEventModule.StatusEntry[]) msg.obj;

            List<Integer> statusList = new ArrayList<>();
            for (ServerEventModule.StatusEntry entry: statuses) {
                switch (entry.status) {
                    case STATUS_GET_CHANNEL:
                        if (entry.isError()) {
                            Toast.makeText(getContext(), R.string.server_connection_error_channel, Toast.LENGTH_LONG).show();
                        } else {
                            statusList.add(R.string.server_conneciton_status_channel);
                        }
                        break;
                    case STATUS_GET_LOG:
                        if (entry.isError()) {
                            Toast.makeText(getContext(), R.string.server_connection_error_log, Toast.LENGTH_LONG).show();
                        } else {
                            statusList.add(R.string.server_connection_status_log);
                        }
                        break;
                }
            }

            // The status view receives the full list on every message, so an empty array replaces
            // whatever it showed before.
            if (serverRequestStatusView != null) {
                Integer[] statusArray = new Integer[statusList.size()];
                serverRequestStatusView.setStatus(statusList.toArray(statusArray));
            }
        }
    };
    private void sendServerEvents(ServerEventModule.StatusEntry[] statuses) {
        // obtainMessage(0, statuses) carries the array in msg.obj, where handleMessage casts it
        // back.
        serverEventHandler.sendMessage(serverEventHandler.obtainMessage(0, statuses));
    }

    private void bindViews(View rootView) {
        toolbar = (ChannelToolbar) rootView.findViewById(R.id.title_layout);
        networkDisconnectedView = (NetworkDisconnectedView) rootView.findViewById(R.id.disconnect);
        serverRequestStatusView = (ServerRequestStatusView) rootView.findViewById(R.id.server_request_status);
        loadingView = rootView.findViewById(R.id.loading_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        ((TextView)emptyView.findViewById(R.id.tv_empty_message)).setText(R.string.message_hint);
        channelLogListView = (RecyclerView) rootView.findViewById(R.id.channellog_list);
        newMessageView = (NewMessageView) rootView.findViewById(R.id.view_new_message);
        snow = (SnowView) rootView.findViewById(R.id.snow);
        scrollBottomButton = rootView.findViewById(R.id.btn_scroll_bottom);
        noticeView = (NoticeView) rootView.findViewById(R.id.notice_view);
        warningNoticeView = (WarningNoticeView) rootView.findViewById(R.id.warning_view);
        floatingDateLayout = (FrameLayout) rootView.findViewById(R.id.floating_date_layout);
        messageInputView = (MessageInputView) rootView.findViewById(R.id.view_chat_input);
        cherryWebView = (WebView) rootView.findViewById(R.id.cherry_blossom_web_view);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupWebView() {
        // Touches on the overlay go to the list and are consumed, so the list keeps scrolling
        // while the effect plays and the page itself receives no input.
        cherryWebView.setOnTouchListener((View view, MotionEvent event) -> {
            channelLogListView.onTouchEvent(event);
            return true; });
        cherryWebView.getSettings().setJavaScriptEnabled(true);
        // A transparent background and software layer let the messages show through the animation.
        cherryWebView.setBackgroundColor(Color.TRANSPARENT);
        cherryWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void setCherryBlossomVisible(boolean visible) {
        if (visible) {
            // Loading the bundled page on every show restarts the animation; hiding only changes
            // visibility, so the page stays loaded.
            cherryWebView.loadUrl("file:///android_asset/www/index.html");
            cherryWebView.setVisibility(View.VISIBLE);
        } else {
            cherryWebView.setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        // Only views and listeners are set up here; view models do not exist yet and are used by
        // these listeners only when they fire later.
        setupMessageList();
        setupNoticeViews();
        setupChildFragments();
        setupInputMode();
        setupWebView();
        toolbar.setOnBackClickListener(this::onBackClick);
        toolbar.setOnMoreClickListener(this::onMoreClick);
        toolbar.setOnVoipClickListener(this::onVoipClick);
        // While the toolbar description is open the notice banner is hidden; the subscription
        // lives in disposables and ends in onDestroyView.
        disposables.add(
            toolbar.getDescriptionVisibility()
                .subscribe(this::onDescriptionVisibilityChanged));
        scrollBottomButton.setOnClickListener(this::onScrollBottomClick);
    }

    private void onBackClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            // Back from the toolbar goes through the activity's normal back handling.
            activity.onBackPressed();
        }
    }

    private void onMoreClick(View v) {
        if (actionListener != null) {
            // Closes popups and input mode before the drawer opens; without a host listener
            // neither happens.
            hideInputAndToolbar(true);
            actionListener.openDrawer();
        }
    }

    private void onVoipClick(View v) {
        // opponentId is set only once a ChannelInfo has arrived; before that the click is ignored.
        // The draft text stored for the opponent is passed as startVoipCall's second argument.
        if (StringUtils.isNotEmpty(opponentId)) {
            AnalyticsHolder.logEvent(EventClick.ClickChatVoipBubble);
            startVoipCall(opponentId, channelViewModel.getDraftText(opponentId));
        }
    }

    private void onDescriptionVisibilityChanged(Boolean isVisible) {
        // Any change of the description popup cancels input mode; the notice is hidden while the
        // description shows and shown again when it closes.
        hideInputAndToolbar(true);
        setNoticeVisible(!isVisible);
    }

    private void onScrollBottomClick(View v) {
        AnalyticsHolder.logEvent(EventClick.ClickChatScrollDownButton);
        // Scrolls only when the view model's isMuted returns false; the click is logged either
        // way.
        if (!channelViewModel.isMuted()) {
            scrollToLatest();
        }
    }

    private void setupInputMode() {
        if (forwardMessage != null) {
            // A forward payload from the arguments switches the input bar into forward mode before
            // the view models exist; updateLeaverState later enables only the send button for it.
            messageInputView.startForward(forwardMessage, accountManager.getTenantId());
        }
        // Observed with the view lifecycle owner, so the mode listener is removed automatically
        // when the view is destroyed.
        messageInputView.getCurrentMode().observe(getViewLifecycleOwner(), this::onInputModeChanged);
    }

    private void onInputModeChanged(@NonNull MessageInputMode mode) {
        if (actionListener != null) {
            // Any mode other than NONE locks the drawer and NONE unlocks it; without a host
            // listener no locking happens.
            boolean isActive = mode != MessageInputMode.NONE;
            actionListener.setDrawerLocked(isActive);
        }
    }

    private void setupMessageList() {
        channelLogListView.addOnScrollListener(scrollListener);
        // Keeps up to 30 off-screen item views and up to 20 recycled NORMAL holders, so scrolling
        // back and forth rebinds fewer views.
        channelLogListView.setItemViewCacheSize(30);
        channelLogListView.getRecycledViewPool().setMaxRecycledViews(MessageViewType.NORMAL.getViewType(), 20);
        channelLogListView.setDrawingCacheEnabled(true);
        channelLogListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
    }

    private void setupNoticeViews() {
        // Notice and warning clicks are debounced by 200 ms, so two taps inside that window
        // produce one event; more-button clicks are not debounced. debounce emits on a computation
        // scheduler, which is why each chain switches back to the main thread before touching the
        // UI.
        disposables.add(
            noticeView.getClickObservable()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    this::onNoticeClick,
                    BaseLog::w));
        disposables.add(
            noticeView.getMoreBtnClickObservable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    this::onNoticeMoreClick,
                    BaseLog::w));
        disposables.add(
            warningNoticeView.getClickObservable()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    this::onWarningNoticeClick));
        disposables.add(
            warningNoticeView.getMoreBtnClickObservable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    this::onMeteringMoreClick));
    }

    private void onNoticeClick(Notice notice) {
        // Jumps to the message the notice belongs to through openMessage.
        openMessage(notice.getMessageId());
    }

    private void onNoticeMoreClick(Notice notice) {
        // Unregistering is allowed only when the channel is not archived; showNoticeMenu shows an
        // archive alert otherwise.
        boolean isArchived = channelSettingViewModel.isArchived(channelId);
        showNoticeMenu(!isArchived);
    }

    private void onWarningNoticeClick(WarningNoticeView.ClickInfo clickInfo) {
        onWarningClick(clickInfo);
    }

    private void onMeteringMoreClick(MeteringLimit meteringLimit) {
        // Shows the close menu for the limit attached to the warning banner.
        showMeteringList(meteringLimit);
    }

    private void setupChildFragments() {
        // Both child fragments are created and added each time the view is created, into
        // containers inside the inflated layout.
        stickerFragment = StickerFragment.newInstance();
        attachmentFragment = AttachmentFragment.newInstance();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.sticker_container, stickerFragment);
        transaction.add(R.id.image_container, attachmentFragment);
        transaction.commit();
    }

    private void initViewModels() {
        FragmentActivity activity = getActivity();
        // When detached the view models stay null, and every later call that reads them without a
        // check would fail, so onActivityCreated relies on the activity being present.
        if (activity == null) { return; }

        MessageRepository messageRepository = DataComponent.getMessageRepository();
        ChannelRepository channelRepository = DataComponent.getChannelRepository();
        MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
        ServiceRepository settingRepository = new RepositoryHolder().getSettingRepository();

        // Notice, channel and setting view models are scoped to the activity, so other fragments
        // of the same activity receive the same instances for this channel.
        noticeViewModel = ViewModelProviders.of(activity,
            new NoticeViewModel.NoticeViewModelFactory(
                DataComponent.getNoticeRepository(),
                messageRepository.getMessageEvent(),
                channelId))
            .get(NoticeViewModel.class);
        channelViewModel = ViewModelProviders.of(activity,
            new ChannelViewModel.ChannelViewModelFactory(
                activity.getApplication(),
                channelId,
                DataComponent.getCommandRepository(),
                channelRepository,
                messageRepository,
                memberRepository,
                accountManager,
                settingRepository))
            .get(ChannelViewModel.class);
        channelSettingViewModel = ViewModelProviders.of(activity,
            new ChannelSettingViewModel.ChannelSettingViewModelFactory(
                channelId,
                accountManager.getTenantId(),
                accountManager.getMemberId(),
                settingRepository,
                channelRepository,
                memberRepository,
                messageRepository))
            .get(ChannelSettingViewModel.class);
        // Scoped to this fragment, unlike the others, and built last because its factory reads
        // channelViewModel.canLeave().
        warningViewModel = new ViewModelProvider(this,
            new MeteringViewModel.MeteringViewModelFactory(getActivity(), accountManager, channelViewModel.canLeave())
        ).get(MeteringViewModel.class);
    }

    private void setupInputView() {
        if (getActivity() == null) { return; }

        // When canHandle returns true for the account the input bar is hidden entirely; otherwise
        // it is attached to the root view with this fragment as its callback and a focus listener.
        if (channelViewModel.canHandle(accountManager)) {
            messageInputView.setVisibility(View.GONE);
        } else {
            messageInputView.attach(
                getView(),
                accountManager.getMemberId(),
                this,
                this::handleInputFocus);
            messageInputView.setChannelId(channelId);
            messageInputView.setVisibility(View.VISIBLE);
        }
    }

    private void handleInputFocus(View v, boolean hasFocus) {
        // Forwards input focus so the list can follow the bottom when the keyboard resizes it.
        scrollOnLayoutChange(hasFocus);
    }

    private void observeNoticeEvents() {
        // Both banners are driven by view model events delivered only while the view is active.
        noticeViewModel.getNoticeEvents().observe(getViewLifecycleOwner(), this::onNoticeEvent);
        warningViewModel.getWarningEvent().observe(getViewLifecycleOwner(), this::onWarningEvent);
    }

    private void onNoticeEvent(NoticeEvent event) {
        // REGISTERED shows the event's notice and UNREGISTERED clears the banner; any other value
        // leaves it unchanged.
        if (event == NoticeEvent.REGISTERED) {
            noticeView.setNotice(event.getNotice());
        } else if (event == NoticeEvent.UNREGISTERED) {
            noticeView.clear();
        }
    }

    private void onWarningEvent(WarningEvent event) {
        if (event == WarningEvent.REGISTERED) {
            // The banner text depends on the pricing plan, so the plan is fetched on an io thread
            // and the banner set on the main thread.
            disposables.add(
                channelViewModel.getPricingPlan()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        (PricingPlan plan) -> showWarningNotice(event, plan),
                        BaseLog::w)
            );
        } else if (event == WarningEvent.UNREGISTERED) {
            warningNoticeView.clearNotice();
        }
    }

    private void showWarningNotice(WarningEvent event, PricingPlan plan) {
        // The second argument is true only for the LITE plan.
        warningNoticeView.setWarningNotice(event.getWarning(), plan == PricingPlan.LITE);
    }
    
    private void observeInputState() {
        // Each channel state value is handed to the input bar's mention handler.
        channelViewModel.getChannelState()
            .observe(getViewLifecycleOwner(), messageInputView::onMentionMemberLoaded);
    }

    private void observeSettingState() {
        // The tenant flag shows or hides the video chat button and the loaded flag enables it; the
        // deletion flag and deletable minutes are stored for the message context menu. Channel
        // events pass only while the fragment is visible and only when they are
        // NOTIFICATION_CHANGED with a channel.
        channelSettingViewModel.getTenantFlag()
            .observe(getViewLifecycleOwner(), messageInputView::setVideoChatVisible);
        channelSettingViewModel.getLoaded()
            .observe(getViewLifecycleOwner(), messageInputView::setVideoChatEnable);
        channelSettingViewModel.getCanDeleteMessage()
            .observe(getViewLifecycleOwner(), this::setVoipState);
        channelSettingViewModel.getDeletablePeriodMinutes()
            .observe(getViewLifecycleOwner(), this::setUnreadCount);
        disposables.add(
            channelSettingViewModel.getChannelEvents()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(this::isFragmentVisible)
                .filter(ChannelFragment::isNotificationChanged)
                .subscribe(
                    this::onNotificationChanged,
                    BaseLog::w));
    }

    private void setVoipState(Boolean canDelete) {
        // Boolean.TRUE.equals treats a null value as false.
        isVoip = Boolean.TRUE.equals(canDelete);
    }

    private void setUnreadCount(Integer canDeleteMinutes) {
        unreadCount = canDeleteMinutes == null ? 0 : canDeleteMinutes;
    }

    private boolean isFragmentVisible(ChannelEvent event) {
        // The event itself is ignored; only visibility at the moment of emission decides.
        return isVisible();
    }

    private static boolean isNotificationChanged(ChannelEvent event) {
        // Null-safe: an event without a channel is dropped before onNotificationChanged reads it.
        return event != null
            && event.getChannel() != null
            && event.getType() == ChannelEventType.NOTIFICATION_CHANGED;
    }

    private void onNotificationChanged(ChannelEvent event) {
        Channel channel = event.getChannel();
        updateAlarmView(channel.getNotificationType());
    }

    private void updateAlarmView(NotificationType type) {
        // The alarm-off marker shows only for NotificationType.NEVER; every other type hides it.
        toolbar.setAlarmViewVisibility(NotificationType.NEVER.equals(type));
    }

    private void observeChannelInfo() {
        channelViewModel.getChannelInfoLiveData()
            .observe(getViewLifecycleOwner(), this::bindChannelInfo);
    }

    private void bindChannelInfo(ChannelInfo channelInfo) {
        // Runs on every emission, even a null one; registerConnectReceiver checks its field, so
        // the receiver is registered only once per view.
        registerConnectReceiver();
        if (channelInfo == null) { return; }

        opponentId = channelInfo.getChannel().getOpponentMemberId();

        // Binding while the list scrolls or lays out can clash with RecyclerView, so in that case
        // binding is retried once after 100 ms through applyChannelInfo, which does not check the
        // list state again.
        if (channelLogListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
            && !channelLogListView.isComputingLayout()) {
            bindChannel(channelInfo.getChannel());
            scrollToMessage(channelInfo.getLabel());
        } else {
            handler.postDelayed(
                () -> applyChannelInfo(channelInfo),
                100);
        }
    }

    private void applyChannelInfo(ChannelInfo channelInfo) {
        // Same two steps as the idle branch of bindChannelInfo, run from the delayed post.
        bindChannel(channelInfo.getChannel());
        scrollToMessage(channelInfo.getLabel());
    }

    private void observeMessageEvents() {
        // Events move to the main thread; those without a message, or arriving before the adapter
        // exists, are dropped.
        disposables.add(
            channelViewModel.getMessageEvent()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(this::hasMessage)
                .filter(this::isAdapterAttached)
                .subscribe(
                    this::handleMessageEvent,
                    BaseLog::w));
    }

    private boolean isAdapterAttached(MessageEvent event){
        return channelLogAdapter!=null;
    }

    private boolean hasMessage(MessageEvent event) {
        return event.getMessage() != null;
    }

    private void handleMessageEvent(MessageEvent event) {
        com.dorvitro.messenger.entity.message.Message message = event.getMessage();
        MessageEventType type = event.getType();
        // Deleted, Updated, Created and CreatedByMe are handled; any other event type is ignored.
        if (type == MessageEventType.Deleted) {
            removeMessage(message.getId());
        }
        else if(type == MessageEventType.Updated){
            channelLogAdapter.handleMessageChange(message);

        } else if (type == MessageEventType.Created
            || type == MessageEventType.CreatedByMe) {

            // The adapter takes the view model's full list, then rows are refreshed from the
            // previous last row onward. Example: 10 rows before and 11 after give start 9 and
            // count 1, so the old last row is rebound alongside the new one; from an empty list
            // the start is 0 and the count is the new size.
            int originalItemCount = channelLogAdapter.getMessageCount();
            List<com.dorvitro.messenger.entity.message.Message> messageList = channelViewModel.getMessages();
            updateEmptyView(messageList);
            channelLogAdapter.setMessages(messageList, false);
            int newItemCount = channelLogAdapter.getMessageCount();
            int range = Math.max(originalItemCount - 1, 0);
            channelLogAdapter.notifyItemRangeChanged(range, newItemCount - originalItemCount);

            updateForMessageEvent(event);

            // A new effect starts only when none is already showing.
            if (!isSnow) {
                checkSnowEffect(message);
                checkCherryBlossomEffect(message);
            }

            long messageSeq = message.getSeq();
            // Only messages with a non-negative seq and an id without a hyphen move the read mark.
            if (messageSeq >= 0L && !message.getId().contains("-")) {
                channelViewModel.markReadUpTo(messageSeq);
            }
            // Warnings are reloaded after every new message.
            warningViewModel.loadWarnings();
        }
    }

    private void observeChannelEvents() {
        disposables.add(
            channelViewModel.getChannelEvent()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(this::isValidChannelEvent)
                .subscribe(
                    this::handleChannelEvent,
                    BaseLog::w));
    }

    private boolean isValidChannelEvent(ChannelEvent event) {
        return event != null && event.getChannel() != null && event.getType() != null;
    }

    private void handleChannelEvent(ChannelEvent event) {
        Activity activity = getActivity();
        Channel channel = event.getChannel();
        // Events for other channels, matched case-insensitively, and events arriving while
        // detached are ignored.
        if (!isCurrentChannel(channel) || activity == null) { return; }

        ChannelEventType eventType = event.getType();
        if (eventType == ChannelEventType.CHANNEL_UPDATED) {
            updateChannelHeader(channel);
        } else if (eventType == ChannelEventType.MEMBER_ADDED
            || eventType == ChannelEventType.MEMBER_REMOVED) {

            updateChannelHeader(channel);

            if (channelLogAdapter != null) {
                // Adding or removing members rebinds every row, not just the header.
                channelLogAdapter.notifyDataSetChanged();
            }
        } else if (eventType == ChannelEventType.LEAVED) {
            activity.finish();
        } else if (eventType == ChannelEventType.KICKED) {
            Toast.makeText(activity,
                getString(R.string.alert_kicked_member),
                Toast.LENGTH_SHORT)
                .show();
            activity.finish();
        } else if (eventType == ChannelEventType.UNREAD_COUNT_CHANGED
            || eventType == ChannelEventType.MEMBER_READ_SEQ_UPDATED) {

            // Read-count changes rebind only the visible rows, with MEMBER_READ_SEQ_UPDATED as
            // payload so holders can update partially. Example: first visible 4 and last visible
            // 12 refresh 9 rows.
            if (linearLayoutManager == null || channelLogAdapter == null) { return; }

            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            channelLogAdapter.notifyItemRangeChanged(first, last - first + 1, Arrays.asList(ChannelEventType.MEMBER_READ_SEQ_UPDATED));
        } else if (eventType == ChannelEventType.CHANNEL_ARCHIVED
            || eventType == ChannelEventType.CHANNEL_UNARCHIVED) {

            updateChannelHeader(channel);
            // Archive changes update both the input bar and the archive badge.
            setArchived(channel.isArchived());
        }
    }

    private boolean isCurrentChannel(Channel channel) {
        // With a null channelId this never matches and every channel event is ignored.
        return channel.getChannelId().equalsIgnoreCase(this.channelId);
    }

    private void observeUnreadCount() {
        // The toolbar counter follows the view model's unread count.
        channelViewModel.getUnreadCount().observe(getViewLifecycleOwner(), toolbar::setUnreadCount);
    }

    private void observeCommandEvents() {
        // Every status text value is treated as a command name and opens CommandDialogActivity for
        // this channel.
        channelViewModel.getStatusText().observe(getViewLifecycleOwner(), this::openCommandDialog);
    }

    private void openCommandDialog(String commandName) {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        startActivity(CommandDialogActivity.createIntent(
            activity, commandName, channelId));
    }

    private void observeDialogEvents() {
        channelViewModel.getCommandEvents().observe(getViewLifecycleOwner(), this::onCommandEvent);
    }

    private void onCommandEvent(CommandEvent uiEvent) {
        FragmentActivity activity = getActivity();
        // A null event or a detached fragment is ignored.
        if (uiEvent == null || activity == null) { return; }

        switch (uiEvent.commandName) {
            case COMMAND_MAIL:
                handleCommandMail(activity, uiEvent.markdownMessage, uiEvent.rawMessage);
                break;
            case COMMAND_TASK:
                handleCommandTask(activity, uiEvent.markdownMessage, uiEvent.rawMessage);
                break;
            case COMMAND_EVENT:
                handleCommandEvent(activity, uiEvent.markdownMessage, uiEvent.rawMessage);
                break;
            case COMMAND_LEAVE:
                // Starts a new leave state observer each time the command is used.
                observeLeave(channelId);
                break;
            case COMMAND_INVITE:
                onInviteCommand(uiEvent);
                break;
        }
    }

    private void observeInviteResult() {
        // Each emitted value is used as a channel id for the copied-channel result, which finishes
        // the activity.
        disposables.add(
            channelViewModel.getTitleChanges()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    this::finishWithInvite, BaseLog::w));
    }

    private void finishWithInvite(String channelId) {
        // Sets the result before finish so the caller receives it.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, InviteActivity.createCopiedChannelResult(channelId));
            getActivity().finish();
        }
    }

    private void onInviteCommand(CommandEvent uiEvent) {
        // The invite dialog needs to know whether the channel is public, which arrives
        // asynchronously.
        disposables.add(
            channelViewModel.isPublicChannel()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    (Boolean isPublic) -> onInviteConfirmed(uiEvent, isPublic),
                    BaseLog::w));
    }

    private void onInviteConfirmed(CommandEvent uiEvent, Boolean isPublic) {
        // For a non-public channel nothing is shown.
        if (isPublic) {
            showInviteDialog(channelId, uiEvent.markdownMessage);
        }
    }

    private void showInviteDialog(String channelId, String inputText) {
        // Hides the keyboard before the dialog opens. The confirm button passes the mention ids in
        // the input text to addMembers; the cancel button passes the same ids to removeMembers.
        setKeyboardVisible(false);
        CommonDialog dialog = DialogFactory.createTwoButtonDialog(getActivity(), null,
            getString(R.string.alert_invite_member),
            R.string.invite_member_public, R.string.invite_member_private);
        dialog.setConfirmListener(() -> inviteMemberPublic(channelId, inputText));
        dialog.setCancelListener(() -> inviteMemberPrivate(channelId, inputText));
        dialog.show();
    }

    private void inviteMemberPublic(String channelId, String inputText) {
        // Member ids come from the mentions inside the command text.
        channelViewModel.addMembers(channelId, MentionSpanner.extractMentionIds(inputText));
    }

    private void inviteMemberPrivate(String channelId, String inputText) {
        channelViewModel.removeMembers(channelId, MentionSpanner.extractMentionIds(inputText));
    }

    private void observeLeave(String channelId) {
        // Every emission of the leave state opens the leave dialog, whose confirmation leaves the
        // channel.
        channelSettingViewModel.getLeaveState(channelId)
            .observe(getViewLifecycleOwner(), state -> handleLeaveState(channelId, state));
    }

    private void handleLeaveState(String channelId, LeaveState state) {
        ChannelLeaveHelper.showLeaveDialog(getActivity(), state, () -> leaveChannel(channelId));
    }

    private void leaveChannel(String channelId) {
        channelSettingViewModel.leaveChannel(channelId);
    }

    /**
     * Mentions are read from inputText and the title from argument 1 of markdownMessage. With at
     * least one mention the first one is used as the member; otherwise the composer opens empty.
     */
    private void handleCommandTask(
        Activity activity,
        String inputText,
        String markdownMessage) {

        setKeyboardVisible(false);
        List<String> memberIds = MentionSpanner.extractMentionIds(inputText);
        String tenantId = accountManager.getTenantId();
        String tenantDomain = accountManager.getTenantDomain();

        if (memberIds != null && !memberIds.isEmpty()) {
            String memberId = memberIds.get(0);
            String title = CommandItemUtils.getArgument(markdownMessage, 1);
            DorvitroNavigator.writeProject(activity, memberId, title, tenantId, tenantDomain);
        } else {
            DorvitroNavigator.writeProject(activity, "", "", tenantId, tenantDomain);
        }
    }

    /**
     * With a mention whose member is found, name, email and title are filled; with a mention not
     * found every field is empty; without any mention only the title is filled.
     */
    private void handleCommandMail(
        Activity activity,
        String inputText,
        String markdownMessage) {

        setKeyboardVisible(false);
        List<String> memberIds = MentionSpanner.extractMentionIds(inputText);
        String tenantId = accountManager.getTenantId();
        String tenantDomain = accountManager.getTenantDomain();

        if (memberIds != null && !memberIds.isEmpty()) {
            String memberId = memberIds.get(0);
            Member member = channelViewModel.getMember(memberId);
            if (member != null) {
                String name = member.getName();
                String email = member.getEmailAddress();
                String title = CommandItemUtils.getArgument(markdownMessage, 1);
                DorvitroNavigator.writeMail(activity, name, email, title, tenantId, tenantDomain);
            } else {
                DorvitroNavigator.writeMail(activity, "", "", "", tenantId, tenantDomain);
            }
        } else {
            String title = CommandItemUtils.getArgument(markdownMessage, 1);
            DorvitroNavigator.writeMail(activity, "", "", title, tenantId, tenantDomain);
        }
    }

    /**
     * Unlike the mail command, the title is filled only when the mentioned member is found;
     * without a mention everything is empty.
     */
    private void handleCommandEvent(
        Activity activity,
        String inputText,
        String markdownMessage) {

        setKeyboardVisible(false);
        List<String> memberIds = MentionSpanner.extractMentionIds(inputText);
        String tenantId = accountManager.getTenantId();
        String tenantDomain = accountManager.getTenantDomain();

        if (memberIds != null && !memberIds.isEmpty()) {
            String memberId = memberIds.get(0);
            Member member = channelViewModel.getMember(memberId);
            if (member != null) {
                String name = member.getName();
                String email = member.getEmailAddress();
                String title = CommandItemUtils.getArgument(markdownMessage, 1);
                DorvitroNavigator.writeCalendarEvent(activity, name, email, title, tenantId, tenantDomain);
            } else {
                DorvitroNavigator.writeCalendarEvent(activity, "", "", "", tenantId, tenantDomain);
            }
        } else {
            DorvitroNavigator.writeCalendarEvent(activity, "", "", "", tenantId, tenantDomain);
        }
    }

    private void observeErrors() {
        // Errors from both view models go to the same handler, observed with the view lifecycle.
        channelViewModel.getErrors().observe(getViewLifecycleOwner(), this::handleDMException);
        channelSettingViewModel.getError().observe(getViewLifecycleOwner(), this::handleDMException);
    }

    /**
     * Maps server error codes to UI reactions: -3 is ignored, some codes finish the activity,
     * others show a dialog or a long toast, -5 shows the offline banner and -600100 picks its
     * alert by pricing plan. Codes not listed do nothing. Null exceptions and a finishing or
     * detached activity are ignored.
     */
    public void handleDMException(DMException exception) {
        Activity activity = getActivity();
        if( exception == null || activity == null || activity.isFinishing() ) {
            return;
        }

        int errorCode = exception.getErrorCode();

        if( errorCode == -3 ) {
            return;
        }

        // Any exception thrown while reacting is logged instead of propagating into the observer.
        try {
            if( errorCode == -400201
                || errorCode == -400202 ) {
                // These two codes finish the activity with RESULT_OK and the code under
                // "errorCode" so the caller can react to it.
                Intent intent = new Intent();
                intent.putExtra("errorCode", errorCode);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if( errorCode == -300202 ) {
                DialogFactory.createConfirmDialog ( activity, getString(R.string.alert_not_permited_change_admin), null).show();
            } else if( errorCode == -300119 ){
                DialogFactory.createConfirmDialog(activity, getString(R.string.alert_forbidden_action_in_archive_channel), null).show();
            } else if (errorCode == -300215) {
                DialogFactory.createConfirmDialog(activity, getString(R.string.alert_unable_to_leave_because_of_last_admin), null).show();
            } else if (errorCode == -400204 || errorCode == -400203) {
                String alertMessage = getString(R.string.alert_acl_file_sending_error);
                DialogFactory.createConfirmDialog(activity, alertMessage, null).show();
            } else if( errorCode == -400410 ) {
                String alertMessage = getString(R.string.alert_acl_forbidden_extension_upload_error);
                Toast.makeText(activity, alertMessage, Toast.LENGTH_LONG).show();
            } else if (errorCode == -5) {
                // Goes through showNetworkState, which also sets isNetworkUnavailable, so the next
                // connected state triggers a refresh.
                showNetworkState(NetworkState.UNAVAILABLE);
            } else if (errorCode == -300501) {
                // The format argument is an empty string, so the command name placeholder renders
                // empty.
                String alertMessage = getString(R.string.system_message_command_deleted,"");
                Toast.makeText(activity, alertMessage, Toast.LENGTH_LONG).show();
            } else if( errorCode == -300313 ) {
                String alertMessage = getString(R.string.error_message_delete_time_expired);
                Toast.makeText(activity, alertMessage, Toast.LENGTH_LONG).show();
            } else if( errorCode == -300314) {
                String alertMessage = getString(R.string.error_message_edit_time_expired);
                Toast.makeText(activity, alertMessage, Toast.LENGTH_LONG).show();
            } else if( errorCode == -300112 ) {
                Toast.makeText(activity, R.string.alert_already_used_title, Toast.LENGTH_LONG).show();
            } else if( errorCode == -300211 ){
                activity.finish();
            } else if( errorCode == -9) {
                DialogFactory.createConfirmDialog(activity, getString(R.string.alert_original_message_unreachable), null).show();
            } else if (errorCode == -600100) {
                // the pricing plan arrives asynchronously
                disposables.add(
                    channelViewModel.getPricingPlan()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                            (PricingPlan plan) -> showMeteringAlert(plan == PricingPlan.LITE
                                ? R.string.metering_lite_me_over_alert
                                : R.string.metering_me_over_alert),
                            BaseLog::w));
            } else if (errorCode == -600200) {
                showMeteringAlert(R.string.metering_public_over_alert);
            }
        } catch (Exception e) {
            BaseLog.e("@onError\n" + e.getLocalizedMessage(), e);
        }
    }

    private void showMeteringAlert(int message) {
        // Only one metering alert at a time: a new dialog is created only when none is showing,
        // and the dismiss listener clears the field so the next alert can appear.
        if (dialog == null || !dialog.isShowing()) {
            setKeyboardVisible(false);
            dialog = DialogFactory.createConfirmDialog(getActivity(), getString(message), null);
            dialog.show();
            dialog.setOnDismissListener(dialogInterface -> dialog = null);
        }
    }

    private void handleCommandResult(Intent data) {
        // The saved SELECT action is turned into a BUTTON action carrying the chosen value, so
        // onCommandActionClicked runs it and clears the saved fields.
        commandAction.setType(CommandAction.Type.BUTTON);
        commandAction.setValue(CommandSelectOptionActivity.getSelectedValue(data));
        onCommandActionClicked(commandMessage, attachment, commandAction);
    }
    private void handleCameraResult(Activity activity, Intent data) {
        // Scrolls first so the outgoing attachment appears at the bottom.
        scrollToLatest();
        // The output URI set in openCamera takes priority; the intent's data URI is used only when
        // the intent also has extras; otherwise the failure is logged.
        if (cameraImageUri != null) {
            channelViewModel.sendUriAttachment(activity, cameraImageUri, replyMessage);
        } else if (data != null && data.getExtras() != null) {
            Uri uri = data.getData();
            channelViewModel.sendUriAttachment(activity, uri, replyMessage);
        } else {
            BaseLog.w(Logger.LogType.TRACKING_LOG,
                "REQ_CAMERA ERROR. data : "
                    + (data != null ? data.toString() : "null"));
        }
        // The reply target is consumed whether or not anything was sent.
        replyMessage = null;
    }

    private void handleGalleryResult(Activity activity, Intent data) {
        scrollToLatest();

        ArrayList<Uri> files = new ArrayList<>();
        // A multi-selection arrives in ClipData and a single pick in getData; a result with
        // neither yields an empty list.
        if (data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                files.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            files.add(data.getData());
        }

        // A reply may carry one file only, and more than 50 files show the max-count alert. Both
        // checks return early before the reply is cleared. Example: 3 files with a reply pending
        // show the reply alert and send nothing.
        if (replyMessage != null && files.size() > 1) {
            showReplyFileAlert();
            return;
        }
        if (files.size() > 50) {
            onMaxCountReached();
            return;
        }
        // An empty selection shows a fetch error instead of sending.
        if(!files.isEmpty()) {
            channelViewModel.sendUriAttachments(activity, files, replyMessage);
        }else{
            Toast.makeText(activity, getString(R.string.error_fetch_saved_file), Toast.LENGTH_SHORT).show();
        }
        replyMessage = null;
    }

    private void handleAttachResult(Intent data) {
        scrollToLatest();
        // Leaves input mode before sending the items the gallery returned under the extra key read
        // below.
        messageInputView.cancelInputMode(true);
        sendAttachItems(
            data.getParcelableArrayListExtra("android.intent.action.ATTACH_DATA"),
            replyMessage);
        replyMessage = null;
    }

    private void refreshChannel() {
        // A call before the view models exist, as from the receiver or network callback, is
        // ignored.
        if(channelViewModel ==null) return;
        // With no adapter or an empty list there is nothing to count from, so notice, warnings and
        // the start position are reloaded instead.
        if (channelLogAdapter == null ||
            channelLogAdapter.getMessageCount() == 0) {
            noticeViewModel.loadNotice();
            warningViewModel.loadWarnings();
            channelViewModel.pinMessage(messageId);
        } else if (channelLogAdapter.getLastMessage() != null) {
            // Otherwise counts messages since the adapter's last non-private seq and refreshes
            // from there; -1 means no such message and nothing is loaded.
            long seq = channelLogAdapter.getLastNonPrivateSeq();
            if (seq != -1) {
                disposables.add(
                    channelViewModel.countMessagesSince(seq)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onLoadingStarted)
                        .subscribe(
                            this::onLoadedRead,
                            BaseLog::w));
            }
        }
    }

    private void onLoadingStarted(io.reactivex.disposables.Disposable d) {
        // Shows the spinner when the count request is subscribed; loadLogMessages hides it.
        showLoading();
    }

    private void onLoadedRead(Long seq) {
        // Refreshes the rows for the counted value first, then loads what follows the last
        // non-private seq.
        refreshMessagesForSeq((long) seq);
        loadReadSeqMessages();
    }

    private void loadReadSeqMessages() {
        // Re-read after the refresh because applyUpdates may have changed the adapter's last
        // non-private seq.
        long seq = channelLogAdapter.getLastNonPrivateSeq();
        if (seq != -1) {
            disposables.add(
                channelViewModel.loadMessagesAfter(seq)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::loadReadSeqList, BaseLog::w));
        }
    }

    private void loadReadSeqList(List<com.dorvitro.messenger.entity.message.Message> messageList) {
        // The value from getMemberCount is passed on as the seq anchor for loadLogMessages.
        disposables.add(
            channelViewModel.getMemberCount()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    (Long seq) -> loadLogMessages(messageList, seq),
                    BaseLog::w));
    }

    private void loadLogMessages(List<com.dorvitro.messenger.entity.message.Message> messageList, Long lastMessageSeq) {
        // Removes the GET_LOG status for this channel before the messages are merged.
        ServerEventModule.removeStatus(channelId, ServerEventModule.StatusMessage.STATUS_GET_LOG);
        // After queries scroll to the anchor row once the messages are appended.
        loadMessagesFromList(messageList, lastMessageSeq, MessageQueryType.After);

        hideLoading();
    }

    private void openMessage(String messageId) {
        // Stores the id as the current target and passes it to the view model's removeMessage.
        this.messageId = messageId;
        channelViewModel.removeMessage(messageId);
    }

    private void showNoticeMenu(boolean canUnregister) {
        Activity activity = getActivity();
        if (activity == null) { return; }

        setKeyboardVisible(false);
        // Only the UnregisterNotice item acts. Outside archives it unregisters the notice; inside
        // an archived channel it shows the archive alert instead.
        List<MessageContextMenu> menuList = MessageContextMenu.createNoticeMenuList();
        new SelectionDialog<MessageContextMenu>(activity, menuList)
            .setItemClickListener((MessageContextMenu type) -> {
                if (type == MessageContextMenu.UnregisterNotice) {
                    if (canUnregister) {
                        noticeViewModel.unregisterNotice();
                    } else {
                        CommonDialog dialog = DialogFactory.createConfirmDialog(
                            activity,
                            getString(R.string.alert_forbidden_action_in_archive_channel),
                            null);
                        dialog.show();
                    }
                }
            })
            .show();
    }

    private void showMeteringList(MeteringLimit limit) {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        setKeyboardVisible(false);
        // Every menu item closes the warning; the second argument is true only for CloseToday.
        List<MessageContextMenu> menuList = MessageContextMenu.createMeteringMenuList();
        new SelectionDialog<MessageContextMenu>(activity, menuList)
            .setItemClickListener((MessageContextMenu type) -> {
                warningViewModel.closeWarning(limit, type == MessageContextMenu.CloseToday);
            })
            .show();

    }

    private void onWarningClick(WarningNoticeView.ClickInfo clickInfo) {
        // Keyboard is hidden before the dialog; the usage text depends on the limit and on whether
        // the plan is LITE.
        setKeyboardVisible(false);

        MeteringLimit limit = clickInfo.getMeteringLimit();
        boolean isLite = clickInfo.isLite();
        SpannableStringBuilder usageText = warningViewModel.getUsageText(limit, isLite);
        showWarningDialog(limit, usageText, isLite);
    }

    private void showWarningDialog(MeteringLimit limit, SpannableStringBuilder usageText, boolean isLite) {
        MeteringDialog dialog = new MeteringDialog(getActivity());
        SpannableStringBuilder contentBuilder = null;

        // Title and body are chosen by limit and plan; a limit not listed leaves the default title
        // and an empty body.
        if (limit == MeteringLimit.PERSONAL_ALMOST_OVER) {
            dialog.setTitle(R.string.metering_personal_almost_over_title);
            if (isLite) {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_personal_lite_almost_over));
            } else {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_personal_almost_over));
            }
        } else if (limit == MeteringLimit.PERSONAL_OVER) {
            dialog.setTitle(R.string.metering_personal_over_title);
            if (isLite) {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_personal_lite_over));
            } else {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_personal_over));
            }
        } else if (limit == MeteringLimit.PUBLIC_ALMOST_OVER) {
            dialog.setTitle(R.string.metering_public_almost_over_title);
            if (isLite) {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_public_lite_almost_over));
            } else {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_public_almost_over));
            }
        } else if (limit == MeteringLimit.PUBLIC_OVER) {
            dialog.setTitle(R.string.metering_public_over_title);
            if (isLite) {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_public_lite_over));
            } else {
                contentBuilder = new SpannableStringBuilder(
                    getString(R.string.metering_public_over));
            }
        }

        if (contentBuilder == null) {
            contentBuilder = new SpannableStringBuilder("");
        }
        // add empty line
        contentBuilder.append("\n\n");
        // The usage text follows a blank line: a body "A" and usage "B" become "A", two line
        // breaks, then "B".
        contentBuilder.append(usageText);

        dialog.setMessage(contentBuilder);
        dialog.setButtonText(R.string.dialog_label_ok);
        dialog.show();
    }

    private void bindChannel(Channel channel) {
        FragmentActivity activity = getActivity();
        // Requires the fragment to be visible, attached and given a channel; otherwise nothing is
        // bound.
        if (!isVisible() || channel == null || activity == null) { return; }

        List<com.dorvitro.messenger.entity.message.Message> messages = channelViewModel.getMessages();
        updateEmptyView(messages);

        boolean mustReloadAdapter = false;
        // A count mismatch forces a full rebuild, for example an adapter holding 40 rows while the
        // view model list has 60 after a reload.
        if (channelLogAdapter != null && channelLogAdapter.getMessageCount() != messages.size()) {
            mustReloadAdapter = true;
        }
        if (isFirstLoad || mustReloadAdapter) {
            setupAdapter(channel, activity);
        }

        if (channelLogAdapter != null) {
            // Even without a rebuild the adapter receives the whole list and rebinds every row.
            channelLogAdapter.setMessages(messages,true);
            channelLogAdapter.notifyDataSetChanged();

            channelLogAdapter.setChannelName(channel.getTitle());

            // This subscription is not kept in disposables; the filter skips the value if the
            // adapter is gone when it arrives.
            channelSettingViewModel.getChannelLanguage(channelId)
                .filter(s -> channelLogAdapter!=null)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    channelLogAdapter::setChannelId,
                    BaseLog::w);
        }

        toolbar.setAlarmViewVisibility(channel.isAlarmOff());
        toolbar.setArchiveBadgeVisibility(channel.isArchived());
        updateChannelHeader(channel);

        // Must follow setupAdapter: scrollToReadPosition reads channelLogAdapter and
        // linearLayoutManager without null checks.
        scrollToReadPosition(channel, mustReloadAdapter);

        setupChannelState(channel);

        hideLoading();

        // Pending text and files are sent once, before isFirstLoad is cleared.
        if (isFirstLoad) {
            handlePendingFiles();
            isFirstLoad = false;
        }
    }
    private void setupAdapter(Channel channel, Activity activity) {

        // When the read seq equals the channel seq everything is read, so Long.MAX_VALUE, which no
        // message seq can exceed, is passed instead. Example: read seq 120 with channel seq 120
        // becomes MAX_VALUE.
        long readSeq = channel.getReadSeq();
        if (readSeq == channel.getSeq()) {
            readSeq = Long.MAX_VALUE;
        }

        channelLogAdapter = new MessageListAdapter(
            this, //listener
            readSeq, //readSeq
            channelViewModel.canHandle(accountManager),
            accountManager.getMemberId(),
            accountManager.getTenantId());
        channelLogAdapter.setChannelName(channel.getTitle());
        linearLayoutManager = new OverScrollLinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacks from the end only when the channel spans more than ten seqs: seq 50 with start
        // seq 40 gives 50 greater than 49, so true; seq 49 gives false and the list fills from the
        // top.
        linearLayoutManager.setStackFromEnd(channel.getSeq() > channel.getStartSeq() + 9);
        // Overscrolling past the bottom loads messages after the value from getLastSeenTime;
        // overscrolling past the top loads messages before the value from getLastReadTime and
        // scrolls to that row.
        linearLayoutManager.setOverScrollListener(new OverScrollLinearLayoutManager.OverScrollListener() {

            @Override
            public void onOverScrollBottom() {

                // Ignored until the first bind finishes, since the adapter may not match the view
                // model yet.
                if( isFirstLoad ) {
                    return;
                }

                channelLogListView.stopScroll();
                if( channelViewModel == null || channelLogAdapter == null ) {
                    return;
                }

                int itemCount = channelLogAdapter.getMessageCount();
                // An empty list has no anchor, so nothing is loaded.
                if(itemCount>0){
                    disposables.add(
                        channelViewModel.getLastSeenTime()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(
                                this::loadMessagesAfterSeq,
                                BaseLog::w));
                }
            }

            private void loadMessagesBeforeSeq(Long lastReadSeq) {
                refreshMessagesAt(lastReadSeq, MessageQueryType.Before);
            }

            @Override
            public void onOverScrollTop() {

                if( channelViewModel == null || channelLogAdapter == null ) {
                    return;
                }

                disposables.add(
                    channelViewModel.getLastReadTime()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                            this::loadMessagesBeforeSeq,
                            BaseLog::w));
                // Runs at once, without waiting for the older messages.
                updateScrollButtonVisibility(ScrollToBottomButtonVisibility.ADJUST);
            }

            private void loadMessagesAfterSeq(Long seq) {
                refreshMessagesAt(seq, MessageQueryType.After);    
            }
        });

        // Setting a new manager and adapter replaces the old ones, which is how a count mismatch
        // becomes a full rebuild.
        channelLogListView.setLayoutManager(linearLayoutManager);
        channelLogListView.setAdapter(channelLogAdapter);
    }

    private void handlePendingFiles() {
        // Shared text goes through sendText, which drops it silently when blank or offline.
        if (text != null) {
            sendText(text);
            text = null;
        }

        // Shared files need both storage permissions, then the storage quota check from
        // checkPermission. When the check emits true, onPermissionGranted shows the quota alert
        // and nothing is sent; when false, non-empty paths become Files and are sent without a
        // reply.
        if (filePaths != null && !filePaths.isEmpty()) {
            ((BaseActivity)getActivity()).requestPermissionsWithRationale(
                new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE }, "", "",
                new PermissionHelper.PermissionListener() {

                    @Override
                    public void onAllGranted(String[] permission) {
                        disposables.add(
                            ChannelFragment.this.checkPermission()
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                    this::handleStorageResult,
                                    this::handleStorageError));
                    }

                    @Override
                    public void onPermissionResult(String[] permissions,
                                                   int[] grantResults,
                                                   boolean isPermanentDenied) {
                    }

                    private void handleStorageResult(Boolean canUpload) {
                        if (canUpload) {
                            ChannelFragment.this.onPermissionGranted();
                        } else {
                            disposables.add(
                                io.reactivex.Observable.fromIterable(filePaths)
                                    .filter(StringUtils::isNotEmpty)
                                    .map(File::new)
                                    .toList()
                                    .subscribe(
                                        this::uploadPendingFiles,
                                        BaseLog::w));
                            // The Observable over filePaths runs synchronously on subscribe, so
                            // the list has already been read when it is cleared here.
                            filePaths = null;
                        }
                    }

                    private void uploadPendingFiles(List<File> filesToUpload) {
                        sendFiles(filesToUpload, null);
                    }

                    private void handleStorageError(Throwable t) {
                        ChannelFragment.this.onError(t);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOpenSettings() {
                    }
                });
        }
    }

    private void updateChannelHeader(Channel channel) {
        String channelTitle = channel.getTitle();
        String description  = channel.getDescription();

        // Title and description are set at once; the voip button waits for the isAdmin result.
        toolbar.setTitleAndDescription(channelTitle, description);

        // The voip button updates only when isAdmin emits true and the last login type is not
        // SERVER. This subscription is not kept in disposables.
        channelViewModel.isAdmin()
            .filter(this::isPermissionRequired)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSuccess(this::updateVoipButton)
            .subscribe();
        if (channelLogAdapter != null) {
            channelLogAdapter.setChannelName(channel.getTitle());
        }
        if(messageInputView!=null){
            messageInputView.setForwardMessageTitle(channel.getTitle());
        }
    }

    private boolean isPermissionRequired(Boolean isPermissionRequired) {
        return isPermissionRequired && !LoginType.SERVER.equals(accountManager.getLastLoginType());
    }
    
    private void updateVoipButton(Boolean isPermissionRequired) {
        Member react = channelViewModel.getMember(opponentId);
        // The button shows only when the opponent is a known member who has not left.
        boolean voipButtonVisibility = react != null && !react.isLeaver();

        toolbar.setVoipButtonVisibility(voipButtonVisibility);
    }

    private void scrollToReadPosition(Channel channel, boolean mustReloadAdapter) {
        com.dorvitro.messenger.entity.message.Message lastMessage = channelLogAdapter.getLastMessage();

        // On first load or after a rebuild: if the read message is found before the last row, the
        // list scrolls to the row after it with a 20 px offset and the button is forced visible.
        // Example: 30 rows with the read message at position 24 scroll to row 25.
        if (isFirstLoad || mustReloadAdapter) {
            int readPosition = channelLogAdapter.findPositionBySeq(channel.getReadSeq());
            int lastPosition = channelLogAdapter.getMessageCount() - 1;
            if (readPosition != -1 && readPosition < lastPosition) {
                updateScrollButtonVisibility(ScrollToBottomButtonVisibility.FORCE_VISIBLE);
                linearLayoutManager.scrollToPositionWithOffset(readPosition + 1, 20);
            } else {
                // If the read row is missing or last, the list goes to the end; when the newest
                // loaded seq is still below the channel seq the button is forced visible.
                scrollToLatest();
                if(lastMessage!=null && lastMessage.getSeq() < channel.getSeq()) {
                    updateScrollButtonVisibility(ScrollToBottomButtonVisibility.FORCE_VISIBLE);
                }
            }
        }

        // The read mark is set one second after every bind, using the last message captured above.
        handler.postDelayed(
            () -> markReadSeq(channel, lastMessage),
            1000);
    }

    private void markReadSeq(Channel channel, com.dorvitro.messenger.entity.message.Message lastMessage) {
        // Uses the larger of the channel seq and the last loaded seq, or 0 without messages.
        // Example: channel seq 80, last message 82 and read seq 80 mark 82; an equal read seq
        // skips the call.
        long lastSeq = Math.max(
            channel.getSeq(),
            lastMessage != null ? lastMessage.getSeq() : 0);

        if (!StringUtils.isEmpty(channelId)
            && lastSeq != channel.getReadSeq()) {
            if (channelViewModel != null) {
                channelViewModel.markReadUpTo(lastSeq);
            }
        }
    }

    private void setupChannelState(Channel channel) {
        // Leaver state is updated only when isAdmin emits true; the command list loads into the
        // input bar either way.
        disposables.add(
            channelViewModel.isAdmin()
                .filter(Boolean.TRUE::equals)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(isLeaver -> updateLeaverState(channel, isLeaver))
                .subscribe());
        disposables.add(
            channelViewModel.loadCommands()
                .subscribe(messageInputView::setCommandList));

        setArchived(channel.isArchived());
    }

    private void updateLeaverState(Channel channel, Boolean isLeaver) {
        Member opponent = channelViewModel.getMember(channel.getOpponentMemberId());
        // Three states: if the opponent has left, text and send are both disabled; with a forward
        // pending, text is disabled but send is enabled so the forward can go; otherwise text is
        // enabled and send starts disabled.
        boolean lastLeaverState = opponent != null && opponent.isLeaver();
        messageInputView.setLeaver(lastLeaverState);

        if (lastLeaverState) {
            messageInputView.setEnabled(false);
            messageInputView.setSendButtonEnable(false);
        } else if (forwardMessage != null){
            messageInputView.setEnabled(false);
            messageInputView.setSendButtonEnable(true);
        } else {
            messageInputView.setEnabled(true);
            messageInputView.setSendButtonEnable(false);
        }
    }


    private void refreshMessagesAt(long position, MessageQueryType type) {
        // Does nothing while hidden, including for retries posted earlier.
        if (!isVisible()) { return; }

        if (channelLogListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
            && !channelLogListView.isComputingLayout()) {

            // Replaces the adapter contents with the view model list and rebinds every row.
            List<com.dorvitro.messenger.entity.message.Message> messageList = channelViewModel.getMessages();
            updateEmptyView(messageList);
            channelLogAdapter.setMessages(messageList,false);
            channelLogAdapter.notifyDataSetChanged();

            int findPos = channelLogAdapter.findPositionBySeq(position);
            // Before queries scroll to the anchor row 200 px from the top so the reading place
            // stays in view as older rows arrive; After queries do not scroll here.
            if (findPos >= 0 && !type.equals(MessageQueryType.After)) {
                linearLayoutManager.scrollToPositionWithOffset(findPos, 200);
            }


            hideLoading();

            updateScrollButtonVisibility(ScrollToBottomButtonVisibility.ADJUST);
        } else {
            // do something computing layout and, scroll state yet
            handler.postDelayed(
                () -> refreshMessagesAtDelayed(position, type),
                100);
        }
    }

    private void refreshMessagesAtDelayed(long position, MessageQueryType type) {
        refreshMessagesAt(position, type);
    }

    private void loadMessagesFromList(List<com.dorvitro.messenger.entity.message.Message> messageList, long position, MessageQueryType type) {
        // Same visibility and busy checks as refreshMessagesAt, retried after 100 ms through
        // applyLoadedMessagesDelayed.
        if (!isVisible()) { return; }

        if (channelLogListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
            && !channelLogListView.isComputingLayout()) {
            // An empty result still moves the adapter's read seq, then stops.
            if (CollectionUtils.isEmpty(messageList)) {
                channelLogAdapter.setReadSeq(position);
                return;
            }

            channelLogAdapter.setReadSeq(position);
            // The last element's seq becomes the read mark sent to the view model.
            long lastMessageSeq = messageList.get(messageList.size() - 1).getSeq();
            channelViewModel.markReadUpTo(lastMessageSeq);
            updateEmptyView(messageList);

            channelLogAdapter.appendMessages(messageList);

            int findPos = channelLogAdapter.findPositionBySeq(position);
            if (findPos >= 0) {
                // Only After queries scroll to the anchor row here, the opposite of
                // refreshMessagesAt.
                if (type.equals(MessageQueryType.After)) {
                    linearLayoutManager.scrollToPositionWithOffset(findPos, 200);
                }
            }

            hideLoading();
            updateScrollButtonVisibility(ScrollToBottomButtonVisibility.ADJUST);
        } else {
            // do something computing layout and, scroll state yet
            handler.postDelayed(
                () -> applyLoadedMessagesDelayed(messageList, position, type),
                100);
        }
    }

    private void applyLoadedMessagesDelayed(List<com.dorvitro.messenger.entity.message.Message> messageList, long position, MessageQueryType type) {
        loadMessagesFromList(messageList, position, type);
    }

    private void refreshMessagesForSeq(long seq) {
        if (!isVisible()) { return; }

        if (channelLogListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
            && !channelLogListView.isComputingLayout()) {

            List<com.dorvitro.messenger.entity.message.Message> messageList = channelViewModel.getMessages();
            updateEmptyView(messageList);
            // applyUpdates receives the full list and the seq so the adapter updates from that
            // point.
            channelLogAdapter.applyUpdates(messageList, seq);

            hideLoading();
        } else {
            // do something computing layout and, scroll state yet
            handler.postDelayed(
                () -> refreshMessagesForSeqDelayed(seq),
                100);
        }
    }

    private void refreshMessagesForSeqDelayed(long seq) {
        refreshMessagesForSeq(seq);
    }

    private void setArchived(boolean archived) {
        // Archive state drives both the input bar and the toolbar badge.
        messageInputView.setArchived(archived);
        toolbar.setArchiveBadgeVisibility(archived);
    }

    private void updateEmptyView(List<com.dorvitro.messenger.entity.message.Message> messageList) {
        // An empty list shows the hint view; the list must not be null.
        emptyView.setVisibility(messageList.isEmpty()? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void scrollToLatest() {
        // Does nothing until setupAdapter has created the adapter and manager.
        if (channelLogAdapter == null || linearLayoutManager == null) {
            return;
        }

        channelLogListView.stopScroll();
        // Clamps to position 0 for an empty adapter.
        int lastPosition = channelLogAdapter.getMessageCount() - 1 < 0 ? 0 : channelLogAdapter.getMessageCount() - 1;
        linearLayoutManager.scrollToPosition(lastPosition);
        channelLogListView.invalidate();
        // After the jump, the next main-loop pass checks the pixel offset so a tall last row ends
        // fully in view.
        handler.post(this::scrollToBottomIfNeeded);

        // set hide scroll bottom button
        updateScrollButtonVisibility(ScrollToBottomButtonVisibility.ADJUST);
        // Reaching the bottom also hides the new message pill, then re-evaluates the button.
        if (newMessageView.isShown()) {
            newMessageView.hideWithAnimation(this::updateScrollButton);
        }
    }

    private void scrollToBottomIfNeeded() {
        // The largest offset is range minus extent; when the current offset differs, scrollBy
        // receives that full value and RecyclerView stops at the end. Example: range 4000, extent
        // 1500 and offset 2300 give 2500, so the list ends at the bottom.
        int offset = channelLogListView.computeVerticalScrollOffset();
        int extent = channelLogListView.computeVerticalScrollExtent();
        int range = channelLogListView.computeVerticalScrollRange();
        int delta = range - extent;
        if (delta == offset) return;
        channelLogListView.scrollBy(0, delta);
    }

    private void updateScrollButton() {
        updateScrollButtonVisibility(ScrollToBottomButtonVisibility.ADJUST);
    }

    /**
     * On every scroll the button is re-evaluated, then the date of the first fully visible message
     * is written to the floating label and a 1 s fade timer is restarted; continuous scrolling
     * keeps cancelling the fade. When scrolling stops with the last row fully visible while the
     * pill shows, the pill hides.
     */
    private final RecyclerView.OnScrollListener scrollListener
        = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            updateScrollButtonAdjust();

            // -1 when no row is fully visible, for example a single message taller than the list,
            // so the date label is not updated.
            if( position < 0 ) {
                return;
            }

            // update chat floating label
            com.dorvitro.messenger.entity.message.Message message = channelLogAdapter.getMessage(position);
            if (message != null && message.getSentAt() != null) {
                String date = formatDate.format(message.getSentAt());
                TextView dateTextView = floatingDateLayout.findViewById(R.id.tv_floating_date);
                dateTextView.setText(date);

                floatingDateLayout.setVisibility(View.VISIBLE);
                // Stops any running fade before showing the label again.
                floatingDateLayout.clearAnimation();
                floatingDateFadeHandler.removeCallbacksAndMessages(null);
                floatingDateFadeHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isLastItemVisible()) {
                    newMessageView.hideWithAnimation(this::adjustScrollButton);
                }
            }
        }

        private void adjustScrollButton() {
            updateScrollButtonAdjust();
        }

        private boolean isLastItemVisible() {
            // True only while the pill shows and the last adapter row is the last fully visible
            // one.
            return newMessageView.isShown()
                && channelLogAdapter.getMessageCount() - 1 == linearLayoutManager.findLastCompletelyVisibleItemPosition();
        }
    };

    private void updateScrollButtonVisibility(ScrollToBottomButtonVisibility visibility) {
        // FORCE values set the button directly. ADJUST shows it only when the pill is not visible
        // and the list is farther from the bottom than the threshold, so the pill and the button
        // never show together.
        switch (visibility) {
            case FORCE_GONE:
                scrollBottomButton.setVisibility(View.GONE);
                break;
            case FORCE_VISIBLE:
                scrollBottomButton.setVisibility(View.VISIBLE);
                break;
            case ADJUST:
                boolean isDisplayingNewMessage =
                    !(newMessageView.getVisibility() != View.VISIBLE);
                boolean isDisplayingScrollBottomButton =
                    !isDisplayingNewMessage && !isNearBottom();
                scrollBottomButton.setVisibility(isDisplayingScrollBottomButton
                    ? View.VISIBLE
                    : View.GONE);
                break;
        }
    }

    private boolean isNearBottom() {
        // A negative offset is treated as 0. Example: range 3000, extent 1000 and offset 1950
        // leave a gap of 50, which is below the threshold on any density of 0.5 or more.
        int offset = Math.max(0, channelLogListView.computeVerticalScrollOffset());
        int extent = channelLogListView.computeVerticalScrollExtent();
        int range = channelLogListView.computeVerticalScrollRange();
        return range - extent - offset < BOTTOM_THRESHOLD_PX;
    }

    private void removeMessage(String messageId) {
        int originalMessageCount = channelLogAdapter.getMessageCount();
        // Starts one row above the removed message's old position; a missing id gives index -1,
        // which is clamped to 0.
        int position = Math.max(channelLogAdapter.indexOf(messageId) - 1, 0);

        List<com.dorvitro.messenger.entity.message.Message> messageList = channelViewModel.getMessages();
        updateEmptyView(messageList);

        channelLogAdapter.setMessages(messageList,true);
        // Refreshes at most three rows. Example: position 7 in a list of 10 gives start 6 and
        // count min(3, 4), which is 3.
        int range = Math.min(3, originalMessageCount - position);
        channelLogAdapter.notifyItemRangeChanged(position, range);
        warningViewModel.loadWarnings();
    }

    /*
     * seasonal effects
     */
    private void checkSnowEffect(com.dorvitro.messenger.entity.message.Message message) {
        // Null content counts as empty text, which matches no keyword.
        String text = message.getContent() != null ? message.getContent().getRawText() : "";
        if (text.contains(KEYWORD_SNOW)
                || text.contains(KEYWORD_FIRST_SNOW_KR)
                || text.contains(KEYWORD_CHRISTMAS)
                || text.contains(KEYWORD_CHRISTMAS_KR)
                || text.contains(KEYWORD_CHRISTMAS_JP)
                || text.contains(KEYWORD_CHRISTMAS_CN)
                || text.contains(KEYWORD_CHRISTMAS_TW)
                || text.contains(KEYWORD_LET_IT_GO)
                || text.contains(KEYWORD_WINTER)
                || text.contains(KEYWORD_WINTER_KR)
                || text.contains(KEYWORD_WINTER_JP)) {
            isSnow = true;
            snow.setVisibility(View.VISIBLE);
            // The snow view hides after 4444 ms; one match is enough.
            handler.postDelayed(this::hideSnowEffect, 4444);
            return;
        }
    }

    private void hideSnowEffect() {
        isSnow = false;
        snow.setVisibility(View.GONE);
    }

    private void checkCherryBlossomEffect(com.dorvitro.messenger.entity.message.Message message) {
        // Outside the season window no keyword is checked.
        if (!isCherryBlossomSeason()) {
            return;
        }
        String text = message.getContent() != null ? message.getContent().getRawText() : "";
        if (text.contains(KEYWORD_CHERRY_KR1)
                || text.contains(KEYWORD_CHERRY_KR2)
                || text.contains(KEYWORD_CHERRY_KR3)
                || text.contains(KEYWORD_CHERRY_KR4)
                || text.contains(KEYWORD_CHERRY_EN1)
                || text.contains(KEYWORD_CHERRY_EN2)
                || text.contains(KEYWORD_CHERRY_EN3)
                || text.contains(KEYWORD_CHERRY_EN4)
                || text.contains(KEYWORD_CHERRY_JP1)
                || text.contains(KEYWORD_CHERRY_JP2)
                || text.contains(KEYWORD_CHERRY_JP3)
                || text.contains(KEYWORD_CHERRY_JP4)
                || text.contains(KEYWORD_CHERRY_JP5)
                || text.contains(KEYWORD_CHERRY_JP6)
                || text.contains(KEYWORD_CHERRY_JP7)
                || text.contains(KEYWORD_CHERRY_JP8)) {
            isSnow = true;
            setCherryBlossomVisible(true);
            // The overlay hides after 13 seconds.
            handler.postDelayed(this::hideCherryBlossomEffect, 13000);
            return;
        }
    }

    private void hideCherryBlossomEffect() {
        isSnow = false;
        setCherryBlossomVisible(false);
    }

    private boolean isCherryBlossomSeason() {
        // Calendar.MONTH is zero-based, hence the +1. True from 5 March to 25 April inclusive: 4
        // March is false, 5 March and 31 March are true, 26 April is false.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        return (month == 3 && day >= 5) || (month == 4 && day <= 25);
    }

    private void updateForMessageEvent(MessageEvent event) {
        // Near the bottom the list always follows a new message. Otherwise own messages follow
        // unless the view model reports muted, and other people's messages show the pill with the
        // button forced hidden.
        if (isNearBottom()) {
            scrollToLatest();
        } else {
            MessageEventType type = event.getType();
            if( type == MessageEventType.CreatedByMe ) {
                if(!channelViewModel.isMuted()) {
                    scrollToLatest();
                }
                if (newMessageView.isShown()) {
                    newMessageView.hideWithAnimation(this::updateScrollButtonAfterSend);
                }

            } else {
                updateScrollButtonVisibility(ScrollToBottomButtonVisibility.FORCE_GONE);
                com.dorvitro.messenger.entity.message.Message message = event.getMessage();
                // Tapping the pill goes to onAlarmClick with this message.
                newMessageView.show(message, v -> onAlarmClick(message, v));
                // Passes the new message id to unmuteChannel and then to removeMessage.
                channelViewModel.unmuteChannel(message.getId());
                removeMessage(message.getId());
            }
        }
    }

    private void updateScrollButtonAfterSend() {
        updateScrollButtonVisibility(ScrollToBottomButtonVisibility.ADJUST);
    }

    private void onAlarmClick(com.dorvitro.messenger.entity.message.Message message, View v) {
        AnalyticsHolder.logEvent(EventClick.ClickChatAlarm);
        // Only when isEditable returns false does the list move: smoothly to the message when it
        // is not the last row, otherwise to the end. The pill hides in every case.
        if (!channelViewModel.isEditable(message)) {
            int position = channelLogAdapter.findPositionBySeq(message.getSeq());
            if (position > -1 && position != channelLogAdapter.getMessageCount() - 1) {
                channelLogListView.smoothScrollToPosition(position);
            } else {
                scrollToLatest();
            }
        }
        newMessageView.hideWithAnimation(this::updateScrollButtonAdjust);
    }

    private void updateScrollButtonAdjust() {
        updateScrollButtonVisibility(ScrollToBottomButtonVisibility.ADJUST);
    }

    private void scrollToMessage(String messageId) {
        // A missing adapter or a null label skips the scroll.
        if (channelLogAdapter == null || messageId == null) { return; }
        // find and scroll to label message id
        int position = channelLogAdapter.indexOf(messageId);
        // A label not present in the adapter is reported as error -9, which handleDMException
        // shows as a confirm dialog.
        if ( position == -1 ) {
            handleDMException(new DMException(-9, null));
            return;
        }
        // Places the row half the list height from the top, then highlights it 50 ms later so the
        // highlight follows the scroll post.
        int offset = channelLogListView.getMeasuredHeight() / 2;
        channelLogListView.post(() -> scrollToOffset(position, offset));
        channelLogListView.postDelayed(() -> highlightMessage(messageId), 50);
    }

    private void scrollToOffset(int position, int offset) {
        linearLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    private void highlightMessage(String messageId) {
        channelLogAdapter.setHighlightedMessageId(messageId);
    }

    private void registerConnectReceiver() {
        Activity activity = getActivity();
        if (activity == null) { return; }

        // Registered once per view with the application's LocalBroadcastManager; the null check
        // prevents duplicates across ChannelInfo updates.
        if (connectReceiver == null) {
            connectReceiver = new ServiceConnectReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SERVICE_CONNECT);
            LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(connectReceiver, filter);
        }
    }

    private void unregisterConnectReceiver() {
        Activity activity = getActivity();
        if (activity == null) { return; }

        if (connectReceiver != null) {
            LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .unregisterReceiver(connectReceiver);
            // Clearing the field lets a recreated view register again.
            connectReceiver = null;
        }
    }

    public void showNetworkState(NetworkState state) {
        // UNAVAILABLE followed by any other state refreshes once; two connected states in a row
        // refresh nothing.
        networkDisconnectedView.setNetworkState(state);
        if( state.equals(NetworkState.UNAVAILABLE) ) {
            isNetworkUnavailable = true;
        } else if( isNetworkUnavailable ) {
            isNetworkUnavailable = false;
            refreshChannel();
        }
    }

    public void setKeyboardVisible(boolean visible) {
        if (visible) {
            messageInputView.showKeyboard();
        } else {
            messageInputView.hideKeyboard();
        }
    }

    public void setNoticeVisible(boolean visible) {
        // INVISIBLE keeps the banner's space in the layout, so the list does not jump.
        noticeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void scrollOnLayoutChange(boolean hasFocus) {
        // One-shot: when input gains focus while the list is near the bottom, the next layout
        // change, such as the keyboard resizing the list, scrolls back to the end if the list is
        // no longer near the bottom, then the listener removes itself.
        if (channelLogListView != null && hasFocus && isNearBottom()) {
            // keep the list at the bottom once the keyboard has resized it
            channelLogListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);
                    if (!isNearBottom()) {
                        scrollToLatest();
                    }
                }
            });
        }
    }

    public boolean hideInputAndToolbar(boolean isCancel) {
        // Also makes the notice visible again; returns whatever the input bar reports for
        // cancelling its mode.
        toolbar.hideDescriptionPopup();
        setNoticeVisible(true);
        return messageInputView.cancelInputMode(isCancel);
    }

    public void startVoipCall(String opponent, String text) {
        Activity activity = getActivity();
        if (activity == null) { return; }

        hideInputAndToolbar(true);

        // Refuses while the phone has a call; warns when offline. If a voip connection exists with
        // an active status, the call screen is brought forward for the same opponent and refused
        // for anyone else; otherwise a new voice call starts.
        TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            showCallUnavailable(activity);
        } else if (!NetworkUtil2.isNetworkConnected()) {
            Toast.makeText(activity, R.string.msg_plz_network_status_check, Toast.LENGTH_SHORT).show();
        } else if (VoipRepository.instance.hasConnectionModel()
            && VoipRepository.instance.getConnectStatus() != null
            && VoipRepository.instance.getConnectStatus() != VoipRepository.CONNECT_STATUS.NONE) {
            if (VoipRepository.instance.getConnectionModel().getMemberId().equals(opponent)) {
                Intent showActivityIntent = new Intent(activity, CallActivity.class);
                showActivityIntent.setAction("ACTION_SWITCH_FOREGROUND");
                showActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(showActivityIntent);
            } else {
                showCallUnavailable(activity);
            }
        } else {
            // The second parameter is sent as the receiver name extra.
            startCallActivity(activity, opponent, text, VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());
        }
    }

    private void showCallUnavailable(Activity activity) {
        setKeyboardVisible(false);
        CommonDialog dialog = DialogFactory.createConfirmDialog(activity, getString(R.string.alert_call_not_available), null);
        dialog.show();
    }

    private void startCallActivity(Activity activity, String opponentId, String opponentName, int callType) {
        // FLAG_ACTIVITY_NEW_TASK starts the call screen in its own task; the action and extras are
        // read by CallActivity.
        Intent intent = new Intent(activity, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("ACTION_CALLER_MAKE_CALL");
        intent.putExtra("DATA_RECEIVER_ID", opponentId);
        intent.putExtra("DATA_RECEIVER_NAME", opponentName);
        intent.putExtra("DATA_CALL_TYPE", callType);
        startActivity(intent);
    }

    /**
     * Overrides dispatchMessage, so any message or posted Runnable triggers the fade. It does
     * nothing when detached or when the label is already hidden, and sets the label INVISIBLE when
     * the animation ends. Built in onCreate, so it runs on the main thread.
     */
    private final class FloatingDateFadeHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            FragmentActivity activity = getActivity();
            if (activity == null
                    || floatingDateLayout == null
                    || floatingDateLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadeout_animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    floatingDateLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            floatingDateLayout.startAnimation(animation);
        }
    }

    private final class ServiceConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast refreshes the channel and reloads notice and warnings,
            // skipping the view models that are still null.
            if (ACTION_SERVICE_CONNECT.equals(intent.getAction())) {
                refreshChannel();

                if (noticeViewModel != null) {
                    noticeViewModel.loadNotice();
                }
                if (warningViewModel != null) {
                    warningViewModel.loadWarnings();
                }
            }
        }
    }

    /**
     * Builds the fragment with its arguments; readArguments reads them back with the same keys in
     * onCreate. A null channelId makes isCurrentChannel never match.
     */
    public static ChannelFragment newInstance(
        String channelId,
        String messageId,
        ArrayList<String> filePaths,
        String text,
        ForwardMessage forwardMessage) {

        Bundle args = new Bundle();
        args.putString(EXTRA_CHANNEL_ID, channelId);
        args.putString(EXTRA_MESSAGE_ID, messageId);
        args.putStringArrayList(EXTRA_FILE_PATHS, filePaths);
        args.putString(EXTRA_TEXT, text);
        args.putParcelable(EXTRA_FORWARD_MESSAGE, forwardMessage);

        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMessageEvent(OnMessageEventListener.EventType type, com.dorvitro.messenger.entity.message.Message message) {
        // Adapter callback; a null type or message is logged and ignored.
        if (type == null || message == null) {
            BaseLog.w("type or log is null. type : " + type + ", log : " + message);
            return;
        }

        // Types not listed are ignored.
        switch (type) {
            case Profile:
                onProfileClick(message);
                break;
            case DataFile:
                onFileOpen(message.getFile());
                break;
            case RepliedFile:
                onFileOpen(message.getRepliedFile());
                break;
            case Image:
                onImagePreview(message.getFile());
                break;
            case Voip:
                onVoipClickFromMessage();
                break;
            case RetrySend:
                onRetrySend(message);
                break;
            case CancelSend:
                onCancelSend(message);
                break;
        }
    }

    @Override
    public void onReplyClicked(MessageContentReply replyInfo) {
        // A deleted original is not opened.
        if (!MessageContentReply.Status.DELETED.equals(replyInfo.getOriginalMessageStatus())) {
            openMessage(replyInfo.getOriginalMessageId());
        }
    }

    private void onProfileClick(com.dorvitro.messenger.entity.message.Message message) {
        FragmentActivity activity = getActivity();
        if (activity == null ) { return; }

        AnalyticsHolder.logEvent(EventClick.ClickProfile);
        // When canHandle is true or the sender is not a channel member, only COMMAND messages open
        // the command profile; otherwise the member profile opens.
        if (channelViewModel.canHandle(accountManager)
            || channelViewModel.getMember(message.getSenderId()) == null) {
            if (message.getType() == MessageType.COMMAND) {
                CommandProfileActivity.start(activity, CommandItemUtils.getCommandAppId(message));
            }
        } else {
            ProfileActivity.start(activity, message.getSenderId());
        }
    }

    private void onFileOpen(AttachFile file) {
        if (file == null) { return; }

        // An expireAt of 0 means no expiry. Example: expireAt 1000 and now 2000 count as expired,
        // so the file is not opened; a forbidden extension blocks it too.
        long expireAt = file.getExpireAt();
        long now = System.currentTimeMillis();
        boolean isExpired = expireAt != 0 && now > expireAt;
        boolean isForbiddenExtension = file.isForbiddenExtension();

        if (isExpired || isForbiddenExtension) {
            // Do not opened
        } else if (actionListener != null) {
            // Without a host listener nothing is downloaded.
            actionListener.requestFileDownload(file);
        }
    }

    private void onImagePreview(AttachFile file) {
        Activity activity = getActivity();
        // The preview opens only after both storage permissions are granted; a denial, cancel or
        // settings visit does nothing.
        if (activity != null && file != null) {
            ((BaseActivity)activity).requestPermissionsWithRationale(
                new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE }, "", "",
                new PermissionHelper.PermissionListener() {

                    @Override
                    public void onAllGranted(String[] permission) {
                        ChannelFragment.this.startActivity(PreviewActivity.createIntent(
                            activity, file.getId(), channelId));
                    }

                    @Override
                    public void onPermissionResult(String[] permissions,
                                                   int[] grantResults,
                                                   boolean isPermanentDenied) {
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOpenSettings() {
                    }
                });
        }
    }

    private void onRetrySend(com.dorvitro.messenger.entity.message.Message message) {
        // Retry hands the failed message to selectMessage.
        channelViewModel.selectMessage(message);
    }

    private void onCancelSend(com.dorvitro.messenger.entity.message.Message message) {
        // Cancel passes the message's token to unpinMessage.
        channelViewModel.unpinMessage(message.getToken());
    }

    private void onVoipClickFromMessage() {
        // Same call path as the toolbar voip button, without the analytics event.
        startVoipCall(opponentId, channelViewModel.getDraftText(opponentId));
    }

    @Override
    public void onMessageClicked(com.dorvitro.messenger.entity.message.Message message) {
        Activity activity = getActivity();
        // Menu items depend on the sender, the deletion flag, the deletable minutes and the
        // archive state.
        boolean isArchived = channelSettingViewModel.isArchived(message != null ? message.getChannelId() : "");
        List<MessageContextMenu> menuList = MessageContextMenu.createMenuList(
            message,
            accountManager.getMemberId(),
            isVoip, unreadCount, isArchived);

        // Nothing shows when detached or when the menu has no items.
        if (message == null || activity == null || menuList.isEmpty()) { return; }

        new SelectionDialog<MessageContextMenu>(activity, menuList)
            .setItemClickListener((MessageContextMenu type) -> onMessageMenu(message, activity, type))
            .show();
    }

    private void onMessageMenu(com.dorvitro.messenger.entity.message.Message message, Activity activity, MessageContextMenu type) {
        switch (type) {
            case Save:
                onFileOpen(message.getFile());
                AnalyticsHolder.logEvent(EventMessage.MessageSave);
                break;
            case Reply:
                messageInputView.startReply(message);
                // Switches the attachment picker to reply mode; onReplyCleared switches it back.
                attachmentFragment.setMode(AttachmentFragment.Mode.REPLY);
                break;
            case Edit:
                messageInputView.startEdit(message);
                AnalyticsHolder.logEvent(EventMessage.MessageEdit);
                break;
            case Copy:
                // Mentions are rendered at 13 sp before the plain text is copied.
                CharSequence copy = MentionSpanner.renderMentions(
                    activity,
                    message.getText(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
                copyToClipboard(copy.toString());
                break;
            case Forward:
                forwardMessage(message);
                break;
            case Delete:
                CharSequence alert = MessageContextMenu.getDeleteAlertMessage(activity, message);

                // Deletion runs only after the confirm button.
                DialogFactory.createTwoButtonDialog(
                    activity,
                    getString(R.string.dialog_title_delete_message),
                    alert,
                    R.string.chat_message_context_menu_delete,
                    R.string.dialog_label_cancel)
                    .setConfirmListener(() -> deleteMessage(message))
                    .show();
                break;
            case Notice:
                noticeViewModel.registerNotice(message.getId());
                break;
            case Mention:
                // The sender is inserted as a mention in the input bar.
                Member member = channelViewModel.getMember(message.getSenderId());
                messageInputView.selectMember(member);
                break;
        }
    }

    private void deleteMessage(com.dorvitro.messenger.entity.message.Message message) {
        // Passes the message id to muteChannel and logs the delete event.
        channelViewModel.muteChannel(message.getId());
        AnalyticsHolder.logEvent(EventMessage.MessageDelete);
    }

    @Override
    public void onAttachmentClicked(Attachment attachment) {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        // The title link wins over the URL; with neither, nothing happens.
        if (!TextUtils.isEmpty(attachment.getTitleLink())) {
            DorvitroNavigator.navigateTo(activity, attachment.getTitleLink(), accountManager.getTenantId());
        } else if (!TextUtils.isEmpty(attachment.getUrl())) {
            DorvitroNavigator.navigateTo(activity, attachment.getUrl(), accountManager.getTenantId());
        }
    }

    @Override
    public void onAttachmentLongClicked(Attachment attachment) {
        StringBuilder builder = new StringBuilder();

        String title = attachment.getTitle();
        if (StringUtils.isNotEmpty(title)) {
            // Example: title "T" and empty description with text "x" give "##T", three line
            // breaks, then "x"; without a title only the description or text is copied.
            builder.append("##");
            builder.append(title);
            builder.append("\n");
        }
        if (builder.length() > 0) {
            builder.append("\n\n");
        }

        String text = attachment.getText();
        String desc = attachment.getDescription();
        if (StringUtils.isEmpty(desc)) {
            desc = StringUtils.isEmpty(text) ? "" : text;
        }
        if (StringUtils.isNotEmpty(desc)) {
            builder.append(desc);
        }

        copyToClipboard(builder.toString());
    }

    private void copyToClipboard(String text) {
        Activity activity = getActivity();
        if (activity == null) { return; }

        // A null activity skips copying and the toast.
        ClipData clip = ClipData.newPlainText("label", text);
        ClipboardManager clipboard =
            (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(
            activity,
            getString(R.string.msg_copy_on_clipboard_success),
            Toast.LENGTH_LONG)
            .show();
    }

    private void forwardMessage(com.dorvitro.messenger.entity.message.Message message) {
        setKeyboardVisible(false);

        // Works on the extracted content; an absent file leaves file id and type empty, and an
        // unknown sender leaves the name empty.
        message = Mapper.extractMessageContent(message) ;
        String fileId = "", fileMimeType = "";
        if (message.getFile() != null) {
            fileId = message.getFile().getId();
            fileMimeType = message.getFile().getMimeType();
        }
        String originMemberName = "";
        if (channelViewModel.getMember(message.getSenderId()) != null) {
            originMemberName = channelViewModel.getMember(message.getSenderId()).getName();
        }
        ForwardMessage.Log forwardMessage = new ForwardMessage.Log(
                message.getId(),
                message.getChannelId(),
                "",
                message.getSenderId(),
                originMemberName,
                message.getContent().getRawText(),
                Mapper.convertMessageType(message.getType()),
                fileId,
                fileMimeType
        );
        // The channel name comes from the adapter, so it must exist here.
        String channelName = channelLogAdapter.getChannelName();
        ChannelMemberFilterFragment fragment = ChannelMemberFilterFragment.newInstance(new ForwardMessage(channelName, forwardMessage));
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Added on the activity's full-screen container and back stack, so back closes the picker.
        transaction.add(R.id.full_screen_fragment_container, fragment, "TagFullScreenFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /*
     * CommandActions
     */
    @Override
    public void onCommandActionClicked(com.dorvitro.messenger.entity.message.Message message, Attachment attachment, CommandAction commandAction) {
        // SELECT saves the message, attachment and a clone of the action, which
        // handleCommandResult later changes, and opens the option picker; BUTTON clears the saved
        // fields and runs the action. Any other type is ignored.
        if (commandAction == null || attachment == null || message == null) { return; }
        if (commandAction.getType().equals(CommandAction.Type.SELECT)) {
            // 선택 타입 표시
            FragmentActivity activity = getActivity();
            if (activity == null) { return; }

            this.commandMessage = message;
            this.attachment = attachment;
            this.commandAction = commandAction.clone();
            startActivityForResult(
                CommandSelectOptionActivity.createIntent(
                    activity, channelId, message, attachment, commandAction),
                COMMAND);
        } else if (commandAction.getType().equals(CommandAction.Type.BUTTON)) {
            // 버튼 타입을 선택한 경우 또는 Select 타입 선택 후
            this.commandMessage = null;
            this.attachment = null;
            this.commandAction = null;

            channelViewModel.runAttachmentAction(message, attachment, commandAction);
        }
    }

    @Override
    public void onAttachFileClicked(AttachFile attachFile) {
        String fileId = attachFile.id;
        String domain = accountManager.getTenantDomain();

        // Both URLs are https on the tenant domain. Example: channel c1 and file f9 give preview
        // path preview-pages/messenger/c1-f9 with isMobile=true and download path
        // messenger/v1/api/channel/c1/file/f9.
        HttpUrl previewUrl = new HttpUrl.Builder()
            .scheme("https")
            .host(domain)
            .addPathSegment("preview-pages")
            .addPathSegment(WORK_TYPE)
            .addPathSegment(String.format("%s-%s", channelId, fileId))
            .addQueryParameter("isMobile", "true")
            .build();

        HttpUrl downloadUrl = new HttpUrl.Builder()
            .scheme("https")
            .host(domain)
            .addPathSegment(WORK_TYPE)
            .addPathSegment("v1")
            .addPathSegment("api")
            .addPathSegment("channel")
            .addPathSegment(channelId)
            .addPathSegment("file")
            .addPathSegment(fileId)
            .build();

        // The preview activity receives name, MIME type, both URLs, the service and the extension
        // of the file name.
        Intent intent = new Intent(getContext(), MessengerWebPreviewActivity.class);
        intent.putExtra("EXTRA_PREVIEW_NAME", attachFile.fileName);
        intent.putExtra("EXTRA_PREVIEW_MIME_TYPE", attachFile.mimeType);
        intent.putExtra("EXTRA_PREVIEW_URL", previewUrl.toString());
        intent.putExtra("EXTRA_DOWNLOAD_URL", downloadUrl.toString());
        intent.putExtra("EXTRA_WORK_TYPE", DorvitroService.MESSENGER);
        intent.putExtra("EXTRA_EXTENSION", FileUtils.getFileExtension(attachFile.fileName));
        startActivity(intent);

    }

    @Override
    public void queryMention(String query, boolean isMatch) {
        // doOnSuccess runs before observeOn, so showMentionResult is called on the thread
        // loadMembers emits on; it then switches to main itself. ignoreElement turns the chain
        // into a Completable whose completion is ignored.
        disposables.add(
            channelViewModel.loadMembers(query, isMatch)
                .doOnSuccess(  (List<Member> members) -> showMentionResult(query, members))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .ignoreElement()
                    .subscribe(ChannelFragment::doNothing, BaseLog::w));
    }

    private void showMentionResult(String query, List<Member> members) {
        // The isAdmin result is inverted before reaching the input bar. This subscription is not
        // kept in disposables.
        channelViewModel.isAdmin()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                (Boolean isPermissionRequired) ->
                    applyMentionSearchResult(members, query, isPermissionRequired),
                BaseLog::w);
    }

    private static void doNothing() {
    }

    private void applyMentionSearchResult(List<Member> members, String query, Boolean isPermissionRequired) {
        messageInputView.setMentionSearchResult(
            members,
            query,
            !isPermissionRequired,
            channelViewModel.canLeave());
    }

    @Override
    public void onReplyCleared() {
        attachmentFragment.setMode(AttachmentFragment.Mode.NORMAL);
    }

    @Override
    public void sendForward(ForwardMessage forwardMessage) {
        // The current time in milliseconds, as a string, is passed with each send.
        channelViewModel.forwardMessage(forwardMessage, System.currentTimeMillis() + "");
    }

    @Override
    public void sendStickerItem(int stickerId, String pushText) {
        // Same time-based string as sendForward, passed with the sticker id and push text.
        channelViewModel.runCommand(stickerId, pushText, System.currentTimeMillis() + "");
    }

    @Override
    public void onStickerSend(int emoticonId, String content, com.dorvitro.messenger.entity.message.Message replyMessage) {
        channelViewModel.executeCommand(
            emoticonId, content, replyMessage, System.currentTimeMillis() + "");
    }

    @Override
    public Single<Boolean> checkImageFallback() {
        // Returns false without a host listener. Otherwise storage permissions are requested only
        // if missing, and a grant starts the attachment loading. The Single is lazy, so nothing
        // happens until the caller subscribes.
        if (actionListener == null) { return Single.just(false); }

        io.reactivex.functions.Consumer<Boolean> onResult = this::onGalleryPermission;
        if (!actionListener.hasPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)) {
            return actionListener.requestPermissions(
                R.string.permission_relation_title_optional,
                R.string.permission_relation_message_for_attachment,
                R.string.permission_denied_alert_for_attachment,
                new String[]{ WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE }
            ).map(com.gun0912.tedpermission.TedPermissionResult::isGranted)
                .doOnSuccess(onResult);
        } else {
            return Single.just(true).doOnSuccess(onResult);
        }
    }

    private void onGalleryPermission(Boolean isGranted) {
        if (isGranted) {
            attachmentFragment.startLoading();

            AnalyticsHolder.logEvent(EventClick.ClickPhotoOpen);
        }
    }

    @Override
    public Single<Boolean> checkCameraFallback() {
        // Same as the image check, with CAMERA added to the permissions.
        if (actionListener == null) { return Single.just(false); }

        io.reactivex.functions.Consumer<Boolean> onResult = this::onCameraPermission;
        if (!actionListener.hasPermissions(
            new String[] { WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA })) {
            return actionListener.requestPermissions(
                R.string.permission_relation_title_optional,
                R.string.permission_relation_message_for_attachment,
                R.string.permission_denied_alert_for_attachment,
                new String[]{ WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA }
            ).map(com.gun0912.tedpermission.TedPermissionResult::isGranted)
                .doOnSuccess(onResult);
        } else {
            return Single.just(true).doOnSuccess(onResult);
        }
    }

    private void onCameraPermission(Boolean isGranted) {
        if (isGranted) {
            // Captures the reply before leaving so handleCameraResult can attach the photo to it.
            replyMessage = messageInputView.getReplyMessage();
            if (actionListener != null) {
                actionListener.onBackRequested();
            }
            openCamera();

            AnalyticsHolder.logEvent(EventClick.ClickCameraButton);
        }
    }

    private void openCamera() {
        Activity activity = getActivity();
        // Requires an attached and visible fragment and an app that handles image capture;
        // otherwise the request is dropped.
        if (activity == null || !isVisible()) { return; }

        boolean hasCamera = hasActivityFor(
            activity.getApplicationContext(),
            MediaStore.ACTION_IMAGE_CAPTURE);
        if (!hasCamera) { return; }

        try {
            File photoFile = createImageFile();

            if (photoFile == null) { return; }

            AnalyticsHolder.logScreen(Screen.ChannelOpenCamera);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From Android N on, a file URI in an intent throws, so a content URI with read
            // permission is passed; earlier versions get a plain file URI.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                cameraImageUri = UriPathUtils.toContentUri(photoFile.getAbsolutePath());
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else {
                cameraImageUri = Uri.fromFile(photoFile);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(takePictureIntent, CAMERA_PHOTO);

        } catch (IOException | ActivityNotFoundException ignored) {
            BaseLog.w(ignored);
        }
    }

    private File createImageFile() throws IOException {
        // Produces a name such as JPEG_20200101_120000_ plus a random part added by
        // createTempFile, with the .jpg suffix, in the public Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile( imageFileName, ".jpg", storageDir );
    }

    private boolean hasActivityFor(Context context, String action) {
        Intent intent = new Intent(action);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolvedInfoList =
            pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves for the action.
        return !resolvedInfoList.isEmpty();
    }

    @Override
    public Single<Boolean> checkFileFallback() {
        // Same flow as the image check, but a grant opens the file picker.
        if (actionListener == null) { return Single.just(false); }

        io.reactivex.functions.Consumer<Boolean> onResult = this::onFilePermission;
        if (!actionListener.hasPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)) {
            return actionListener.requestPermissions(
                R.string.permission_relation_title_optional,
                R.string.permission_relation_message_for_attachment,
                R.string.permission_denied_alert_for_attachment,
                new String[]{ WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE })
                .map(com.gun0912.tedpermission.TedPermissionResult::isGranted)
                .doOnSuccess(onResult);
        } else {
            return Single.just(true).doOnSuccess(onResult);
        }
    }

    private void onFilePermission(Boolean isGranted) {
        if (isGranted) {
            // Captures the reply so openFilePicker can limit selection and the result can reply.
            replyMessage = messageInputView.getReplyMessage();
            if (actionListener != null) {
                actionListener.onBackRequested();
            }
            openFilePicker();

            AnalyticsHolder.logEvent(EventClick.ClickFileButton);
        }
    }

    @Override
    public Single<Boolean> checkPermission() {
        // Uses the account storage check when canLeave is true and the tenant storage check
        // otherwise.
        if (channelViewModel.canLeave()) {
            return channelSettingViewModel.checkAccountStorageIsOver();
        } else {
            return channelSettingViewModel.checkTenantStorageIsOver();
        }
    }

    @Override
    public void onError(Throwable t) {
        // Server errors go to handleDMException; everything else is only logged.
        if (t instanceof DMException) {
            DMException dmException = (DMException) t;
            handleDMException(dmException);
        } else {
            BaseLog.w(t);
        }
    }

    @Override
    public void onPermissionGranted() {
        // Shows the over-quota alert: with canLeave true the pricing plan picks the LITE or
        // standard text; otherwise the public text.
        setKeyboardVisible(false);
        if (channelViewModel.canLeave()) {
            disposables.add(
                channelViewModel.getPricingPlan()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        this::showPlanAlert,
                        BaseLog::w));

        } else {
            (DialogFactory.createConfirmDialog(getContext(),
                getString(R.string.metering_public_over_alert), null)).show();
        }
    }

    private void showPlanAlert(PricingPlan plan) {
        // Only LITE gets the lite wording; every other plan gets the standard one.
        if (plan == PricingPlan.LITE) {
            (DialogFactory.createConfirmDialog(getContext(),
                getString(R.string.metering_lite_me_over_alert), null)).show();
        } else {
            (DialogFactory.createConfirmDialog(getContext(),
                getString(R.string.metering_me_over_alert), null)).show();
        }
    }

    private void openFilePicker() {
        AnalyticsHolder.logScreen(Screen.ChannelOpenFile);

        Intent filePickerIntent;
        // ACTION_OPEN_DOCUMENT from KitKat on, ACTION_GET_CONTENT before.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filePickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        } else {
            filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            // Multiple selection is allowed only without a pending reply; the result returns as
            // CAMERA_GALLERY.
            filePickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, replyMessage == null);
        }
        filePickerIntent.setType("*/*");

        filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(filePickerIntent, CAMERA_GALLERY);
    }

    @Override
    public boolean applyEditText(String id, CharSequence editText) {
        // Empty text or an offline device returns false without sending; true means the update was
        // handed to the view model.
        if (editText != null && editText.length() > 0 && NetworkUtil2.isNetworkConnected()) {
            channelViewModel.updateMessageText(id, editText);
            return true;
        }
        return false;
    }

    @Override
    public boolean sendText(CharSequence text) {
        // Whitespace-only text such as two spaces is rejected like empty text.
        if(TextUtils.isEmpty(text) || text.toString().trim().isEmpty()||!NetworkUtil2.isNetworkConnected()){
            return false;
        }else{
            channelViewModel.sendText(text, System.currentTimeMillis() + "");
            return true;
        }
    }

    @Override
    public boolean sendReplyText(CharSequence text, com.dorvitro.messenger.entity.message.Message replyMessage) {
        if(TextUtils.isEmpty(text)
            ||text.toString().trim().isEmpty()
            ||!NetworkUtil2.isNetworkConnected()){
            return false;
        }
        // With no reply message this falls back to sendText, which repeats the same checks.
        if (replyMessage != null) {
            channelViewModel.replyWithText(text, replyMessage, System.currentTimeMillis() + "");
        } else {
            return sendText(text);
        }
        return true;
    }

    @Override
    public void sendImages(com.dorvitro.messenger.entity.message.Message replyMessage) {
        // Sends the picker's selection, then clears it so the next open starts empty.
        scrollToLatest();
        AnalyticsHolder.logEvent(EventClick.ClickSendImage);
        sendAttachItems(attachmentFragment.getSelectedItems(), replyMessage);
        attachmentFragment.clearSelection();
    }

    private void sendAttachItems(
        List<AttachItem> attachItems, com.dorvitro.messenger.entity.message.Message replyMessage) {

        // convert AttachItem(attached file info) to java.io.File then send to server
        if (attachItems != null && !attachItems.isEmpty()) {
            // Items without a file path are dropped; the list is built synchronously and sent with
            // the reply.
            disposables.add(
                io.reactivex.Observable.fromIterable(attachItems)
                    .filter(ChannelFragment::hasFilePath)
                    .map(ChannelFragment::toFile)
                    .toList()
                    .subscribe(
                        (List<File> files) -> sendFilesWithMessage(replyMessage, files),
                        BaseLog::w));
        } else {
            BaseLog.w("Attachments can not be null or empty.");
        }
    }

    private static boolean hasFilePath(AttachItem item) {
        return StringUtils.isNotEmpty(item.getFilePath());
    }

    private static File toFile(AttachItem item) {
        return new File(item.getFilePath());
    }

    private void sendFilesWithMessage(com.dorvitro.messenger.entity.message.Message replyMessage, List<File> files) {
        sendFiles(files, replyMessage);
    }

    private void sendFiles(List<File> filesToUpload, com.dorvitro.messenger.entity.message.Message replyMessage) {
        // Without a reply all files go in one call; with a reply only a single file is sent, and
        // two or more are logged and dropped.
        if (filesToUpload != null && !filesToUpload.isEmpty()) {
            if (replyMessage == null) {
                channelViewModel.sendFiles(filesToUpload);
            } else if (filesToUpload.size() <= 1) {
                channelViewModel.sendFileAttachment(filesToUpload.get(0), replyMessage);
            } else {
                BaseLog.w("File can not reply more than 1.");
            }
        } else {
            BaseLog.w("File paths can not be null or empty.");
        }
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        // The selected sticker goes into the input bar.
        messageInputView.setSticker(sticker);
    }

    @Override
    public void onSelectionChanged(boolean isSelected) {
        // The send button follows whether the picker has a selection.
        messageInputView.setSendButtonEnable(isSelected);
    }

    @Override
    public void onMaxCountReached() {
        // Also called by handleGalleryResult when more than 50 files are picked.
        showAlert(R.string.alert_select_attach_max);
    }

    @Override
    public void onReplyLimitReached() {
        showAlert(R.string.alert_reply_more_than_one_image);
    }

    private void showAlert(int message) {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        CommonDialog alert = DialogFactory.createConfirmDialog(
            activity, getString(message), null);
        alert.show();
    }

    public void showReplyFileAlert() {
        showAlert(R.string.alert_reply_more_than_one_file);
    }

    @Override
    public void onAlbumRequested() {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        // Captures the reply so handleAttachResult can send with it; the gallery opens in reply
        // mode when a reply is pending.
        replyMessage = messageInputView.getReplyMessage();
        startActivityForResult(
            ImageGalleryActivity.newIntent(activity, messageInputView.hasReplyMessage()),
            FILE_ATTACH);
    }

    /**
     * Host activity contract, bound in onActivityCreated and cleared in onDestroyView.
     */
    public interface ChannelActionListener {

        void openDrawer();

        boolean hasPermissions(@NonNull String... permissions);

        Single<com.gun0912.tedpermission.TedPermissionResult> requestPermissions(
            int title, int rationale, int deniedMessage, @NonNull String... permissions);

        void onBackRequested();

        void setDrawerLocked(boolean isActive);

        void requestFileDownload(AttachFile file);
    }

    /**
     * FORCE values set the button directly; ADJUST derives it from the pill and isNearBottom.
     */
    public enum ScrollToBottomButtonVisibility {
        FORCE_VISIBLE,
        FORCE_GONE,
        ADJUST
    }
}
