/*
 * Builds and shows a modal progress dialog entirely in code: a white horizontal row with a
 * spinning ProgressBar followed by the message. The caller gets the shown Dialog back and must
 * dismiss it itself.
 */
package com.seldavik.toolkit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带转圈和提示文字的进度对话框
 */
public class CustomProgress {

    /**
     * 显示进度对话框
     *
     * @param message        提示文字
     * @param cancelable     是否可以按返回键取消
     * @param cancelListener 取消时的回调，可以为null
     */
    public static Dialog show(Context context, String message, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels; for example, density 2.0 gives 32px of padding on every side
        // and the same left gap before the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Touches outside never cancel, even when cancelable is true; only the back key can, and
        // only then does the cancel listener run.
        dialog.setCanceledOnTouchOutside(false);
        // A null listener is allowed, and cancelling then just closes the dialog.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
