/*
 * Shows the caller's bitmaps in a grid, one ImageView per Bitmap, reusing cells through a
 * ViewHolder in the view tag. The list is held by reference, so adding or removing bitmaps shows
 * up once the adapter is refreshed. CampostImageAdapter inherits this behaviour unchanged.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldavik.admin.xjg.R;

import java.util.ArrayList;

/**
 * 拍照下单：已选照片的缩略图网格，显示调用方列表中的图片
 */
public class PostingImageAdapter extends BaseAdapter {
    private ArrayList<Bitmap> bits;
    private LayoutInflater inflater;

    public PostingImageAdapter(Context context, ArrayList<Bitmap> bits) {
        this.bits = bits;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bits.size();
    }

    @Override
    public Object getItem(int position) {
        return bits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the cell layout's layout_*
            // attributes take effect.
            convertView = inflater.inflate(R.layout.item_posting_image, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_posting_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Always set, so a recycled cell never shows the bitmap of the position it held before.
        holder.imageView.setImageBitmap(bits.get(position));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;        //图片
    }
}
