/*
 * Shows one department row with its name, member count and a checkbox, and reports the user's
 * check changes through a LiveData. setChecked sets the checkbox state with its listener detached,
 * so values set from code never reach the LiveData. Only user toggles, made on the box itself or
 * by tapping the enabled row, publish a new value.
 */
package com.dorvitro.messenger.ui.invite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Department;

public class CheckableDepartmentView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Written only from onCheckedChanged. It holds no value until the first user toggle after
     * setChecked has attached the listener.
     */
    private final MutableLiveData<Boolean> checkedDepartment = new MutableLiveData<>();

    private final TextView departmentNameView;

    private final TextView memberCountView;

    private final CheckBox checkBox;

    public CheckableDepartmentView(Context context) {
        this(context, null);
    }

    public CheckableDepartmentView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }

    public CheckableDepartmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.view_checkable_department, this);

        departmentNameView = findViewById(R.id.department_name);
        memberCountView = findViewById(R.id.department_member_count);
        checkBox = findViewById(R.id.checkbox);
    }


    public void setDepartment(Department department) {
        // A null department hides the whole row instead of clearing its texts, and a later
        // non-null call makes it visible again.
        if (department == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        departmentNameView.setText(department.getName());
        // The formatted person_count string is wrapped in parentheses before it is shown, so the
        // count appears inside brackets.
        memberCountView.setText("(" + getContext().getString(R.string.person_count, department.getMemberCount()) + ")");
    }

    public LiveData<Boolean> getCheckDepartment() {
        return checkedDepartment;
    }

    /**
     * The pair's first value is the enabled flag and its second is the checked flag. Removing the
     * listener before setChecked stops this state change from firing onCheckedChanged. The
     * listener is attached again right after.
     */
    public void setChecked(Pair<Boolean, Boolean> checkable) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setEnabled(checkable.first);
        checkBox.setChecked(checkable.second);
        checkBox.setOnCheckedChangeListener(this);
        // When the box is disabled, the row click is cleared as well, so the row cannot toggle it.
        if (checkable.first) {
            setOnClickListener(this::toggleChecked);
        } else {
            setOnClickListener(null);
        }
    }

    private void toggleChecked(View view) {
        // Goes through the checkbox rather than the LiveData, so the listener fires and publishes
        // the new state exactly as a direct tap would.
        checkBox.setChecked(!checkBox.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedDepartment.setValue(isChecked);
    }
}
