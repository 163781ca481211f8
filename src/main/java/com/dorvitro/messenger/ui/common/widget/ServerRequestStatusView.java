/*
 * Lists the server requests currently in progress as one white, centered line of text per string
 * resource, inside a container inflated from a layout. Each setStatus call rebuilds the whole list
 * from the given ids, in array order, and hides the view when there are none.
 */
package com.dorvitro.messenger.ui.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;

/**
 * 서버로 상태 변경을 요청한 상황을 나타내는 뷰
 */
public class ServerRequestStatusView extends LinearLayout {

    private LinearLayout statusList;

    public ServerRequestStatusView(Context context) {
        super(context);
        initView();
    }

    public ServerRequestStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ServerRequestStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_server_request_status, this);
        this.statusList = findViewById(R.id.status_list);
    }

    /**
     * 서버 통신 상탯값
     *
     * @param statusResourceIds 문자열 리소스 배열
     */
    public void setStatus(Integer[] statusResourceIds) {
        // Old lines stay in place while hidden; they are cleared by the next non-empty call.
        if (statusResourceIds == null || statusResourceIds.length == 0) {
            // 현재 서버로 상태를 요청 한 내역이 없다.
            setVisibility(GONE);
            return;
        }

        // Clearing first means a call with [a, b] after [a, b, c] shows exactly two lines, not
        // five.
        statusList.removeAllViews();

        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }

        for (Integer statusResourceId : statusResourceIds) {
            TextView statusTextView = createStatusTextView();
            statusTextView.setVisibility(VISIBLE);
            // Each id is taken as a string resource id, not as text.
            statusTextView.setText(statusResourceId);
            statusList.addView(statusTextView);
        }
    }

    private TextView createStatusTextView() {
        TextView statusTextView = new TextView(getContext());

        // LinearLayout params match statusList's type; the text size below is in dp rather than
        // sp, so it ignores the user's font scale.
        LayoutParams childLayoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusTextView.setLayoutParams(childLayoutParams);

        statusTextView.setGravity(Gravity.CENTER);
        statusTextView.setIncludeFontPadding(false);
        statusTextView.setTextColor(Color.WHITE);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        return statusTextView;
    }
}
