/*
 * Horizontal tab strip with one text tab per GatherTab constant (image, video, document, all).
 * Each tab's view id is its enum ordinal, which is also its child index, so a click maps straight
 * back to a GatherTab. Tab clicks are debounced and handled on the main thread by onClick, which
 * moves the selected state and publishes the tab's GatheringType through getClickEvent.
 */
package com.dorvitro.messenger.ui.search.gather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.domain.GatheringType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * 수집 탭(이미지 | 동영상 | 문서 | 전체) View
 */
public class GatherTabView extends LinearLayout implements View.OnClickListener {

    private int selectedIndex;
    private int previousIndex;

    // event
    private final PublishSubject<GatheringType> clickSubject =
            PublishSubject.create();

    public GatherTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GatherTabView(Context context) {
        this(context, null);
    }

    public GatherTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {
        // Starts with the first tab (IMAGE) selected and no previous tab; previousIndex stays -1
        // until the first click.
        this.previousIndex = -1;
        this.selectedIndex = 0;

        setOrientation(LinearLayout.HORIZONTAL);

        addTabs(context);
        getChildAt(selectedIndex).setSelected(true);
    }

    private void addTabs(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (GatherTab gatherTab : GatherTab.values()) {
            TextView tabView = (TextView) inflater.inflate(R.layout.item_gather_tab, this, false);
            tabView.setText(gatherTab.titleRes);
            // Using the ordinal as the id ties the id to the child index, because tabs are added
            // in enum order and no other children are added.
            tabView.setId(gatherTab.ordinal());
            tabView.setSelected(false);
            setTabClickListener(tabView);
            addView(tabView);
        }
    }

    private static void bindClick(View widget, ObservableEmitter<View> subscriber) {
        widget.setOnClickListener(subscriber::onNext);
    }

    private void setTabClickListener(View view) {
        // Only the last click within a 200 ms quiet period is handled, so a fast double tap
        // switches tabs once; debounce emits off the main thread, which is why observeOn comes
        // before onClick touches views.
        Observable
                .<View>create(subscriber -> bindClick(view, subscriber))
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onClick)
                .subscribe();
    }

    /**
     * Tab 클릭 이벤팅 전달 Observable
     *
     * @return Tab 클릭 이벤트 Observable 객체
     */
    public Observable<GatheringType> getClickEvent() {
        return clickSubject.hide();
    }

    @Override
    public void onClick(View v) {
        // Example: with IMAGE selected, tapping the VIDEO tab (id 1) deselects child 0, selects
        // child 1 and emits GatheringType.Video; tapping the selected tab again re-selects it and
        // emits its type again.
        previousIndex = selectedIndex;
        selectedIndex = v.getId();

        getChildAt(previousIndex).setSelected(false);
        getChildAt(selectedIndex).setSelected(true);

        clickSubject.onNext(GatherTab.values()[selectedIndex].gatheringType);
    }

    private enum GatherTab {
        IMAGE(GatheringType.Image, R.string.gather_tab_title_image),
        VIDEO(GatheringType.Video, R.string.gather_tab_title_video),
        DOCUMENT(GatheringType.Document, R.string.gather_tab_title_document),
        ALL(GatheringType.AllFiles, R.string.gather_tab_title_all),;

        private final GatheringType gatheringType;
        private final int titleRes;

        GatherTab(GatheringType gatheringType, int titleRes) {
            this.gatheringType = gatheringType;
            this.titleRes = titleRes;
        }
    }
}
