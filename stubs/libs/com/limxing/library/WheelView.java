// Stand-in for the date picker library com.limxing.library: one wheel of AlertView,
// a NumberPicker over [min, max] whose positions count from its first entry.
package com.limxing.library;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {

    public WheelView(Context context, int min, int max) {
        super(context);
        setMinValue(min);
        setMaxValue(max);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    // 选中第index项（从0开始）
    public void setInitPosition(int index) {
        setValue(getMinValue() + index);
    }
}
