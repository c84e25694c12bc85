// Stand-in for the bottom sheet library com.tandong.bottomview: a layout shown in a dialog
// anchored at the bottom of the screen, full width.
package com.tandong.bottomview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BottomView {
    private Dialog dialog;
    private View view;
    private int animation;

    public BottomView(Context context, int theme, int layout) {
        dialog = new Dialog(context, theme);
        // 先填充布局，调用者在显示前后都能找控件
        view = LayoutInflater.from(dialog.getContext()).inflate(layout, null);
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    // cancelOnOutside：点击空白处时是否消失
    public void showBottomView(boolean cancelOnOutside) {
        dialog.setCanceledOnTouchOutside(cancelOnOutside);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (animation != 0) {
            window.setWindowAnimations(animation);
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public View getView() {
        return view;
    }

    public void dismissBottomView() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
