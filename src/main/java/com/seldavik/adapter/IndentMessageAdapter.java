/*
 * Shows order messages with the rows inherited from AccountMessageAdapter, adding nothing beyond
 * the constructor.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.entity.AccountMessage;

import java.util.List;

/**
 * 消息列表（订单消息），行与账户消息相同
 */
public class IndentMessageAdapter extends AccountMessageAdapter {

    public IndentMessageAdapter(Context context, List<AccountMessage> list) {
        super(context, list);
    }
}
