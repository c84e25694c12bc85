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
 * 企业资质照片的缩略图（AptitudeverifyCompanyActivity 的照片网格）
 */
public class CampostImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Bitmap> bits;
    private LayoutInflater inflater;

    public CampostImageAdapter(Context context, ArrayList<Bitmap> bits) {
        super();
        this.context = context;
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
            convertView = inflater.inflate(R.layout.item_campost_image, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_campost_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView.setImageBitmap(bits.get(position));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;        //缩略图
    }
}
