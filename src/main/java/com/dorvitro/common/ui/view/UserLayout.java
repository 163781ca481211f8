/*
 * Shows users as text chips in a flowing layout, with each chip tagged with its (label, data) pair
 * so that clicks and getters can recover the data from the view. All the list setters end in
 * setSpannableUserList, which rebuilds the chips and keeps a trailing non-user view in selectable
 * mode. When selectable, a first click marks a chip and a second click on it reports the user;
 * otherwise a click reports the user at once. setLargeView limits the shown rows and, after
 * layout, reports how many chips fall in rows past that limit, read by reflection from FlowLayout.
 */
package com.dorvitro.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.dorvitro.common.ui.R;
import com.dorvitro.common.utils.DisplayUtils;
import com.nex3z.flowlayout.FlowLayout;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * user 목록을 표시하기 위한 레이아웃이다.
 * @param <T> user의 데이터 타입
 */
public class UserLayout<T> extends FlowLayout implements View.OnClickListener {

    private OnUserClickListener userClickListener;
    private OnUserSelectedListener userSelectedListener;
    private OnHiddenUserCountUpdatedListener hiddenUserCountListener;

    /**
     * Row limit used by setLargeView and when counting hidden chips; it comes from the
     * largeViewRows attribute and is otherwise effectively unlimited.
     */
    public int largeViewRows = Integer.MAX_VALUE;

    /**
     * Set on every list update; onClick uses it to decide whether a click selects a chip or
     * reports the user directly.
     */
    private boolean selectable;

    /**
     * The chip currently marked as selected, or null; it is cleared whenever the chips are
     * rebuilt.
     */
    private View selectedView;
    private int unselectedBackgroundColor;
    private int textColor;
    private int itemPadding;
    private int itemMinHeight;

    public UserLayout(Context context) {
        super(context);
        init(null);
    }

