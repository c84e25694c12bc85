/*
 * Supplies rows for a list view from a list of strings, inflating item_parentaccount once per
 * recycled row and caching its eight text views and two buttons in a ViewHolder stored as the
 * view's tag. The list sets the row count and getItem, but getView sets no text, so each row shows
 * the layout's own content.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;

import java.util.List;

public class Activity_dfk_parentindent_Adapter extends BaseAdapter{

    private Context context;
    private List<String> list;
    private LayoutInflater inflater;

    public Activity_dfk_parentindent_Adapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches give list.size(), so an empty list yields 0 rows; a null list throws here.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // The index must be within 0 to getCount() - 1, or List.get throws
        // IndexOutOfBoundsException.
        return list.get(i);

    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the list order holds.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            viewHolder = new ViewHolder();
            // Inflating with a null root means the root layout_ attributes of item_parentaccount
            // are not applied to the row.
            view = inflater.inflate(R.layout.item_parentaccount, null);
            viewHolder.tv_parenttitle = (TextView) view.findViewById(R.id.tv_parenttitle);
            viewHolder.tv_parentmoney = (TextView) view.findViewById(R.id.tv_parentmoney);
            viewHolder.tv_parentmodle = (TextView) view.findViewById(R.id.tv_parentmodle);
            viewHolder.tv_parentcolor = (TextView) view.findViewById(R.id.tv_parentcolor);
            viewHolder.tv_parentnumber = (TextView) view.findViewById(R.id.tv_parentnumber);
            viewHolder.tv_parenttotal = (TextView) view.findViewById(R.id.tv_parenttotal);
            viewHolder.tv_parentuser = (TextView) view.findViewById(R.id.tv_parentuser);
            viewHolder.tv_parentname = (TextView) view.findViewById(R.id.tv_parentname);
            viewHolder.btn_parentqxdd = (Button) view.findViewById(R.id.btn_parentqxdd);
            viewHolder.btn_parentfk = (Button) view.findViewById(R.id.btn_parentfk);
            view.setTag(viewHolder);
        }else{
            // A recycled row already carries its holder, so the view lookups run once per inflated
            // view, not once per call.
            viewHolder = (ViewHolder) view.getTag();
        }
        return view;
    }

    class ViewHolder{
        private TextView tv_parenttitle,tv_parenttotal,tv_parentuser,tv_parentname,
                tv_parentnumber,tv_parentmodle,tv_parentcolor,tv_parentmoney;
        private Button btn_parentqxdd, btn_parentfk;
    }
}
