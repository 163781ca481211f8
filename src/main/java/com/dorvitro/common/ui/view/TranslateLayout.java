/*
 * Inflates a fixed layout and forwards clicks on two of its parts to one listener:
 * translateViewOriginal calls onFirstClicked and translateDescription calls onSecondClicked.
 */
package com.dorvitro.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvitro.common.ui.viewbinding.TranslateBinding;

public class TranslateLayout extends RelativeLayout {

    private final TranslateBinding binding;

    public TranslateLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, which inflates the layout and
        // attaches it to this view.
        this(context, null);
    }

    public TranslateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = TranslateBinding.inflate(inflater, this, true);
    }

    public void setTranslateLayoutListener(OnTranslateLayoutListener listener) {
        // Each call replaces both click handlers. The lambdas capture the listener, so passing
        // null keeps the views clickable but notifies nobody.
        binding.translateViewOriginal.setOnClickListener(v -> notifyFirstClicked(listener, v));
        binding.translateDescription.setOnClickListener(v -> notifySecondClicked(listener, v));
    }

    private static void notifyFirstClicked(OnTranslateLayoutListener listener, View view) {
        if (listener != null) {
            listener.onFirstClicked();
        }
    }

    private static void notifySecondClicked(OnTranslateLayoutListener listener, View view) {
        if (listener != null) {
            listener.onSecondClicked();
        }
    }

    public interface OnTranslateLayoutListener {

        void onFirstClicked();

        void onSecondClicked();
    }
}
