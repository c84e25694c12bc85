/*
 * Renders promotion messages in a ListView. Each Promotation row shows its send time, title and
 * intro, plus an image that Glide loads from the base URL and the image path. When that path is
 * null or empty, the image container is hidden and nothing is loaded. A ViewHolder is created with
 * each inflated row, tagged on it, and reused when the ListView passes back a recycled view.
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

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.Promotation;
import com.seldavik.util.Util;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {

    private Context context;
    private List<Promotation> list;
    private LayoutInflater inflater;
    private String url;

    public PromotionAdapter(Context context, List<Promotation> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        url = Util.getUrl(context);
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
        // The item id is the row's position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout's root element gets no layout params from
            // the ListView.
            convertView = inflater.inflate(R.layout.item_promotion, null);
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bind(list.get(position));
        return convertView;
    }

    class ViewHolder {

        private TextView tv_promotiontime;// 时间
        private TextView tv_paomotiontitle;// 内容标题
        private TextView tv_paomotioncotent;// 内容
        private ImageView iv_promotionimg;// 图片
        /**
         * Hidden with GONE when a message has no image, so it takes no space in the row.
         */
        private RelativeLayout rl_promimg;
        public void init(View view) {
            tv_promotiontime = (TextView) view
                    .findViewById(R.id.tv_promotiontime);
            tv_paomotiontitle = (TextView) view
                    .findViewById(R.id.tv_paomotiontitle);
            tv_paomotioncotent = (TextView) view
                    .findViewById(R.id.tv_paomotioncotent);
            iv_promotionimg = (ImageView) view
                    .findViewById(R.id.iv_promotionimg);
            rl_promimg = (RelativeLayout) view.findViewById(R.id.rl_promimg);
        }

        public void bind(Promotation p) {
            tv_promotiontime.setText(p.getSendTime());
            tv_paomotiontitle.setText(p.getPromMsgTitle());
            tv_paomotioncotent.setText(p.getPromIntro());
            // 加载图片
            if ("".equals(p.getPromImg()) || p.getPromImg() == null) {
                rl_promimg.setVisibility(View.GONE);
            } else {
                rl_promimg.setVisibility(View.VISIBLE);
                // No crop transform is applied here; backdefault shows while loading and if
                // loading fails.
                Glide.with(context)
                        .load(url + p.getPromImg())
                        .placeholder(R.drawable.backdefault)
                        .error(R.drawable.backdefault)
                        .into(iv_promotionimg);
            }
        }
    }
}
