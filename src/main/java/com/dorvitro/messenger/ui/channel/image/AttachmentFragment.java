/*
 * Fragment that shows a horizontal strip of device images to pick from. It is the AttachView for
 * an AttachPresenter backed by MediaImageSource. The views and adapter are built in onCreateView;
 * the host then calls startLoading, which clears the selection, starts the query and shows
 * progress, and the loaded list goes into the adapter. Item clicks arrive through the adapter's
 * click stream, are checked against the mode's limits, and selection changes are reported to the
 * OnImageSelectListener found on the parent fragment or the activity. startLoading, clearSelection
 * and getSelectedItems do nothing before the view exists, but setMode needs the adapter to have
 * been created.
 */
package com.dorvitro.messenger.ui.channel.image;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.AttachItem;
import com.dorvitro.messenger.ui.common.OverScrollLinearLayoutManager;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

public class AttachmentFragment extends Fragment implements ImageContract.AttachView {

    /**
     * In REPLY mode at most one image can be selected; in NORMAL mode the cap is 50.
     */
    public enum Mode {
        NORMAL, REPLY
    }

    public interface OnImageSelectListener {
        void onSelectionChanged(boolean isVisible);

        void onMaxCountReached();

        void onReplyLimitReached();

        void onAlbumRequested();
    }

    private OnImageSelectListener listener;

    private View rootView = null;

    private RecyclerView recyclerView;
    private AttachAdapter adapter;

    private RelativeLayout progressLayout;
    private RelativeLayout albumLayout;

    private ImageContract.ImagePresenter presenter;

    private Mode mode = Mode.NORMAL;

    public static AttachmentFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("attachment", 0);
        AttachmentFragment fragment = new AttachmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attachment, container, false);
        setupViews(rootView);

        // The presenter is created only once per fragment instance, so a recreated view reuses it.
        if (presenter == null) {
            presenter = new AttachPresenter(this, new MediaImageSource(getContext()));
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity. If neither implements the
        // interface, listener stays null: clicks then skip the limit checks and no callbacks are
        // made.
        findListener();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Clears any pending load so that onItemsLoaded is not delivered after the fragment is
            // destroyed.
            presenter.dispose();
        }
        super.onDestroy();
    }

    private void findListener() {
        if (getParentFragment() instanceof OnImageSelectListener) {
            this.listener = (OnImageSelectListener) getParentFragment();
        } else if (getActivity() instanceof OnImageSelectListener) {
            this.listener = (OnImageSelectListener) getActivity();
        } else {
            BaseLog.e("Activity MUST be implements OnImageSelectListener.");
        }
    }


    @Override
    public void onItemsLoaded(List<AttachItem> items) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void onError(Throwable error) {
        // A FileNotFoundException gets its own message; every other error shows the generic
        // fetch-failure text.
        if (error instanceof FileNotFoundException) {
            showToast(getString(R.string.alert_file_not_found));
        } else {
            showToast(getString(R.string.error_fetch_saved_file));
        }
    }

    private void setupViews(View rootView) {
        setRetainInstance(false);
        recyclerView = rootView.findViewById(R.id.list_view);
        // Draws the vertical divider drawable between items of the horizontal list.
        final DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(
                ContextCompat.getDrawable(rootView.getContext(), R.drawable.vertical_divider));
        recyclerView.addItemDecoration(itemDecoration);

        final OverScrollLinearLayoutManager layoutManager = new OverScrollLinearLayoutManager(rootView.getContext(),
                OverScrollLinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Snaps items to the end edge; the same helper is used by scrollToNextItem to scroll.
        final GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.END);
        snapHelper.attachToRecyclerView(recyclerView);

        adapter = new AttachAdapter(getContext());

        recyclerView.setAdapter(adapter);

        // The layout manager and snap helper created above are captured for click handling; stream
        // errors are only logged.
        adapter.clickEvents()
                .subscribe(item -> onItemClicked(layoutManager, snapHelper, item), AttachmentFragment::logError);

        progressLayout = rootView.findViewById(R.id.progress_layout);

        // 앨범 셀렉트
        albumLayout = rootView.findViewById(R.id.album_layout);
        albumLayout.setOnClickListener(this::onAlbumClick);
    }

    /**
     * Limits are checked only when adding a selection, and only when a listener exists. For
     * example, in REPLY mode with one image selected, tapping another image calls
     * onReplyLimitReached and nothing changes, while tapping the selected image deselects it. In
     * NORMAL mode with 50 selected, the 51st tap calls onMaxCountReached.
     */
    private void onItemClicked(OverScrollLinearLayoutManager layoutManager, GravitySnapHelper snapHelper, AttachItem item) {
        final int selectedCount = adapter.getSelectedItems().size();
        if (listener != null) {
            final boolean isSelected = adapter.isSelected(item.getId());

            if (!isSelected) {
                if (mode == Mode.REPLY && selectedCount >= 1) {
                    listener.onReplyLimitReached();
                    return;
                }

                if (selectedCount >= 50) {
                    listener.onMaxCountReached();
                    return;
                }
            }
        }

        // If the item is not in the current list, toggleSelection returns -1, so scrollToNextItem
        // gets nextIndex 0, which its nextIndex > 0 check rejects.
        final int selectedPosition = adapter.toggleSelection(item);
        scrollToNextItem(selectedPosition, layoutManager, snapHelper);
        if (listener != null) {
            // Reports true while at least one item remains selected.
            listener.onSelectionChanged(adapter.getSelectedItems().size() > 0);
        }
    }

    private static void logError(Throwable throwable) {
        BaseLog.w(throwable);
    }

    private void onAlbumClick(View view) {
        if (listener != null) {
            this.listener.onAlbumRequested();
        }
    }

    /**
     * The list scrolls only when the item after the toggled one is not fully visible. For example,
     * if position 4 is toggled and 4 is the last completely visible item, nextIndex 5 > 4, so the
     * view snaps to 5 if that row exists; if 6 is the last fully visible item, nothing scrolls.
     */
    private void scrollToNextItem(int position, OverScrollLinearLayoutManager layoutManager, GravitySnapHelper snapHelper) {
        final int nextIndex = position + 1;
        final int lastIndex = layoutManager.findLastCompletelyVisibleItemPosition();

        final boolean isLastIndex = nextIndex > lastIndex;

        // 다음 아이템이 완전히 보이지 않는 경우에만 스크롤
        if (isLastIndex) {
            // 다음 아이템이 있으면
            if (nextIndex > 0 && nextIndex < adapter.getItemCount()) {
                snapHelper.scrollToPosition(nextIndex);
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Switching to REPLY clears the selection, since an earlier NORMAL selection could hold more
     * than the one item REPLY allows.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.REPLY) {
            adapter.clearSelection();
        }
    }

    public void startLoading() {
        if (adapter != null) {
            // Selection is cleared before reloading so that ids from the previous list do not
            // carry over into the new one.
            clearSelection();
            presenter.loadImages();
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public List<AttachItem> getSelectedItems() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        // Before the view is created there is no adapter, so an empty list is returned.
        return Collections.emptyList();
    }
}
