/*
 * Builds a quantity stepper from an inflated layout with a minus button, a plus button and an
 * editable number field, and keeps the count in quantity. Button clicks only rewrite the field's
 * text. afterTextChanged then parses that text, settles quantity and reports it to the optional
 * OnNumChangeListener, so typed and clicked changes take the same path. The count is held at 1 or
 * more, except that an empty field is reported as -1.
 */
package com.seldavik.toolkit;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldavik.admin.xjg.R;

public class SubAndAdd extends RelativeLayout implements View.OnClickListener,
                TextWatcher {

        private EditText et_num;
        private ImageButton btn_sub, btn_add;
        /**
         * Last count accepted from the field: starts at 1, is -1 while the field is empty, and is
         * the value put back when the text is not a valid int.
         */
        private int quantity = 1;

        /**
         * Optional and may stay null, so each report checks it first.
         */
        private OnNumChangeListener onNumChangeListener;

        public SubAndAdd(Context context) {
                this(context, null);
        }

        /**
         * Inflates the layout with this view as parent, so the children are attached here and
         * found by init.
         */
        public SubAndAdd(final Context context, AttributeSet attrs) {
                super(context, attrs);
                View view = LayoutInflater.from(context).inflate(
                                R.layout.jia_jian_zuhe, this);
                init(view);
        }

        private void init(View view) {

                btn_sub = (ImageButton) view.findViewById(R.id.btn_jian);

                btn_add = (ImageButton) view.findViewById(R.id.btn_jia);

                et_num = (EditText) view.findViewById(R.id.et_num);
                btn_sub.setOnClickListener(this);
                btn_add.setOnClickListener(this);
                et_num.setOnClickListener(this);

                et_num.addTextChangedListener(this);
        }

        public void setOnNumChangeListener(
                        OnNumChangeListener onNumChangeListener) {
                this.onNumChangeListener = onNumChangeListener;
        }

        @Override
        public void onClick(View v) {
                String numString = getValue();
                // An emptied field is refilled with 1 before the button acts, so minus then finds
                // 1 and asks for confirmation, while plus gives 2.
                if (null == numString || numString.equals("")) {
                        quantity = 1;
                        et_num.setText(1 + "");
                }
                switch (v.getId()) {
                case R.id.btn_jian:

                        et_num.setCursorVisible(false);
                        // Example: at 3, minus sets 2 and writes "2", which afterTextChanged
                        // parses and reports. At 1 the count would reach 0, so it is put back to 1
                        // and a confirm dialog is shown instead, leaving the text unchanged.
                        if (quantity > 0) {
                                quantity--;
                                if (quantity > 0) {
                                        et_num.setText(quantity + "");
                                } else {
                                        quantity = 1;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                        getContext());
                                        builder.setTitle("确认要删除这个宝贝吗？");
                                        builder.setNegativeButton("取消",
                                                        new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                }
                                                        });
                                        builder.setPositiveButton("确定",
                                                        new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {

                                                                }
                                                        });
                                        AlertDialog alertDialog = builder
                                                        .create();
                                        alertDialog.show();
                                }

                        }
                        break;
                // Tapping the field shows the cursor for typing; the buttons hide it again.
                case R.id.et_num:
                        et_num.setCursorVisible(true);
                        break;
                case R.id.btn_jia:

                        et_num.setCursorVisible(false);
                        // The new text is reparsed and reported by afterTextChanged.
                        quantity++;
                        et_num.setText(quantity + "");
                        break;

                }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
                String numString = s.toString();
                // An empty field is reported as -1, a value no accepted count takes; the next
                // button click refills it with 1.
                if (null == numString || numString.equals("")) {
                        quantity = -1;
                        if (null != onNumChangeListener) {
                                onNumChangeListener.onNumChange(this, quantity);
                        }
                } else {
                        // Text that does not fit an int, such as a number beyond
                        // Integer.MAX_VALUE, puts the last quantity back, which re-enters here.
                        int numInt;
                        try {
                                numInt = Integer.parseInt(numString);
                        } catch (NumberFormatException e) {
                                et_num.setText(quantity + "");
                                return;
                        }
                        // Example: typing 0 shows the toast and writes "1". That setText re-enters
                        // here, sets quantity to 1 and reports it, and the call below then reports
                        // 1 a second time.
                        if (numInt <= 0) {
                                Toast.makeText(getContext(), "至选择一件商品",
                                                Toast.LENGTH_SHORT).show();
                                quantity = 1;
                                et_num.setText(quantity + "");
                                if (null != onNumChangeListener) {
                                        onNumChangeListener.onNumChange(this,
                                                        quantity);
                                }
                        } else {
                                // Puts the cursor after the last digit whenever an accepted value
                                // is shown, including text written by the buttons or by a reset.
                                et_num.setSelection(et_num.getText().toString()
                                                .length());
                                quantity = numInt;
                                if (null != onNumChangeListener) {
                                        onNumChangeListener.onNumChange(this,
                                                        quantity);
                                }
                        }
                }

        }

        /**
         * Returns the field's raw text rather than quantity, so it can be empty while quantity is
         * -1.
         */
        public String getValue() {
                return et_num.getText().toString();
        }

        /**
         * Receives this view and the settled count, or -1 for an empty field.
         */
        public interface OnNumChangeListener {
                public void onNumChange(View view, int num);
        }
}
