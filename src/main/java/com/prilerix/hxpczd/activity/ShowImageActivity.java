/*
 * Shows a full-screen, swipeable gallery of the images listed in the launching intent, opening at
 * a given index. A counter shows the current page over the total, and a row of small dots marks
 * the selected page. One page-change listener refreshes both, and it is also called once by hand
 * so the counter and dots exist before any swipe.
 */
package com.prilerix.hxpczd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liuyi.library.utils.SizeUtils;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.ImageViewPagerAdapter;

import java.util.ArrayList;

/**
 * 显示图片的展示类,带点点的viewpager的展示
 */

public class ShowImageActivity extends Activity {

    private ViewPager vp_image;
    private TextView tv_count;

    private LinearLayout ll_point;
    private TextView tv_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot change once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image);
        vp_image = (ViewPager) findViewById(R.id.vp_image);
        tv_count = (TextView) findViewById(R.id.tv_count);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        tv_save = (TextView) findViewById(R.id.tv_save);
        Intent intent = getIntent();
        // Index to open on, defaulting to the first image; for position 2 and five images the
        // counter reads "3/5".
        final int position = intent.getIntExtra("position", 0);
        // The "images" extra is needed here, since its size is read directly below for the counter
        // and the dots.
        final ArrayList<String> data = intent.getStringArrayListExtra("images");
        vp_image.setAdapter(new ImageViewPagerAdapter(this, data));
        tv_count.setText((position + 1) + "/" + data.size());
        // This jump happens before the listener is registered, so it does not fire onPageSelected;
        // the direct call at the end of onCreate covers that.
        vp_image.setCurrentItem(position);



        //ViewPager的滑动事件
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tv_count.setText((position + 1) + "/" + data.size());
                // All dots are rebuilt on every selection, so the row always matches the list
                // size.
                ll_point.removeAllViews();
                for (int i = 0; i < data.size(); i++) {
                    ImageView imageView = new ImageView(ShowImageActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SizeUtils.dp2px(ShowImageActivity.this, 5), SizeUtils.dp2px(ShowImageActivity.this, 5));
                    if (i != 0) {
                        // Each dot is 5dp square and every dot but the first gets a 5dp left gap,
                        // so n dots span 10n-5 dp.
                        params.leftMargin = SizeUtils.dp2px(ShowImageActivity.this, 5);
                    }
                    imageView.setLayoutParams(params);
                    if (position == i) {
                        imageView.setBackgroundResource(R.drawable.banner_shape_selector);
                    } else {
                        imageView.setBackgroundResource(R.drawable.banner_shape_default);
                    }
                    ll_point.addView(imageView);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vp_image.addOnPageChangeListener(pageChangeListener);
        // Builds the first dot row and counter for the starting page.
        pageChangeListener.onPageSelected(position);
    }

}
