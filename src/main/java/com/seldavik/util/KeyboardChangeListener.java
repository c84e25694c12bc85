/*
 * Watches every global layout of the activity's content view and reports keyboard changes. It
 * compares the visible window height with a baseline taken at the first usable layout. The
 * callback fires only when that height differs from the last layout's, and is skipped while no
 * listener is set.
 */
package com.seldavik.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起：比较窗口可见区域的高度和内容视图的高度
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mContentView;
    private int mOriginHeight;
    private int mPreHeight;
    private KeyBoardListener mKeyBoardListen;

    public interface KeyBoardListener {
        /**
         * @param isShow         键盘是否显示
         * @param keyboardHeight 键盘的高度
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        // Without a content view the listener is not registered at all.
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListen) {
        this.mKeyBoardListen = keyBoardListen;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        int currHeight = r.bottom - r.top;
        if (currHeight <= 0) {
            return;
        }
        if (mOriginHeight == 0) {
            // 第一次布局时记下没有键盘的高度
            mOriginHeight = currHeight;
            mPreHeight = currHeight;
            return;
        }
        // A frame taller than the baseline replaces it, so the keyboard height is measured from
        // the largest height seen.
        if (currHeight > mOriginHeight) {
            mOriginHeight = currHeight;
        }
        if (mPreHeight == currHeight) {
            return;
        }
        mPreHeight = currHeight;
        int keyboardHeight = mOriginHeight - currHeight;
        // 可见区域减少超过原高度的四分之一，认为键盘弹出
        boolean isShow = keyboardHeight > mOriginHeight / 4;
        if (mKeyBoardListen != null) {
            mKeyBoardListen.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
        }
    }
}
