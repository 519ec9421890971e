/*
 * Shows the user agreement from a page bundled in the app's assets, inside a WebView. A progress
 * dialog covers the load, and the back icon closes the screen.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private WebView wv_content;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        wv_content = (WebView) findViewById(R.id.wv_content);

        iv_back.setOnClickListener(this);

        // The dialog is shown before loading starts and is dismissed by onPageFinished once the
        // page has loaded.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在加载数据...");
            dialog.show();
        }
        // JavaScript is enabled for the bundled page before it is loaded.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        wv_content.loadUrl("file:///android_asset/android.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
