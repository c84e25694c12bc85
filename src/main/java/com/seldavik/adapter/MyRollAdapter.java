/*
 * Supplies pages for an endlessly scrolling picture pager. getCount reports Integer.MAX_VALUE and
 * each position is folded onto a picture index, whose View from the caller's list receives that
 * picture fetched through Volley. The View list and picture list are indexed together, so mList
 * needs at least as many entries as rollPictures. instantiateItem attaches views to the container
 * itself and destroyItem detaches them, except when fewer than three pictures exist.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.kymjs.gallery.R;
import com.seldavik.entity.Rollpicture;
import com.seldavik.util.Util;

import java.util.List;

public class MyRollAdapter extends PagerAdapter {
    private List<View> mList;
    private RequestQueue mRequestQueue;
    private List<Rollpicture> rollPictures;
    private Context mContext;
    private String url;

    public MyRollAdapter(Context context,List<View> list,List<Rollpicture> rollPictures) {
        this.mContext=context;
        // One request queue per adapter, shared by every page load.
        mRequestQueue = Volley.newRequestQueue(mContext);
        this.mList=list;
        this.rollPictures=rollPictures;
        url= Util.getUrl(mContext);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        if (rollPictures.size() == 0 || rollPictures.size() == 0) {
            return null;
        }
        // Folds the virtual position onto a real picture: with 3 pictures, position 7 gives index
        // 1.
        final int cur_position = position % rollPictures.size();
        final ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new CustomeImageCache());
        ImageLoader.ImageContainer imageContainer=mImageLoader.get(url+ rollPictures.get(cur_position).getPicUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                ImageView image = (ImageView) mList.get(cur_position).findViewById(R.id.image);
                image.setImageBitmap(response.getBitmap());
                // Removing before adding keeps addView from throwing when the view is already
                // attached; removeView on a view that is not a child does nothing.
                container.removeView(mList.get(cur_position));
                container.addView(mList.get(cur_position));
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A bitmap already available is set and attached at once; otherwise the view is returned
        // as is, and onResponse sets the bitmap and attaches it when the listener is called.
        if (imageContainer.getBitmap()!=null){
            ImageView image = (ImageView) mList.get(cur_position).findViewById(R.id.image);
            image.setImageBitmap(imageContainer.getBitmap());
            container.removeView(mList.get(cur_position));
            container.addView(mList.get(cur_position));
        }else {
            return mList.get(cur_position);
        }
        return mList.get(cur_position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With one or two pictures the pager's live pages (the current one and one on each side)
        // wrap onto the same index and share its View, so it stays attached for the others.
        if (rollPictures.size() < 3) {
            return;
        }
        int cur_position = position % rollPictures.size();
        container.removeView(mList.get(cur_position));
    }

    @Override
    public int getCount() {
        // A huge count lets the user keep swiping without reaching an end; the real item count
        // comes from rollPictures.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself, so an identity comparison matches it.
        return view == object;
    }

    /************内存缓存管理类*******************/
    static class CustomeImageCache implements ImageLoader.ImageCache {
        LruCache<String, Bitmap> mCache;
        public CustomeImageCache() {
            // LruCache's default sizeOf counts each entry as 1, so this limit counts entries: up
            // to 10 * 1024 * 1024 = 10,485,760 bitmaps.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);// 传入key和bitmap
        }
    }
}
