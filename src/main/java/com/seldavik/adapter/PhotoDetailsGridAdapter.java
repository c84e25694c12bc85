/*
 * Backs a grid of pictures, where each PicApply yields one item_photo_order_details cell. The
 * cell's only view is an ImageView that Glide fills from the base URL plus the picture's path. The
 * one-field ViewHolder is created and tagged when a cell is first inflated, then reused for
 * recycled cells. Only the image load therefore repeats for each position.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.PicApply;
import com.seldavik.util.Util;

import java.util.List;

public class PhotoDetailsGridAdapter extends BaseAdapter {

    private Context context;
    private List<PicApply> picApplies;
    private LayoutInflater inflater;
    private String url;

    public PhotoDetailsGridAdapter(Context context, List<PicApply> picApplies) {
        super();
        this.context = context;
        this.picApplies = picApplies;
        inflater = LayoutInflater.from(context);
        url = Util.getUrl(context);
    }

    //    整个gridview将要展现数据的条数。
    @Override
    public int getCount() {
        return picApplies.size() == 0 ? 0 : picApplies.size();
    }

    @Override
    public Object getItem(int position) {
        return picApplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_photo_order_details, parent, false);
            holder = new ViewHolder();
            // The holder's single view is looked up inline, right after inflating, and then kept
            // through the tag.
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.item_photo_details_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each load targets the holder's ImageView, so Glide replaces any request a recycled cell
        // still had for its previous position. backdefault covers loading and failure.
        Glide.with(context)
                .load(url+ picApplies.get(position).getPicUrl())
                .centerCrop()
                .placeholder(R.drawable.backdefault)
                .error(R.drawable.backdefault)
                .into(holder.imageView);
        return convertView;
    }

    /**
     * Caches the one ImageView so recycled cells skip the lookup.
     */
    class ViewHolder {
        ImageView imageView;        //图片
    }
}
