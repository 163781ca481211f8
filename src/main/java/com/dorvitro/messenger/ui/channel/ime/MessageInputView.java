/*
 * Implements the chat message input bar: an edit field, a send button and buttons for stickers,
 * mentions, commands, camera, images, files and video chat, plus reply, edit and forward states.
 * One inputMode field, mirrored into LiveData by setCurrentMode, decides what a send does and
 * which panel or popup is shown. Text edits flow through InputTextWatcher, which moves the mode
 * between NONE, TEXT, MENTION and COMMAND. Sticker and image panels slide in a bottom container,
 * and closing it goes through scheduleModeChange, which applies the new mode only when the
 * slide-down ends. Sending, mention search and permission checks go to the InputCallback given to
 * attach, which must run first. Rx subscriptions share one CompositeDisposable that is disposed on
 * detach.
 */
package com.dorvitro.messenger.ui.channel.ime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.ui.channel.ForwardMessage;
import com.dorvitro.messenger.ui.channel.command.CommandItemUtils;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.dorvitro.messenger.util.system.KeyboardUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor funnels into init, so child views, listeners and the popup exist right after
 * construction, whether the view is inflated from XML or built in code.
 */
public class MessageInputView extends LinearLayout {

    /**
     * Host-side contract for this view. Send methods that return boolean report success, and the
     * view clears the field or ends the edit only on true. checkPermission is subscribed on the io
     * scheduler; its result and every fallback result are observed on the main thread.
     */
    public interface InputCallback {
        void onStickerSend(int packId, String stickerId, Message replyMessage);

        boolean sendReplyText(CharSequence message, Message replyMessage);

        boolean applyEditText(String messageId, CharSequence text);

        void sendForward(ForwardMessage forwardMessage);

        void sendStickerItem(int packId, String stickerId);

        boolean sendText(CharSequence text);

        /**
         * Receives the typed query with its leading marker character already removed.
         * showOrganization is true when the current text holds an invite command; results are
         * expected back through setMentionSearchResult.
         */
        void queryMention(String query, boolean showOrganization);

        /**
         * replyMessage is null for a plain image send and the current reply target when sent from
         * the reply path.
         */
        void sendImages(Message replyMessage);

        void onPermissionGranted();

        void onReplyCleared();

        /**
         * Called after checkPermission emits false; true opens the image panel, while false or an
         * error leaves the input mode through cancelInputMode(true).
         */
        Single<Boolean> checkImageFallback();

        /**
         * Called after checkPermission emits false for the camera button; true resets the input to
         * NONE.
         */
        Single<Boolean> checkCameraFallback();

        /**
         * Called after checkPermission emits false for the file button; true resets the input to
         * NONE.
         */
        Single<Boolean> checkFileFallback();

        /**
         * Shared by the camera, image and file buttons; true goes straight to onPermissionGranted.
         */
        Single<Boolean> checkPermission();

        /**
         * Receives errors from checkPermission for all three permission paths.
         */
        void onError(Throwable throwable);
    }

    // Main Container Views
    private InputReplyView replyPreview;
    /**
     * Shown in place of the edit field while in FORWARD mode; it holds the message that
     * sendForward hands to the callback.
     */
    private ForwardInputView forwardInputView;

    // Normal Chat Views
    private View editIndicator;
    /**
     * Visible exactly while a reply is pending; shown by startReply and hidden by cancelReply.
     */
    private View replyContainer;
    /**
     * Besides text, this field publishes selection changes, which init uses to re-run mention and
     * command detection when only the cursor moves.
     */
    private MessageInputEditText inputEditText;
    private ImageView sendButton;
    private View stickerButton;
    private View mentionButton;
    private View commandButton;
    private View cameraButton;
    private View imageButton;
    private View fileButton;
    private View videoChatButton;
    /**
     * Holds the sticker and image containers. Its visibility is the test for an open panel in
     * restoreMode, cancelInputMode, showPanel and animateModeChange.
     */
    private RelativeLayout bottomContainer;
    private FrameLayout stickerContainer;
    private FrameLayout imageContainer;

    // State Data
    private InputPopupView popupView;
    /**
     * Null until attach runs; the send, mention and permission paths call it without a null check.
     */
    private InputCallback callback;

    // Helper
    private boolean mentionOpenedByButton;
    /**
     * Kept as a field so the same listener instance is registered once in init.
     */
    private final View.OnKeyListener keyListener = this::handleKey;
    private final View.OnTouchListener touchListener = this::onTouchInput;

    // State Keys
    private boolean videoChatVisible;
    /**
     * Combined with the forward, leaver, archived and reply flags before the video chat button is
     * enabled.
     */
    private boolean videoChatEnabled;
    /**
     * When true, setSendButtonEnable, setAllFieldsEnabled and updateVideoChatButton force their
     * controls off; setLeaver alone does not refresh them.
     */
    private boolean leaver;
    /**
     * Set through setArchived; like leaver it overrides every enable request and also swaps the
     * field hint.
     */
    private boolean isArchived;

    // State Data
    private MessageInputMode inputMode = MessageInputMode.NONE;
    /**
     * Always written together with inputMode by setCurrentMode, so observers see every mode
     * change; setValue must run on the main thread.
     */
    private final MutableLiveData<MessageInputMode> currentModeData = new MutableLiveData<>();
    /**
     * Private copy replaced by setCommandList; used for command detection, prefix filtering and
     * the video chat command lookup.
     */
    private final List<CommandItem> commandItems = new ArrayList<>();
    private String channelId;
    /**
     * True from showKeyboard until hideKeyboard; cancelInputMode checks it first so a back action
     * closes the keyboard before anything else.
     */
    private boolean keyboardRequested;
    /**
     * Offset of the mention marker in the text, -1 until a mention query or inserted mention sets
     * it; MentionSpanner.insertMention uses it to place the mention span.
     */
    private int mentionStart = -1;
    /**
     * The full query text including its marker, stored so insertMention knows what span of text to
     * replace.
     */
    private String mentionMarker;
    /**
     * -1 and null mean no sticker is selected; sendSticker and sendStickerAsReply need a positive
     * pack id and a non-empty sticker id.
     */
    private int stickerPackId = -1;
    private String stickerId = null;
    /**
     * Non-null means reply mode; onSendAction checks it before edit and mode, so a pending reply
     * always wins.
     */
    private Message replyMessage;
    /**
     * Non-null while editing; it also turns off command detection in handleCommandText.
     */
    private String editingMessageId;
    /**
     * Disposed on detach; after that a CompositeDisposable disposes anything added to it right
     * away.
     */
    private CompositeDisposable disposables;
    /**
     * Kept so a second tap cannot open a second confirm dialog while one is showing.
     */
    private CommonDialog confirmDialog;

    public MessageInputView(Context context) {
        super(context);
        init(context);
    }

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only stores the flag; it takes effect on the next call that refreshes buttons, such as
     * setAllFieldsEnabled or updateSendButton.
     */
    public void setLeaver(boolean isLeaver) {
        leaver = isLeaver;
    }

