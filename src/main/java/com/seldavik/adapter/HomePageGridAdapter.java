/*
 * Fills a grid of first-level product categories, with one recycled cell per ProductCateGoryFirst
 * showing its type name and icon. getView inflates a cell only when none is recycled and caches
 * its two child views in a holder. bind then sets the label and loads the icon from the server
 * base address plus the category's icon path.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.ProductCateGoryFirst;
import com.seldavik.util.Util;

import java.util.List;

public class HomePageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ProductCateGoryFirst> list;
    private Context context;
    private String url;

    public HomePageGridAdapter(Context context,List<ProductCateGoryFirst> list) {
        this.context=context;
        this.list=list;
        inflater=LayoutInflater.from(context);
        url=Util.getUrl(context);
    }

    @Override
    public int getCount() {
        // Equals the list size either way; an empty list gives an empty grid.
        return list.size()==0?0:list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHoler holer;
        // A new cell is inflated only when the grid offers no recycled view; otherwise the holder
        // stored in the tag is reused.
        if (view==null){
            view=inflater.inflate(R.layout.item_homepage_grid_menu,viewGroup,false);
            holer=new ViewHoler();
            holer.init(view);
            view.setTag(holer);
        }else {
            holer= (ViewHoler) view.getTag();
        }
        holer.bind(list.get(i));
        return view;
    }

    /**
     * Holds the cell's image and label. init runs once for each inflated cell, and bind runs on
     * every getView.
     */
    class ViewHoler{
        ImageView imageView;
        TextView textView;
        public void init(View v){
            imageView=v.findViewById(R.id.homepage_grid_img);
            textView=v.findViewById(R.id.homepage_grid_tv);
        }

        public void bind(ProductCateGoryFirst p){
            textView.setText(p.getTypeName());
            // Only an error drawable is set, so backdefault appears only if the icon fails to
            // load; no placeholder is given while it loads.
            Glide.with(context)
                    .load(url+p.getIconUrl())
                    .centerCrop()
                    .error(R.drawable.backdefault)
                    .into(imageView);
        }
    }
}
