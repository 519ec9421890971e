/*
 * Shows the web page of a banner or ad passed as extra "bean", with a fixed title and a back
 * arrow.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.BannerBean;

/**
 * 广告、轮播图的网页
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        BannerBean bean = (BannerBean) getIntent().getSerializableExtra("bean");
        ImageView iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        WebView wv_web_view = (WebView) findViewById(R.id.wv_web_view);
        tv_title_bar_title.setText("详情");
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_web_view.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wv_web_view.setWebViewClient(new WebViewClient());
        // The banner URL goes through App.route, so its host is replaced by the configured server
        // while path and query are kept.
        wv_web_view.loadUrl(App.route(bean.getURL()));
    }
}
