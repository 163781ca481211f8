/*
 * A full-width popup hosts a mention member list, a command list and a sticker preview. Each panel
 * is shown by making it visible and then opening the window at a fixed offset from the top of the
 * screen. The public PopupWindow show and dismiss methods are overridden to log a warning, so the
 * window opens and closes only through the show, hide and dismissAll methods here, which call the
 * super versions. A hide dismisses the window only when no panel is left visible. showMentionList
 * and setCommandListener install the adapters that member updates, clicks and showCommands rely
 * on. Clicks are exposed as RxJava observables, and arrow-key focus wraps around the ends of the
 * lists.
 */
package com.dorvitro.messenger.ui.channel.ime;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.MemberStatusEntry;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.ui.channel.command.CommandListAdapter;
import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.image.StickerLoader;
import com.dorvitro.messenger.util.system.KeyboardUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class InputPopupView extends PopupWindow {

    /**
     * Reported by getPopupMode, which checks mention, then command, then sticker, so when several
     * panels are visible the first one in that order wins.
     */
    enum PopupMode {
        MENTION,
        COMMAND,
        STICKER,
        NONE
    }

    private View anchorView;
    private RequestManager requestManager;

    private RecyclerView mentionList;
    private RecyclerView commandList;
    private RelativeLayout stickerLayout;
    private ImageView stickerImage;
    private ImageView stickerCloseButton;

    /**
     * Applied as the window height on every show; zero until setPopupHeight is called.
     */
    private int popupHeight;
    private int yOffset;

    private MentionChannelMemberAdapter mentionAdapter;
    private CommandListAdapter commandAdapter;

    InputPopupView(final Context context, final View anchorView) {
        super(context);
        this.anchorView = anchorView;
        init(context);
    }

    private void init(final Context context) {
        this.requestManager = Glide.with(context);
        // Vertical position just below the status bar plus 56dp, e.g. 168px for 56dp at 3x density
        // plus a 72px status bar gives 240px.
        this.yOffset = MediaUtil.dpToPx(56.0F) + MediaUtil.getStatusBarHeight(context);
        this.setBackgroundDrawable(null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        initViews(context);
        initMentionList(context);
        initCommandList(context);
    }

    private void initViews(final Context context) {
        // Inflated without a parent because setContentView hands the root to the popup window.
        View rootView = LayoutInflater
                .from(context)
                .inflate(R.layout.view_input_popup, null);

        mentionList = rootView.findViewById(R.id.mention_member_list);
        commandList = rootView.findViewById(R.id.command_list);
        stickerLayout = rootView.findViewById(R.id.sticker_input_layout);
        stickerImage = rootView.findViewById(R.id.sticker_input_image);
        stickerCloseButton = rootView.findViewById(R.id.sticker_input_close);

        setContentView(rootView);
    }

    private void initMentionList(final Context context) {
        WrapedLinearLayoutManager manager = new WrapedLinearLayoutManager(context);
        mentionList.setLayoutManager(manager);
        mentionList.setHasFixedSize(true);
    }

    private void initCommandList(final Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        commandList.setLayoutManager(manager);
    }

    void showMentionList(final String currentUserId) {
        // Each call builds a fresh adapter, so observables taken earlier from memberClicks stay
        // tied to the previous adapter.
        Set<MemberViewHolderStyle> styles = new HashSet<>(Arrays.asList(MemberViewHolderStyle.ShowTopDivider));
        mentionAdapter = new MentionChannelMemberAdapter(styles, currentUserId);
        mentionList.setAdapter(mentionAdapter);
    }

    void setCommandListener(final CommandListAdapter.OnCommandClickListener listener) {
        commandAdapter = new CommandListAdapter(listener);
        commandList.setAdapter(commandAdapter);
    }

    /**
     * Returns false and does nothing until showMentionList has created the adapter; otherwise
     * passes on the adapter's own result.
     */
    boolean updateMembers(final List<Member> members, boolean reset) {
        boolean changed = false;
        if (mentionAdapter != null) {
            changed = mentionAdapter.updateMembers(members, reset);
        }
        return changed;
    }

    void updateMemberStatus(final Member member) {
        if (member != null && mentionAdapter != null) {
            mentionAdapter.updateMemberStatus(new MemberStatusEntry(member.getId(), member.getStatus()));
        }
    }

    private static void emitContentClick(final ObservableEmitter<Integer> emitter, final View view) {
        emitter.onNext(view.getId());
    }

    private void bindContentClick(final ObservableEmitter<Integer> emitter) {
        View contentView = getContentView();
        contentView.setOnClickListener(v -> emitContentClick(emitter, v));
    }

    /**
     * Each subscription runs bindContentClick, which replaces the content view's click listener,
     * so only the latest subscriber receives clicks; the value emitted is the clicked view's id.
     */
    Observable<Integer> contentClicks() {
        return Observable.create(this::bindContentClick);
    }

    private static void emitCloseClick(final ObservableEmitter<Integer> emitter, final View view) {
        emitter.onNext(view.getId());
    }

    private void bindCloseClick(final ObservableEmitter<Integer> emitter) {
        stickerCloseButton.setOnClickListener(v -> emitCloseClick(emitter, v));
    }

    /**
     * Same pattern as contentClicks for the sticker close button: a new subscription replaces the
     * listener of the previous one.
     */
    Observable<Integer> closeClicks() {
        return Observable.create(this::bindCloseClick);
    }

    /**
     * Without a mention adapter this returns an empty observable, so subscribers complete at once
     * and never see a member.
     */
    Observable<Member> memberClicks() {
        Observable<Member> observable = Observable.empty();
        if (mentionAdapter != null) {
            observable = mentionAdapter.observeMentionSelected();
        }
        return observable;
    }

    public PopupMode getPopupMode() {
        if (mentionList.getVisibility() == View.VISIBLE) {
            return PopupMode.MENTION;
        }
        if (commandList.getVisibility() == View.VISIBLE) {
            return PopupMode.COMMAND;
        }
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            return PopupMode.STICKER;
        }
        return PopupMode.NONE;
    }

    /**
     * While showing, the window is resized in place at the same position; otherwise the stored
     * height takes effect on the next show.
     */
    void setPopupHeight(final int height) {
        this.popupHeight = height;
        if (isShowing()) {
            super.update(0, yOffset, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        }
    }

    void showMention() {
        getContentView().setBackgroundResource(R.color.dark_dim_color);

        mentionList.setVisibility(View.VISIBLE);
        setHeight(popupHeight);
        // Calls the super version because this class's own showAtLocation only logs.
        super.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, yOffset);
    }

    /**
     * Any mode other than COMMAND or MENTION is ignored.
     */
    void focusInputMode(final MessageInputMode inputMode, final boolean isUpArrow) {
        if (inputMode == MessageInputMode.COMMAND) {
            moveFocus(commandList, isUpArrow);
        } else if (inputMode == MessageInputMode.MENTION) {
            moveFocus(mentionList, isUpArrow);
        }
    }

    public boolean hasFocusedMention() {
        return mentionList.getFocusedChild() != null;
    }

    boolean clickFocusedMention() {
        if (hasFocusedMention()) {
            // The result is callOnClick's, i.e. whether the focused row had a click listener to
            // run.
            return mentionList.getFocusedChild().callOnClick();
        }
        return false;
    }

    /**
     * Empties the mention adapter before hiding, so a later showMention starts without the
     * previous members.
     */
    void hideMention() {
        if (mentionAdapter != null) {
            mentionAdapter.updateMembers(Collections.emptyList(), false);
        }

        mentionList.setVisibility(View.GONE);
        if (!isAnyListVisible()) {
            super.dismiss();
        }
    }

    void showSticker(final Sticker sticker) {
        // List panels use a dimmed background, but the sticker preview uses a transparent one.
        getContentView().setBackgroundResource(android.R.color.transparent);

        StickerLoader.loadSticker(this.requestManager, sticker, stickerImage);

        stickerLayout.setVisibility(View.VISIBLE);
        setHeight(popupHeight);
        super.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, yOffset);
    }

    void hideSticker() {
        stickerLayout.setVisibility(View.GONE);
        // Drops the bitmap so the hidden image view no longer holds it.
        stickerImage.setImageBitmap(null);
        if (!isAnyListVisible()) {
            super.dismiss();
        }
    }

    public void focusFirstItem(final MessageInputMode inputMode) {
        if (inputMode == MessageInputMode.MENTION) {
            RecyclerView.Adapter adapter = mentionList.getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                scrollAndFocus(mentionList, 0);
            }
        } else if (inputMode == MessageInputMode.COMMAND) {
            RecyclerView.Adapter adapter = commandList.getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                scrollAndFocus(commandList, 0);
            }
        }
    }

    /**
     * setCommandListener must have run first. When the list equals the one already shown, nothing
     * changes and the method returns false, so repeated calls with the same commands do not
     * re-show the window.
     */
    boolean showCommands(List<CommandItem> commands) {
        getContentView().setBackgroundResource(R.color.dark_dim_color);

        if (!commandAdapter.isSameCommandList(commands)) {
            commandAdapter.setCommandList(commands);
            commandList.setVisibility(View.VISIBLE);
            setHeight(popupHeight);
            super.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, yOffset);
            return true;
        }
        return false;
    }

    /**
     * With a focused row, this is true if its name view is missing, the list does not hold exactly
     * one item, newText is null, or newText does not contain the name. For example, a single
     * focused item named "/help" with text "/help" gives false. With no focused row it is false.
     */
    public boolean hasExactCommandFocus(final CharSequence newText) {
        if (commandList.getFocusedChild() != null) {
            final TextView commandName = commandList.getFocusedChild().findViewById(R.id.name);
            return commandName == null || commandList.getAdapter().getItemCount() != 1 || newText == null
                    || !newText.toString().contains(commandName.getText());
        }
        return false;
    }

    /**
     * Clicks the focused command only when hasExactCommandFocus returns true for this text.
     */
    boolean clickMatchingCommand(final CharSequence newText) {
        if (hasExactCommandFocus(newText)) {
            return commandList.getFocusedChild().callOnClick();
        }

        return false;
    }

    void hideCommands() {
        commandList.setVisibility(View.GONE);
        if (commandAdapter != null) {
            commandAdapter.setCommandList(Collections.emptyList());
        }
        if (!isAnyListVisible()) {
            super.dismiss();
        }
    }

    void dismissAll() {
        mentionList.setVisibility(View.GONE);
        commandList.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        super.dismiss();
    }

    private boolean isAnyListVisible() {
        return mentionList.getVisibility() == View.VISIBLE
                || commandList.getVisibility() == View.VISIBLE
                || stickerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * These overrides stop outside callers from opening the window; the code here uses
     * super.showAtLocation directly.
     */
    @Override
    public void showAtLocation(final View parent, final int gravity, final int x, final int y) {
        BaseLog.w("This method must not be used.");
    }

    @Override
    public void showAsDropDown(final View anchor) {
        BaseLog.w("This method must not be used.");
    }

    @Override
    public void showAsDropDown(final View anchor, final int xoff, final int yoff) {
        BaseLog.w("This method must not be used.");
    }

    @Override
    public void showAsDropDown(final View anchor, final int xoff, final int yoff, final int gravity) {
        BaseLog.w("This method must not be used.");
    }

    /**
     * Outside calls are only logged; hide methods and dismissAll close the window through
     * super.dismiss.
     */
    @Override
    public void dismiss() {
        BaseLog.w("This method must not be used.");
    }

    /**
     * Tries the platform focus search first; when it finds nothing, for example at the edge of the
     * laid-out rows, it wraps by adapter position. With nothing focused it starts at item 0.
     */
    private void moveFocus(final RecyclerView recyclerView, final boolean isUpArrow) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }

        int itemCount = recyclerView.getAdapter().getItemCount();

        if (itemCount <= 0) {
            return;
        }

        if (recyclerView.getFocusedChild() != null) {
            View next = recyclerView.getFocusedChild().focusSearch(isUpArrow ? View.FOCUS_UP : View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus();
            } else {
                int currentPosition = recyclerView.getChildAdapterPosition(recyclerView.getFocusedChild());
                int nextItemPos = wrapIndex(isUpArrow, currentPosition, itemCount);
                scrollAndFocus(recyclerView, nextItemPos);
            }
        } else {
            scrollAndFocus(recyclerView, 0);
        }
    }

    /**
     * Focus is requested in a posted task because the target row may only get a view holder after
     * the layout pass that the scroll triggers.
     */
    private void scrollAndFocus(final RecyclerView recyclerView, final int index) {
        recyclerView.scrollToPosition(index);
        recyclerView.post(() -> focusItem(recyclerView, index));
    }

    private static void focusItem(final RecyclerView recyclerView, final int index) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        // Nothing happens if the row has still not been laid out or no hardware keyboard is
        // attached; otherwise the row is made focusable even in touch mode and takes focus.
        if (viewHolder != null && KeyboardUtil.isHardwareKeyboardAttached(recyclerView.getContext())) {
            viewHolder.itemView.setFocusableInTouchMode(true);
            viewHolder.itemView.setFocusable(true);
            viewHolder.itemView.requestFocus();
        }
    }

    /**
     * With 5 items: up from 0 gives 4, down from 4 gives 0, and down from 2 gives 3.
     */
    private int wrapIndex(final boolean isUpArrow, final int currentPosition, final int listSize) {
        int nextItemPos = currentPosition + (isUpArrow ? -1 : 1);
        if (nextItemPos < 0) {
            nextItemPos = listSize - 1;
        } else if (nextItemPos >= listSize) {
            nextItemPos = 0;
        }
        return nextItemPos;
    }
}