    /**
     * Inflates the layout into this view, wires listeners and the popup, then sets the initial
     * NONE mode; the popup must exist before the first onLayout, which sizes it.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_input, this, true);
        keyboardRequested = false;
        disposables = new CompositeDisposable();
        // 기본 대화 입력 컨테이너들
        replyContainer = findViewById(R.id.reply_container);
        replyPreview = findViewById(R.id.reply_preview);
        inputEditText = findViewById(R.id.input);
        sendButton = findViewById(R.id.btn_send);
        stickerButton = findViewById(R.id.btn_sticker);
        mentionButton = findViewById(R.id.btn_mention);
        commandButton = findViewById(R.id.btn_command);
        cameraButton = findViewById(R.id.btn_camera);
        imageButton = findViewById(R.id.btn_image);
        videoChatButton = findViewById(R.id.btn_videochat);
        fileButton = findViewById(R.id.btn_file);
        bottomContainer = findViewById(R.id.bottom_container);
        stickerContainer = findViewById(R.id.sticker_container);
        imageContainer = findViewById(R.id.image_container);
        editIndicator = findViewById(R.id.editIndicator);
        forwardInputView = findViewById(R.id.forward_input_view);

        // One watcher instance is shared between the text listener and the selection stream so
        // both paths run the same detection logic.
        InputTextWatcher inputWatcher = new InputTextWatcher();
        inputEditText.addTextChangedListener(inputWatcher);

        // Selection changes re-run onTextChanged on the main thread so moving the cursor into or
        // out of an @word opens or closes the mention popup.
        disposables.add(
                inputEditText.getSelectionChangePublishSubject()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                isSelectionChanged -> retriggerTextChange(inputWatcher, isSelectionChanged),
                                BaseLog::w
                        )
        );

        inputEditText.setOnKeyListener(keyListener);

        // With send-on-Enter, the keyboard's action key becomes Send and suggestions are turned
        // off; the flag values are distinct bits, so adding them equals OR-ing them.
        if (PreferenceProvider.getCurrentSettingPreference().isSendWithEnterKey()) {
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND + EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            inputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            // Without send-on-Enter only the extract UI is suppressed, so the action key keeps its
            // default behavior.
            inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        inputEditText.setOnEditorActionListener(this::onEditorAction);
        inputEditText.setOnTouchListener(touchListener);

        sendButton.setOnClickListener(v -> onSendClick(v));
        stickerButton.setOnClickListener(v -> onStickerClick(v));
        mentionButton.setOnClickListener(v -> onMentionClick(v));
        commandButton.setOnClickListener(v -> onCommandClick(v));
        cameraButton.setOnClickListener(v -> onCameraClick(v));
        imageButton.setOnClickListener(v -> onImageClick(v));
        fileButton.setOnClickListener(v -> onFileClick(v));
        videoChatButton.setOnClickListener(v -> onVideoChatClick(v));

        // 대화 전달 컨테이너
        forwardInputView.setCloseButtonListener(v -> onCloseForwardClick(v));

        // 수정 컨테이너
        findViewById(R.id.cancelEdit).setOnClickListener(v -> onCancelEditClick(v));

        // 팝업
        initPopup(context);

        // Gives currentModeData an initial value so observers receive NONE as soon as they
        // subscribe.
        setCurrentMode(MessageInputMode.NONE);
    }

    /**
     * Feeds the current text back into the watcher as if it had just changed. It is skipped in
     * FORWARD, STICKER and IMAGE, where the watcher would otherwise reset the mode to NONE or TEXT
     * and break the panel or forward state.
     */
    private void retriggerTextChange(InputTextWatcher inputWatcher, Boolean isSelectionChanged) {
        if (inputMode != MessageInputMode.FORWARD &&
            inputMode != MessageInputMode.STICKER &&
            inputMode != MessageInputMode.IMAGE) {
            inputWatcher.onTextChanged(inputEditText.getText(), 0, 0, 0);
        }
    }

