/*
 * Shows a menu screen whose back row closes it and whose two account rows open the same
 * ParentaccountActivity. The "type" extra tells that screen which kind of account to show.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 亲友账户页面
 */
public class KithandbillActivity extends Activity implements View.OnClickListener {

	private RelativeLayout kitBack;
	private RelativeLayout kitParentAccount;
	private RelativeLayout kitFriendAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kithandkinbill);
		init();
	}
	
	/**
	 * 初始化控件
	 */
	private void init() {
		kitBack=(RelativeLayout) findViewById(R.id.rel_kit_back);
		kitParentAccount=(RelativeLayout) findViewById(R.id.rel_kit_parentAccount);
		kitFriendAccount=(RelativeLayout)findViewById(R.id.rel_kit_friendAccount);
		// All three rows share this activity as listener, and onClick tells them apart by view id.
		kitBack.setOnClickListener(this);
		kitParentAccount.setOnClickListener(this);
		kitFriendAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_kit_back: //返回按钮
			finish();
			break;
		case R.id.rel_kit_parentAccount: //父母账户按钮
			// The "type" value, "parent" here and "friend" below, is the only difference between
			// the two rows. The started screen is not waited on for a result.
			Intent parentIntent=new Intent(KithandbillActivity.this,ParentaccountActivity.class);
			parentIntent.putExtra("type", "parent");
			startActivity(parentIntent);
			break;
		case R.id.rel_kit_friendAccount: //亲友账户按钮
			Intent friendIntent=new Intent(KithandbillActivity.this,ParentaccountActivity.class);
			friendIntent.putExtra("type", "friend");
			startActivity(friendIntent);
			break;
		default:
			break;
		}
	}

}
