/*
 * A compound header view that inflates its own layout into itself and shows a folder name next to
 * a count in parentheses. Every constructor runs init, so both text views are looked up before
 * setGroupNameCount can be used.
 */
package com.dorvitro.messenger.ui.main.starChannel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvitro.messenger.R;

public class StarGroupTitleView extends LinearLayout {
    private TextView groupNameText;
    private TextView countText;

    public StarGroupTitleView(Context context) {
        super(context);
        init(context);
    }

    public StarGroupTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StarGroupTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_favority_group_name, this, true);
        groupNameText = (TextView)findViewById(R.id.group_name);
        countText = (TextView)findViewById(R.id.count_text);

    }

    /**
     * A count of zero or below always shows " (0)". For example, 3 shows " (3)" and -1 shows "
     * (0)".
     */
    public void setGroupNameCount(String name, int count) {
        groupNameText.setText(name);
        if(count > 0)
            countText.setText(" (" + Integer.toString(count) + ")");
        else
            countText.setText(" (0)");
    }
}
