/*
 * Draws the button for a SELECT command action: a left-aligned label with a dropdown icon at its
 * right edge. init, run by every constructor, sets fixed sizes from dp values cached in static
 * fields, plus the icon, background and text color. setAction changes only the text, size and tag,
 * so the action's style has no effect on how this button looks.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.util.common.MediaUtil;

public class MessageAttachmentActionSelectButton extends AppCompatButton {
    /**
     * -1 marks the sizes as not yet converted; all four are filled together on the first init and
     * shared by every instance.
     */
    private static int verticalMargin = -1;
    private static int minHeight = -1;
    private static int paddingStart = -1;
    private static int iconPadding = -1;

    public MessageAttachmentActionSelectButton(Context context) {
        super(context, null, android.R.style.Widget_Material_Button_Borderless);
        init();
    }

    public MessageAttachmentActionSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.style.Widget_Material_Button_Borderless);
        init();
    }

    public MessageAttachmentActionSelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (verticalMargin < 0) {
            verticalMargin = MediaUtil.dpToPx(4.f);
            paddingStart = MediaUtil.dpToPx(14.f);
            iconPadding = MediaUtil.dpToPx(12.f);
            minHeight = MediaUtil.dpToPx(36.f);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = verticalMargin;
        layoutParams.bottomMargin = verticalMargin;

        // Only the right-hand slot gets a drawable; a 0 means no drawable on that side.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_copy_2, 0);
        setCompoundDrawablePadding(iconPadding);

        // The right padding reuses iconPadding (12 dp), so the icon sits as far from the edge as
        // from the text; the left padding is 14 dp.
        setPadding(paddingStart, 0, iconPadding, 0);

        setLayoutParams(layoutParams);
        setMinHeight(minHeight);
        // Vertical centering only, so the label starts at the left, unlike the fully centered
        // action button.
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.command_action_select_button_bg);
        setTextColor(getResources().getColor(R.color.select_button_text));
    }

    public void setAction(CommandAction action) {
        setText(action.getText());
        setTextSize(15.f);
        // The tag is how MessageAttachmentActionView.onClick gets the action back on a tap.
        setTag(action);
    }
}
