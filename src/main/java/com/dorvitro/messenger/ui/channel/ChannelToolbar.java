/*
 * Channel screen toolbar with back, unread count, title, drawer and VoIP controls, plus a popup
 * that shows the full channel description with links. Tapping the title's description toggles the
 * popup. Showing it, dismissing it or tapping inside it emits true or false on a subject, which
 * callers read through getDescriptionVisibility. The popup is built once in init and sized to fill
 * the screen below the bar height plus the status bar. It is dismissed when the toolbar is
 * detached from its window.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.util.common.BadgeManager;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.system.ResourceUtils;
import com.dorvitro.messenger.util.ui.LinkTouchMovementMethod;
import com.dorvitro.messenger.util.ui.UrlLinker;
import com.dorvitro.repository.RepositoryHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Locale;

public class ChannelToolbar extends RelativeLayout {
    public ChannelToolbar(Context context) {
        this(context, null);
    }

    public ChannelToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View backButton;
    private TextView unreadCountView;
    private ChannelTitleLayout titleLayout;
    private View drawerButton;
    private View voipButton;

    private PopupWindow descriptionPopup;
    private TextView descriptionDetailView;

    private int popupOffset;

    /**
     * Emits true before the popup shows and false after it is dismissed. As a PublishSubject it
     * reaches only the subscribers present at that moment and replays nothing.
     */
    private PublishSubject<Boolean> descriptionVisibilitySubject = PublishSubject.create();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A popup that is still showing is dismissed so that it does not stay on screen after the
        // toolbar is detached.
        if (descriptionPopup != null && descriptionPopup.isShowing()) {
            descriptionPopup.dismiss();
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.view_channel_toolbar, this);

        initViews();
        initPopup(context);

        titleLayout.setOnDescriptionClickListener(this::toggleDescriptionPopup);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        unreadCountView = findViewById(R.id.text_unreadcount);
        titleLayout = findViewById(R.id.title_view);
        drawerButton = findViewById(R.id.btn_drawer);
        voipButton = findViewById(R.id.btn_voip);
    }

    private void initPopup(Context context) {
        // The offset is 56 dp in pixels plus the status bar height; for example, 168 px + 72 px =
        // 240 px on a 3x screen. The popup is placed at that y and given the rest of the display
        // height.
        popupOffset = MediaUtil.dpToPx(56.0F) + MediaUtil.getStatusBarHeight(context);
        int height = getResources().getDisplayMetrics().heightPixels - popupOffset;
        View descriptionDetail = createDescriptionDetailView(context);
        descriptionDetail.setOnClickListener(this::onDetailPopupClick);
        descriptionPopup = new PopupWindow();
        descriptionPopup.setContentView(descriptionDetail);
        descriptionPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        descriptionPopup.setHeight(height);
        // With clipping disabled, the popup may extend past the screen edges.
        descriptionPopup.setClippingEnabled(false);
        descriptionPopup.setBackgroundDrawable(null);
        descriptionPopup.setOutsideTouchable(true);
        descriptionPopup.setOnDismissListener(this::onPopupDismissed);
    }

    private void onDetailPopupClick(View view) {
        // dismiss also triggers onPopupDismissed, so a tap inside the popup emits false twice.
        descriptionPopup.dismiss();
        descriptionVisibilitySubject.onNext(false);
    }

    private void onPopupDismissed() {
        descriptionVisibilitySubject.onNext(false);
    }

    private View createDescriptionDetailView(Context context) {
        // Links in the detail text are handled by LinkTouchMovementMethod with the tenant id from
        // a newly created RepositoryHolder.
        LoginRepository tenantContext = new RepositoryHolder().getTenantContext();
        // Inflated with no parent because it becomes a popup's content and not a child of this
        // toolbar.
        View descriptionDetail = LayoutInflater.from(context).inflate(R.layout.view_chat_description_detail, null, false);
        descriptionDetailView = descriptionDetail.findViewById(R.id.tv_chat_description_detail);
        descriptionDetailView.setMovementMethod(new LinkTouchMovementMethod(context, tenantContext.getTenantId()));
        return descriptionDetail;
    }

    public void setUnreadCount(int unreadCount) {
        if (unreadCount > 0) {
            // Counts above 99 show as 99+ and the app badge is capped at 99, so 150 shows 99+ with
            // badge 99. Zero or a negative count hides the view and sets the badge to 0.
            String countStr = unreadCount > 99 ? "99+" : String.format(Locale.getDefault(), "%d", unreadCount);
            unreadCountView.setText(countStr);
            unreadCountView.setVisibility(VISIBLE);
            BadgeManager.setBadgeCount(Math.min(unreadCount, 99));
        } else {
            unreadCountView.setText("");
            unreadCountView.setVisibility(GONE);
            BadgeManager.setBadgeCount(0);
        }
    }

    public void setVoipButtonVisibility(boolean visibility) {
        voipButton.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setAlarmViewVisibility(boolean visibility) {
        // A hidden alarm icon is made INVISIBLE, not GONE, so it keeps its space in the title row;
        // the archive badge below uses GONE instead.
        titleLayout.setAlarmVisible(visibility ? VISIBLE : INVISIBLE);
    }

    public void setArchiveBadgeVisibility(boolean visibility) {
        titleLayout.setArchiveBadgeVisibility(visibility ? VISIBLE : GONE);
    }

    public void setTitleAndDescription(CharSequence title, CharSequence description) {
        titleLayout.setTitle(title);
        titleLayout.setDescription(description);

        // With a null description the popup keeps its previous text, while the title row hides its
        // description. Newlines become <br/> after linkifying because the HTML rendering ignores
        // plain line breaks.
        if (description != null) {
            String descriptionText = description.toString();
            descriptionText = UrlLinker.linkify(descriptionText);
            descriptionText = descriptionText.replaceAll("\n", "<br/>");
            descriptionDetailView.setText(ResourceUtils.fromHtml(descriptionText));
        }
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        drawerButton.setOnClickListener(listener);
    }

    public void setOnVoipClickListener(OnClickListener listener) { voipButton.setOnClickListener(listener); }

    public void showDescriptionPopup() {
        if (!descriptionPopup.isShowing()) {
            descriptionVisibilitySubject.onNext(true);
            // The subject emits true before the popup appears. The popup is placed at x 0 and y
            // popupOffset in window coordinates, whatever this view's own position is.
            descriptionPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, popupOffset);
            AnalyticsHolder.logEvent(EventClick.ClickChatDescriptionOpen);
        }
    }

    public void hideDescriptionPopup() {
        if (descriptionPopup.isShowing()) {
            descriptionPopup.dismiss();
            AnalyticsHolder.logEvent(EventClick.ClickChatDescriptionClose);
        }
    }

    public Observable<Boolean> getDescriptionVisibility() {
        // hide() exposes only the Observable side, so callers cannot push values into the subject.
        return descriptionVisibilitySubject.hide();
    }

    private void toggleDescriptionPopup() {
        // Both branches go through the public methods, so each toggle also logs an analytics click
        // event.
        if (!descriptionPopup.isShowing()) {
            showDescriptionPopup();
        } else {
            hideDescriptionPopup();
        }
    }
}
