/*
 * One file entry for the file tab of the gathered-content screen: an icon and a file name on a
 * fixed attachment background colour. The layout is inflated as soon as the view is constructed,
 * and callers then call setAttachFile to fill it.
 */
package com.dorvitro.messenger.ui.search.gather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.util.ui.FileIconUtil;

/**
 * 수집 - 파일 탭에서 사용되는 파일 아이템 (하나의 파일 표현) View
 *
 */
public class GatherFileView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;

    public GatherFileView(Context context) {
        this(context, null);
    }

    public GatherFileView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GatherFileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_gather_file, this);
        iconView = findViewById(R.id.image_file_icon);
        nameView = findViewById(R.id.text_file_name);
        // The background is set in code after inflation, so it applies to this view whatever the
        // inflated layout declares.
        setBackgroundColor(ContextCompat.getColor(context, R.color.link_attachment_bg));
    }

    public void setAttachFile(AttachFile file) {
        // The icon resource is chosen by FileIconUtil from the file name alone, and the same name
        // is shown as the label.
        int fileIcon = FileIconUtil.getFileIconRes(file.getFileName());
        iconView.setImageResource(fileIcon);
        nameView.setText(file.getFileName());
    }
}
