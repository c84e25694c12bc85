/*
 * Shows a list of AddressDetails as rows with name, phone, full address, a mark and a
 * default-address icon, and routes each row's set-default, edit and delete taps to a
 * DoSthListener. getView recycles rows through a ViewHolder whose init looks up views once and
 * whose bind refreshes them per position. setDoSthListener must be called before any row is
 * tapped, because the click handlers call the listener without a null check.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.AddressDetails;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private Context context;

    private List<AddressDetails> objectList;
    private LayoutInflater inflater;
    private DoSthListener doSthListener;

    public void setDoSthListener(DoSthListener doSthListener) {
        this.doSthListener = doSthListener;
    }

    public AddressListAdapter(Context context, List<AddressDetails> objectList) {
        this.context = context;
        this.objectList = objectList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the list size directly, so a null list throws.
        return objectList.size();
    }

    @Override
    public Object getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row's layout params without
            // adding it to the list yet.
            convertView = inflater.inflate(R.layout.item_adressmange, parent, false);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bind runs on every call, so a recycled row always shows the address for its current
        // position.
        holder.bind(objectList.get(position));

        // Listeners are replaced on each call so a recycled row reports its current position, not
        // the one it was first built for.
        holder.setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSthListener.doSetDefault(position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSthListener.doDelete(position);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSthListener.doEdit(position);
            }
        });

        return convertView;
    }


    class ViewHolder {
        TextView consigneeName, phoneNum, addressDetails, mark;
        ImageView setDefaultImg;
        RelativeLayout setDefault, edit, delete;
        /**
         * Looks up the row's views once per inflated row; bind depends on these fields being set.
         */
        public void init(View v){
            consigneeName = (TextView) v.findViewById(R.id.item_consigneeName);
            phoneNum = (TextView) v.findViewById(R.id.item_phoneNum);
            addressDetails = (TextView) v.findViewById(R.id.item_addressDetails);
            mark = (TextView) v.findViewById(R.id.item_mark);
            setDefaultImg = (ImageView) v.findViewById(R.id.item_set_default_img);

            setDefault = (RelativeLayout) v.findViewById(R.id.item_set_default);
            edit = (RelativeLayout) v.findViewById(R.id.item_edit);
            delete = (RelativeLayout) v.findViewById(R.id.item_delete);
        }

        public void bind(AddressDetails address){
            consigneeName.setText(address.getReceiverName());
            phoneNum.setText(address.getReceiverPhone());
            // The area name and street address are joined with no separator; a null part is
            // appended as "null".
            StringBuffer sb = new StringBuffer();
            sb.append(address.getReceiverGovAreaName())
                    .append(address.getReceiverAddress());
            addressDetails.setText(sb.toString());
            mark.setText(address.getContractNum());
            // An empty isDefault string shows checkno and any other value shows checkbox; a null
            // value throws here. Example: "" gives checkno, "1" gives checkbox.
            int img = (address.getIsDefault().equals("")) ? R.drawable.checkno : R.drawable.checkbox ;
            setDefaultImg.setImageResource(img);
        }
    }

    /**
     * Callbacks take the row position, which the caller maps back into the address list.
     */
    public interface DoSthListener {
        void doSetDefault(int position);

        void doEdit(int position);

        void doDelete(int position);
    }
}
