/*
 * Watches a RecyclerView's scrolling and publishes edge events. PREFETCH_* fires when the visible
 * rows come within prefetchThreshold items of either end, and REACH_* when the first or last item
 * itself is visible. Each onScrolled computes the first and last visible adapter positions and the
 * item count, skips unusable cases, then lets dispatchScrollState choose bottom, top or the middle
 * zone. Two flags shared by both edges gate emission, and only the middle zone clears them, so
 * each edge visit produces at most one PREFETCH and one REACH. Subscribers get the events
 * throttled through getScrollStateObservable.
 */
package com.dorvitro.messenger.util.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class VerticalOverScrollPreFetchHelper extends RecyclerView.OnScrollListener {

    public enum OverScrollState {
        PREFETCH_TOP,
        PREFETCH_BOTTOM,
        REACH_TOP,
        REACH_BOTTOM
    }

    private final class ScrollPositionData {
        final int firstChildAdapterPosition;
        final int lastChildAdapterPosition;
        final int adapterChildCount;

        ScrollPositionData(int firstChildAdapterPosition, int lastChildAdapterPosition, int adapterChildCount) {
            this.firstChildAdapterPosition = firstChildAdapterPosition;
            this.lastChildAdapterPosition = lastChildAdapterPosition;
            this.adapterChildCount = adapterChildCount;
        }

        @Override
        public String toString() {
            return "VerticalOverScrollPreFetchHelper.ScrollPositionData(firstChildAdapterPosition=" + this.firstChildAdapterPosition + ", lastChildAdapterPosition=" + this.lastChildAdapterPosition + ", adapterChildCount=" + this.adapterChildCount + ")";
        }
    }
    /**
     * Distance in items from either end that counts as near. It is also the minimum list size:
     * lists of this many items or fewer are ignored.
     */
    private int prefetchThreshold;
    private PublishSubject<OverScrollState> stateSubject = PublishSubject.create();
    /**
     * Starts true, so after construction no PREFETCH fires until the list has passed through the
     * middle zone; a REACH can still fire first.
     */
    private volatile boolean prefetchActive;
    /**
     * Set once a REACH state is sent. It is shared by both edges and cleared only in the middle
     * zone.
     */
    private volatile boolean edgeReported;

    public VerticalOverScrollPreFetchHelper() {
        this(5);
    }

    public VerticalOverScrollPreFetchHelper(int prefetchThreshold) {
        super();
        this.prefetchThreshold = prefetchThreshold;
        this.prefetchActive = true;
        this.edgeReported = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Uses the first and last attached children, so the positions follow layout order. Each is
        // -1 when there are no children or the child has no adapter position.
        int firstChildAdapterPosition = findFirstVisiblePosition(recyclerView);
        int lastChildAdapterPosition = findLastVisiblePosition(recyclerView);

        int adapterChildCount = countItems(recyclerView);
        ScrollPositionData positionData = new ScrollPositionData(firstChildAdapterPosition, lastChildAdapterPosition, adapterChildCount);

        if (shouldSkipUpdate(positionData)) {
            return;
        }

        dispatchScrollState(positionData);
    }

    public Observable<OverScrollState> getScrollStateObservable() {
        // hide() stops subscribers from casting back to the subject. throttleFirst passes the
        // first event in each 100 ms window and drops the rest, so a state emitted within 100 ms
        // of another, such as a REACH right after a PREFETCH, is not delivered.
        return stateSubject.hide().throttleFirst(100, TimeUnit.MILLISECONDS);
    }

    private int findFirstVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() == 0) {
            return -1;
        }
        View childFirstRow = recyclerView.getChildAt(0);
        return recyclerView.getChildAdapterPosition(childFirstRow);
    }

    private int findLastVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() == 0) {
            return -1;
        }
        View childLastRow = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        return recyclerView.getChildAdapterPosition(childLastRow);
    }

    private int countItems(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    private boolean shouldSkipUpdate(ScrollPositionData positionData) {
        // E.g. with the default threshold of 5, a 5-item list never emits anything.
        return positionData.firstChildAdapterPosition < 0
                || positionData.lastChildAdapterPosition < 0
                || positionData.adapterChildCount <= prefetchThreshold;
    }

    private void dispatchScrollState(ScrollPositionData positionData) {
        // Bottom is checked first, so it wins when a short list is near both ends.
        if (isNearBottom(positionData)) {
            emitBottomState(positionData);
        } else if (isNearTop(positionData.firstChildAdapterPosition)) {
            emitTopState(positionData.firstChildAdapterPosition);
        } else {
            // The middle zone re-arms both flags for the next edge visit.
            prefetchActive = false;
            edgeReported = false;
        }
    }

    private boolean isNearBottom(ScrollPositionData positionData) {
        // With 50 items and threshold 5, the list counts as near the bottom once the last visible
        // position is 45 or more, and as at the bottom at 49.
        return positionData.adapterChildCount <= positionData.lastChildAdapterPosition + prefetchThreshold;
    }

    private boolean isAtBottom(ScrollPositionData positionData) {
        return positionData.adapterChildCount == positionData.lastChildAdapterPosition + 1;
    }

    private boolean isNearTop(int firstChildAdapterPosition) {
        // With the default threshold, the list is near the top while the first visible position is
        // at most 5, and at the top at 0.
        return firstChildAdapterPosition - prefetchThreshold <= 0;
    }

    private void emitBottomState(ScrollPositionData positionData) {
        // One scroll event emits at most one state. PREFETCH comes first, and REACH only on a
        // later event that still finds the edge item visible.
        if (!prefetchActive) {
            prefetchActive = true;
            stateSubject.onNext(OverScrollState.PREFETCH_BOTTOM);
        } else if (isAtBottom(positionData) && !edgeReported) {
            edgeReported = true;
            stateSubject.onNext(OverScrollState.REACH_BOTTOM);
        }
    }

    private void emitTopState(int firstChildAdapterPosition) {
        if (!prefetchActive) {
            prefetchActive = true;
            stateSubject.onNext(OverScrollState.PREFETCH_TOP);
        } else if (isAtTop(firstChildAdapterPosition) && !edgeReported) {
            edgeReported = true;
            stateSubject.onNext(OverScrollState.REACH_TOP);
        }
    }

    private boolean isAtTop(int firstChildAdapterPosition) {
        return firstChildAdapterPosition == 0;
    }
}
