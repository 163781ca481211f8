/*
 * Publishes a RecyclerView's scroll state and visible item range as LiveData. The constructor
 * registers the tracker as a scroll listener, so every scroll-state change runs through
 * dispatchScrollState. setAdapter attaches a data observer whose onChanged reruns the same
 * dispatch after a 100 ms delay, with emission forced. The last emitted state and first visible
 * position are kept, so repeated events carrying the same values produce no new ScrollInfo.
 */
package com.dorvitro.messenger.ui.common;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollStateTracker extends RecyclerView.OnScrollListener {

    /**
     * Immutable snapshot handed to observers; both positions come from the adapter's numbering.
     */
    public static class ScrollInfo {
        public final int scrollState;
        public final int firstVisiblePosition;
        public final int lastVisiblePosition;

        ScrollInfo(int scrollState, int firstVisiblePosition, int lastVisiblePosition) {
            this.scrollState = scrollState;
            this.firstVisiblePosition = firstVisiblePosition;
            this.lastVisiblePosition = lastVisiblePosition;
        }
    }

    private final MutableLiveData<ScrollInfo> scrollInfoLiveData = new MutableLiveData<>();
    private RecyclerView recyclerView;
    /**
     * Starts at -1 so that the first dispatch with a real first position always emits.
     */
    private int lastFirstVisible = -1;
    private int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;

    private RecyclerView.Adapter adapter;
    /**
     * Only onChanged is overridden, and the other AdapterDataObserver callbacks are empty by
     * default. Item-range notifications such as notifyItemChanged therefore do not refresh the
     * published state.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            recyclerView.postDelayed(this::refreshScrollState, 100);
        }

        private void refreshScrollState() {
            dispatchScrollState(recyclerView, recyclerView.getScrollState(), true);
        }
    };

    public ScrollStateTracker(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(this);
    }

    /**
     * Moves the observer from the previous adapter to the new one; passing null only detaches it.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerAdapterDataObserver(adapterObserver);
        }
    }

    public LiveData<ScrollInfo> getScrollInfo() {
        return scrollInfoLiveData;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        dispatchScrollState(recyclerView, newState, false);
    }

    /**
     * Emits when the state or the first visible position differs from the last emission, or when
     * forced. A change in the last position alone emits nothing: IDLE/5/11 after IDLE/5/10 is
     * dropped. With no attached children it returns without emitting or updating the stored
     * values. LinearLayoutManager and its subclasses, such as GridLayoutManager, report positions
     * directly. Other layout managers fall back to the adapter positions of the first and last
     * attached children.
     */
    private void dispatchScrollState(@NonNull RecyclerView recyclerView, int newState, boolean forced) {
        int i = 0, visibleItemCount = recyclerView.getChildCount();
        if (visibleItemCount <= 0) {
            return;
        }

        int firstVisible = 0, lastVisible;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            lastVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(visibleItemCount - 1));
        }

        if ((lastScrollState != newState || lastFirstVisible != firstVisible) || forced) {
            lastScrollState = newState;
            lastFirstVisible = firstVisible;

            ScrollInfo info = new ScrollInfo(newState, firstVisible, lastVisible);
            scrollInfoLiveData.setValue(info);
        }
    }
}
