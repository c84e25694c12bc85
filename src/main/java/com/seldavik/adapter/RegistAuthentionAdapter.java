/*
 * Shows registration and verification messages with the inherited AccountMessageAdapter rows; only
 * the constructor is declared.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.entity.AccountMessage;

import java.util.List;

/**
 * 消息列表（注册认证），行与账户消息相同
 */
public class RegistAuthentionAdapter extends AccountMessageAdapter {

    public RegistAuthentionAdapter(Context context, List<AccountMessage> list) {
        super(context, list);
    }
}
