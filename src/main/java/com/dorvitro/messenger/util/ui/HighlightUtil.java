/*
 * Colors parts of text shown in a TextView. highlightText and highlightBuilderText color the first
 * case-insensitive match of a keyword, and setStrongHighlightText turns each <strong>…</strong>
 * pair into its inner text colored with R.color.b_3. Each method writes its result into the view
 * itself and does nothing when the view is null.
 */
package com.dorvitro.messenger.util.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.ResourceUtils;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightUtil {

    /**
     * The lazy ".*?" makes each opening tag pair with the nearest closing tag, so two tagged runs
     * give two matches. DOTALL lets the tagged text span line breaks.
     */
    private static final Pattern strongTagPattern = Pattern.compile("(?:<strong>)(.*?)(?:</strong>)", Pattern.DOTALL);

    public static void highlightText(TextView view, String fullText, int fontColorId, int highlightFontColorId, String keyword) {
        if (view == null || TextUtils.isEmpty(fullText)) {
            return;
        }

        // With no keyword the plain text is set and the base color is left as it was.
        if (TextUtils.isEmpty(keyword)) {
            view.setText(fullText);
            return;
        }

        view.setTextColor(ResourceUtils.getColor(view.getContext().getResources(), fontColorId));
        Spannable spannableText = new SpannableString(fullText);
        if (keyword != null && fullText.toLowerCase().contains(keyword.toLowerCase())) {
            // Only the first match is colored. Positions come from the lowercased copies, and the
            // end is clamped to the text length so the span never runs past the text; for example,
            // "Hello World" with keyword "world" colors 6 to 11.
            final int position = fullText.toLowerCase().indexOf(keyword.toLowerCase());
            spannableText.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(highlightFontColorId)), position, Math.min(position + keyword.length(), fullText.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannableText);
    }

    public static void highlightBuilderText(TextView view, SpannableStringBuilder fullText, int highlightFontColorId, String keyword) {
        if (view == null || fullText == null) {
            return;
        }

        if (StringUtils.isEmpty(keyword)) {
            view.setText(fullText);
        } else {
            String text = fullText.toString();
            if (keyword != null && text != null && text.toLowerCase().contains(keyword.toLowerCase())) {
                final int position = text.toLowerCase().indexOf(keyword.toLowerCase());
                // The span is set on the caller's builder, so that object is changed and the spans
                // it already holds stay.
                fullText.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(highlightFontColorId)), position, Math.min(position + keyword.length(), text.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(fullText);
        }
    }

    public static void setStrongHighlightText(TextView view, String text) {
        if (view != null && text != null) {
            int highlightColor = ContextCompat.getColor(view.getContext(), R.color.b_3);
            SpannableStringBuilder spannedText = new SpannableStringBuilder(text);
            Matcher matcher = strongTagPattern.matcher(text);
            int totalRemovedLength = 0;

            while (true) {
                while (matcher.find()) {
                    MatchResult group = matcher.toMatchResult();
                    String originalValue = group.group();
                    int tagLength = originalValue.length();
                    // The start tag "<strong>" ends at index 8, and the inner text runs up to the
                    // last "</".
                    int startTagEnd = originalValue.indexOf('>') + 1;
                    int endTagStart = originalValue.lastIndexOf("</");
                    String newValue = originalValue.substring(startTagEnd, endTagStart);
                    int newValueLength = newValue.length();
                    SpannableString strongNewValue = new SpannableString(newValue);
                    strongNewValue.setSpan(new ForegroundColorSpan(highlightColor), 0, newValueLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Match offsets refer to the original string, but each earlier replacement
                    // shortened the builder by the tag length it removed, so that running total is
                    // subtracted. For "a<strong>bc</strong>d<strong>e</strong>", the first match
                    // (1 to 20) becomes "bc" and removes 17 characters. The second match, at 21 to
                    // 39, is then replaced at 4 to 22.
                    int updatedSpanStart = group.start() - totalRemovedLength;
                    int updatedSpanEnd = group.end() - totalRemovedLength;
                    spannedText.replace(updatedSpanStart, updatedSpanEnd, strongNewValue);
                    totalRemovedLength += (tagLength - newValueLength);
                }
                view.setText(spannedText);
                return;
            }
        }
    }

}
