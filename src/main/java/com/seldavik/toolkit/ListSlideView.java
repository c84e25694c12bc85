/*
 * Adds swipe-to-reveal rows to PullableListView by intercepting touches in dispatchTouchEvent
 * before the list sees them. Each gesture is classified once it passes the touch slop. A
 * horizontal move on a row that has a button to reveal becomes a slide that scrolls that row's
 * contents. A vertical move is left to the list. A touch on another row while one is open only
 * closes the open row. openView keeps the single open row between gestures. Slide and close
 * gestures swallow their events, so the list neither scrolls nor clicks during them.
 */
package com.seldavik.toolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 行可以左滑露出删除按钮的ListView（可下拉刷新、上拉加载）。
 * 行的根布局是水平的LinearLayout：第一个子视图是宽度match_parent的行内容，最后一个子视图是固定宽度的删除按钮，
 * 排在右边界外面。向左滑动一行时把这一行滚动删除按钮的宽度，向右滑动或者slideBack()时滚回去；
 * 竖直拖动和点击与普通ListView一样。
 */
public class ListSlideView extends PullableListView {

    private int touchSlop;
    private float downX, downY;
    /**
     * 本次触摸是否在横向滑动一行
     */
    private boolean isSliding;
    /**
     * 本次触摸已经判断为竖直拖动或点击
     */
    private boolean isVertical;
    /**
     * 本次触摸只用来收回打开的行
     */
    private boolean isClosing;
    /**
     * The row under the finger at ACTION_DOWN, or null when the touch lands outside every row.
     */
    private View touchView;
    /**
     * Lets a drag start from an already open row: dragging right from deleteWidth scrolls back
     * toward 0.
     */
    private int startScrollX;
    /**
     * 当前打开的行
     */
    private View openView;

    public ListSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 收回打开的行
     */
    public void slideBack() {
        if (openView != null) {
            // Resets the scroll instantly with no animation, and clears openView so the next touch
            // is not treated as a closing tap.
            openView.scrollTo(0, 0);
            openView = null;
        }
    }

    /**
     * 删除按钮（行的最后一个子视图）的宽度
     */
    private int deleteWidth(View row) {
        // Returns 0 for a null row, a non-group row or a row with a single child, which disables
        // sliding for it, since a slide needs a positive width.
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1).getWidth();
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                isSliding = false;
                isVertical = false;
                isClosing = false;
                // pointToPosition gives an adapter position, so subtracting the first visible
                // position turns it into an index for getChildAt.
                int position = pointToPosition((int) x, (int) y);
                touchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (openView != null && openView != touchView) {
                    // 点到别的行：只收回打开的行
                    slideBack();
                    // The rest of this gesture is swallowed: the list never receives this DOWN,
                    // nor any following move or up.
                    isClosing = true;
                    return true;
                }
                // Touching the open row itself falls through to here with its current scroll, so
                // it can be dragged shut.
                startScrollX = touchView == null ? 0 : touchView.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClosing) {
                    return true;
                }
                float dx = x - downX;
                if (!isSliding && !isVertical) {
                    // A slide starts only when the horizontal movement exceeds both the slop and
                    // the vertical movement, and the row has a button to reveal; for example, slop
                    // 16 with dx -20 and dy 5 starts a slide.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)
                            && deleteWidth(touchView) > 0) {
                        isSliding = true;
                        // Sends the list a cancel so it drops its pressed state and any pending
                        // click for this row.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(y - downY) > touchSlop) {
                        // A vertical drag closes any open row and leaves scrolling to the list;
                        // the classification holds for the rest of the gesture.
                        isVertical = true;
                        slideBack();
                    }
                }
                if (isSliding) {
                    // Moving the finger left (negative dx) raises the scroll and reveals the
                    // button, clamped to the range 0 to deleteWidth; with a width of 120 and a
                    // start of 0, dx -50 scrolls to 50, and dx -200 stops at 120.
                    int scrollX = (int) (startScrollX - dx);
                    touchView.scrollTo(Math.max(0, Math.min(scrollX, deleteWidth(touchView))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel from the parent ends a slide the same way that lifting the finger does.
            case MotionEvent.ACTION_CANCEL:
                if (isClosing) {
                    return true;
                }
                if (isSliding) {
                    isSliding = false;
                    // 向左滑打开，向右滑收回
                    if (x - downX < 0) {
                        // Snaps fully open or fully shut by the sign of the net movement, with no
                        // distance threshold: even a 1px net move left after the slide began opens
                        // the row.
                        touchView.scrollTo(deleteWidth(touchView), 0);
                        openView = touchView;
                    } else {
                        touchView.scrollTo(0, 0);
                        openView = null;
                    }
                    return true;
                }
                break;
        }
        // Every event not claimed above reaches the list unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
