/*
 * Title block for the channel screen. It inflates its own layout into itself and shows a title, an
 * optional description row, an archive badge and a push-disabled icon. Callers set the texts and
 * visibilities, and a tap on the description row is passed to the one registered
 * OnDescriptionClickListener, if there is one.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.StringUtils;

public class ChannelTitleLayout extends RelativeLayout implements View.OnClickListener {

    public ChannelTitleLayout(Context context) {
        super(context);
        init(context);
    }

    public ChannelTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChannelTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Filled by init from the inflated layout. Every constructor calls init, so these are set
     * before any public method can run.
     */
    private TextView titleView;
    private TextView descriptionView;

    private View descriptionLayout;
    private TextView archiveBadgeView;
    private ImageView pushDisabledIcon;

    public interface OnDescriptionClickListener {
        void onClick();
    }

    private OnDescriptionClickListener descriptionClickListener;

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot true makes the inflated views children of this layout, which is why the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.view_top_title, this, true);

        titleView = findViewById(R.id.text_title);
        descriptionView = findViewById(R.id.text_description);
        descriptionLayout = findViewById(R.id.title_description_layout);
        archiveBadgeView = findViewById(R.id.icon_archive_badge);
        pushDisabledIcon = findViewById(R.id.icon_push_disabled);

        // Only the description row is clickable; the title has no listener here.
        descriptionLayout.setOnClickListener(this);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setDescription(CharSequence description) {
        // A null or empty description hides the whole row. The old text stays in the view, so
        // getDescription still returns it.
        if (StringUtils.isNotEmpty(description)) {
            descriptionLayout.setVisibility(VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionLayout.setVisibility(GONE);
        }
    }

    public String getDescription() {
        return descriptionView.getText().toString();
    }

    public void setOnDescriptionClickListener(OnDescriptionClickListener listener) {
        this.descriptionClickListener = listener;
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the
     * push-disabled icon.
     */
    public void setAlarmVisible(int visible) {
        pushDisabledIcon.setVisibility(visible);
    }

    public void setArchiveBadgeVisibility(int visibility) {
        archiveBadgeView.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is set.
        if (descriptionClickListener != null) {
            descriptionClickListener.onClick();
        }
    }
}
