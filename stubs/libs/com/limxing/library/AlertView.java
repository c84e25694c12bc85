// Stand-in for the date picker library com.limxing.library: a dialog with a title, year/month/day
// wheels and a confirm button (确定) that hands the picked date, "yyyy年M月d日", to the listener.
package com.limxing.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class AlertView {
    private Context context;
    private String title;
    private OnConfirmeListener listener;
    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;
    private Dialog dialog;

    public AlertView(String title, Context context, int startYear, int endYear, OnConfirmeListener listener) {
        this.title = title;
        this.context = context;
        this.listener = listener;
        yearView = new WheelView(context, startYear, endYear);
        monthView = new WheelView(context, 1, 12);
        dayView = new WheelView(context, 1, 31);
        // 年月变了，日的上限跟着变
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        yearView.setOnValueChangedListener(change);
        monthView.setOnValueChangedListener(change);
    }

    public WheelView getYearView() {
        return yearView;
    }

    public WheelView getMonthView() {
        return monthView;
    }

    public WheelView getDayView() {
        return dayView;
    }

    public void show() {
        fitDays();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(24, 24, 24, 24);
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTextSize(18);
            tvTitle.setGravity(Gravity.CENTER);
            root.addView(tvTitle);
        }
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        addWheel(wheels, yearView, "年");
        addWheel(wheels, monthView, "月");
        addWheel(wheels, dayView, "日");
        root.addView(wheels);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fitDays();
                dialog.dismiss();
                listener.result(yearView.getValue() + "年" + monthView.getValue() + "月" + dayView.getValue() + "日");
            }
        });
        root.addView(confirm);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.show();
    }

    private void addWheel(LinearLayout parent, WheelView wheel, String unit) {
        if (wheel.getParent() != null) {
            ((LinearLayout) wheel.getParent()).removeView(wheel);
        }
        parent.addView(wheel);
        TextView tvUnit = new TextView(context);
        tvUnit.setText(unit);
        tvUnit.setTextColor(Color.BLACK);
        parent.addView(tvUnit);
    }

    // 日的上限 = 所选年月的天数，超出的日退到月末
    private void fitDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearView.getValue(), monthView.getValue() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(dayView.getValue(), max);
        dayView.setMaxValue(max);
        dayView.setValue(day);
    }
}
