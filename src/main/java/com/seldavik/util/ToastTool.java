/*
 * Shows a message as a short-duration toast from the given context in a single static call.
 */
package com.seldavik.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastTool {

    public static void MyToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
