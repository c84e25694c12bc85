/*
 * Shows the attach-payment success panel and, after 3 seconds, opens MainActivity with the extra
 * selectPager 2. The back button and the go-to-orders button open that screen at once and remove
 * the pending runnable, so it is not started a second time.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityAttachSuccess extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout paySuccessBack;
    private TextView title;
    private TextView btnPaySuccessToOrder;
    private LinearLayout llAttachSuccess;
    private LinearLayout llNomalSuccess;
    /**
     * Kept as fields so onClick can cancel the delayed launch.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balancepay);
        init();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityAttachSuccess.this, MainActivity.class);
                intent.putExtra("selectPager", 2);
                startActivity(intent);
            }
        };
        // Delay in milliseconds before MainActivity is opened automatically.
        handler.postDelayed(runnable, 3000);
    }

    private void init() {
        paySuccessBack = (RelativeLayout) findViewById(R.id.pay_success_back);
        title = (TextView) findViewById(R.id.tv_pay_success_title);
        btnPaySuccessToOrder = (TextView) findViewById(R.id.btn_go_back_order);
        llAttachSuccess = (LinearLayout) findViewById(R.id.ll_attach_success);
        llNomalSuccess = (LinearLayout) findViewById(R.id.ll_normal_success);
        title.setText("小匠哥收银台");
        // The shared layout holds both panels; only the attach one is shown here.
        llNomalSuccess.setVisibility(View.GONE);
        llAttachSuccess.setVisibility(View.VISIBLE);
        paySuccessBack.setOnClickListener(this);
        btnPaySuccessToOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pay_success_back:
                Intent intent = new Intent(ActivityAttachSuccess.this, MainActivity.class);
                intent.putExtra("selectPager", 2);
                startActivity(intent);
                // Removing the callback stops the timer from starting MainActivity again once the
                // 3 seconds are up.
                handler.removeCallbacks(runnable);
                break;
            case R.id.btn_go_back_order:
                Intent intent1 = new Intent(ActivityAttachSuccess.this, MainActivity.class);
                intent1.putExtra("selectPager", 2);
                startActivity(intent1);
                handler.removeCallbacks(runnable);
                break;
        }
    }
}
