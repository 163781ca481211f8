/*
 * Holds a reply's content area. It inflates a layout containing a file view, a sticker view and a
 * container for arbitrary child views, and each show method makes one of the three visible while
 * hiding the other two. setContentViews with a null or empty list hides only the container and
 * leaves the file and sticker views as they were.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageFileView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageStickerView;

import java.io.File;
import java.util.List;

public class MessageReplyContentLayout extends LinearLayout {

    private MessageFileView fileView;

    private MessageStickerView stickerView;

    private LinearLayout innerContent;

    public MessageReplyContentLayout(Context context) {
        this(context, null);
    }

    public MessageReplyContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MessageReplyContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates into this layout, then applies the dimension resource as padding on all four sides.
     * Because this runs in the constructor after super, it replaces any padding set from
     * attributes.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_reply_content, this);
        fileView = (MessageFileView) findViewById(R.id.reply_file);
        stickerView = (MessageStickerView) findViewById(R.id.reply_sticker);
        innerContent = (LinearLayout) findViewById(R.id.inner_content);
        int p = (int) getResources().getDimension(R.dimen.reply_message_default_padding);
        setPadding(p, p, p, p);
    }

    public String showFileAttachment(AttachFile file, MessageFileView.FileActionListener fileActionListener) {
        // The click listener is attached before binding. The method returns whatever MIME type
        // bindAttachFile reports.
        fileView.setOnClickListener(fileActionListener);

        final String mimeType = fileView.bindAttachFile(file);
        fileView.resetFileInfoPadding();
        fileView.setVisibility(VISIBLE);
        stickerView.setVisibility(GONE);
        innerContent.setVisibility(GONE);

        return mimeType;
    }

    public boolean showLocalFile(File file, boolean isImage) {
        // Visibility is switched before binding, and the method returns bindLocalFile's result.
        fileView.setVisibility(VISIBLE);
        stickerView.setVisibility(GONE);
        innerContent.setVisibility(GONE);
        return fileView.bindLocalFile(file, isImage);
    }

    public void showSticker(Sticker sticker) {
        stickerView.setVisibility(VISIBLE);
        stickerView.replaceSticker(sticker);
        fileView.setVisibility(GONE);
        innerContent.setVisibility(GONE);
    }

    public void setContentViews(List<View> childViews) {
        // An empty or null list leaves the file and sticker views untouched.
        if (childViews == null || childViews.isEmpty()) {
            innerContent.setVisibility(GONE);
            return;
        }
        // Old children are removed first, so repeated calls replace the content instead of
        // appending.
        innerContent.removeAllViews();
        for (View v : childViews) {
            innerContent.addView(v);
        }
        innerContent.setVisibility(VISIBLE);
        fileView.setVisibility(GONE);
        stickerView.setVisibility(GONE);
    }
}
