/*
 * Wraps one styled wheel of strings. Callers supply the list, text size, visible count, cyclic
 * flag and selection, and the wheel's selection events are passed on to an optional listener.
 */
package com.dorvitro.common.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorvitro.common.ui.viewbinding.TextPickerBinding;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class TextPickerView extends PickerView implements WheelPicker.OnItemSelectedListener {

    private TextPickerBinding binding;

    @Nullable
    private TextPickerView.OnItemSelectedListener itemSelectedListener;

    public TextPickerView(Context context) {
        super(context);
        init(context);
    }

    public TextPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = TextPickerBinding.inflate(inflater, this, true);

        applyDefaultStyle(binding.textPicker);

        // Routes the inner wheel's selections to onItemSelected below.
        binding.textPicker.setOnItemSelectedListener(this);
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setTextSize(int size) {
        binding.textPicker.setItemTextSize(size);
    }

    public void setTextList(@NonNull List<String> data) {
        binding.textPicker.setData(data);
    }
    public void setVisibleItemCount(int count) {
        binding.textPicker.setVisibleItemCount(count);
    }
    public void setCyclic(boolean isCyclic) {
        binding.textPicker.setCyclic(isCyclic);
    }
    /**
     * Positions index into the list last passed to setTextList.
     */
    public int getSelectedItemPosition() { return binding.textPicker.getSelectedItemPosition(); }

    public void setSelectedItemPosition(int selectedItemPosition) {
        binding.textPicker.setSelectedItemPosition(selectedItemPosition);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Without a listener the event is dropped before any type check.
        if (itemSelectedListener == null) return;
        // Only String items are forwarded with their position; any other item type is logged as an
        // error and not reported.
        if(data instanceof String) {
            itemSelectedListener.onItemSelected(this, (String)data, position);
        } else {
            BaseLog.e("Unexpected data type. type : " + data.getClass());
        }
    }

    /**
     * Receives the picker view itself, the selected string and its position in the list.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(TextPickerView view, String data, int position);
    }
}
