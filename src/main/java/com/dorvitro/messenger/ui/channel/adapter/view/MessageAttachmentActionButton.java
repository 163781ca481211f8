/*
 * Builds the single-line, centered button used for a BUTTON command action. Every constructor runs
 * init, which sets margins, padding and minimum height from dp sizes cached in static fields.
 * setAction then fills in the text, tags the view with the action so a shared click handler can
 * read it back, and picks colors from the action's style.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.util.common.MediaUtil;

public class MessageAttachmentActionButton extends AppCompatButton {
    /**
     * -1 means not yet computed. The three statics are filled together on the first init and
     * shared by all instances, so the dp conversion runs only once.
     */
    private static int verticalMargin = -1;
    private static int horizontalPadding = -1;
    private static int minHeight = -1;

    public MessageAttachmentActionButton(Context context) {
        super(context, null, android.R.style.Widget_Material_Button_Borderless);
        init();
    }

    public MessageAttachmentActionButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.style.Widget_Material_Button_Borderless);
        init();
    }

    public MessageAttachmentActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Checking only verticalMargin is enough, because all three sizes are assigned in the same
        // block.
        if (verticalMargin < 0) {
            verticalMargin = MediaUtil.dpToPx(4.f);
            horizontalPadding = MediaUtil.dpToPx(14.f);
            minHeight = MediaUtil.dpToPx(36.f);
        }

        // Full width, with 4 dp above and below, so stacked buttons are spaced 8 dp apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = verticalMargin;
        layoutParams.bottomMargin = verticalMargin;

        // Long action text stays on one line and is cut with an ellipsis at its end.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);

        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        setLayoutParams(layoutParams);
        setMinHeight(minHeight);
        setGravity(Gravity.CENTER);
    }

    public void setAction(CommandAction action) {
        setText(action.getText());
        setTextSize(15.f);
        // The tag carries the action; MessageAttachmentActionView.onClick reads it back to tell
        // which action was tapped.
        setTag(action);
        // A null style or any style other than PRIMARY gets the default background and dark text.
        if (action.getStyle() != null && action.getStyle().equals(CommandAction.Style.PRIMARY)) {
            setBackgroundResource(R.color.colorPrimary);
            setTextColor(getResources().getColor(R.color.white));
        } else {
            setBackgroundResource(R.drawable.command_action_button_bg);
            setTextColor(getResources().getColor(R.color.color_333333));
        }
    }
}
