/*
 * Draws a vertical guide bar of configurable color and width along the left edge of a
 * LinearLayout, over its children, followed by a thin separator line just to its right. Color and
 * width come from XML attributes at construction or from the setters later, and a width of zero or
 * less turns the drawing off. The string color setter turns color names and hex text into a color
 * int and passes it to the int setter, which redraws only when the value changes.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.ColorUtil;

import java.util.HashSet;

public class AttachmentLinearLayout extends LinearLayout {

    @ColorInt
    private int guideLineColor;
    private int guideLineWidth;

    // Color.parseColor가 이름으로 인식하는 색상
    private HashSet<String> colorNames = new HashSet<String>() {{
        add("red");
        add("blue");
        add("green");
        add("black");
        add("white");
        add("gray");
        add("cyan");
        add("magenta");
        add("yellow");
        add("lightgray");
        add("darkgray");
        add("grey");
        add("lightgrey");
        add("darkgrey");
        add("aqua");
        add("fuchsia");
        add("lime");
        add("maroon");
        add("navy");
        add("olive");
        add("purple");
        add("silver");
        add("teal");
    }};

    public AttachmentLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AttachmentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AttachmentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes the color and width stay 0, so nothing is drawn until
        // setGuideLineWidth gives a positive width.
        if (attrs == null) {
            return;
        }
        int[] attributes = R.styleable.AttachmentLinearLayout;
        Resources.Theme theme = context.getTheme();
        final TypedArray attributeArray = theme.obtainStyledAttributes(attrs, attributes, -1, -1);
        // Indexes 0 and 1 are the styleable's color and width entries; a missing color falls back
        // to the same default hex the string setter uses, and a missing width gives 0, which means
        // no bar.
        guideLineColor = attributeArray.getColor(0, Color.parseColor("#4757c4"));
        guideLineWidth = attributeArray.getDimensionPixelSize(1, 0);
        attributeArray.recycle();
    }

    public void setGuideLineWidth(int guideLineWidth) {
        this.guideLineWidth = guideLineWidth;
    }

    public void setGuideLineColor(@ColorInt int color) {
        if (guideLineColor == color) {
            return;
        }
        guideLineColor = color;
        invalidate();
    }

    public void setGuideLineColor(String color) {
        // Worked paths: null or "" uses the default; "ff0000" and "##ff0000" both become "#ff0000"
        // because every '#' is stripped before one is prepended; text that fails ColorUtil's
        // check, or that Color.parseColor rejects, also ends at the default.
        if (color == null || color.isEmpty()) {
            color = "#4757c4";
        } else if (!colorNames.contains(color)) {
            color = "#" + color.replace("#", "");
            if (!ColorUtil.isValidHexColor(color)) {
                color = "#4757c4";
            }
        }
        int defaultColor = Color.parseColor("#4757c4");
        int parsedColor;
        try {
            parsedColor = Color.parseColor(color.toLowerCase());
        } catch (IllegalArgumentException e) {
            parsedColor = defaultColor;
        }
        setGuideLineColor(parsedColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bar and the separator paint over any child content at
        // the left edge.
        super.dispatchDraw(canvas);
        if (guideLineWidth <= 0) return;

        int height = canvas.getHeight();

        Rect r1 = new Rect(0, 0, guideLineWidth, height);
        Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p1.setStyle(Paint.Style.FILL);
        p1.setColor(guideLineColor);
        canvas.drawRect(r1, p1);

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p2.setStyle(Paint.Style.STROKE);
        p2.setStrokeWidth(MediaUtil.dpToPx(0.5f));
        p2.setColor(Color.parseColor("#0f000000"));

        // The separator sits one pixel past the bar, e.g. at x = 9 for an 8 px bar, and spans the
        // canvas height with a 0.5 dp stroke.
        canvas.drawLine(guideLineWidth + 1, 0, guideLineWidth + 1, height, p2);
    }
}
