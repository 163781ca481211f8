/*
 * Stacks one button per command action in a vertical column and sends all their clicks to one
 * listener. setActions adds a MessageAttachmentActionButton for each BUTTON action and a
 * MessageAttachmentActionSelectButton for each SELECT action. Each button is tagged with its
 * action and uses this view as its click listener. onClick reads the tag and passes the action to
 * the listener set through setOnActionClickListener.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvitro.messenger.entity.CommandAction;

import java.util.List;

public class MessageAttachmentActionView extends LinearLayout implements View.OnClickListener {

    private OnActionClickListener actionClickListener;

    public MessageAttachmentActionView(Context context) {
        super(context);
        init();
    }

    public MessageAttachmentActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageAttachmentActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setOnActionClickListener(OnActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    /**
     * Buttons are appended without clearing the old ones; MessageAttachmentView.bindActions calls
     * removeAllViews before this. A null or empty list adds nothing.
     */
    public void setActions(List<CommandAction> actions) {
        if (actions == null || actions.isEmpty()) {
            return;
        }
        for (CommandAction action : actions) {
            // Actions with a null type or any other type are skipped. For example, [BUTTON, null
            // type, SELECT] adds two children.
            if (action.getType() == null) {
                continue;
            }
            if (action.getType().equals(CommandAction.Type.BUTTON)) {
                addView(createButton(action));
            }
            if (action.getType().equals(CommandAction.Type.SELECT)) {
                addView(createSelectButton(action));
            }
        }
    }

    private MessageAttachmentActionButton createButton(CommandAction action) {
        MessageAttachmentActionButton button = new MessageAttachmentActionButton(getContext());
        button.setAction(action);
        button.setOnClickListener(this);
        return button;
    }

    private MessageAttachmentActionSelectButton createSelectButton(CommandAction action) {
        MessageAttachmentActionSelectButton button = new MessageAttachmentActionSelectButton(getContext());
        button.setAction(action);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // With no listener, or a view whose tag is not a CommandAction, the click is ignored.
        if (actionClickListener != null && tag instanceof CommandAction) {
            actionClickListener.onActionClicked((CommandAction) tag);
        }
    }

    /**
     * Receives the CommandAction of the tapped button.
     */
    public interface OnActionClickListener {

        void onActionClicked(CommandAction action);
    }
}
