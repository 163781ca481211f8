/*
 * Renders a rich message attachment: a colored guide line, a header (title, author, tags,
 * description, thumbnail), a preview image, a list of fields and a column of action buttons. init
 * inflates the layout, caches the child views, and records the description's original top margin.
 * setAttachment binds the sections in order: header, preview image, fields, actions, then the
 * guide-line color. The bind steps set visibility outright rather than relying on earlier state,
 * and fields and actions remove old children first, so one instance can be rebound to another
 * attachment. The header container hides itself when all of its parts are hidden.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandField;
import com.dorvitro.messenger.ui.common.widget.AttachmentLinearLayout;
import com.dorvitro.messenger.util.common.ColorUtil;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Iterator;
import java.util.List;

public class MessageAttachmentView extends LinearLayout {

    private AttachmentLinearLayout rootLayout;

    private LinearLayout headerContainer;
    private View nameLayout;
    private TextView tagPrimaryView;
    private TextView authorNameView;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * The description's top margin from the layout, restored on each bind because the no-title
     * case sets it to 0.
     */
    private int descriptionTopMargin;
    private ImageView thumbnailView;
    private ImageView previewView;
    private TextView tagsView;
    private LinearLayout fieldContainer;

    private MessageAttachmentActionView actionView;

    public MessageAttachmentView(Context context) {
        super(context);
        init(context);
    }

    public MessageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    init(context);
    }

    public MessageAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_channel_log_attachment, this, true);

        rootLayout = (AttachmentLinearLayout) findViewById(R.id.rootView);

        headerContainer = (LinearLayout) findViewById(R.id.header_container);

        nameLayout = findViewById(R.id.name_layout);
        tagPrimaryView = findViewById(R.id.text_tag_primary);
        authorNameView = findViewById(R.id.text_author_name);

        titleView = findViewById(R.id.text_title);
        descriptionView = findViewById(R.id.text_or_description);
        // Read here, before any bind has had a chance to change it.
        descriptionTopMargin = ((LinearLayout.LayoutParams) descriptionView.getLayoutParams()).topMargin;
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);
        previewView = findViewById(R.id.preview);
        tagsView = findViewById(R.id.text_tags);

        fieldContainer = findViewById(R.id.field_container);

        actionView = (MessageAttachmentActionView) findViewById(R.id.action);
    }

    /**
     * bindHeader also sets this visibility, so a value set here before setAttachment is
     * overwritten by it.
     */
    public void setHeaderContainerVisibility(int visibility) {
        headerContainer.setVisibility(visibility);
    }

    public void setGuideLineWidth(int guideLineWidth) {
        rootLayout.setGuideLineWidth(guideLineWidth);
    }

    public void setAttachment(Attachment attachment, OnCommandActionClickListener listener) {
        bindHeader(attachment);
        bindImage(attachment);
        bindFields(attachment.getFields());
        bindActions(attachment.getActions(), listener);
        // The color is passed through as given, with no check here.
        rootLayout.setGuideLineColor(attachment.getColor());
    }

    private void bindHeader(Attachment attachment) {
        bindTitle(attachment);
        bindAuthorAndTags(attachment);
        bindDescription(attachment);
        // The thumbnail belongs to the header, and its visibility counts toward hiding the header
        // container below.
        loadImage(thumbnailView, attachment.getThumbUrl());

        // The header is hidden only when all four parts are GONE. The tag views sit inside
        // nameLayout, so they are covered by its visibility.
        if (titleView.getVisibility() == GONE
                && nameLayout.getVisibility() == GONE
                && descriptionView.getVisibility() == GONE
                && thumbnailView.getVisibility() == GONE) {
            headerContainer.setVisibility(GONE);
        } else {
            headerContainer.setVisibility(VISIBLE);
        }
    }

    private void bindTitle(Attachment attachment) {
        String title = attachment.getTitle();
        String titleLink = attachment.getTitleLink();
        // The view is reset to visible and the margin restored first, because a previous bind may
        // have hidden the title and zeroed the margin.
        titleView.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) descriptionView.getLayoutParams()).topMargin = descriptionTopMargin;

        // A title wins. Without one, the title link is shown as plain text. With neither, the
        // title is hidden and the description moves up by zeroing its top margin.
        if (StringUtils.isNullOrEmpty(title)) {
            if (StringUtils.isNotEmpty(titleLink)) {
                titleView.setText(titleLink);
            } else {
                titleView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
                params.topMargin = 0;
            }

        } else {
            titleView.setText(title);
        }
    }

    private void bindAuthorAndTags(Attachment attachment) {
        String authorName = attachment.getAuthorName();
        String tags = attachment.getTag();
        // The name row shows when either the author or the tags are present, and hides when both
        // are empty.
        if (StringUtils.isNullOrEmpty(authorName) && StringUtils.isNullOrEmpty(tags)) {
            nameLayout.setVisibility(View.GONE);
        } else {
            nameLayout.setVisibility(View.VISIBLE);

            if (tags == null || tags.isEmpty()) {
                tagPrimaryView.setVisibility(View.GONE);
                tagsView.setVisibility(View.GONE);
            } else {
                String tagString = attachment.getTag();
                // For "news,sports", count is 2 and the primary tag is "news". For ",", split
                // drops the trailing empty strings and returns an empty array, so count is 0 and
                // both tag views are hidden.
                int count = attachment.getTag().split(",").length;
                if (count == 0) {
                    tagPrimaryView.setVisibility(View.GONE);
                    tagsView.setVisibility(View.GONE);
                } else {
                    String primaryTag = attachment.getTag().split(",")[0];

                    String tagColor = attachment.getTagColor();
                    // Any '#' is stripped and one is put back, so "ff0000" and "#ff0000" both
                    // become "#ff0000". An empty or invalid color falls back to #007cff.
                    if (tagColor == null || tagColor.isEmpty() || !ColorUtil.isValidColor("#" + tagColor.replace("#", "")))
                        tagColor = "#007cff";
                    else
                        tagColor = "#" + tagColor.replace("#", "");
                    int _tagColor;
                    // If parsing still fails, the error is logged and the same default blue is
                    // used.
                    try {
                        _tagColor = Color.parseColor(tagColor.toLowerCase());
                    } catch (IllegalArgumentException e) {
                        BaseLog.e("parseTagColor error :: color = " + tagColor, e);
                        _tagColor = Color.parseColor("#007cff");
                    }
                    tagPrimaryView.setVisibility(View.VISIBLE);
                    tagsView.setVisibility(View.VISIBLE);
                    tagPrimaryView.setText(primaryTag);
                    tagPrimaryView.setBackgroundColor(_tagColor);
                    // The full comma-separated string is shown unchanged; the primary tag also
                    // appears on its own colored label.
                    tagsView.setText(tagString);
                }
            }

            // Inside a visible name row, the author view hides by itself when only tags are
            // present.
            if (authorName == null || authorName.isEmpty()) {
                authorNameView.setVisibility(View.GONE);
            } else {
                authorNameView.setVisibility(View.VISIBLE);
                authorNameView.setText(authorName);
            }
        }
    }

    private void bindDescription(Attachment attachment) {
        String description;
        // Non-empty text wins over description; when both are empty, the description view is
        // hidden.
        if (TextUtils.isEmpty(attachment.getText())) {
            description = attachment.getDescription();
        } else {
            description = attachment.getText();
        }

        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            String emojiText = EmojiUtil.toEmoji(description);
            Spannable markedupText = MentionSpanner.renderHtmlMentions(getContext(), emojiText, descriptionView.getTextSize());
            // Link spans are removed, so URLs in the description show as plain text, unlike field
            // values, whose links stay tappable.
            URLSpan[] urls = markedupText.getSpans(0, markedupText.length(), URLSpan.class);
            if (urls != null) {
                for (URLSpan span : urls)
                    markedupText.removeSpan(span);

            }

            descriptionView.setText(markedupText);
        }
    }

    private void bindImage(Attachment attachment) {
        String imageUrl = attachment.getImage();
        String imageStr = attachment.getImageUrl();

        // image takes priority over imageUrl; when both are empty, the preview is hidden.
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(imageStr)) {
            clearImage(previewView);
        } else if (TextUtils.isEmpty(imageUrl)) {
            loadImage(previewView, imageStr);
        } else {
            loadImage(previewView, imageUrl);
        }
    }

    private void clearImage(ImageView imageView) {
        // An empty URL takes the hide branch in loadImage.
        loadImage(imageView, "");
    }

    private void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            if (url.startsWith("//")) {
                ImageLoader2.loadWithErrorResource("https:" + url, imageView, R.drawable.ic_noimage);
            } else {
                ImageLoader2.loadWithErrorResource(url, imageView, R.drawable.ic_noimage);
            }
        }
    }

    private void bindFields(List<CommandField> fields) {
        // Hiding and clearing first means rebinding never appends to old rows, and an empty list
        // leaves the container hidden.
        fieldContainer.setVisibility(View.GONE);
        fieldContainer.removeAllViews();

        if (fields == null || fields.isEmpty()) {
            return;
        }

        Iterator<CommandField> iterator = fields.iterator();
        while (iterator.hasNext()) {
            CommandField field = iterator.next();
            if (field == null) {
                continue;
            }

            MessageAttachmentFieldView fieldView = new MessageAttachmentFieldView(getContext());

            // Short fields pair up two per row. For [short A, short B, long C, short D], the rows
            // are A|B, then C, then D. D is alone because no field follows it.
            if (field.isShortFlag() && iterator.hasNext()) {
                CommandField nextField = iterator.next();
                // The null that follows is consumed, and the short field gets a row of its own.
                if (nextField == null) {
                    fieldView.setField(field);
                    fieldContainer.addView(fieldView);

                } else if (nextField.isShortFlag()) {
                    fieldView.setField(field, nextField);
                    fieldContainer.addView(fieldView);

                } else {
                    // A short field followed by a long one gives two separate rows, and the long
                    // field is consumed here.
                    MessageAttachmentFieldView nextFieldView = new MessageAttachmentFieldView(getContext());
                    fieldView.setField(field);
                    nextFieldView.setField(nextField);
                    fieldContainer.addView(fieldView);
                    fieldContainer.addView(nextFieldView);
                }

            } else {
                fieldView.setField(field);
                fieldContainer.addView(fieldView);
            }
        }

        // The container shows only if at least one row was added; a list of only nulls leaves it
        // hidden.
        if (fieldContainer.getChildCount() > 0) {
            fieldContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindActions(List<CommandAction> actions, OnCommandActionClickListener listener) {
        actionView.setVisibility(GONE);
        // Old buttons are removed before setActions, because setActions only appends.
        actionView.removeAllViews();
        if (actions == null || actions.isEmpty()) {
            return;
        }
        actionView.setActions(actions);
        actionView.setVisibility(VISIBLE);
        if (listener != null) {
            // The lambda forwards each tapped action to the OnCommandActionClickListener passed in
            // for this bind.
            actionView.setOnActionClickListener(action -> dispatchCommandAction(listener, action));
        }
    }

    private static void dispatchCommandAction(OnCommandActionClickListener listener, CommandAction action) {
        listener.onCommandActionClick(action);
    }

    /**
     * Receives the CommandAction of a tapped attachment button.
     */
    public interface OnCommandActionClickListener {
        void onCommandActionClick(CommandAction action);
    }
}
