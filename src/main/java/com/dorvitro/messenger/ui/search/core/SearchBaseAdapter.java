/*
 * Provides a RecyclerView adapter base for search lists that shows one placeholder row when there
 * are no items and, when paginated, a trailing progress row and a load-more trigger. Subclasses
 * fill items and query and create and bind their own row types, falling back to this class for
 * view types 0, -1 and 99. setResults and finishLoading recompute hasMore from each batch. The
 * scroll listener added in onAttachedToRecyclerView sets loadingMore and emits ACTION_LOAD_MORE,
 * and finishLoading clears loadingMore so a later scroll can trigger again. Events leave through
 * getEvents as a read-only Observable over one PublishSubject.
 */
package com.dorvitro.messenger.ui.search.core;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;
import com.dorvitro.messenger.ui.common.viewholder.NoResultViewHolder;
import com.dorvitro.messenger.ui.search.core.placeholder.NoInputViewHolder;
import com.dorvitro.messenger.ui.search.core.placeholder.ProgressBarViewHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public abstract class SearchBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null means no input yet and an empty list means a search with no results; getItemCount and
     * getItemViewType pick the placeholder row from this difference.
     */
    protected List<T> items;
    /**
     * Bound into the no-result row, with null shown as an empty string.
     */
    protected String query;
    private boolean hasMore = false;
    /**
     * Keeps the scroll listener from emitting a second ACTION_LOAD_MORE until finishLoading resets
     * it.
     */
    private boolean loadingMore = false;
    /**
     * Subclasses emit click events on this subject too; a PublishSubject delivers only events sent
     * after a subscriber attaches.
     */
    protected PublishSubject<SearchEvent> eventSubject = PublishSubject.create();

    // 결과 목록에 페이지네이션을 사용할지 여부
    private final boolean paginated;
    /**
     * String resource shown in the no-input row.
     */
    private final int emptyTitleResId;

    public SearchBaseAdapter(boolean paginated, int emptyTitleResId) {
        this.paginated = paginated;
        this.emptyTitleResId = emptyTitleResId;
    }

    protected void setResults(String query, List<T> items) {

        // Only hasMore is recomputed here; the query and items fields are left as they are.
        updateHasMore(items);
    }

    protected void finishLoading(List<T> items) {

        updateHasMore(items);
        // Cleared after hasMore is updated, so the next scroll check already uses the new batch's
        // threshold.
        loadingMore = false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {
            holder = NoInputViewHolder.create(parent);

        } else if (-1 == viewType) {
            holder = NoResultViewHolder.create(parent);

        } else if (99 == viewType) {
            holder = ProgressBarViewHolder.create(parent);

        } else {
            // Any other view type gets a null holder after logging, so subclasses create holders
            // for their own types before delegating here.
            BaseLog.e("SearchBaseAdapter", "@onCreateViewHolder error");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only the two placeholder holders take data; the progress row is bound with nothing.
        if (holder instanceof NoInputViewHolder) {
            ((NoInputViewHolder) holder).setMessage(holder.itemView.getContext().getString(emptyTitleResId));

        } else if (holder instanceof NoResultViewHolder) {
            ((NoResultViewHolder) holder).bindKeyword(query == null ? "" : query);
        }
    }

    @Override
    public int getItemCount() {

        // Exactly one row exists with no items: the no-input row for null, or the no-result row
        // for an empty list.
        if (items == null || items.isEmpty()) {
            return 1;
        }

        // With 20 items and hasMore true this returns 21, the extra row at position 20 being the
        // progress row.
        return items.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // 0: 입력 없음, -1: 결과 없음, 99: 더 불러오기 진행 표시

        if (items == null) {
            return 0;
        }

        if (items.isEmpty()) {
            return -1;
        }

        // This position is the extra row that getItemCount adds only when hasMore is true.
        if (items.size() == position) {
            return 99;
        }

        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only paginated adapters install the listener, and the layout manager must be a
        // WrapedLinearLayoutManager or the cast throws.
        if (paginated) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            WrapedLinearLayoutManager layoutManager = (WrapedLinearLayoutManager) manager;

            // Removes every scroll listener on the RecyclerView, not only this adapter's, so
            // reattaching does not stack listeners.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (!loadingMore) {
                        // With 20 items and hasMore true, total is 21 and the check passes once
                        // the progress row at 20 is visible (20 + 1 >= 21); with hasMore false,
                        // total is 20 and lastVisibleItem never exceeds 19, so no load is
                        // requested.
                        if (totalItemCount <= (lastVisibleItem + (hasMore() ? 1 : 0))) {
                            loadingMore = true;
                            eventSubject.onNext(SearchEvent.ACTION_LOAD_MORE);
                        }
                    }
                }
            });
        }
    }

    public Observable<SearchEvent> getEvents() {
        // hide() keeps callers from casting back to the subject and emitting into it.
        return eventSubject.hide();
    }

    public boolean hasMore() {
        return hasMore;
    }

    private boolean updateHasMore(List<T> items) {

        // True only when paginated and the batch holds exactly 20 items; a null, shorter or longer
        // batch gives false.
        this.hasMore = paginated && items != null && items.size() == 20;
        return hasMore;
    }
}
