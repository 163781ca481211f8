/*
 * Dialog that lists CommonListDialogItem entries in a RecyclerView for single or multiple choice,
 * with an OK button and an optional cancel button. Items are added before the dialog is shown;
 * onCreate builds the views and scans items already marked selected to seed the selection, kept as
 * an index in single mode and as a tag list in multi mode. The adapter reports clicks through
 * onItemClick, which updates the items' selected flags and redraws the list. In multi mode a
 * SelectionListener can return a PostAction that clears other selections by group. The list height
 * is capped to a fractional number of rows that depends on orientation.
 */
package com.dorvitro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonListDialog<T> extends Dialog implements View.OnClickListener, CommonListDialogAdapter.ItemClickListener {

    private int okTextResId = -1;
    private int cancelTextResId = -1;
    private int titleResId = -1;
    private TextView okButton;
    private TextView cancelButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private CommonListDialogAdapter adapter;
    private ConfirmListener confirmListener;
    private SelectionListener selectionListener;
    private LayoutRequester layoutRequester;
    private boolean multiSelect = false;
    /**
     * Index into items of the single-mode choice; -1 means nothing is chosen, which keeps OK
     * disabled.
     */
    private int selectedItemPosition = -1;
    /**
     * Tags of checked items in multi mode, in the order they were checked; this same list object,
     * not a copy, is handed to the listener.
     */
    private final List<T> selectedTags = new ArrayList<>();
    private CancelListener cancelListener;
    /**
     * Passed to the adapter in setupRecyclerView; onItemClick treats the positions it receives as
     * indexes into this list.
     */
    private final List<CommonListDialogItem<T>> items = new ArrayList<>();

    public CommonListDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_common_list_dialog);

        findViews();
        applyTitle();
        applyOkButton();
        applyCancelButton();
        setupRecyclerView();
        // Runs after the adapter is set up and reads each item's selected flag, so items have to
        // be added before the dialog is created.
        selectInitialItems();

        // OK starts disabled until a selection exists: no checked tags in multi mode, or no chosen
        // index in single mode.
        if (multiSelect) {
            if (selectedTags.isEmpty()) {
                okButton.setEnabled(false);
            }
        } else {
            if (selectedItemPosition == -1) {
                okButton.setEnabled(false);
            }
        }

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (!multiSelect) {
                    // Waits for onShow so the chosen row is brought into view once the dialog is
                    // displayed.
                    recyclerView.scrollToPosition(selectedItemPosition);
                }
            }
        });
    }

    private void selectInitialItems() {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (CommonListDialogItem<T> item : items) {
            selectIfInitial(item);
        }
    }

    private void selectIfInitial(CommonListDialogItem<T> item) {
        // Headers and unchecked items are skipped; in single mode each checked item overwrites
        // selectedItemPosition, so the last checked item wins.
        if (item == null || item.isHeader()) {
            return;
        }

        if (!item.isSelected()) {
            return;
        }

        if (multiSelect) {
            selectedTags.add(item.getTag());
        } else {
            selectedItemPosition = items.indexOf(item);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        // Stores a string resource id; applyTitle reads it in onCreate and hides the title area
        // while it stays -1.
        this.titleResId = titleResId;
    }

    public void setOkTextResId(int okTextResId) {
        this.okTextResId = okTextResId;
    }

    public void setCancelTextResId(int cancelTextResId) {
        this.cancelTextResId = cancelTextResId;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public enum PostAction {
        None,  // No additional action needed
        DeselectThis,  // Deselect only the clicked item
        DeselectOthersInGroup,  // Deselect other checked items in the same group
        GroupExclusive  // Deselect all items that belong to other groups
    }
    public interface SelectionListener<T> {
        void onSelectionConfirmed(List<T> tags);  // user pressed confirm

        // currentlyClicked: the clicked tag if it became selected; null otherwise.
        PostAction onSelectionChanged(List<T> currentlySelected, T currentlyClicked); // called each time an item is toggled
    }

    public interface CancelListener {
        void onCancel();
    }

    public void addItems(List<CommonListDialogItem<T>> items) {
        // Appends to the existing list; call it before the dialog is created so the initial
        // selection scan and the adapter see the items.
        this.items.addAll(items);
    }

    @Override
    public void onItemClick(int position) {
        CommonListDialogItem<T> clickedItem = items.get(position);

        if (multiSelect) {
            toggleItem(clickedItem, position);
        } else {
            // A click on the already chosen item returns early, leaving OK and the list as they
            // are; otherwise every item, headers included, is unchecked before the clicked one is
            // checked.
            if (clickedItem.isSelected()) {
                return;
            } else {
                for (CommonListDialogItem<T> item : items) {
                    item.setSelected(false);
                }

                selectedItemPosition = position;
                clickedItem.setSelected(true);
            }
        }

        okButton.setEnabled(true);
        // The whole list is redrawn because one click can change the selected flags of other rows.
        adapter.notifyDataSetChanged();
    }

    private void toggleItem(CommonListDialogItem<T> clickedItem, int position) {
        // Removing the tag first means a re-check moves it to the end of selectedTags and an
        // uncheck drops it; remove takes out only the first equal tag.
        selectedTags.remove(clickedItem.getTag());
        boolean selected = !clickedItem.isSelected();
        clickedItem.setSelected(selected);
        if (clickedItem.isSelected()) {
            selectedTags.add(clickedItem.getTag());
        }

        if (selectionListener != null) {
            T currentClickedTag = clickedItem.isSelected() ? clickedItem.getTag() : null;
            PostAction postAction = selectionListener.onSelectionChanged(selectedTags, currentClickedTag);

            // The listener must return a non-null PostAction, since switching on a null enum
            // throws NullPointerException.
            switch (postAction) {
                case DeselectThis: {
                    clickedItem.setSelected(false);
                    selectedTags.remove(clickedItem.getTag());
                    break;
                }
                case DeselectOthersInGroup: {
                    // Find group boundaries
                    int groupStart = findAdjacentItem(position, true);
                    int groupEnd = findAdjacentItem(position, false);

                    // Clears only the items strictly between the two headers, e.g. headers at 2
                    // and 6 with a click at 4 clear items 3 and 5; with no header above the click,
                    // groupStart is -1 and nothing is cleared.
                    if (groupStart >= 0 && groupEnd > groupStart) {
                        for (int i = groupStart + 1; i < groupEnd; i++) {
                            CommonListDialogItem<T> otherItem = items.get(i);
                            if (!otherItem.equals(clickedItem)) {
                                otherItem.setSelected(false);
                                selectedTags.remove(otherItem.getTag());
                            }
                        }
                    }
                    break;
                }
                case GroupExclusive: {
                    // Unchecks every item outside the clicked item's group, headers included, and
                    // gathers their tags for a single removeAll, which drops every copy of those
                    // tags.
                    List<T> toRemove = new ArrayList<>();
                    for (CommonListDialogItem<T> item : items) {
                        if (item.getGroupId() != clickedItem.getGroupId()) {
                            item.setSelected(false);
                            toRemove.add(item.getTag());
                        }
                    }
                    selectedTags.removeAll(toRemove);
                    break;
                }
                case None:
                default:
                    // Do nothing special
                    break;
            }
        }
    }

    // Returns the index of the nearest header above or below the position, or -1 / items.size() if there is none.
    private int findAdjacentItem(int currentPosition, boolean searchUp) {
        // Steps one index at a time, starting from the neighbour of currentPosition; e.g. with
        // headers at 0 and 5, position 3 gives 0 searching up and 5 searching down.
        int direction = searchUp ? -1 : 1;
        int position = currentPosition + direction;

        while (position >= 0 && position < items.size()) {
            CommonListDialogItem<T> item = items.get(position);
            if (item.isHeader()) {
                return position;
            }
            position += direction;
        }

        return searchUp ? -1 : items.size();
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // OK reports one tag through ConfirmListener when it is set, otherwise the checked tag
        // list through SelectionListener; cancel only notifies its listener, and both then
        // dismiss.
        if (viewId == R.id.btnOk) {
            if (confirmListener != null) {
                CommonListDialogItem<T> item = items.get(selectedItemPosition);
                confirmListener.onConfirm(item.getTag());
            } else if (selectionListener != null) {
                selectionListener.onSelectionConfirmed(selectedTags);
            }
        } else if (viewId == R.id.btnCancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }

        dismiss();
    }

    private void findViews() {
        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
        titleView = findViewById(R.id.title_view);
        recyclerView = findViewById(R.id.list_view);
    }

    private void applyTitle() {
        if (titleResId != -1) {
            titleView.setText(titleResId);
            findViewById(R.id.title_view_container).setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.title_view_container).setVisibility(View.GONE);
        }
    }

    private void applyOkButton() {
        if (okTextResId != -1) {
            okButton.setText(okTextResId);
        }

        okButton.setOnClickListener(this);
    }

    private void applyCancelButton() {
        // -1 hides the cancel button; the listener is attached anyway, but a gone view receives no
        // clicks.
        if (cancelTextResId != -1) {
            cancelButton.setText(cancelTextResId);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);

        // The adapter receives multiSelect by value once, so the mode has to be settled before
        // onCreate.
        adapter = new CommonListDialogAdapter<T>(items, multiSelect, this);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                lm.getOrientation());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemDecoration.setDrawable(getContext().getDrawable(R.drawable.list_divider));
        } else {
            itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.list_divider));
        }
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recomputes the height on every layout change, then posts a requestLayout so the
                // new height is applied in a later pass.
                updateDialogHeight();

                if (layoutRequester == null) {
                    layoutRequester = new LayoutRequester();
                }

                layoutRequester.setView(view);
                view.post(layoutRequester);
            }
        });
        updateDialogHeight();
    }

    private class LayoutRequester implements Runnable {

        private View view = null;

        public void setView(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view == null) {
                return;
            }
            view.requestLayout();
        }
    }
    private void updateDialogHeight() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Portrait caps the list at 5.6 rows: five full rows and 60% of a sixth.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setListHeight(5.6f);
        } else {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float height = displayMetrics.heightPixels;
            float titleHeight = titleResId == -1 ? 0 : titleView.getMeasuredHeight();
            float buttonHeight = DensityUtils.dpToPx(52.0F);
            float offset = titleHeight + buttonHeight;
            // Landscape counts the rows that fit in the screen height minus the title and a 52 dp
            // button bar, capped at 3.6; e.g. 1080 px, a 100 px title, 156 px of buttons and 144
            // px rows give about 5.7, so 3.6 is used, while a count under 3.6 is used as is.
            float itemCount = (height - offset) / getContext().getResources().getDimension(R.dimen.dialog_list_item_height);
            if (itemCount >= 3.6f) {
                setListHeight(3.6f);
            } else {
                setListHeight(itemCount);
            }
        }
    }

    private void setListHeight(float visibleItemSize) {
        // Only shrinks the list: when the item count does not exceed visibleItemSize, the layout
        // height stays; e.g. 7 items against 5.6 with 144 px rows give 806.4, cast down to 806.
        if (adapter.getItemCount() > visibleItemSize) {
            float itemHeight = getContext().getResources().getDimension(R.dimen.dialog_list_item_height);
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = (int) (itemHeight * visibleItemSize);
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Receives the tag of the single-mode choice when OK is pressed.
     */
    @FunctionalInterface
    public interface ConfirmListener<T> {
        void onConfirm(T tag);
    }
}
