package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.InformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情（通知、百科）：网页内容，阅读计数，收藏/取消收藏。extras bundle "information" = InformationBean
 */
public class InformationDetailsActivity extends BaseActivity {

    private WebView wv_information_details;
    private TextView tv_title_bar_title;
    private TextView tv_information_details_collection;
    private ProgressBar pb_progress;

    private InformationBean bean;
    private String collection_id;
    private boolean isCollection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        setContentView(R.layout.activity_information_details);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_information_details_collection = (TextView) findViewById(R.id.tv_information_details_collection);
        wv_information_details = (WebView) findViewById(R.id.wv_information_details);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);

        WebSettings webSettings = wv_information_details.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDefaultTextEncodingName("gbk");
    }

    private void initData() {
        bean = (InformationBean) getIntent().getSerializableExtra("information");
        if (bean == null) {
            finish();
            return;
        }
        tv_title_bar_title.setText(TextUtils.isEmpty(bean.getTITLE()) ? "资讯详情" : bean.getTITLE());
        wv_information_details.setWebViewClient(new WebViewClient());
        wv_information_details.setWebChromeClient(new WebChromeClient() {
            /**
             * 页面加载百分比
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (100 == newProgress) {
                    pb_progress.setVisibility(View.INVISIBLE);
                } else {
                    pb_progress.setVisibility(View.VISIBLE);
                    pb_progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        if (!TextUtils.isEmpty(bean.getURL())) {
            LogUtils.debug("TAG", bean.getURL());
            wv_information_details.loadUrl(App.route(bean.getURL()));
        } else if (!TextUtils.isEmpty(bean.getHTMLCONTENT())) {
            wv_information_details.loadDataWithBaseURL(null, bean.getHTMLCONTENT(), "text/html", "utf-8", null);
        }
        // 打开即计为一次阅读
        increase(bean.getCONSULTING_ID(), 1);
        isCollection();
    }

    private void setListener() {
        if (bean == null) {
            return;
        }
        findViewById(R.id.iv_title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_information_details_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCollection) {
                    unCollection();
                } else {
                    collection();
                }
            }
        });
    }

    private void showCollection(boolean collected) {
        isCollection = collected;
        tv_information_details_collection.setText(collected ? "已收藏" : "收藏");
    }

    /**
     * 判断该资讯该用户是否收藏
     */
    private void isCollection() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("consulting_id", bean.getCONSULTING_ID());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post()
                .url("http://server.example:8099/pczd/appuser/isCollection")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("1".equals(result)) {
                                collection_id = object.getString("collection_id");
                                showCollection(true);
                            } else {
                                showCollection(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 收藏
     */
    private void collection() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("consulting_id", bean.getCONSULTING_ID());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("http://server.example:8099/pczd/appuser/addCollection")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(InformationDetailsActivity.this, "收藏失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                collection_id = object.getString("collection_id");
                                showCollection(true);
                                ToastUtils.showShort(InformationDetailsActivity.this, "收藏成功");
                            } else {
                                ToastUtils.showShort(InformationDetailsActivity.this, "收藏失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void unCollection() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("collection_id", collection_id);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("http://server.example:8099/pczd/appuser/deleteCollection")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(InformationDetailsActivity.this, "取消收藏失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                showCollection(false);
                                ToastUtils.showShort(InformationDetailsActivity.this, "已取消");
                            } else {
                                ToastUtils.showShort(InformationDetailsActivity.this, "取消收藏失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * type为1：观看计数，2：分享
     */
    private void increase(String consulting_id, int type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("CONSULTING_ID", consulting_id);
        map.put("type", type + "");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post()
                .url("http://server.example:8099/pczd/appuser/increase")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response);
                    }
                });
    }
}
