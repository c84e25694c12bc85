/*
 * Turns the shared bill layout into a second menu. The first row gets a new icon and label and
 * opens IncomenoteActivity, the second opens ConmeannoteActivity, and the third closes the screen.
 * init finds the views, registers this activity as the click listener of the three rows, then
 * overwrites the first row's image and text. onClick picks the action from the tapped view's id.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BillbeanActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_rechargerecord;//充值记录
    private RelativeLayout rl_recordsconsumption;//消费记录
    private RelativeLayout rl_billfh;
    private TextView tv_rechargenote;
    private ImageView iv_recharge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Reuses BillActivity's layout. Only the first row's icon and label differ, and init
        // sets them.
        setContentView (R.layout.activity_bill);
        // Must follow setContentView, or every lookup in init returns null.
        init ();
    }
    private void init() {
        iv_recharge = ((ImageView) findViewById (R.id.iv_recharge));
        rl_rechargerecord = ((RelativeLayout) findViewById (R.id.rl_rechargerecord));
        rl_recordsconsumption = ((RelativeLayout) findViewById (R.id.rl_recordsconsumption));
        rl_billfh = ((RelativeLayout) findViewById (R.id.rl_billfh));
        tv_rechargenote = ((TextView) findViewById (R.id.tv_rechargenote));
        rl_billfh.setOnClickListener (this);
        rl_rechargerecord.setOnClickListener (this);
        rl_recordsconsumption.setOnClickListener (this);
        // These two calls replace the icon and text that the shared layout puts in the first row.
        // The row keeps the id rl_rechargerecord, which is why onClick still matches it by that
        // name even though it now leads to income records.
        iv_recharge.setImageResource (R.drawable.icon_srjl);
        tv_rechargenote.setText ("收入记录");
    }
    @Override
    public void onClick( View v ) {
        switch (v.getId ()) {
            case R.id.rl_rechargerecord://收入记录
                startActivity (new Intent (this, IncomenoteActivity.class));
                break;
            case R.id.rl_recordsconsumption:
                startActivity (new Intent (this, ConmeannoteActivity.class));
                break;
            case R.id.rl_billfh://返回
                finish ();
                break;
        }
    }
}
