/*
 * Shows a metering warning banner whose text depends on the limit type and the lite flag, and
 * turns taps into Rx events. setWarningNotice stores the limit, sets the text and background, and
 * shows the view. An unrecognised or null limit clears and hides the banner instead. While
 * meteringLimit is null, outside visibility calls are ignored and clicks emit nothing.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.common.domain.entities.MeteringLimit;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.MediaUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class WarningNoticeView extends LinearLayout {

    private TextView noticeTextView;
    private View moreButton;

    /**
     * 9 dp in pixels, computed once when the class loads and used as top and bottom padding.
     */
    private static final int padding = MediaUtil.dpToPx(9.0F);
    private MeteringLimit meteringLimit;
    private boolean lite;

    public WarningNoticeView(Context context) {
        super(context);
        init(context);
    }

    public WarningNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WarningNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getContext() returns the same context that was passed to super.
        init(getContext());
    }

    protected void init(Context context) {
        inflate(context, R.layout.view_channel_notice2, this);
        noticeTextView = findViewById(R.id.notice_text_view);
        moreButton = findViewById(R.id.btn_notice_more);
        setBackgroundColor(ContextCompat.getColor(context, R.color.channel_notice_bg_2));
        setOrientation(HORIZONTAL);
        setPadding(0, padding, 0, padding);
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility changes are ignored while no metering warning is set
        if(meteringLimit == null) {
            return;
        }
        super.setVisibility(visibility);
    }

    public void clearNotice() {
        noticeTextView.setText("");
        // Hiding must come before meteringLimit is cleared; once the field is null, the overridden
        // setVisibility would drop this call.
        setVisibility(GONE);
        meteringLimit = null;
    }
    private void bindClickListener(ObservableEmitter<ClickInfo> emitter) {
        // Each subscription installs a new listener, replacing any earlier one, so only the latest
        // subscriber receives clicks; clicks while no limit is set are dropped.
        setOnClickListener(v -> {
            if (meteringLimit != null) {
                // ClickInfo captures lite and the limit as they are at the moment of the click.
                emitter.onNext(new ClickInfo(lite, meteringLimit));
            }
        });
    }

    public Observable<ClickInfo> getClickObservable() {
        return Observable.create(this::bindClickListener);
    }
    private void bindMoreClickListener(ObservableEmitter<MeteringLimit> emitter) {
        // Same replacement rule as the banner click, but for the more button, and it emits only
        // the limit.
        moreButton.setOnClickListener(v -> {
            if (meteringLimit != null) {
                emitter.onNext(meteringLimit);
            }
        });
    }

    public Observable<MeteringLimit> getMoreBtnClickObservable() {
        return Observable.create(this::bindMoreClickListener);
    }

    public void setWarningNotice(MeteringLimit meteringLimit, boolean lite) {
        this.meteringLimit = meteringLimit;
        this.lite = lite;
        // Over states use channel_notice_bg_2 and almost-over states use channel_notice_bg; lite
        // changes only the text. Example: PUBLIC_ALMOST_OVER with lite true shows the public lite
        // almost-over text on channel_notice_bg.
        if(meteringLimit == MeteringLimit.PERSONAL_OVER) {
            if(lite) {
                noticeTextView.setText(R.string.metering_personal_lite_over_banner);
            } else {
                noticeTextView.setText(R.string.metering_personal_over_banner);
            }
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.channel_notice_bg_2));
        }
        else if(meteringLimit == MeteringLimit.PERSONAL_ALMOST_OVER) {
            if(lite) {
                noticeTextView.setText(R.string.metering_personal_lite_almost_over_banner);
            } else {
                noticeTextView.setText(R.string.metering_personal_almost_over_banner);
            }
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.channel_notice_bg));
        } else if(meteringLimit == MeteringLimit.PUBLIC_OVER) {
            if(lite) {
                noticeTextView.setText(R.string.metering_public_lite_over_banner);
            } else {
                noticeTextView.setText(R.string.metering_public_over_banner);
            }
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.channel_notice_bg_2));
        } else if(meteringLimit == MeteringLimit.PUBLIC_ALMOST_OVER) {
            if(lite) {
                noticeTextView.setText(R.string.metering_public_lite_almost_over_banner);
            } else {
                noticeTextView.setText(R.string.metering_public_almost_over_banner);
            }
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.channel_notice_bg));
        } else {
            // meteringLimit already holds the unrecognised value, which may be null, so the parent
            // setVisibility is called directly to make sure the view hides.
            super.setVisibility(GONE);
            clearNotice();
            return;
        }

        // Goes through the override, which passes because a recognised limit was just stored.
        setVisibility(VISIBLE);
    }

    /**
     * Its values are set only in the constructor.
     */
    public static class ClickInfo {
        private boolean lite;

        private MeteringLimit meteringLimit;

        public ClickInfo(boolean lite, MeteringLimit meteringLimit) {
            this.lite = lite;
            this.meteringLimit = meteringLimit;
        }

        public boolean isLite() {
            return lite;
        }

        public MeteringLimit getMeteringLimit() {
            return meteringLimit;
        }
    }
}
