/*
 * Turns one message string into a list of TextViews, one per segment after MentionSpanner splits
 * out code blocks. Configure it with the setters, which return the builder for chaining, then call
 * build; each call inflates new views. The collapsed and raw-text flags choose among three
 * renderings: collapsed gives a short plain preview, raw text gives plain text with linked URLs,
 * and neither gives rendered mentions plus separate code-block views. The edited flag, selected
 * state and background id are applied to every returned view.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.dorvitro.messenger.util.ui.LinkTouchMovementMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageTextBuilder {
    private final Context context;
    private final String message;
    private final String tenantId;
    private boolean rawText = false;//원문 보기
    private boolean collapsed = false;//원본 메시지 관련
    private boolean edited = false;//edited 관련
    /**
     * Holds 15sp converted to pixels on this device, used when rendering mentions; for example, at
     * a scaled density of 2 it is 30.
     */
    private float textSizePx;

    private boolean selectedState = false;
    private int backgroundResId = -1;

    public MessageTextBuilder(Context context, String message, String tenantId) {
        this.context = context;
        this.message = message;
        this.tenantId = tenantId;
        this.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics());
    }

    public MessageTextBuilder setRawText(boolean rawText) {
        this.rawText = rawText;
        return this;
    }

    public MessageTextBuilder setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        return this;
    }

    public MessageTextBuilder setEdited(boolean edited) {
        this.edited = edited;
        return this;
    }

    public MessageTextBuilder setSelectedState(boolean selected) {
        this.selectedState = selected;
        return this;
    }

    /**
     * The value is stored as a background resource id and applied to every block view. It defaults
     * to -1, which leaves the views' backgrounds unset.
     */
    public MessageTextBuilder setBackgroundResId(int missedCount) {
        this.backgroundResId = missedCount;
        return this;
    }

    public List<View> build() {
        // A null or empty message yields an empty immutable list, so callers must not add to it.
        if (TextUtils.isEmpty(message)) return Collections.emptyList();

        List<String> codeBlockSplitMessage = new ArrayList<>();
        List<Integer> codeBlockSplitIndexList = new ArrayList<>();
        // Fills the two lists: the segments in order, and the indices of the segments that are
        // code blocks.
        MentionSpanner.splitCodeBlocks(message, codeBlockSplitMessage, codeBlockSplitIndexList);

        List<View> views = new ArrayList<>();

        for (int i = 0; i < codeBlockSplitMessage.size(); i++) {
            String block = codeBlockSplitMessage.get(i);
            // Spaces become non-breaking spaces so lines do not wrap at them; a null segment
            // becomes empty text.
            final String converted = (block == null) ? "" : block.replace(" ", "\u00a0");

            // A segment is rendered as a code block only in full mode; in collapsed or raw-text
            // mode it takes the plain text path like any other segment.
            boolean isCodeBlock = !codeBlockSplitIndexList.isEmpty() && codeBlockSplitIndexList.contains(i) && !collapsed && !rawText;

            View view;

            if (isCodeBlock) {
                TextView codeView = MessageCodeBlockView.create(context);
                // Code text gets no emoji or mention processing, only trimming.
                codeView.setText(converted.trim());
                view = codeView;
            } else {
                int textStyle = (collapsed || rawText) ? R.style.ChannelOriginalMessage : R.style.ChannelMessage_Normal;
                Context ctx = new ContextThemeWrapper(context, textStyle);
                TextView textView = (TextView) LayoutInflater.from(ctx).inflate(R.layout.customview_text, null, false);
                textView.setIncludeFontPadding(false);

                String withEmoji = EmojiUtil.toEmoji(converted);
                if (collapsed) {
                    // Markup is stripped and newlines become spaces, so the three-line limit
                    // counts wrapped lines of a single paragraph.
                    textView.setText(toPlainText(withEmoji));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setMaxLines(3);
                } else if (rawText) {
                    textView.setText(toPlainSpannable(withEmoji));
                    // LinkTouchMovementMethod makes the spans from linkifyUrls and renderMentions
                    // respond to touches; collapsed text gets no movement method.
                    textView.setMovementMethod(new LinkTouchMovementMethod(context, tenantId));
                } else {
                    Spannable rendered = MentionSpanner.renderMentions(context, withEmoji, textSizePx);
                    textView.setMovementMethod(new LinkTouchMovementMethod(context, tenantId));
                    textView.setText(rendered);
                }

                view = textView;
            }

            if (!codeBlockSplitIndexList.isEmpty() && !collapsed && !rawText) {
                // If the message contains any code block, every segment in full mode, not only the
                // code ones, gets an Integer.MAX_VALUE minimum width instead of its own text
                // width.
                view.setMinimumWidth(Integer.MAX_VALUE);
            }

            if (edited) {
                // Every segment, not just the last, gets a space and the edited label in light
                // gray at 70% of the text size. The cast below holds because both branches above
                // produce a TextView.
                SpannableString spannable = new SpannableString(context.getString(R.string.edited));
                spannable.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_gray)),
                        0,
                        spannable.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spannable.setSpan(
                        new RelativeSizeSpan(0.7f),
                        0,
                        spannable.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                ((TextView) view).append(" ");
                ((TextView) view).append(spannable);
            }


            applyBackground(view, isCodeBlock, backgroundResId);
            view.setSelected(selectedState);

            views.add(view);
        }
        return views;
    }

    private void applyBackground(View view, boolean isCodeBlock, int resId) {
        if (isCodeBlock) {
            // For code blocks, only the two bubble color ids are swapped for code-block shapes:
            // b_5 becomes the mine shape and a_10 the plain one. Any other id, including -1 and 0,
            // falls through to the general rule below.
            if (resId == R.color.b_5) {
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.code_block_shape_mine));
                return;
            } else if (resId == R.color.a_10) {
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.code_block_shape));
                return;
            }
        }
        // An id of -1 leaves the background alone. Any other id, 0 included, goes to
        // setBackgroundResource, where 0 removes the background.
        if (resId != -1) {
            view.setBackgroundResource(resId);
        }
    }

    private String toPlainText(String input) {
        // Mention markup is stripped first, then code-block markup, then inline-code markup;
        // newlines then become spaces, so a two-line message reads as one line.
        return MentionSpanner.stripInlineCodeMarkup(MentionSpanner.stripCodeBlockMarkup(MentionSpanner.stripMentionMarkup(input))).replaceAll("\n", " ");
    }

    private Spannable toPlainSpannable(String markupPlainText) {
        String plainText = toPlainText(markupPlainText);
        return MentionSpanner.linkifyUrls(plainText);
    }
}