    public UserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {
        unselectedBackgroundColor = Color.parseColor("#e3ebef");
        textColor = Color.parseColor("#333333");
        itemPadding = DisplayUtils.dpToPx(6f);
        itemMinHeight = DisplayUtils.dpToPx(24f);

        if (attributeSet != null) {
            TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.UserLayout);
            largeViewRows = array.getInteger(R.styleable.UserLayout_largeViewRows, Integer.MAX_VALUE);
            // The TypedArray has to be recycled once the value is read.
            array.recycle();
        }
    }

    /**
     * user 항목을 클릭 했을 때의 Callback을 설정한다.
     * @param l callback
     */
    public void setUserClickListener(OnUserClickListener l) {
        userClickListener = l;
    }

    /**
     * user 항목을 선택했을 때의 callback을 설정한다.
     * @param l callback
     */
    public void setUserSelectedListener(OnUserSelectedListener l) {
        userSelectedListener = l;
    }

    public void setHiddenUserCountUpdatedListener(OnHiddenUserCountUpdatedListener l) {
        hiddenUserCountListener = l;
    }

    /**
     * user 항목 중 선택한 항목의 데이터를 반환한다.
     *
     * @return 선택된 user, 선택한 항목이 없는 경우 null을 반환한다.
     */
    @Nullable
    public Pair<String, T> getSelectedUser() {
        if (selectedView != null) {
            Object tag = selectedView.getTag();
            // Only user chips carry a Pair tag, so any other tag yields null.
            if (tag != null && tag instanceof Pair) {
                return (Pair<String, T>) tag;
            }
        }
        return null;
    }

    @Nullable
    public Pair<String, T> getLastUser() {
        // Walks from the end so that a trailing count or input view, which has no Pair tag, is
        // skipped and the last user chip is found.
        for (int i = getChildCount() - 1; i >= 0; --i) {
            Object tag = getChildAt(i).getTag();
            if (tag != null && tag instanceof Pair) {
                return (Pair<String, T>) tag;
            }
        }
        return null;
    }

    /**
     * @param spannableUserList 표시할 user 목록
     * @param selectable user 항목을 선택할 수 있도록 할 지 여부를 설정한다.
     */
    public void setSpannableUserList(List<Pair<CharSequence, T>> spannableUserList, boolean selectable) {
        // The last child, unless it is a user view, is set aside before removeAllViews. When
        // selectable, it is added back after the users so that it stays last.
        final View lastChild = getChildAt(getChildCount() - 1);
        // With no children, getChildAt(-1) returns null, so lastChild is null and nothing is kept.
        final View inputView = (lastChild != null && lastChild.getTag() instanceof Pair) ? null : lastChild;
        this.selectable = selectable;
        // The old chips are about to be removed, so the selection is dropped rather than left
        // pointing at a detached view.
        selectedView = null;
        removeAllViews();
        for (Pair<CharSequence, T> user : spannableUserList) {
            // Users with a null or empty label get no chip.
            if (!TextUtils.isEmpty(user.first)) {
                addView(createUserView(user));
            }
        }
        // In non-selectable mode the saved view is not added back.
        if (this.selectable && inputView != null) {
            addView(inputView);
        }
    }

    /**
     * @param userList 표시할 user 목록
     * @param selectable user 항목을 선택할 수 있도록 할 지 여부를 설정한다.
     */
    public void setUsers(List<Pair<String, T>> userList, boolean selectable) {
        List<Pair<CharSequence, T>> spannableList = new ArrayList<>();
        for (Pair<String, T> user : userList) {
            // Only the label type widens to CharSequence; the data object is carried over as it
            // is.
            spannableList.add(new Pair<>(user.first, user.second));
        }
        setSpannableUserList(spannableList, selectable);
    }

    /**
     * Shows only the first user, not selectable, followed by the count text if one is given; an
     * empty list leaves the current children unchanged.
     */
    public void setSmallView(List<Pair<String, T>> userList, String count) {
        if (!userList.isEmpty()) {
            List<Pair<CharSequence, T>> spannableList = new ArrayList<>();
            spannableList.add(new Pair<>(userList.get(0).first, userList.get(0).second));
            setSpannableUserList(spannableList, false);
            if(count != null) {
                addView(createCountView(count));
            }
        }
    }

    public void setLargeView(List<Pair<String, T>> userList, boolean selectable) {
        // Applies the row limit to FlowLayout before the chips are rebuilt.
        setMaxRows(largeViewRows);
        List<Pair<CharSequence, T>> spannableList = new ArrayList<>();
        for (Pair<String, T> user : userList) {
            spannableList.add(Pair.create(user.first, user.second));
        }
        setSpannableUserList(spannableList, selectable);
        // Row counts only exist after layout, so the hidden count is worked out just before the
        // next draw. The listener then removes itself, which makes this a one-shot check for each
        // call.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                List<Integer> rowList = getChildNumForRow();
                if (hiddenUserCountListener != null && rowList != null) {
                    if (rowList.size() > largeViewRows) {
                        int hiddenUserCount = 0;
                        // Sums the chips in the rows past the limit: with largeViewRows 2 and rows
                        // [3, 4, 2, 1], the hidden count is 2 + 1 = 3.
                        for (int i = largeViewRows; i < rowList.size(); ++i) {
                            hiddenUserCount += rowList.get(i);
                        }
                        hiddenUserCountListener.onHiddenUserCountChanged(hiddenUserCount);
                    } else {
                        hiddenUserCountListener.onHiddenUserCountChanged(0);
                    }
                }
                // Removed even when no listener is set or the row list is unavailable; returning
                // true lets the draw go ahead.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * The count label looks like a chip's text but has no tag, background, padding or click
     * handler, so selection and the getters ignore it.
     */
    private TextView createCountView(String label) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setMinimumHeight(itemMinHeight);
        textView.setText(label);
        textView.setText(label);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, 0, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(textColor);
        return textView;
    }

    @SuppressWarnings("unchecked")
    public List<Integer> getChildNumForRow() {
        // Reads the per-row child counts that FlowLayout keeps in a private field; any reflection
        // failure is logged and gives null, which callers have to handle.
        Class c = FlowLayout.class;
        try {
            Field field = c.getDeclaredField("mChildNumForRow");
            field.setAccessible(true);
            return (List<Integer>) field.get(UserLayout.this);
        } catch (NullPointerException | NoSuchFieldException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.w(e);
        }
        return null;
    }

    private TextView createUserView(Pair<CharSequence, T> user) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setMinimumHeight(itemMinHeight);
        textView.setText(user.first);
        // onClick, getSelectedUser and getLastUser read this tag back.
        textView.setTag(user);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(itemPadding, 0, itemPadding, 0);
        textView.setBackgroundColor(unselectedBackgroundColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(textColor);
        textView.setOnClickListener(this);

        return textView;
    }

    /**
     * user 항목의 클릭을 처리한다.
     *
     * @param view 클릭한 user 항목
     */
    @Override
    public void onClick(View view) {
        // Without a click listener, clicks are ignored entirely, including selection in selectable
        // mode.
        if (userClickListener == null) return;

        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Pair)) return;

        if (selectable) {
            selectView(view, (Pair<String, T>) tag);

        } else {
            userClickListener.onUserClick((Pair<String, T>) tag);
        }
    }

    private void selectView(View view, Pair<String, T> tag) {
        if (selectedView != null) {
            // A second click on the chip that is already selected reports the user instead of
            // toggling the selection.
            if (selectedView.equals(view)) {
                userClickListener.onUserClick(tag);
                return;
            } else {
                // The previous chip goes back to the unselected look before the new one is
                // highlighted.
                selectedView.setSelected(false);
                selectedView.setBackgroundColor(unselectedBackgroundColor);
            }
        }
        view.setSelected(true);
        selectedView = view;
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColor_777777));

        // Selection only signals that a user was chosen; callers read which one with
        // getSelectedUser.
        if (userSelectedListener != null) {
            userSelectedListener.onUserSelected();
        }
    }

    @FunctionalInterface
    public interface OnUserClickListener<T> {
        void onUserClick(Pair<String, T> data);
    }

    @FunctionalInterface
    public interface OnUserSelectedListener {
        void onUserSelected();
    }

    /**
     * largeViewRows를 넘어 숨겨진 사용자의 수를 알려주는 callback
     */
    @FunctionalInterface
    public interface OnHiddenUserCountUpdatedListener {
        void onHiddenUserCountChanged(int hiddenCount);
    }
}