    // on click listener section
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_SEND arrives from the keyboard action key or from performEditorSend; other
        // actions return false so the platform handles them.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            onEditorBack();
            return true;
        }

        return false;
    }

    private void onSendClick(View v) {
        onSendAction();
    }

    private void onStickerClick(View v) {
        applyMode(MessageInputMode.STICKER);
    }

    private void onMentionClick(View v) {
        applyMode(MessageInputMode.MENTION);
    }

    private void onCommandClick(View v) {
        applyMode(MessageInputMode.COMMAND);
    }

    /**
     * Camera and file taps do not change the input mode; they only run the permission check and
     * report back to the callback.
     */
    private void onCameraClick(View v) {
        requestCameraPermission();
    }

    private void onImageClick(View v) {
        applyMode(MessageInputMode.IMAGE);
    }

    private void onFileClick(View v) {
        requestFilePermission();
    }

    /**
     * Never sets VIDEO_CHAT directly; applyMode only shows a confirm dialog whose OK sends the
     * video chat command.
     */
    private void onVideoChatClick(View v) {
        applyMode(MessageInputMode.VIDEO_CHAT);
    }

    private void onCloseForwardClick(View v) {
        endForward();
    }

    private void onCancelEditClick(View v) {
        cancelEdit();
    }

    // init popup
    private void initPopup(Context context) {

        // Initialize and bind popup view
        popupView = new InputPopupView(context, this);

        // The emitted reset type is not used; any content click drops the selected sticker and
        // disables send.
        disposables.add(
            popupView.contentClicks().subscribe(
                resetType -> onPopupSelectionReset(resetType)
            )
        );

        disposables.add(
            popupView.closeClicks().subscribe(
                closeType -> onPopupClosed(closeType)
            )
        );

    }

    /**
     * Disables send before clearing, since with no sticker selected there is nothing to send until
     * text is typed or another sticker is picked.
     */
    private void onPopupSelectionReset(Integer selectionReset) {
        // 선택된 스티커의 정보 리셋
        setSendButtonEnable(false);
        clearSelectedSticker();
    }

    /**
     * Recomputes the send button from the current text, since closing the popup may leave only
     * typed text to send.
     */
    private void onPopupClosed(Integer closeType) {
        // 전송 버튼 상태 변경
        updateSendButton(inputEditText.getText());
        popupView.dismissAll();
    }

    // public method list
    public void attach(View contentRoot, String query,
                       InputCallback callback,
                       View.OnFocusChangeListener focusChangeListener) {
        // Stored before any subscriptions, because mention and permission paths call it directly.
        this.callback = callback;

        inputEditText.requestFocus();
        inputEditText.setOnFocusChangeListener(focusChangeListener);

        // Popup 설정
        popupView.showMentionList(query);
        popupView.setCommandListener(this::insertCommand);

        // Member taps from the popup arrive on the main thread and are turned into mention spans
        // by onMentionSelected.
        disposables.add(
            popupView.memberClicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    this::onMentionSelected,
                    BaseLog::w
                )
        );

        // Refreshes the video chat button now that leaver, archived and enabled flags may already
        // be set by the host.
        updateVideoChatButton();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes the popup to the space above this view: with a grandparent measured at 1800 px and
        // this view at 200 px the popup gets 1600 px. If there is no grandparent, or it is not
        // measured yet (0), the view's own top is used instead.
        super.onLayout(changed, left, top, right, bottom);
        int grandParentHeight = getGrandParentHeight();
        int height = grandParentHeight != 0 ? (grandParentHeight - getMeasuredHeight()) : top;
        popupView.setPopupHeight(height);
    }

    private int getGrandParentHeight() {
        ViewParent parent = getParent();
        ViewParent grandParent = (parent == null) ? null : parent.getParent();
        // Returns 0 when the view has no parent or no grandparent, which makes onLayout fall back
        // to the top coordinate.
        return (grandParent == null) ? 0 : ((View) grandParent).getMeasuredHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Popups are closed first so none outlive the view, then the Rx subscriptions are
        // released.
        popupView.dismissAll();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void updateVideoChatButton() {
        // Enabled only when video chat is allowed and the view is not forwarding, not in a left
        // channel and not archived; visibility is controlled separately by videoChatVisible.
        videoChatButton.setEnabled(videoChatEnabled && !isForwardMode() && !leaver && !isArchived);
        videoChatButton.setVisibility(videoChatVisible ? View.VISIBLE : View.GONE);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setVideoChatVisible(boolean isVisible) {
        videoChatVisible = isVisible;
        updateVideoChatButton();
    }

    public void setVideoChatEnable(boolean isEnable) {
        videoChatEnabled = isEnable;
        updateVideoChatButton();
    }

    /**
     * Copies the given items so later changes to the caller's list do not affect detection; a null
     * list would throw in addAll.
     */
    public void setCommandList(List<CommandItem> commandItems) {
        this.commandItems.clear();
        this.commandItems.addAll(commandItems);
        updateVideoChatButton();
    }

    public void setArchived(boolean isArchived) {
        this.isArchived = isArchived;

        // Clearing the text fires the watcher, which moves the mode to NONE before the fields are
        // disabled.
        if (isArchived) {
            inputEditText.setText("");
        }

        // Routes through the overridden setEnabled so every child control follows the archived
        // state.
        setEnabled(!isArchived);
        updateSendButton(inputEditText.getText());
    }

    public void setMentionSearchResult(List<Member> mentions, String query,
                                       boolean morePositionTypes, boolean fromCache) {
        // Results that arrive after the user has left mention mode are ignored, so a late search
        // cannot reopen the popup.
        if (inputMode != MessageInputMode.MENTION) {
            return;
        }
        boolean shouldShow = false;

        if (!CollectionUtils.isEmpty(mentions)) {
            popupView.showMention();

            boolean hasCommand = CommandItemUtils.hasCommand(commandItems, inputEditText.getText().toString());
            // True when the query is a substring of the word channel, for example "chan" or "ann".
            boolean containsChannel = "channel".contains(query);
            // The department header is shown only for fresh results with more position types, when
            // no command is typed and the query is empty or part of the word channel.
            boolean showDeptHeader = !fromCache && morePositionTypes
                && !hasCommand
                && (StringUtils.isEmpty(query)
                || containsChannel);
            shouldShow = popupView.updateMembers(mentions, showDeptHeader);
        } else {
            popupView.hideMention();
        }

        if (shouldShow) {
            // Focusing the first item is posted to the next frame so the updated list has been
            // laid out first.
            post(this::showMentionPopupDeferred);
        }
    }

    private void showMentionPopupDeferred() {
        popupView.focusFirstItem(MessageInputMode.MENTION);
    }

    /**
     * 아카이브된 채널에서는 모든 입력 항목을 막는다.
     *
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the layout alone does not disable its children, so every input control is
        // switched as well.
        super.setEnabled(enabled);
        setAllFieldsEnabled(enabled);
    }

    /**
     * Clears button selections, closes any panel and switches to TEXT (the slide-down lasts 100 ms
     * if a panel is open), then appends the member as a mention. An open edit stays locked, and a
     * pending forward is dropped.
     */
    public void selectMember(Member selectMember) {
        clearSelections();

        disposables.add(
            scheduleModeChange(100, MessageInputMode.TEXT)
                .subscribe(() -> insertMentionText(selectMember))
        );

        if (editIndicator.getVisibility() == View.VISIBLE) {
            lockFieldsForEdit();
        }

        if (inputMode == MessageInputMode.FORWARD) {
            endForward();
        }
    }

    /**
     * Drops any forward, edit or earlier reply, then keeps the current panel: image re-runs the
     * permission check, sticker reopens with no sticker selected, and any other mode moves to TEXT
     * and shows the keyboard once the panel has closed.
     */
    public void startReply(Message selectMessage) {
        resetInputState();

        if (inputMode == MessageInputMode.IMAGE) {
            openImagePanel();
        } else if (inputMode == MessageInputMode.STICKER) {
            clearSelectedSticker();
            openStickerPanel();
        } else {
            disposables.add(
                scheduleModeChange(100, MessageInputMode.TEXT)
                    .subscribe(
                        this::showKeyboard,
                        BaseLog::w
                    )
            );
        }

        // Assigned after resetInputState, because its cancelReply sets replyMessage to null.
        replyMessage = selectMessage;

        replyContainer.setVisibility(View.VISIBLE);
        replyPreview.setMessage(selectMessage, this::cancelReply);

        // With a reply pending, setAllFieldsEnabled keeps the command and video chat buttons off
        // while the rest are enabled.
        setReplyPadding(true);
        setAllFieldsEnabled(true);
        updateSendButton(inputEditText.getText());
    }

    /**
     * Ends reply mode. The text is cleared only in TEXT or MENTION mode, so panel modes keep their
     * state, and restoreMode then derives the mode from which panel, popup or button is showing.
     */
    public void cancelReply() {
        replyMessage = null;
        replyContainer.setVisibility(View.GONE);
        setReplyPadding(false);

        if (inputMode == MessageInputMode.TEXT || inputMode == MessageInputMode.MENTION) {
            inputEditText.setText("");
        }

        setAllFieldsEnabled(true);
        restoreMode();

        if (callback != null) {
            callback.onReplyCleared();
        }

        updateSendButton(inputEditText.getText());
    }

    /**
     * For a reply message whose content is MessageContentReply the reply body is edited, otherwise
     * the message text. The edit starts only after the mode has switched to TEXT, which waits for
     * a 100 ms slide-down if a panel is open.
     */
    public void startEdit(Message selectMessage) {
        String messageId = selectMessage.getId();
        String messageText;
        boolean isReplyMessage = selectMessage.getType() == MessageType.REPLY
            && selectMessage.getContent() instanceof MessageContentReply;

        // 답장 메시지인 경우 답장 본문을 사용
        messageText = isReplyMessage
            ? ((MessageContentReply) selectMessage.getContent()).getMessage()
            : selectMessage.getText();

        resetInputState();
        clearSelections();

        disposables.add(
            scheduleModeChange(100, MessageInputMode.TEXT)
                .subscribe(() -> applyEdit(messageId, messageText))
        );
    }


    /**
     * Clearing the text also fires the watcher, so the mode falls back to NONE.
     */
    public void cancelEdit() {
        editingMessageId = null;
        inputEditText.setText("");
        editIndicator.setVisibility(View.GONE);
        setAllFieldsEnabled(true);
        updateSendButton(inputEditText.getText());
    }

    /**
     * The mode is set to FORWARD before setAllFieldsEnabled so isForwardMode turns every field
     * off; the send button is then re-enabled, since a forward needs no typed text.
     */
    public void startForward(ForwardMessage forwardMessage, String forwardMessageTitle) {
        resetInputState();
        setCurrentMode(MessageInputMode.FORWARD);

        inputEditText.setVisibility(View.GONE);
        forwardInputView.setVisibility(View.VISIBLE);
        forwardInputView.setForwardMessage(forwardMessage, forwardMessageTitle);

        setAllFieldsEnabled(false);
        setSendButtonEnable(true);
    }

    public void endForward() {
        // Only a FORWARD mode is reset, because resetInputState calls this from every mode and
        // must not change other modes.
        if (inputMode == MessageInputMode.FORWARD) {
            setCurrentMode(MessageInputMode.NONE);
        }

        inputEditText.setVisibility(View.VISIBLE);
        forwardInputView.setVisibility(View.GONE);
        setAllFieldsEnabled(true);
        setSendButtonEnable(false);
    }

    public void setForwardMessageTitle(String forwardMessageTitle) {
        forwardInputView.setTitle(forwardMessageTitle);
    }

    /**
     * Storing the ids is what makes the next send deliver this sticker; the preview is shown in
     * the popup.
     */
    public void setSticker(Sticker sticker) {
        stickerPackId = sticker.getPackId();
        stickerId = sticker.getStickerId();
        popupView.showSticker(sticker);
        setSendButtonEnable(true);
    }

    public void setSendButtonEnable(boolean enabled) {
        // Leaver and archived states override the request, and the dimmed drawable marks the
        // disabled state.
        boolean realEnabled = enabled && !leaver && !isArchived;
        int drawableRes = realEnabled
            ? R.drawable.btn_textfield_send
            : R.drawable.btn_textfield_send_dimmed;

        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        sendButton.setImageDrawable(drawable);
        sendButton.setEnabled(realEnabled);
    }

    /**
     * Backs out one step of input state. An open keyboard is hidden first and a pending reply
     * cancelled; with showKeyboard false the method returns false right after either step. Then
     * selections and sticker are cleared, an open panel slides down to NONE and a mention or
     * command popup is closed; those cases return showKeyboard. Other states, and any caught
     * exception, return true.
     */
    public boolean cancelInputMode(boolean showKeyboard) {
        try {
            if (keyboardRequested) {
                hideKeyboard();

                if (!showKeyboard) return false;
            } else if (hasReplyMessage()) {
                cancelReply();
                if (!showKeyboard) return false;
            }

            clearSelections();
            clearSelectedSticker();
            setInputTextColor(true);

            updateSendButton(inputEditText.getText());

            if (inputMode == MessageInputMode.STICKER
                || inputMode == MessageInputMode.IMAGE
                || bottomContainer.getVisibility() == View.VISIBLE) {

                // The Completable is cold, so subscribe is what actually starts the slide-down.
                scheduleModeChange(100, MessageInputMode.NONE).subscribe();
                return showKeyboard;

            } else if (inputMode == MessageInputMode.MENTION
                || inputMode == MessageInputMode.COMMAND) {

                popupView.hideCommands();
                resetToText();

                if (showKeyboard) {
                    // Only with showKeyboard true is the mode set to NONE; otherwise it stays TEXT
                    // from resetToText.
                    setCurrentMode(MessageInputMode.NONE);
                }

                return showKeyboard;
            }

        } catch (NullPointerException e) {
            BaseLog.e("ChatInputView", "ChannelLog cancelInputMode " + e.getMessage());
        } catch (Exception e) {
            BaseLog.e("ChatInputView", "ChannelLog cancelInputMode " + e.getMessage());
        }

        return true;
    }


    public void hideKeyboard() {
        if (getContext() != null && inputEditText != null) {
            keyboardRequested = false;
            inputEditText.clearFocus();
            KeyboardUtil.hideKeyboard(getContext(), inputEditText);
        }
    }

    /**
     * The flag is set at once so cancelInputMode sees the keyboard as open, while focus and the
     * keyboard request wait 50 ms for pending focus or layout changes to settle.
     */
    public void showKeyboard() {
        keyboardRequested = true;
        inputEditText.postDelayed(this::requestFocusAndShowKeyboard, 50);
        setInputTextColor(true);
        updateSendButton(inputEditText.getText());
    }

    private void requestFocusAndShowKeyboard() {
        inputEditText.requestFocus();
        KeyboardUtil.showKeyboard(getContext(), inputEditText);
    }

    public boolean hasReplyMessage() {
        return replyMessage != null;
    }

    public Message getReplyMessage() {
        return replyMessage;
    }

    /**
     * Exposed as read-only LiveData; the value changes only through setCurrentMode.
     */
    public LiveData<MessageInputMode> getCurrentMode() {
        return currentModeData;
    }

    /**
     * Forward is ended first so the edit field is visible again, and reply is cancelled last
     * because cancelReply recomputes the mode and notifies the callback.
     */
    private void resetInputState() {
        endForward();
        cancelEdit();
        cancelReply();
    }

    /**
     * With the bottom panel open, the mode is set only if the sticker or image container is
     * showing with its button selected; otherwise it is left as is. Without a panel, an open
     * mention or command popup with its selected button wins, then video chat, then a focused
     * field (TEXT), and finally NONE.
     */
    private void restoreMode() {
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            if (stickerContainer.getVisibility() == View.VISIBLE && stickerButton.isSelected()) {
                setCurrentMode(MessageInputMode.STICKER);
            } else if (imageContainer.getVisibility() == View.VISIBLE && imageButton.isSelected()) {
                setCurrentMode(MessageInputMode.IMAGE);
            }
            return;
        }

        if (popupView.getPopupMode() == InputPopupView.PopupMode.MENTION && mentionButton.isSelected()) {
            setCurrentMode(MessageInputMode.MENTION);
        } else if (popupView.getPopupMode() == InputPopupView.PopupMode.COMMAND && commandButton.isSelected()) {
            setCurrentMode(MessageInputMode.COMMAND);
        } else if (videoChatButton.isSelected()) {
            setCurrentMode(MessageInputMode.VIDEO_CHAT);
        } else if (inputEditText.isFocused()) {
            setCurrentMode(MessageInputMode.TEXT);
        } else {
            setCurrentMode(MessageInputMode.NONE);
        }
    }

    /**
     * Shows the reply arrow drawable at the start of the field and widens the left padding for it;
     * hiding removes the drawable and sets the left padding from the current right padding.
     */
    private void setReplyPadding(boolean show) {
        int paddingDrawable = show
            ? (int) getResources().getDimension(R.dimen.reply_input_drawable_padding)
            : 0;

        inputEditText.setCompoundDrawablePadding(paddingDrawable);

        int drawableRes = show ? R.drawable.ic_reply_arrow : 0;
        inputEditText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);

        int leftPadding = show
            ? (int) getResources().getDimension(R.dimen.reply_input_left_padding)
            : inputEditText.getPaddingRight();

        inputEditText.setPadding(
            leftPadding,
            inputEditText.getPaddingTop(),
            inputEditText.getPaddingRight(),
            inputEditText.getPaddingBottom()
        );
    }

    /**
     * Sole writer of inputMode, keeping the field and its LiveData in step.
     */
    private void setCurrentMode(MessageInputMode newMode) {
        inputMode = newMode;
        currentModeData.setValue(newMode);
    }

    private void setAllFieldsEnabled(boolean enabled) {
        boolean isReply = hasReplyMessage();
        // Leaver, archived and forward states each force every control off, whatever was
        // requested.
        boolean realEnabled = enabled && !leaver && !isArchived && !isForwardMode();

        setInputTextViewEnabled(realEnabled);
        stickerButton.setEnabled(realEnabled);
        mentionButton.setEnabled(realEnabled);
        commandButton.setEnabled(realEnabled && !isReply);
        cameraButton.setEnabled(realEnabled);
        imageButton.setEnabled(realEnabled);
        fileButton.setEnabled(realEnabled);
        videoChatButton.setEnabled(realEnabled && videoChatEnabled && !isReply);
        // The send button follows the field state, not the text; callers that need the text rule
        // call updateSendButton afterwards.
        setSendButtonEnable(realEnabled);
    }

    private void setInputTextViewEnabled(boolean enabled) {
        inputEditText.setEnabled(enabled);

        // The hint follows the archived flag, so it is refreshed every time the field is enabled
        // or disabled.
        if (isArchived) {
            inputEditText.setHint(R.string.archived_channel_message_hint);
        } else {
            inputEditText.setHint(R.string.message_hint);
        }
    }

    /**
     * Only visual selection is cleared; panels and popups stay as they are.
     */
    private void clearSelections() {
        stickerButton.setSelected(false);
        mentionButton.setSelected(false);
        commandButton.setSelected(false);
        cameraButton.setSelected(false);
        imageButton.setSelected(false);
        fileButton.setSelected(false);
        videoChatButton.setSelected(false);
    }

    private boolean isForwardMode() {
        return inputMode == MessageInputMode.FORWARD;
    }


    /**
     * key and touch event
     */
    private boolean handleKey(View v, int keyCode, KeyEvent e) {
        // Shift state is read before the action check; only ACTION_DOWN is handled so each key
        // press acts once.
        boolean shiftPressed = e.isShiftPressed();
        if (e.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // With a mention or command popup open, arrow keys move focus inside the popup instead of
        // the cursor and are consumed.
        if ((inputMode == MessageInputMode.MENTION || inputMode == MessageInputMode.COMMAND)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                popupView.focusInputMode(inputMode, keyCode == KeyEvent.KEYCODE_DPAD_UP);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (inputMode == MessageInputMode.COMMAND) {
                    if (!popupView.clickMatchingCommand(inputEditText.getText())) {
                        return sendOnEnter(shiftPressed);
                    }
                } else {
                    if (!popupView.clickFocusedMention()) {
                        return sendOnEnter(shiftPressed);
                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return sendOnEnter(shiftPressed);
        }

        return false;
    }

    /**
     * With send-on-Enter on, plain Enter sends and Shift+Enter returns false so the field inserts
     * a newline; with it off the roles swap, and Shift+Enter sends.
     */
    private boolean sendOnEnter(boolean shiftPressed) {
        if (PreferenceProvider.getCurrentSettingPreference().isSendWithEnterKey()) {
            return performEditorSend(!shiftPressed);
        } else {
            return performEditorSend(shiftPressed);
        }
    }

    /**
     * The parameter means send now, not the real shift state. Sending goes through the field's
     * editor action so it follows the same onEditorAction path as the keyboard's action key.
     */
    private boolean performEditorSend(boolean shiftPressed) {
        if (shiftPressed) {
            inputEditText.onEditorAction(EditorInfo.IME_ACTION_SEND);
            return true;
        }
        return false;
    }

    /**
     * While a sticker or image panel is open, a lift on the field switches to text input and
     * consumes the touch. Otherwise the keyboard is requested and false lets the field place the
     * cursor as usual.
     */
    private boolean onTouchInput(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP &&
            (inputMode == MessageInputMode.IMAGE || inputMode == MessageInputMode.STICKER)) {

            AnalyticsHolder.logEvent(EventClick.ClickSelectInputView);
            applyMode(MessageInputMode.TEXT);
            return true;
        }

        showKeyboard();
        return false;
    }

    public void onMentionMemberLoaded(MemberEvent memberEvent) {
        // Refreshes a single member's row in the mention list after its details load.
        Member member = memberEvent.getMember();
        popupView.updateMemberStatus(member);
    }

    /**
     * Editor Listener
     */
    private void onEditorBack() {
        // Send path shared by the keyboard action and Enter; in command and mention modes a pick
        // in the popup takes priority over sending.
        if (inputMode == MessageInputMode.COMMAND) {
            // 일치하는 명령어가 없을 때만 전송
            if (!popupView.clickMatchingCommand(inputEditText.getText())) {
                onSendAction();
            }
        } else if (inputMode == MessageInputMode.MENTION) {
            // 포커스된 멘션이 없을 때만 전송
            if (!popupView.clickFocusedMention()) {
                onSendAction();
            }
        } else {
            onSendAction();
        }
    }

    private void onSendAction() {
        // Order matters: a pending reply is sent first, then a pending edit, and only then the
        // current mode decides between sticker, image, forward and plain text.
        Editable data = inputEditText.getText();

        if (replyMessage != null) {
            sendReply();
            return;
        }

        if (editingMessageId != null) {
            boolean success = callback.applyEditText(editingMessageId, data);

            // A successful edit leaves edit mode and returns here.
            if (success) {
                cancelEdit();
                return;
            }
        }

        if (inputMode == MessageInputMode.STICKER) {
            sendSticker();
        } else if (inputMode == MessageInputMode.IMAGE) {
            // Null reply target, since the reply case returned earlier.
            callback.sendImages(null);
            updateSendButton(data);
        } else if (inputMode == MessageInputMode.FORWARD) {
            sendForward();
        } else {
            // Open popups are closed before sending so they do not stay over an emptied field.
            if (inputMode == MessageInputMode.COMMAND) {
                popupView.hideCommands();
            } else if (inputMode == MessageInputMode.MENTION) {
                closeMentionPopup();
            }

            boolean success = callback.sendText(data);
            // The field is cleared only when the callback accepts the text, so a rejected send
            // keeps the draft.
            if (success) {
                inputEditText.setText("");
            }
        }
    }

    private void sendForward() {
        callback.sendForward(forwardInputView.getForwardMessage());
        // Restores the edit field and leaves FORWARD mode after handing the message to the
        // callback.
        endForward();
    }

    /**
     * Mirrors onSendAction's branches with the reply target attached; the reply is cancelled
     * afterwards whatever the outcome.
     */
    private void sendReply() {
        Editable data = inputEditText.getText();

        if (inputMode == MessageInputMode.STICKER) {
            // This check is only reached with replyMessage set when called from onSendAction,
            // which then routes to sendStickerAsReply.
            if (replyMessage == null) {
                sendSticker();
            } else {
                sendStickerAsReply();
            }
        } else if (inputMode == MessageInputMode.IMAGE) {
            callback.sendImages(replyMessage);
            updateSendButton(data);
        } else {
            if (inputMode == MessageInputMode.MENTION) {
                closeMentionPopup();
            }

            boolean success = callback.sendReplyText(data, replyMessage);
            if (success) {
                inputEditText.setText("");
            }
        }

        cancelReply();
    }

    private void updateSendButton(CharSequence text) {
        // Whitespace-only text counts as empty, so "  \n" keeps send disabled; forward mode counts
        // as content even with an empty field.
        boolean hasContent = (text != null && text.toString().trim().length() > 0) || isForwardMode();
        setSendButtonEnable(hasContent);
    }


    /**
     * input text change event
     * Impl => TextChangeListener : 텍스트 변화에 따른 input mode 설정, mention 및 command 처리
     */
    private class InputTextWatcher implements TextWatcher {
        /**
         * Runs on every edit and on selection changes. Command detection runs first, but only
         * without a reply or archive; a valid mention under the cursor blocks the command popup.
         * If a command is handled the mention popup closes; if neither matches, the mode becomes
         * NONE for empty text and TEXT otherwise.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length counts URLs at their expanded size; past 10000 the max-length dialog appears
            // and detection stops for this change.
            int inputLength = MentionSpanner.urlExpandedLength(inputEditText.getText());

            if (inputLength > 10000) {
                showMaxLengthAlert();
                return;
            }

            Pair<String, Integer> mentionQuery = MentionSpanner.findMentionQuery(inputEditText.getText());
            boolean commandHandled = false;

            if (!hasReplyMessage() && !isArchived) {
                commandHandled = handleCommandText(
                    inputEditText.getText(),
                    isValidMention(mentionQuery));
            }

            if (!commandHandled) {
                commandHandled = handleMentionQuery(mentionQuery);
            } else {
                closeMentionPopup();
            }

            if (!commandHandled) {
                setCurrentMode(inputLength == 0 ? MessageInputMode.NONE : MessageInputMode.TEXT);
            } else if (inputMode == MessageInputMode.MENTION) {
                popupView.hideCommands();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit so the send button tracks whether the text has non-blank
            // content.
            updateSendButton(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The mention panel is opened only on entering MENTION mode, so the open event is logged
         * once, while every change sends a new query. An invalid query falls back to TEXT and
         * closes the popup.
         */
        private boolean handleMentionQuery(Pair<String, Integer> mentionQuery) {
            if (isValidMention(mentionQuery)) {
                if (inputMode != MessageInputMode.MENTION) {
                    openMentionPanel();
                }

                onMentionQuery(mentionQuery.first, mentionQuery.second);
                return true;
            } else {
                resetToText();
            }

            return false;
        }

        /**
         * Logs whether the mention panel was opened from the button (flag set by applyMentionMode)
         * or by typing the marker, then resets the flag for the next time.
         */
        private void openMentionPanel() {
            if (mentionOpenedByButton) {
                AnalyticsHolder.logEvent(EventClick.ClickMentionOpen);
            } else {
                AnalyticsHolder.logEvent(EventClick.ClickMentionAt);
            }

            mentionOpenedByButton = false;
            setCurrentMode(MessageInputMode.MENTION);
            mentionButton.setSelected(true);
        }

        /**
         * Edits never show commands. The command button is re-enabled first, then disabled again
         * for non-empty text that is not a command; empty text only clears its selection.
         */
        private boolean handleCommandText(CharSequence text, boolean isMention) {
            if (editingMessageId != null) {
                return false;
            }

            String commandText = (text != null) ? text.toString() : "";
            commandButton.setEnabled(true);

            if (CommandItemUtils.hasCommand(commandItems, commandText) && !isMention) {
                showCommandPopup(commandText);
                return true;
            } else {
                popupView.hideCommands();

                if (TextUtils.isEmpty(commandText)) {
                    commandButton.setSelected(false);
                } else {
                    commandButton.setEnabled(false);
                }

                return false;
            }
        }

        /**
         * A lone marker with a position already counts as valid, since only one character is
         * required.
         */
        private boolean isValidMention(Pair<String, Integer> mentionQuery) {
            return mentionQuery != null
                && mentionQuery.first != null
                && mentionQuery.second != null
                && mentionQuery.first.length() >= 1;
        }
    }

    /**
     * update command list
     */
    private void showCommandPopup(String commandText) {
        // Mode and button selection are set before filtering so the popup opens in COMMAND mode.
        setCurrentMode(MessageInputMode.COMMAND);
        commandButton.setSelected(true);

        // Only commands matching the typed prefix are offered; showCommands reports whether there
        // is anything to show.
        List<CommandItem> filteredCommands = CommandItemUtils.filterCommandsByPrefix(commandItems, commandText);

        boolean shouldShow = popupView.showCommands(filteredCommands);

        if (shouldShow) {
            // Focusing the first command is posted so the list has been laid out.
            post(this::showCommandPopupDeferred);
        }
    }

    private void showCommandPopupDeferred() {
        popupView.focusFirstItem(MessageInputMode.COMMAND);
    }

    /**
     * Leaves MENTION for TEXT; it closes only the mention popup, not the command popup.
     */
    private void resetToText() {
        setCurrentMode(MessageInputMode.TEXT);
        closeMentionPopup();
    }

    /**
     * mode apply
     */
    private void applyMode(MessageInputMode mode) {
        // Central dispatcher for button-driven mode changes; exceptions are logged, not thrown, so
        // a failed transition leaves the view usable.
        try {
            // Selections are cleared first so only the button of the mode being entered ends up
            // selected.
            clearSelections();

            switch (mode) {
                // FORWARD has no case here; forwarding is entered only through startForward.
                case NONE:
                    applyNoneMode();
                    break;
                case TEXT:
                    applyTextMode();
                    break;
                case STICKER:
                    applyStickerMode();
                    break;
                case IMAGE:
                    applyImageMode();
                    break;
                case MENTION:
                    applyMentionMode();
                    break;
                case COMMAND:
                    applyCommandMode();
                    break;
                case VIDEO_CHAT:
                    showVideoChatConfirm();
                    break;
            }
        } catch (Exception e) {
            BaseLog.e("ChatInputView", "bottomHandler dispatchMessage " + e.getMessage());
        }
    }

    /**
     * From TEXT or MENTION the keyboard is hidden at once; from any other mode the panel slides
     * down first and the mode becomes NONE when it ends.
     */
    private void applyNoneMode() {
        if (inputMode == MessageInputMode.TEXT) {
            setCurrentMode(MessageInputMode.NONE);
            hideKeyboard();
        } else if (inputMode == MessageInputMode.MENTION) {
            closeMentionPopup();
            resetToText();
            setCurrentMode(MessageInputMode.NONE);
            hideKeyboard();
        } else {
            scheduleModeChange(100, MessageInputMode.NONE).subscribe();
        }
    }

    /**
     * From NONE the keyboard opens directly. From a panel or command mode the mode switches
     * without a slide (delay 0) and the keyboard comes back; in other modes nothing changes.
     */
    private void applyTextMode() {
        if (inputMode == MessageInputMode.NONE) {
            showKeyboard();
            setCurrentMode(MessageInputMode.TEXT);
        } else if (inputMode == MessageInputMode.STICKER
            || inputMode == MessageInputMode.IMAGE
            || inputMode == MessageInputMode.COMMAND) {

            // A zero delay gives a zero-length slide-down, so the mode switches as soon as the
            // animation ends.
            scheduleModeChange(0, MessageInputMode.TEXT).subscribe();
            showKeyboard();
            setInputTextColor(true);
        }
    }

    /**
     * Acts as a toggle: tapping again while the sticker panel is open returns to text after a 100
     * ms slide-down. Any selected sticker is dropped either way.
     */
    private void applyStickerMode() {
        clearSelectedSticker();
        if (inputMode == MessageInputMode.STICKER) {
            showKeyboard();
            scheduleModeChange(100, MessageInputMode.TEXT).subscribe();
        } else {
            openStickerPanel();
        }
    }

    /**
     * Toggle like the sticker button: a second tap returns to text, otherwise the permission check
     * decides whether the panel opens.
     */
    private void applyImageMode() {
        if (inputMode == MessageInputMode.IMAGE) {
            showKeyboard();
            scheduleModeChange(100, MessageInputMode.TEXT).subscribe();
        } else {
            openImagePanel();
        }
    }

    /**
     * Toggle. Closing logs the event and returns to TEXT. Opening marks the button as the source,
     * shows the keyboard and inserts a marker; that insert fires the watcher, which opens the
     * mention panel, and the scheduled change then confirms MENTION.
     */
    private void applyMentionMode() {
        if (inputMode == MessageInputMode.MENTION) {
            AnalyticsHolder.logEvent(EventClick.ClickMentionClose);
            resetToText();
            setCurrentMode(MessageInputMode.TEXT);
        } else {
            mentionOpenedByButton = true;
            resetToText();
            showKeyboard();

            insertMentionMark();
            scheduleModeChange(100, MessageInputMode.MENTION).subscribe();
        }
    }

    /**
     * Toggle. Opening shows the filtered popup if the text already holds a command, else replaces
     * the text with "/" and puts the cursor after it; that edit fires the watcher, which opens the
     * command popup.
     */
    private void applyCommandMode() {
        if (inputMode == MessageInputMode.COMMAND) {
            popupView.hideCommands();
            hideKeyboard();
            setCurrentMode(MessageInputMode.TEXT);
        } else {
            String inputText = (inputEditText.getText() != null) ? inputEditText.getText().toString() : "";

            if (CommandItemUtils.hasCommand(commandItems, inputText)) {
                showCommandPopup(inputText);
            } else {
                inputEditText.setText("/");
                inputEditText.setSelection(1);
            }

            showKeyboard();
            scheduleModeChange(100, MessageInputMode.COMMAND).subscribe();
        }
    }

    private void showVideoChatConfirm() {
        // Prevents stacking a second confirm dialog on repeated taps.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        hideKeyboard();
        // The dialog has no title; only confirming runs onRoundeeCommand, and cancel just closes
        // it.
        confirmDialog = DialogFactory.createTwoButtonDialog(
            getContext(),
            null,
            getContext().getString(R.string.dialog_message_confirm_roundee),
            R.string.dialog_label_ok,
            R.string.dialog_label_cancel
        ).setConfirmListener(this::onRoundeeCommand);

        confirmDialog.show();
    }

    // /roundee 명령어를 전송한 뒤 입력 중이던 텍스트를 되돌린다
    private void onRoundeeCommand() {
        // Temporarily replaces the field with the command name, sends it through the normal send
        // path, then puts the earlier text back. Nothing happens when no matching command is
        // registered.
        CommandItem roundeeItem = getCommandItem();

        if (roundeeItem != null) {
            Editable currentText = inputEditText.getText();

            inputEditText.setText(roundeeItem.getName());
            onSendAction();

            inputEditText.setText(currentText);
        }
    }

    /**
     * Returns the first command whose name matches the fixed name ignoring case, or null when the
     * channel has none.
     */
    private CommandItem getCommandItem() {
        for (CommandItem commandItem : commandItems) {
            if ("/roundee".equalsIgnoreCase(commandItem.getName())) {
                return commandItem;
            }
        }

        return null;
    }

    /**
     * Deselecting the button matters because restoreMode treats a selected mention button as an
     * open mention popup.
     */
    private void closeMentionPopup() {
        mentionButton.setSelected(false);
        popupView.hideMention();
    }

    private void onMentionSelected(Member member) {
        AnalyticsHolder.logEvent(EventClick.ClickMentionSelect);
        try {
            resetToText();
            MentionSpanner.insertMention(getContext(), inputEditText.getText(), channelId, mentionMarker,
                mentionStart, member, inputEditText.getTextSize());
        } catch (NullPointerException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.w(e);
        } finally {
            popupView.hideMention();
        }
    }

    /**
     * Clears then inserts at position 0, so the watcher sees both edits and the final text holds
     * only the built command.
     */
    private void insertCommand(CommandItem commandItem) {
        String commandText = CommandItemUtils.buildCommandText(commandItem);
        inputEditText.setText("");
        inputEditText.getText().insert(0, commandText);
    }

    /**
     * Appends a marker and the mention at the end of the text, adding a space unless the text is
     * empty or ends in a space or newline. For "hi" (length 2), " @" goes in at 2 and mentionStart
     * becomes 3; for empty text "@" goes in at 0 and mentionStart is 0.
     */
    private void insertMentionText(Member member) {
        int textLength = inputEditText.getText().length();
        String mentionText = inputEditText.getText().toString();

        if (textLength == 0 || mentionText.charAt(textLength - 1) == ' ' || mentionText.charAt(textLength - 1) == '\n') {
            inputEditText.getText().insert(textLength, "@");
            mentionStart = textLength;
        } else {
            inputEditText.getText().insert(textLength, " @");
            mentionStart = textLength + 1;
        }

        mentionMarker = "@";
        MentionSpanner.insertMention(getContext(), inputEditText.getText(), channelId, mentionMarker,
            mentionStart, member, inputEditText.getTextSize());

        if (!keyboardRequested) {
            showKeyboard();
        }
    }

    /**
     * Replaces the current selection with a marker, adding a leading space when the character
     * before the cursor is not whitespace. With the cursor at 5 after "hello", " @" is inserted
     * and the cursor moves to 7.
     */
    private void insertMentionMark() {
        try {
            int start = inputEditText.getSelectionStart();
            String insertText = "@";

            if (start > 0) {
                char prevChar = inputEditText.getText().toString().charAt(start - 1);
                if (prevChar != ' ' && prevChar != '\n') {
                    insertText = " @";
                }
            }

            inputEditText.getText().replace(inputEditText.getSelectionStart(),
                inputEditText.getSelectionEnd(),
                insertText);

            inputEditText.setSelection(start + insertText.length());
        } catch (NullPointerException e) {
            BaseLog.e("ChatInputView", "ChannelLogActivity insertMentionMark error : " + inputEditText.getText());
        } catch (Exception e) {
            BaseLog.e("ChatInputView", "ChannelLogActivity insertMentionMark error " + e.getMessage());
        }
    }

    private void onMentionQuery(String query, int start) {
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }

        boolean hasCommand = CommandItemUtils.isInviteCommand(commandItems, inputEditText.getText().toString());

        this.mentionMarker = query;
        this.mentionStart = start;

        String queryString = (query.length() == 1) ? "" : query.substring(1);

        callback.queryMention(queryString, hasCommand);
    }

    // 스티커 관련 로직 처리
    private void openStickerPanel() {
        // The image container is hidden so only one panel shows inside the shared bottom
        // container.
        stickerButton.setSelected(true);
        stickerContainer.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.GONE);
        showPanel(MessageInputMode.STICKER);

        AnalyticsHolder.logEvent(EventClick.ClickStickerOpen);
    }

    private void openImagePanel() {
        // The image panel is not opened here: a granted permission goes to onPermissionGranted,
        // and only a denied one with a true fallback result shows the panel.
        disposables.add(
            callback.checkPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    this::onImagePermissionResult,
                    callback::onError
                )
        );
    }

    private void onImagePermissionResult(boolean granted) {
        if (granted) {
            callback.onPermissionGranted();
        } else {
            // A null fallback value counts as false, so errors also end up in
            // cancelInputMode(true).
            disposables.add(
                callback.checkImageFallback()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((showToast, error) ->
                        onImagePermissionError(showToast != null && showToast, error))
            );
        }
    }

    private void onImagePermissionError(boolean showToast, Throwable error) {
        // False backs out of the input mode and shows the keyboard; true drops any sticker
        // selection and shows the image panel.
        if (!showToast) {
            cancelInputMode(true);
        } else {
            clearSelectedSticker();
            imageButton.setSelected(true);
            stickerContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            showPanel(MessageInputMode.IMAGE);
        }
    }

    /**
     * Resets the selection to the no-sticker state that sendSticker rejects, and hides the
     * preview.
     */
    private void clearSelectedSticker() {
        stickerPackId = -1;
        stickerId = null;
        popupView.hideSticker();
    }

    /**
     * Send is disabled and the keyboard hidden before the panel opens. Coming from TEXT, MENTION
     * or COMMAND the slide-up lasts 200 ms, otherwise 0; the mode is set when the animation ends.
     * If the container is already visible, only the mode switches, with no animation.
     */
    private void showPanel(MessageInputMode panelMode) {
        int animationDuration = 0;

        setSendButtonEnable(false);
        hideKeyboard();

        if (inputMode == MessageInputMode.TEXT) {
            animationDuration = 200;
        } else if (inputMode == MessageInputMode.MENTION) {
            resetToText();
            animationDuration = 200;
        } else if (inputMode == MessageInputMode.COMMAND) {
            popupView.hideCommands();
            animationDuration = 200;
        }

        if (bottomContainer.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            animation.setDuration(animationDuration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation0) {
                }

                @Override
                public void onAnimationEnd(Animation animation0) {
                    setInputTextColor(false);
                    setCurrentMode(panelMode);
                    bottomContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation0) {
                }
            });

            bottomContainer.startAnimation(animation);
        } else {
            setCurrentMode(panelMode);
        }
    }

    /**
     * Cold Completable: nothing happens until subscribed. It runs on the main thread, and delay is
     * the slide-down duration, not a timer. Errors are turned into completion so subscribers
     * without an error handler are safe from crashes.
     */
    private Completable scheduleModeChange(int delay, MessageInputMode newMode) {

        return Completable.create(
                emitter -> animateModeChange(delay, newMode, emitter))
            .subscribeOn(AndroidSchedulers.mainThread())
            .onErrorComplete();
    }

    /**
     * With a panel open, both panel contents are hidden at once, and when the slide-down ends the
     * text color returns, the sticker is cleared, the container is hidden, the mode is set, send
     * is recomputed and the emitter completes. With no panel the mode is set and completion is
     * signalled immediately.
     */
    private void animateModeChange(int delay, MessageInputMode newMode, CompletableEmitter emitter) {
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            stickerContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            animation.setDuration(delay);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setInputTextColor(true);
                    clearSelectedSticker();
                    bottomContainer.setVisibility(View.GONE);
                    setCurrentMode(newMode);
                    updateSendButton(inputEditText.getText());
                    emitter.onComplete();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bottomContainer.startAnimation(animation);
        } else {
            setCurrentMode(newMode);
            emitter.onComplete();
        }
    }

    private void sendSticker() {
        // Sends only with a positive pack id and a non-empty sticker id, then resets the selection
        // so the same sticker is not sent twice; send is disabled in either case.
        if (stickerPackId > 0 && StringUtils.isNotEmpty(stickerId)) {
            callback.sendStickerItem(stickerPackId, stickerId);
            stickerPackId = -1;
            stickerId = null;
            popupView.hideSticker();
        }
        setSendButtonEnable(false);
    }

    private void sendStickerAsReply() {
        // Same guard and reset as sendSticker, with the current reply target attached.
        if (stickerPackId > 0 && StringUtils.isNotEmpty(stickerId)) {
            callback.onStickerSend(stickerPackId, stickerId, replyMessage);
            stickerPackId = -1;
            stickerId = null;
            popupView.hideSticker();
        }
        setSendButtonEnable(false);
    }

    /**
     * Text is dimmed while a sticker or image panel covers input and restored when typing resumes.
     */
    private void setInputTextColor(boolean focusIn) {
        int textColorRes;

        if (focusIn) {
            textColorRes = R.color.color_333333;
        } else {
            textColorRes = R.color.light_gray;
        }

        int textColor = ResourcesCompat.getColor(getResources(), textColorRes, null);

        inputEditText.setTextColor(textColor);
    }

    /**
     * max length instead of "limit input"
     */
    private void showMaxLengthAlert() {
        // The dialog cannot be dismissed without its button, whose confirm action clears the whole
        // input; the limit shown is the same 10000 used by the watcher.
        Context context = getContext();
        CommonDialog dialog = DialogFactory.createConfirmDialogWithButton(
            context,
            context.getString(android.R.string.dialog_alert_title),
            context.getString(R.string.alert_input_max_length_text, 10000),
            android.R.string.ok,
            this::clearInput);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void clearInput() {
        inputEditText.setText("");
    }

    /**
     * permission
     */
    private void requestCameraPermission() {
        // Granted goes to onPermissionGranted; denied asks checkCameraFallback whether to reset
        // the mode.
        disposables.add(
            callback.checkPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    this::onCameraPermissionResult,
                    callback::onError
                )
        );
    }

    private void onCameraPermissionResult(boolean granted) {
        if (granted) {
            callback.onPermissionGranted();
        } else {
            disposables.add(
                callback.checkCameraFallback()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCameraPermissionError)
            );
        }
    }

    /**
     * Only a true result resets the input to NONE; false or an error changes nothing.
     */
    private void onCameraPermissionError(boolean showToast, Throwable error) {
        if (showToast) {
            applyMode(MessageInputMode.NONE);
        }
    }

    private void requestFilePermission() {
        // Same flow as the camera button, with checkFileFallback on denial.
        disposables.add(
            callback.checkPermission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    this::onFilePermissionResult,
                    callback::onError
                )
        );
    }

    private void onFilePermissionResult(boolean granted) {
        if (granted) {
            callback.onPermissionGranted();
        } else {
            disposables.add(
                callback.checkFileFallback()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFilePermissionError)
            );
        }
    }

    /**
     * Only a true result resets the input to NONE; false or an error changes nothing.
     */
    private void onFilePermissionError(boolean showToast, Throwable error) {
        if (showToast) {
            applyMode(MessageInputMode.NONE);
        }
    }

    /**
     * editingMessageId is set before the text, so the watcher skips command detection while the
     * text is being filled. Mentions are rendered back into spans and the cursor goes to the end.
     */
    private void applyEdit(String messageId, String messageText) {
        editingMessageId = messageId;

        showKeyboard();
        inputEditText.setText(MentionSpanner.renderMentionSpans(getContext(), messageText,
            inputEditText.getTextSize()));
        inputEditText.setSelection(inputEditText.getText().length());
        editIndicator.setVisibility(View.VISIBLE);
        lockFieldsForEdit();
    }

    /**
     * Everything is disabled, including send until the next text change, then the text field and
     * mention button are turned back on, so only text and mentions can be edited.
     */
    private void lockFieldsForEdit() {
        setAllFieldsEnabled(false);
        mentionButton.setEnabled(true);
        setInputTextViewEnabled(true);
    }
}
