/*
 * Shows a bean count taken from the "bean" extra. It converts the count to a money amount at 100
 * beans per yuan, formatted to two decimals. The details row opens BillbeanActivity, and the back
 * row closes the screen.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 匠豆余额
 */
public class MymasterbeanActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_mymasterbean,relDetails;
    private TextView tv_masterbeandetailed,tv_beanbalance,tv_mybean;
    private String bean;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymasterbean);
        tv_masterbeandetailed = (TextView) findViewById(R.id.tv_masterbeandetailed);
        tv_beanbalance = (TextView) findViewById(R.id.tv_beanbalance);
        tv_mybean = (TextView) findViewById(R.id.tv_mybean);

        Intent intent=getIntent();
        Bundle bun=intent.getExtras();
        bean = bun.getString("bean");
        // A null or empty extra shows zero for both the amount and the count.
        if ("".equals(bean)||bean==null) {
            tv_beanbalance.setText("可抵用金额  ￥ 0.00元");
            tv_mybean.setText("0个匠豆");
        }else {
            // A non-empty extra must be a whole number within long range, or parseLong throws
            // NumberFormatException.
            long l=Long.parseLong(bean);
            // The cast to double comes before the division, so the fraction is kept: "1234" gives
            // 12.34, and "5" gives 0.05.
            double db = (double) l/100;
            // 保留2位小数
            DecimalFormat df = new DecimalFormat("#0.00");
            tv_beanbalance.setText("可抵用金额  ￥ " + df.format(db)+"元");
            tv_mybean.setText(bean);
        }
        rl_mymasterbean = (RelativeLayout) findViewById(R.id.rl_mymasterbean);
        relDetails = (RelativeLayout) findViewById(R.id.rel_mymasterbean_details);
        relDetails.setOnClickListener(this);
        rl_mymasterbean.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_mymasterbean:
                finish();
                break;
            case R.id.rel_mymasterbean_details:
                Intent intent=new Intent(this,BillbeanActivity.class);
                startActivity(intent);
                break;
        }
    }
}
