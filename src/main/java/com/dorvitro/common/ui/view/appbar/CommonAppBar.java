/*
 * An app-bar layout inflated through a view binding that holds a title, a left button and a right
 * button. Each public method forwards one setting to the matching bound child, and subclasses can
 * reach the children through the protected binding.
 */
package com.dorvitro.common.ui.view.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dorvitro.common.ui.viewbinding.AppBarBinding;

public class CommonAppBar extends LinearLayout {

    /**
     * Created in init during construction, so every setter can use it as soon as the view exists.
     */
    protected AppBarBinding binding;

    public CommonAppBar(Context context) {
        this(context, null);
    }

    public CommonAppBar(Context context, @Nullable AttributeSet attrs) {
        // All constructors funnel into the three-argument one, so the binding is inflated exactly
        // once.
        this(context, attrs, 0);
    }

    public CommonAppBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        binding = AppBarBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    public void setTitle(@StringRes int titleRes) {
        binding.title.setText(titleRes);
    }

    public void setTitle(String title) {
        binding.title.setText(title);
    }

    public void setRightBtnEnabled(boolean enabled) {
        binding.btnRight.setEnabled(enabled);
    }

    public void setRightBtnText(@StringRes int titleRes) {
        // Giving the right button text is also what makes it visible; the other setters leave
        // visibility unchanged.
        binding.btnRight.setText(titleRes);
        binding.btnRight.setVisibility(View.VISIBLE);
    }

    public void setRightBtnListener(OnClickListener listener) {
        binding.btnRight.setOnClickListener(listener);
    }

    public void setLeftBtnIcon(@DrawableRes int iconRes) {
        binding.btnLeft.setIcon(iconRes);
    }

    public void setLeftBtnListener(OnClickListener listener) {
        binding.btnLeft.setOnClickListener(listener);
    }
}
