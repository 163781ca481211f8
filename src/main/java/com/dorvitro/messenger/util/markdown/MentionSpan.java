/*
 * Renders a mention label into a bitmap and wraps it in an ImageSpan, so a mention shows as one
 * pill-shaped image inside text while the span keeps the label and the markup url it stands for.
 * The constructor builds the bitmap inside the super call: one paint sizes the bitmap from the
 * label's ink width plus 10dp of padding per side and the font's ascent-to-descent height, then
 * the type's background and the centered label are drawn onto it.
 */
package com.dorvitro.messenger.util.markdown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dorvitro.messenger.R;

public class MentionSpan extends ImageSpan {

    /**
     * Markup the span stands for; serializeMentions writes it back in place of the label, and
     * urlExpandedLength adds its length.
     */
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    private static Bitmap renderBitmap(Context context, String mentionText, MentionType type, float textSize) {
        TextPaint textPaint = createTextPaint(context, textSize);

        int textWidth = measureTextWidth(context, mentionText, textPaint);
        int bitmapHeight = measureTextHeight(textPaint);

        // ARGB_4444 keeps an alpha channel, so the new bitmap starts transparent and the corners
        // outside a rounded background stay clear.
        Bitmap bitmap = Bitmap.createBitmap(textWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        drawBackground(canvas, ContextCompat.getDrawable(context, type.getBgRes()),
                textWidth, bitmapHeight);
        drawMentionText(canvas, textPaint, mentionText,
                ContextCompat.getColor(context, type.getTextColorRes()), textWidth);

        return bitmap;
    }

    private static TextPaint createTextPaint(Context context, float textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.notosanskr_regular_hestia));
        return paint;
    }

    /** Measures the mention label width in px, including horizontal padding. */
    private static int measureTextWidth(Context context, String mentionText, TextPaint textPaint) {
        // At density 3, 10dp is 30px, so a label 100px wide gives a 160px bitmap; the cast drops
        // fractional pixels.
        int paddingPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        Rect textBounds = new Rect();
        textPaint.getTextBounds(mentionText, 0, mentionText.length(), textBounds);
        return textBounds.width() + paddingPx * 2;
    }

    /** Measures the mention label height in px. */
    private static int measureTextHeight(TextPaint textPaint) {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Ascent is negative, so an ascent of -28 and a descent of 8 give a height of 36px.
        return fm.descent - fm.ascent;
    }

    private static int getBaseline(TextPaint textPaint) {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // The baseline sits |ascent| below the top, so the glyphs' descent ends exactly at the
        // bitmap's bottom edge.
        return Math.abs(fm.ascent);
    }

    private static void drawBackground(Canvas canvas, Drawable bg, int width, int height) {
        if (bg == null) {
            return;
        }
        // A radius of half the height turns the short ends into semicircles; other drawable types
        // keep their own shape.
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg).setCornerRadius(height / 2);
        }
        bg.setBounds(0, 0, width, height);
        bg.draw(canvas);
    }

    private static void drawMentionText(
            Canvas canvas,
            TextPaint paint,
            String mentionText,
            int textColor,
            int textWidth) {

        Paint textPaint = new Paint(paint);
        // Centered alignment makes x the label's midpoint, so textWidth / 2 splits the padding
        // evenly on both sides.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        canvas.drawText(
                mentionText,
                textWidth / 2,
                getBaseline(paint),
                textPaint);
    }

    public MentionSpan(Context context, String mentionText, MentionType type, String url, float textSize) {
        // super must run first, so the bitmap comes from static helpers before any field is set.
        super(context, renderBitmap(context, mentionText, type, textSize));
        this.url = url;
        this.name = mentionText;
    }
}
