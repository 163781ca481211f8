/*
 * A single filter cell showing a label and an archive badge, tagged with the FilterType it stands
 * for. Each call to setText updates the label and badge, then publishes the new label text to
 * subscribers of getItemChangedEventPublisher, which lets a dependent filter react when this one
 * changes.
 */
package com.dorvitro.messenger.ui.search.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.filter.FilterType;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class FilterItemView extends ConstraintLayout {

    private TextView textView;
    private TextView badgeView;
    private FilterType filterType;

    // event
    private final PublishSubject<String> itemChangedSubject = PublishSubject.create();

    public FilterItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public FilterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FilterItemView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public static FilterItemView create(Context context) {
        return new FilterItemView(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout and
        // are looked up from the returned root.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.view_filter_item, this, true);
        textView = view.findViewById(R.id.filter_item_text_view);
        badgeView = view.findViewById(R.id.icon_archive_badge);
    }

    public void setText(CharSequence text, boolean isArchivedChannel) {
        textView.setText(text);
        badgeView.setVisibility(isArchivedChannel ? VISIBLE : GONE);
        if (itemChangedSubject != null) {
            // A PublishSubject delivers only to current subscribers, so labels set before any
            // subscription, such as the initial one set while SearchMessageFilter builds the item,
            // are not replayed.
            itemChangedSubject.onNext(text.toString());
        }
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public Observable<String> getItemChangedEventPublisher() {
        // hide() hands out a plain Observable, so callers can subscribe but cannot push events
        // into the subject.
        return itemChangedSubject.hide();
    }

}
