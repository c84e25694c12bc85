/*
 * Lets the user pick which items of one order to return, and how many of each, before opening
 * ApplyForRefundActivity. The item list and the receiver and order details arrive as intent extras
 * in onCreate, and each item is wrapped in a BatchReturnSku that BatchReturnAdapter renders from
 * the shared batchSkus list. The select-all row, the adapter's check callback and the plus/minus
 * callbacks registered in onResume all change batchSkus, then refresh the adapter. On "next", the
 * checked rows are deep-copied, each copy's buy count is set to the chosen return quantity, and
 * the copies are forwarded with the receiver fields.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.seldavik.adapter.BatchReturnAdapter;
import com.seldavik.entity.BatchReturnSku;
import com.seldavik.entity.OrderDetails;
import com.seldavik.util.ToastTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//批量退货
public class ActivityBatchReturn extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout batchReturnBack;
    private RelativeLayout batchReturnSelectAll;
    private ListView listView;
    private ImageView imgSelectAll;
    /**
     * Inverted flag: true means the next tap on the select-all row checks every row, false means
     * it unchecks them; updateCheckAll keeps it in step when rows are ticked one by one.
     */
    private boolean isCheckAll = true;
    private TextView btnNext;
    private BatchReturnAdapter adapter;
    private List<OrderDetails.MOrderSku> mOrderSkus;
    private List<OrderDetails.MOrderSku> selectSkus;
    /**
     * Backing list shared with the adapter; every checkbox and quantity change is written here,
     * and the adapter must be told to redraw afterwards.
     */
    private List<BatchReturnSku> batchSkus;
    /**
     * Receives the serialized copy made in selectBatchSku, so edits for the refund screen never
     * reach batchSkus.
     */
    private List<BatchReturnSku> coloneBatchSkus;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private String token;
    /**
     * 收货人姓名
     */
    private String receiveName;

    /**
     * 收货人电话
     */
    private String receivePhone;

    /**
     * 收货人地址
     */
    private String receiveAddress;
    /**
     * 订单编号
     */
    private String orderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_batch_return);
        Intent intent = getIntent();
        mOrderSkus = new ArrayList<>();
        selectSkus  = new ArrayList<>();
        batchSkus  = new ArrayList<>();
        coloneBatchSkus  = new ArrayList<>();
        // Replaces the empty list created two lines above with the list passed by the caller under
        // "applyOrderSkus".
        mOrderSkus = (List<OrderDetails.MOrderSku>) intent.getSerializableExtra("applyOrderSkus");
        for (OrderDetails.MOrderSku m:mOrderSkus) {
            // One wrapper per ordered item, in the same order, so adapter positions match
            // positions in mOrderSkus.
            batchSkus.add(new BatchReturnSku(false,1,m));
        }
        Log.v("mOrderSkus","集合大小"+mOrderSkus.size());
        receiveName = intent.getStringExtra("receiveName");
        receivePhone = intent.getStringExtra("receivePhone");
        receiveAddress = intent.getStringExtra("receiveAddress");
        orderCode = intent.getStringExtra("orderCode");
        Log.v("mOrderSkus",receiveName+receivePhone+receiveAddress);
        // init must run first because initData attaches the adapter to the listView that init
        // looks up.
        init();
        initData();
    }

    private void init(){
        batchReturnBack = (RelativeLayout) findViewById(R.id.rel_batch_return_back);
        batchReturnSelectAll  = (RelativeLayout) findViewById(R.id.rel_batch_return_selectAll);
        listView = (ListView) findViewById(R.id.batch_return_listView);
        imgSelectAll = (ImageView) findViewById(R.id.batch_return_selectAll_img);
        btnNext = (TextView) findViewById(R.id.btn_batch_return_next);
        batchReturnBack.setOnClickListener(this);
        batchReturnSelectAll.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void initData(){
        adapter = new BatchReturnAdapter(this,batchSkus);
        listView.setAdapter(adapter);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rel_batch_return_back:
                finish();
                break;
            case R.id.rel_batch_return_selectAll:
                // Example: on the first tap the flag is true, so all rows become checked and the
                // flag turns false; a second tap clears them and sets it back to true.
                if (isCheckAll){
                    imgSelectAll.setImageResource(R.drawable.button_selected);
                    for (int i =0;i<batchSkus.size();i++){
                        batchSkus.get(i).setCheck(true);
                    }
                    isCheckAll = false;
                }else{
                    imgSelectAll.setImageResource(R.drawable.button_qx);
                    for (int i =0;i<batchSkus.size();i++){
                        batchSkus.get(i).setCheck(false);
                    }
                    isCheckAll=true;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_batch_return_next :
                // Rebuilds selectSkus from the current checkboxes on every tap, so earlier
                // selections are never carried over.
                selectBatchSku();
                if (selectSkus.size()==0){
                    ToastTool.MyToast(this,"请选择要退货的商品！");
                }else{
                    Intent intent = new Intent(this,ApplyForRefundActivity.class);
                    Bundle bundle = new Bundle();
                    // The ArrayList is passed through the Bundle as a Serializable, so the
                    // receiving screen gets its own deserialized copy.
                    bundle.putSerializable("orderSku",(Serializable)selectSkus);
                    bundle.putString("isSingle","N");
                    bundle.putString("receiveName",receiveName);
                    bundle.putString("receivePhone",receivePhone);
                    bundle.putString("receiveAddress",receiveAddress);
                    bundle.putString("orderCode",orderCode);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    private void selectBatchSku(){
        selectSkus.clear();
        coloneBatchSkus.clear();
        try {
            // If serialization throws, coloneBatchSkus stays the empty list cleared above, so
            // selectSkus ends up empty and the user sees the "select items" toast.
            coloneBatchSkus = deepCopy(batchSkus);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        for (BatchReturnSku b:coloneBatchSkus){
            if (b.isCheck()){
                OrderDetails.MOrderSku mOrderSku = b.getmOrderSku();
                // Overwrites the buy count on the copy only. Example: 3 bought, 2 chosen, so the
                // forwarded item carries 2 while the original in batchSkus keeps 3, and that 3
                // remains the cap in doIncrease.
                mOrderSku.setBuyCount(b.getReturnNum());
                selectSkus.add(mOrderSku);
            }
        }
    }

    @Override
    protected void onResume() {
        // Registered here rather than in onCreate; the adapter already exists because onCreate
        // runs before onResume, and each resume replaces the previous callbacks.
        adapter.setBatchModifyCountInterface(new BatchReturnAdapter.BatchModifyCountInterface() {
            @Override
            public void doIncrease(int position, View showCountView) {
                BatchReturnSku br = batchSkus.get(position);
                int count = br.getReturnNum();
                count++;
                // Capped at the quantity bought. Example: with 2 bought and 2 already chosen,
                // count becomes 3, fails the test, and nothing changes.
                if (count<=br.getmOrderSku().getBuyCount()){
                    br.setReturnNum(count);
                    ((TextView) showCountView).setText(count + "");
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void doDecrease(int position, View showCountView) {
                BatchReturnSku br = batchSkus.get(position);
                int count = br.getReturnNum();
                // Floors the quantity at 1. Example: at 1, count drops to 0, so it is reset to 1
                // and redrawn.
                if (--count <= 0) {
                    count = 1;
                    br.setReturnNum(count);
                    ((TextView) showCountView).setText(count + "");
                } else {
                    br.setReturnNum(count);
                    ((TextView) showCountView).setText(count + "");
                }
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnSelectListener(new BatchReturnAdapter.OnSelectListener() {
            @Override
            public void onChoose(boolean choose) {
                // The choose flag is ignored; the state of every row is recounted instead.
                updateCheckAll();
            }
        });


        super.onResume();
    }
    /**
     * 判断全选状态并改变
     */
    private  void updateCheckAll(){
        int i = 0;
        for (BatchReturnSku b:batchSkus){
            if (b.isCheck()){
                i++;
            }
        }
        // With an empty list, 0 equals 0, so the icon shows the selected state.
        if (i==batchSkus.size()){
            imgSelectAll.setImageResource(R.drawable.button_selected);
            isCheckAll = false;
        }else{
            imgSelectAll.setImageResource(R.drawable.button_qx);
            isCheckAll = true;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T>  deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List<T>) in.readObject();
    }
}
