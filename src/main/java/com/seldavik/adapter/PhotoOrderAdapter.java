/*
 * Lists photo orders. Each PhotoOrderBean row shows the apply time and the receiver address, plus
 * a review status text and image chosen from applyStatusCode. The row also has a button whose text
 * and enabled state come from orderStatusCode together with applyStatusCode. Button taps go to a
 * MyPhotoOrderListener, along with the position and both status codes. getView rebinds the row and
 * attaches a fresh click listener on every call, so a recycled row always reports the position it
 * currently shows.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.PhotoOrderBean;

import java.util.List;

public class PhotoOrderAdapter extends BaseAdapter {
    private Context context;
    private List<PhotoOrderBean> list;
    private LayoutInflater inflater;
    /**
     * Read inside the click handler at tap time, not when the handler is attached. A listener set
     * or replaced after rows are shown still receives later taps.
     */
    private MyPhotoOrderListener myPhotoOrderListener;

    public void setMyPhotoOrderListener(MyPhotoOrderListener myPhotoOrderListener) {
        this.myPhotoOrderListener = myPhotoOrderListener;
    }

    public PhotoOrderAdapter(Context context, List<PhotoOrderBean> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position itself, so an id maps straight back to an index in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // With a null root, the row gets no layout params from the ListView, so layout_
            // attributes on the layout's root element are not applied.
            convertView = inflater.inflate(R.layout.item_phoneindent, null);
            viewHolder = new ViewHolder();
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(list.get(position));
        // Replaces whatever handler this view had for its previous position. It captures the final
        // position and reads both codes from the list at click time, so a code changed in the list
        // after binding is the one reported.
        viewHolder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPhotoOrderListener.onPhotoClick(position, list.get(position).getOrderStatusCode(), list.get(position).getApplyStatusCode());

            }
        });
        return convertView;
    }

    public interface MyPhotoOrderListener {
        /**
         * Receives the tapped row's position together with its order and review status codes,
         * either of which can be null.
         */
        void onPhotoClick(int position, String orderStatusCode, String applyStatusCode);
    }

    class ViewHolder {
        private TextView tvOrderTime;        //订单时间
        private TextView tvOrderAddress;    //订单地址
        private TextView tvOrderStatus;
        private ImageView statusImg;        //状态图片
        private TextView btnStatus;            //状态按钮

        public void init(View v) {
            tvOrderTime = (TextView) v.findViewById(R.id.item_photo_order_time); //预约时间
            tvOrderAddress = (TextView) v.findViewById(R.id.item_photo_order_address);  //地点
            tvOrderStatus = (TextView) v.findViewById(R.id.item_photo_order_status);  //状态
            btnStatus = (TextView) v.findViewById(R.id.item_photo_order_btn);   //按钮
            statusImg = (ImageView) v.findViewById(R.id.item_photo_order_img);   //图片
        }

        public void bind(PhotoOrderBean p) {
            tvOrderTime.setText(p.getApplyTime());
            tvOrderAddress.setText(p.getReceiverAddress());
            // Text and image start as empty and bg_sp. Only the codes "1", "2" and "3" replace
            // them, so null or any other code keeps these defaults.
            String applyStatus = "";
            int status = R.drawable.bg_sp;
            String applyStatusCode = p.getApplyStatusCode();
            // The literal is on the left of equals, so a null code fails each test instead of
            // throwing.
            if ("1".equals(applyStatusCode)) {
                applyStatus = "审核中";
            } else if ("2".equals(applyStatusCode)) {
                applyStatus = "审核通过";
            } else if ("3".equals(applyStatusCode)) {
                applyStatus = "审核不通过";
            }

            if ("1".equals(applyStatusCode)) {
                status = R.drawable.pic_dsh;
            } else if ("2".equals(applyStatusCode)) {
                status = (R.drawable.pic_tgsh);
            } else if ("3".equals(applyStatusCode)) {
                status = (R.drawable.pic_wtg);
            }

            tvOrderStatus.setText(applyStatus);
            statusImg.setImageResource(status);

            // A known order status code decides the button whatever the review status is. The
            // review status only matters when the order status is null, or when it is "cancel"
            // with review "2". Only "to_pay" and the null cases with review "1" or "3" leave the
            // button enabled; any other pair empties and disables it, so a recycled row keeps
            // nothing of the row it showed before.
            String orderStatusCode = p.getOrderStatusCode();
            // For example, a null order status with review "2" passes all seven named codes and
            // shows "待客服下单", disabled. "cancel" with review "1" matches no branch and ends empty
            // and disabled.
            if ("to_pay".equals(orderStatusCode)) {
                btnStatus.setText("待付款");
                btnStatus.setEnabled(true);
            } else if ("paid".equals(orderStatusCode)) {
                btnStatus.setText("已付款");
                btnStatus.setEnabled(false);
            } else if ("receive".equals(orderStatusCode)) {
                btnStatus.setText("交易成功");
                btnStatus.setEnabled(false);
            } else if ("erp_pick_goods".equals(orderStatusCode)) {
                btnStatus.setText("准备拣货");
                btnStatus.setEnabled(false);
            } else if ("erp_out_store".equals(orderStatusCode)) {
                btnStatus.setText("已出库");
                btnStatus.setEnabled(false);
            } else if ("sign".equals(orderStatusCode)) {
                btnStatus.setText("已签收");
                btnStatus.setEnabled(false);
            } else if ("refuse_sign".equals(orderStatusCode)) {
                btnStatus.setText("拒绝签收");
                btnStatus.setEnabled(false);
            } else if (orderStatusCode == null && "1".equals(applyStatusCode)) {
                btnStatus.setText("取消订单");
                btnStatus.setEnabled(true);
            } else if (orderStatusCode == null && "2".equals(applyStatusCode)) {
                btnStatus.setText("待客服下单");
                btnStatus.setEnabled(false);
            } else if ("cancel".equals(orderStatusCode) && "2".equals(applyStatusCode)) {
                btnStatus.setText("订单已取消");
                btnStatus.setEnabled(false);
            } else if (orderStatusCode == null && "3".equals(applyStatusCode)) {
                btnStatus.setText("删除订单");
                btnStatus.setEnabled(true);
            } else {
                btnStatus.setText("");
                btnStatus.setEnabled(false);
            }
        }
    }
}
