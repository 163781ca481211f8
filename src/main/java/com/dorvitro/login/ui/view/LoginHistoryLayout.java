/*
 * Shows a clickable set of previously used tenants, each as a padded single-line label in a flow
 * layout, and reports which one the user taps. The container for the labels is created lazily from
 * a ViewStub on the first non-empty showHistory call and reused afterwards. Each call rebuilds the
 * labels from the given list, and each label emits its LoginFootPrint on click through a subject
 * exposed as a read-only Observable.
 */
package com.dorvitro.login.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.login.R;
import com.nex3z.flowlayout.FlowLayout;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class LoginHistoryLayout extends LinearLayout {

    /**
     * Null until the stub is first inflated; after that the stub is gone from the hierarchy, so
     * this reference is the only way back to the inflated view.
     */
    private View historyView;

    /**
     * Without replay, only subscribers present at the time of a tap receive it.
     */
    private PublishSubject<LoginFootPrint> selectedItemSubject = PublishSubject.create();

    public LoginHistoryLayout(Context context) {
        this(context, null);
    }

    public LoginHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_domain_history_viewstub, this, true);
    }

    public void showHistory(List<LoginFootPrint> history) {
        // An empty list leaves any labels shown before untouched; a null list throws here.
        if (history.isEmpty()) {
            return;
        }

        if (historyView == null) {
            //inflated되면 viewstub은 사라짐(GONE의 의미가 아님).
            ViewStub viewStub = findViewById(R.id.viewStub_history);
            // Set in code before inflating, overriding any layout named in the stub's XML.
            viewStub.setLayoutResource(R.layout.layout_domain_history);
            historyView = viewStub.inflate();
        }

        FlowLayout flowLayout = historyView.findViewById(R.id.flowlayout);
        // Clears labels from earlier calls so repeated calls do not stack duplicates.
        flowLayout.removeAllViews();

        for (LoginFootPrint footPrint : history) {
            flowLayout.addView(createHistoryItemView(footPrint));
        }
    }

    private TextView createHistoryItemView(LoginFootPrint footPrint) {
        TextView textView = new TextView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(layoutParams);
        textView.setText(footPrint.getTenantName());
        textView.setSingleLine();

        // The same dimension pads all four sides; getDimension returns a float that the cast
        // truncates to whole pixels.
        int horizontalPadding = (int) getResources().getDimension(R.dimen.login_tenant_history_textview_padding);
        textView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        // Together with setSingleLine, long tenant names are cut with an ellipsis at the end
        // instead of wrapping.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.a_5));
        TextViewCompat.setTextAppearance(textView, R.style.LoginFlowLayoutText);
        // The lambda captures this item's footprint, so each label reports its own entry.
        textView.setOnClickListener(v -> onHistoryItemClick(footPrint, v));
        return textView;
    }

    private void onHistoryItemClick(LoginFootPrint footPrint, View v) {
        selectedItemSubject.onNext(footPrint);
    }

    public Observable<LoginFootPrint> getSelectedItemObservable() {
        return selectedItemSubject.hide();
    }
}
