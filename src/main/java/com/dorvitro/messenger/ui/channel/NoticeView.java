/*
 * Shows a channel notice as one line of plain text and exposes clicks on the banner and on its
 * more button as Observables that emit the current notice. The banner can only be shown while it
 * holds a notice, so setNotice must come before showing it and clear hides it before dropping the
 * notice.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Notice;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.markdown.MentionSpanner;

import io.reactivex.Observable;

public class NoticeView extends LinearLayout {

    /**
     * 9dp converted to pixels once, when the class loads.
     */
    private static final int verticalPadding = MediaUtil.dpToPx(9.0F);

    private TextView noticeTextView;

    private Notice notice;
    private View moreButton;

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_channel_notice, this);
        noticeTextView = (TextView) findViewById(R.id.notice_text_view);
        moreButton = findViewById(R.id.btn_notice_more);
        setBackgroundColor(ContextCompat.getColor(context, R.color.channel_notice_bg));
        setOrientation(HORIZONTAL);
        setPadding(0, verticalPadding, 0, verticalPadding);
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
        noticeTextView.setText(formatNoticeText(notice.getText()));
        setVisibility(VISIBLE);
    }

    /**
     * Strips mention markup first, then code-block markup, then inline-code markup. It then turns
     * each newline into a space so the notice reads as one line, and converts emoji last.
     */
    private String formatNoticeText(String noticeText) {
        String processed = MentionSpanner.stripInlineCodeMarkup(
                MentionSpanner.stripCodeBlockMarkup(
                        MentionSpanner.stripMentionMarkup(noticeText)));
        return EmojiUtil.toEmoji(processed.replaceAll("\n", " "));
    }

    /**
     * While no notice is set, every visibility change is ignored, so an empty banner cannot
     * appear.
     */
    @Override
    public void setVisibility(int visibility) {
        if (notice == null) return;
        super.setVisibility(visibility);
    }

    /**
     * GONE must be set before notice becomes null, because the override above would otherwise
     * ignore the hide.
     */
    public void clear() {
        noticeTextView.setText("");
        setVisibility(GONE);
        notice = null;
    }

    /**
     * Each subscription installs a new click listener that replaces the previous one, so only the
     * latest subscriber receives clicks. Nothing is emitted while there is no notice, and the
     * stream never completes.
     */
    public Observable<Notice> getClickObservable() {
        return Observable.create(emitter -> setOnClickListener(v -> {
            if (notice != null)
                emitter.onNext(notice);
        }));
    }

    public Observable<Notice> getMoreBtnClickObservable() {
        // Works like getClickObservable, but the listener is on the more button instead of the
        // whole banner.
        return Observable.create(emitter -> moreButton.setOnClickListener(v -> {
            if (notice != null) emitter.onNext(notice);
        }));
    }
}
