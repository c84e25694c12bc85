/*
 * Tells a pull-to-refresh container whether this list may start a pull. A pull down is allowed
 * only when the list is empty or scrolled fully to its top, and a pull up only when it is empty or
 * its last item is fully shown.
 */
package com.seldavik.toolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可以在PullToRefreshLayout里下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 没有数据或者滑到了顶部时可以下拉
     */
    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        // Child 0 is the first visible row, not item 0. A top of 0 or more means no part of that
        // row is scrolled above the list.
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    /**
     * 没有数据或者最后一项完全显示时可以上拉
     */
    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        // Children are indexed from the first visible position: with items 5 to 9 of 10 visible,
        // the last item is child 4.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return last != null && last.getBottom() <= getMeasuredHeight();
    }
}
