/*
 * Keeps PullableListView's pull rules unchanged and offers only the constructor with attributes,
 * so it is built from layout XML.
 */
package com.seldavik.toolkit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 订单等列表用的可下拉刷新、上拉加载的ListView
 */
public class RefreshAndLoadMoreListView extends PullableListView {

    public RefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
