/*
 * Keeps a single selection among RadioButtons found at any depth inside views added to this
 * layout, whereas the platform RadioGroup only tracks direct children. Each add scans the new
 * subtree, gives every button found one shared listener, and sends each check through setChecked,
 * which unchecks the others and notifies the listener only when the checked id changes. Buttons
 * inserted later into a sub-layout that was already added are not scanned, because scanning
 * happens only in addView.
 */
package cn.galsavo.core.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选组：RadioButton 可以嵌套在任意层级的布局中，同一时间只有一个被选中
 */
public class MyRadioGroup extends LinearLayout {

    private final List<RadioButton> radioButtons = new ArrayList<RadioButton>();

    /**
     * Starts at -1, meaning nothing has been checked yet.
     */
    private int checkedId = -1;

    // 取消其他按钮选中时不再触发选中处理
    private boolean protectFromCheckedChange = false;

    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored, and so is any check event that fires while setChecked is
            // busy unchecking the other buttons.
            if (isChecked && !protectFromCheckedChange) {
                setChecked((RadioButton) buttonView);
            }
        }
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public MyRadioGroup(Context context) {
        super(context);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        addRadioButtons(child);
    }

    // 找出 view 及其子布局中的所有 RadioButton
    private void addRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            radioButtons.add(radioButton);
            radioButton.setOnCheckedChangeListener(childListener);
            // A button that is already checked when it is added becomes the selection and unchecks
            // any earlier one.
            if (radioButton.isChecked()) {
                setChecked(radioButton);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void setChecked(RadioButton checked) {
        // The guard stays on while the other buttons are unchecked, so their callbacks cannot
        // start a nested selection.
        protectFromCheckedChange = true;
        for (RadioButton radioButton : radioButtons) {
            if (radioButton != checked && radioButton.isChecked()) {
                radioButton.setChecked(false);
            }
        }
        protectFromCheckedChange = false;
        // The listener fires only on a real change: checking id 5 after id 3 reports 5, checking 5
        // again reports nothing. A button whose id is -1 matches the starting value, so checking
        // it first reports nothing.
        if (checked.getId() != checkedId) {
            checkedId = checked.getId();
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checkedId);
            }
        }
    }
}
