/*
 * Row of filter items for message search results, built once from a style attribute that chooses
 * which FilterTypes appear. The constructor creates the click subject, reads the style, inflates
 * the container and then adds one FilterItemView per type in the style's order. Clicks on any item
 * are forwarded as that item's FilterType through getFilterClickObservable. A child type listens
 * to its parent item's label changes, so when setItem changes the parent, the child is reset to
 * its default title with no badge.
 */
package com.dorvitro.messenger.ui.search.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.filter.FilterType;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 메시지 검색 결과 필터 요소 View
 */
public class SearchMessageFilter extends LinearLayout {

    private LinearLayout filterContainer;
    private PublishSubject<FilterType> filterClickSubject;

    private FilterViewStyle style;

    public SearchMessageFilter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchMessageFilter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filterClickSubject = PublishSubject.create();
        // readStyle must run before addFilterItems, which reads the style field it sets, and
        // inflateLayout must also come first so that filterContainer is non-null.
        readStyle(context, attrs, defStyleAttr);
        inflateLayout();
        addFilterItems(style);
    }

    public SearchMessageFilter(Context context) {
        this(context, null);
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_filter, this, true);
        filterContainer = findViewById(R.id.search_filter_root);
    }

    private void readStyle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Without XML attributes, as when built in code, the style defaults to CHANNEL, a single
        // channel filter.
        if (attrs == null) {
            this.style = FilterViewStyle.CHANNEL;
            return;
        }

        final TypedArray typedArray =
                context.getTheme()
                        .obtainStyledAttributes(
                                attrs, R.styleable.SearchMessageFilter, defStyleAttr, 0);

        // Reads index 0 of the SearchMessageFilter styleable, defaulting to 0 (CHANNEL); a value
        // of 2 selects CHANNEL_AND_MENTION, and an unknown value makes fromId throw
        // IllegalArgumentException.
        this.style = FilterViewStyle.fromId(typedArray.getInt(0, 0));
        typedArray.recycle();
    }

    private void addFilterItems(FilterViewStyle style) {
        for (final FilterType filterType : style.filterTypes) {
            filterContainer.addView(createFilterItem(filterType));
        }
    }

    private FilterItemView createFilterItem(final FilterType filterType) {
        final FilterItemView filterItem = FilterItemView.create(getContext());
        filterItem.setFilterType(filterType);
        filterItem.setText(getContext().getString(filterType.getTopItemResId()), false);
        filterItem.setOnClickListener(view -> onFilterItemClicked(filterType, view));

        // This runs before the item is added to the container, so the parent must appear earlier
        // in the style's list; with no earlier parent item, nothing is subscribed.
        observeParentChanges(filterType, filterType.getParentFilterType());

        // Zero width with weight 1 shares the row's width evenly, so in a two-item style each item
        // takes half.
        final LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        filterItem.setLayoutParams(layoutParams);
        return filterItem;
    }

    private void onFilterItemClicked(FilterType filterType, View view) {
        filterClickSubject.onNext(filterType);
    }

    private void observeParentChanges(final FilterType filterType, final FilterType parentType) {
        final FilterItemView parentFilterItem = findItem(parentType);
        if (parentFilterItem != null) {
            parentFilterItem
                    .getItemChangedEventPublisher()
                    .subscribe((newTitle) -> onParentChanged(filterType, newTitle));
        }
    }

    private void onParentChanged(FilterType filterType, String newParentTitle) {
        // The parent's new title is not used; the child always goes back to its default top text
        // with the badge hidden.
        refreshItem(filterType);
    }

    /**
     * 필터 클릭 이벤트를 전달하는 Observable
     *
     * @return 클릭된 필터의 이벤트를 전달하는 Observable 객체
     */
    public Observable<FilterType> getFilterClickObservable() {
        return filterClickSubject.hide();
    }

    /**
     * 해당 타입에 해당하는 필터 요소의 텍스트를 변경
     *
     * @param filterType 택스트를 변경할 필터 요소의 타입
     * @param newText 변경될 뷰의 텍스트
     * @param isArchivedChannel 해당필터가 아카이브채널 이라면 뱃지를 표시하기 위한변수
     */
    public void setItem(FilterType filterType, @Nullable String newText, boolean isArchivedChannel) {
        final FilterItemView targetItem = findItem(filterType);
        if (targetItem != null) {
            // The item's setText needs a non-null text, so a null one is shown as empty.
            targetItem.setText(newText == null ? "" : newText, isArchivedChannel);
        }
    }

    private void refreshItem(@NonNull FilterType filterType) {
        setItem(filterType, getContext().getString(filterType.getTopItemResId()), false);
    }

    /**
     * Linear scan that casts every container child to FilterItemView and returns the first whose
     * type equals the argument, or null when none matches.
     */
    private FilterItemView findItem(final FilterType filterType) {
        for (int i = 0; i < filterContainer.getChildCount(); i++) {
            final FilterItemView item = (FilterItemView) filterContainer.getChildAt(i);
            if (item.getFilterType().equals(filterType)) {
                return item;
            }
        }
        return null;
    }

    private enum FilterViewStyle {
        CHANNEL(0, FilterType.CHANNEL),
        /**
         * setParentFilterType runs while these constants are built, and the FilterType it returns
         * is the one listed as the second item.
         */
        CHANNEL_AND_MEMBER(1, FilterType.CHANNEL, FilterType.MEMBER.setParentFilterType(FilterType.CHANNEL)),
        CHANNEL_AND_MENTION(2, FilterType.CHANNEL, FilterType.MENTION.setParentFilterType(FilterType.CHANNEL)),
        ;

        private final int styleId;
        private final FilterType[] filterTypes;

        FilterViewStyle(int styleId, FilterType... filterTypes) {
            this.styleId = styleId;
            this.filterTypes = filterTypes;
        }

        static FilterViewStyle fromId(int id) {
            for (final FilterViewStyle style : values()) {
                if (style.styleId == id) {
                    return style;
                }
            }
            throw new IllegalArgumentException("This is an invalid styleId - " + id);
        }
    }
}
