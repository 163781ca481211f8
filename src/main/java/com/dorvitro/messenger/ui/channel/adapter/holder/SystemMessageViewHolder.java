/*
 * Renders a system-message row in the channel log: the factory inflates the row layout, and the
 * constructor looks up the text, divider and container views and hides the divider's new-message
 * mark. bind first resets the row, then fills the divider text from the sent time and message
 * text, and passes the sequence number, shared last-read time and sent time to the divider view.
 * Last, it picks the bottom margin by comparing this message's type with the previous message's
 * type.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageDividerView;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.ui.MessageUtil;

import java.util.Date;

public class SystemMessageViewHolder extends RecyclerView.ViewHolder {

    private TextView        dividerText;
    private MessageDividerView   dividerView;
    private View            systemMsgLayout;

    public static SystemMessageViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_channel_log_type_system, parent, false);
        return new SystemMessageViewHolder(view);
    }

    private SystemMessageViewHolder(View itemView) {
        super(itemView);
        systemMsgLayout = itemView.findViewById(R.id.system_msg_layout);
        dividerText = itemView.findViewById(R.id.text_systemmsg_divider);
        dividerView = itemView.findViewById(R.id.log_divider);
        // Set once here rather than in bind, so every bind keeps the new-message mark hidden
        // unless the divider view changes it itself.
        dividerView.setNewMessageVisible(false);
    }

    public void bind(Message current, Message last, Date sharedLastReadAt) {
        // Clearing first stops a recycled holder from showing text left over from the message it
        // showed before.
        clearView();
        bindDividerText(current.getSentAt(), current.getText());
        updateDivider(current.getSeq(), sharedLastReadAt, current.getSentAt());
        // A run of system messages of the same type sits tight with no bottom margin; a null last
        // message, or a type change, gets the dimension-based margin.
        if (last != null && current.getType() == last.getType()) {
            setBottomMargin(0);
        }
        else {
            setBottomMargin(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.system_message_bottom_margin));
        }
    }

    private void bindDividerText(Date date, String message) {
        String dateText = MessageUtil.getSystemMessage(itemView.getContext(), date, message);
        if (StringUtils.isEmpty(dateText)) {
            dividerText.setVisibility(View.GONE);
        }
        else {
            // Non-breaking spaces keep the TextView from wrapping the text at its spaces.
            dateText = dateText.replaceAll(" ", "\u00A0");
            dividerText.setText(dateText);
            dividerText.setVisibility(View.VISIBLE);
        }
    }

    private void setBottomMargin(int bottomMargin) {
        // The container must sit in a LinearLayout, or this cast throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) systemMsgLayout.getLayoutParams();
        params.bottomMargin = bottomMargin;
    }

    private void updateDivider(long seq, Date sharedLastReadAt, Date sentAt) {
        dividerView.bindDate(seq, sharedLastReadAt, sentAt);
    }

    private void clearView() {
        // Only the text is reset here; bindDividerText then sets the visibility for the new
        // message.
        dividerText.setText("");
        dividerView.clearView();
    }

}
