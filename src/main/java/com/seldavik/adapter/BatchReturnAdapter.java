/*
 * Feeds a list of order line items that can be picked for a batch return, each row showing the
 * product image, name, properties, price, bought quantity and an editable return count. getView
 * reuses row views through a ViewHolder, binds one BatchReturnSku, then reattaches click handlers
 * that capture the row position. Selecting a row toggles the item's check flag and reports the new
 * state to OnSelectListener. The minus and plus buttons pass the position and the count view to
 * BatchModifyCountInterface, which is called without a null check, so it must be set before they
 * are clicked. Tapping the count opens a dialog whose confirmed value is written back into the
 * item, kept between 1 and the bought quantity.
 */
package com.seldavik.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.BatchReturnSku;
import com.seldavik.entity.OrderDetails;
import com.seldavik.entity.SkuProperty;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.List;

public class BatchReturnAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and never copied here; the selection and dialog handlers change its
     * elements in place and then call notifyDataSetChanged, so the caller's list carries the new
     * check flags and return counts.
     */
    private List<BatchReturnSku> batchReturnSkus;
    /**
     * Server base address, joined in bind with each product's relative picture path.
     */
    private String url;
    private Context context;
    /**
     * The most recently shown edit-count dialog. Its cancel and confirm buttons read this field
     * when clicked, and it is assigned by builder.show() before any of those buttons can be
     * pressed.
     */
    private Dialog dialog;
    private BatchModifyCountInterface batchModifyCountInterface;
    private OnSelectListener onSelectListener;

    public BatchReturnAdapter(Context context, List<BatchReturnSku> batchReturnSkus) {
        this.context=context;
        this.batchReturnSkus=batchReturnSkus;
        inflater=LayoutInflater.from(context);
        url=Util.getUrl(context);
    }


    public void setBatchModifyCountInterface(BatchModifyCountInterface batchModifyCountInterface) {
        this.batchModifyCountInterface = batchModifyCountInterface;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list gives zero rows.
        return batchReturnSkus.size()==0?0:batchReturnSkus.size();
    }

    @Override
    public Object getItem(int i) {
        return batchReturnSkus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Declared final so the minus and plus handlers created below can pass this row's count
        // view.
        final ViewHolder holder;
        // A null view means no recycled row is offered, so a new one is inflated and its holder
        // stored as the tag. Otherwise the holder cached on the recycled view is reused, which
        // avoids repeating findViewById.
        if (view==null){
            view=inflater.inflate(R.layout.item_batch_return_list,viewGroup,false);
            holder=new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        holder.bind(batchReturnSkus.get(i));
        // Handlers are replaced on every call because a recycled view may now show a different
        // position; each handler captures the current i.
        holder.relSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read before the toggle, so the listener gets the new state: an
                // unchecked item (false) becomes checked, and onChoose receives true.
                boolean flag = batchReturnSkus.get(i).isCheck();
                batchReturnSkus.get(i).setCheck(!flag);
                // Redraws the rows so that bind swaps the checkbox image to match the flag.
                notifyDataSetChanged();
                if (onSelectListener!=null){
                    onSelectListener.onChoose(flag?false:true);
                }
            }
        });
        holder.relSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The adapter does not change the count itself. The implementer receives the
               // position and this row's count TextView and decides how to update both.
               batchModifyCountInterface.doDecrease(i,holder.tvNum);
            }
        });
        holder.relAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              batchModifyCountInterface.doIncrease(i,holder.tvNum);
            }
        });
        holder.tvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建Dialog
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                // Inflated without a parent because the dialog builder, not the list, will host
                // it.
                View v=inflater.inflate(R.layout.modify_dialog,null);
                final TextView add=v.findViewById(R.id.btn_modify_add);
                final TextView sub=v.findViewById(R.id.btn_modify_sub);
                final EditText editText=v.findViewById(R.id.en_modify_num);
                final Button btnCancel=v.findViewById(R.id.btn_modify_qx);
                final Button btnSubmit=v.findViewById(R.id.btn_modify_qd);

                // The dialog starts from the item's stored return count. Edits stay in the
                // EditText until they are confirmed.
                editText.setText(batchReturnSkus.get(i).getReturnNum()+"");
                // The plus button only changes the text field. Empty text or "0" jumps to 1;
                // otherwise the value rises by one but never above the bought quantity. With
                // buyCount 3, "2" becomes "3", and "3" stays "3" with a toast stating the limit.
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String num=editText.getText().toString();
                        OrderDetails.MOrderSku mos = batchReturnSkus.get(i).getmOrderSku();
                        int buyCount = mos.getBuyCount();
                        if("".equals(num)||num==null||"0".equals(num)){
                            editText.setText("1");
                        }else {
                            int count = Integer.parseInt(num);
                            count++;
                            if (count<=buyCount){
                                editText.setText(count+"");
                            }else {
                                editText.setText(buyCount+"");
                                ToastTool.MyToast(context,"最多可退"+buyCount+"件");
                            }
                        }
                    }
                });

                // The minus button keeps the field between 1 and the bought quantity. With
                // buyCount 3, "1" drops to 0 and is reset to "1", and "3" becomes "2". A typed "9"
                // becomes 8, which exceeds 3, so "3" is shown with the limit toast.
                sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String num=editText.getText().toString();
                        OrderDetails.MOrderSku mos = batchReturnSkus.get(i).getmOrderSku();
                        int buyCount = mos.getBuyCount();
                        if("".equals(num)||num==null||"0".equals(num)){
                            editText.setText("1");
                        }else {
                            int count = Integer.parseInt(num);
                            count--;
                            if(count<=0){
                                editText.setText(1+"");
                            }else if(count<=buyCount){
                                editText.setText(count+"");
                            }else if(count>buyCount){
                                editText.setText(buyCount+"");
                                ToastTool.MyToast(context,"最多可退"+buyCount+"件");
                            }

                        }

                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog without reading the field, so the item's count is left
                        // unchanged.
                        dialog.dismiss();
                    }
                });
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed first, and the typed value is then committed to the
                        // item.
                        dialog.dismiss();
                        String num=editText.getText().toString();
                        OrderDetails.MOrderSku mos = batchReturnSkus.get(i).getmOrderSku();
                        int buyCount = mos.getBuyCount();
                        BatchReturnSku brs = batchReturnSkus.get(i);
                        // Empty text, "0" and any text with value zero, such as "00", all commit
                        // 1.
                        if("".equals(num)||num==null||"0".equals(num)||Long.parseLong(num)==0){
                            brs.setReturnNum(Integer.parseInt("1"));
                        }else {
                            // The comparison uses long, so a value too large for an int, such as
                            // 5000000000, still exceeds buyCount and commits buyCount without
                            // reaching Integer.parseInt. With buyCount 3, "2" commits 2, and "5"
                            // commits 3 with the limit toast.
                            if (Long.parseLong(num)<=buyCount){
                                brs.setReturnNum(Integer.parseInt(num));
                            }else {
                                brs.setReturnNum(buyCount);
                                ToastTool.MyToast(context,"最多可退"+buyCount+"件");
                            }
                        }
                        // Redraws the rows so that bind shows the committed count.
                        notifyDataSetChanged();
                    }
                });

                builder.setView(v);
                builder.create();
                // show() both creates and displays the dialog; its return value is kept in the
                // field that the cancel and confirm buttons dismiss.
                dialog = builder.show();
            }
        });

        return view;
    }

    /**
     * Caches one row's child views. init runs once for each inflated row, and bind runs on every
     * getView.
     */
    class ViewHolder{
        ImageView selectImg,imageView;
        TextView tvName,tvProperty,tyBuyCounts,tvPrice,tvNum,tvMaxNum;
        RelativeLayout relSelect,relSub,relAdd;
        public void init(View v){
            imageView=v.findViewById(R.id.frag_order_img);
            selectImg=v.findViewById(R.id.item_batch_return_select_img);
            tvName=v.findViewById(R.id.frag_order_product_name);
            tvProperty=v.findViewById(R.id.frag_order_property);
            tyBuyCounts=v.findViewById(R.id.frag_order_buy_counts);
            tvPrice=v.findViewById(R.id.frag_order_price);
            tvNum=v.findViewById(R.id.batch_return_num);
            tvMaxNum=v.findViewById(R.id.batch_return_MaxNum);
            relSelect=v.findViewById(R.id.item_batch_return_select);
            relSub=v.findViewById(R.id.batch_return_sub);
            relAdd=v.findViewById(R.id.batch_return_add);
        }

        public void bind(BatchReturnSku b){
            OrderDetails.MOrderSku mOrderSku = b.getmOrderSku();
            // Chooses the checkbox or checkno drawable from the item's check flag.
            selectImg.setImageResource(b.isCheck()?R.drawable.checkbox:R.drawable.checkno);
            tvName.setText(mOrderSku.getGoodsName());
            StringBuffer sb = new StringBuffer();
            // Properties are joined as "name:value;" pairs; for example, two properties give
            // "Color:Red;Size:L;".
            for (SkuProperty skuProperty:mOrderSku.getSkuProperty()){
                sb.append(skuProperty.getPropertyName()+":"+skuProperty.getPropertyValue()+";");
            }
            tvProperty.setText(sb.toString());
            tyBuyCounts.setText("x"+mOrderSku.getBuyCount());
            tvPrice.setText("￥"+mOrderSku.getMemberPrice());
            tvNum.setText(b.getReturnNum()+"");
            tvMaxNum.setText("最多可退"+mOrderSku.getBuyCount()+"件商品");
            // The image URL is the server base plus the SKU's first picture path. backdefault is
            // shown while the image loads and if loading fails.
            Glide.with(context)
                    .load(url+mOrderSku.getFirstPic())
                    .centerCrop()
                    .placeholder(R.drawable.backdefault)
                    .error(R.drawable.backdefault)
                    .into(imageView);
        }
    }

    /**
     * Implemented by the host to adjust a row's return count; view is that row's count TextView.
     */
    public interface BatchModifyCountInterface{
        void doIncrease(int position,View view);
        void doDecrease(int position,View view);
    }

    /**
     * check is the item's selected state after the toggle.
     */
    public interface OnSelectListener{
        void onChoose(boolean check);
    }
}
