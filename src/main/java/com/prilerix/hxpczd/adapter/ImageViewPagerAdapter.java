/*
 * Feeds a ViewPager with one full-size ImageView per URL in the given list, loading each picture
 * through Glide with the same default drawable shown while loading and on failure. Pages are built
 * in instantiateItem, and the ImageView itself is returned as the page key. That is what lets
 * isViewFromObject compare by identity and destroyItem remove the page by casting the key back.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;

import java.util.ArrayList;

/**
 * 图片浏览: one page per image URL.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> urls;

    public ImageViewPagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(urls.get(position)).placeholder(R.drawable.icon_image_default)
                .error(R.drawable.icon_image_default).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
