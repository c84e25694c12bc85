/*
 * Shows a menu of three clickable rows inflated from activity_bill. Two rows open other screens
 * and the third closes this one. onCreate inflates the layout and init finds the rows and makes
 * this activity their shared click listener, so one onClick handles every tap.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class BillActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_rechargerecord;//充值记录
    private RelativeLayout rl_recordsconsumption;//消费记录
    private RelativeLayout rl_billfh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_bill);
        // Must run after setContentView, because the lookups in init only find views once the
        // layout is inflated. Run earlier, they return null and setOnClickListener throws.
        init ();
    }
    private void init() {
        rl_rechargerecord = ((RelativeLayout) findViewById (R.id.rl_rechargerecord));
        rl_recordsconsumption = ((RelativeLayout) findViewById (R.id.rl_recordsconsumption));
        rl_billfh = ((RelativeLayout) findViewById (R.id.rl_billfh));
        rl_billfh.setOnClickListener (this);
        rl_rechargerecord.setOnClickListener (this);
        rl_recordsconsumption.setOnClickListener (this);
    }
    @Override
    public void onClick( View v ) {
        // Taps are routed by resource id, and the switch has no default, so a view whose id
        // matches no case does nothing. Each row must keep the id that the layout gives it.
        switch (v.getId ()) {
            case R.id.rl_rechargerecord://充值记录
                startActivity (new Intent (this, RechargenoteActivity.class));
                break;
            case R.id.rl_recordsconsumption://消费记录
                startActivity (new Intent (this, ConsumptionnoteActivity.class));
                break;
            case R.id.rl_billfh://返回
                // finish ends only this activity, so the user goes back to the screen beneath it
                // on the back stack.
                finish ();
                break;
        }
    }
}
