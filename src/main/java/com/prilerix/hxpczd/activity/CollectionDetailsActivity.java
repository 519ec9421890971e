/*
 * Shows one saved article in a WebView and lets the user collect or uncollect it, share it, and
 * have views and shares counted on the server. The CollectionBean passed in the intent supplies
 * the page URL, the consulting_id sent to each endpoint, and the share title, image path and link.
 * The collected state lives in isCollection and collection_id. Only the responses from
 * isCollection, addCollection and deleteCollection change it, and the collect button reads it to
 * choose which request to send. Share results from the platform listener are passed through
 * UIHandler to handleMessage, which shows a failure toast if needed and closes the share popup.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.CollectionBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.view.share.ShareModel;
import com.prilerix.hxpczd.view.share.SharePopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏详情
 */
public class CollectionDetailsActivity extends BaseActivity implements PlatformActionListener, Handler.Callback{

    private static final String TAG = CollectionDetailsActivity.class.getSimpleName();

    private WebView wv_information_details;
    private ImageView iv_back;
    private ImageView iv_information_details_share,iv_information_details_collection;//收藏，分享
    private ProgressBar pb_progress;

    /**
     * Read from the intent in initData. The page load, the collected-state query, the share click
     * and both counters all read it.
     */
    private CollectionBean bean;
    /**
     * Replaced by a new popup on every share tap; onResume and handleMessage dismiss only the
     * latest one.
     */
    private SharePopupWindow share;

    /**
     * Server id of this user's collection record, taken from the isCollection or addCollection
     * response when the item is collected. unCollection sends it, so it stays null until one of
     * those responses reports the item as collected.
     */
    private String collection_id ;
    /**
     * Holds the last collected state the server reported; only the network callbacks change it.
     */
    private boolean isCollection = false;
    /**
     * Makes sure the type-1 view count is sent at most once per activity instance, even if
     * progress reaches 100 several times.
     */
    private boolean isViewCounted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData and setListener use the views it looks up.
        initView();
        initData();
        setListener();

    }

    private void initData() {
        // The caller must put a Serializable CollectionBean under "bean". The next line calls
        // getURL on it, so a missing extra throws here.
        bean = (CollectionBean) getIntent().getSerializableExtra("bean");
        LogUtils.debug("TAG",bean.getURL());
        wv_information_details.loadUrl(bean.getURL());
        // Starts the asynchronous collected-state query; the collect icon is set only when its
        // response arrives.
        isCollection(bean);
        wv_information_details.getSettings().setJavaScriptEnabled(true);
        wv_information_details.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page finishes loading, calls the page's global sharingMethod
                // function through a javascript: URL. This relies on the JavaScript setting
                // enabled above.
                wv_information_details.loadUrl("javascript:sharingMethod()");
                wv_information_details.setVisibility(View.VISIBLE);

            }
        });
        wv_information_details.setWebChromeClient(new WebChromeClient() {
            /**
             * 是页面加载百分比
             * @param view
             * @param newProgress
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar and triggers the view count. Any lower value shows
                // the bar again if it was hidden and updates it, so a new navigation brings the
                // bar back.
                if (100 == newProgress){
                    pb_progress.setVisibility(View.INVISIBLE);
                    if (!isViewCounted){
                        isViewCounted = true;
                        // Type 1 is the view counter, per increase's doc.
                        increase(bean.getConsulting_id(),1);
                    }
                }else{
                    if (View.INVISIBLE == pb_progress.getVisibility()) {
                        pb_progress.setVisibility(View.VISIBLE);
                    }
                    pb_progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any share popup still open when the activity returns to the foreground.
        if (share != null ){
            share.dismiss();
        }
    }

    /**
     * 判断该资讯该用户是否收藏
     * @param bean
     */
    private void isCollection(CollectionBean bean) {
        String consulting_id = bean.getConsulting_id();
        // The endpoint takes a single form field named json holding {"phone":…,"consulting_id":…};
        // LinkedHashMap keeps that key order in the serialized string.
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("consulting_id",consulting_id);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG",json);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/isCollection")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG",response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            // Here "1" means collected, while addCollection and deleteCollection
                            // report success as "0". Any other value shows the uncollected icon.
                            if ("1".equals(result)){
                                iv_information_details_collection.setImageResource(R.drawable.icon_collectioned);
                                collection_id = object.getString("collection_id");
                                isCollection = true;
                            }else{
                                iv_information_details_collection.setImageResource(R.drawable.icon_uncollectioned);
                                isCollection = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setListener() {
        iv_information_details_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOther(bean);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_information_details_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice comes from isCollection, which changes only after a server response,
                // so the icon and the state flip only once the server has confirmed.
                if (isCollection){
                    unCollection();
                }else{
                    collection();
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void collection() {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone",UserInfo.getPhone(this));
        map.put("consulting_id",bean.getConsulting_id());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/addCollection")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(CollectionDetailsActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG",response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            // On "0", stores the new record's collection_id so a later
                            // unCollection can delete it. Any other result leaves the state and
                            // icon unchanged and shows no message.
                            if ("0".equals(result)){
                                showToast(R.drawable.icon_collection_toast,"收藏成功");
                                collection_id = object.getString("collection_id");
                                iv_information_details_collection.setImageResource(R.drawable.icon_collectioned);
                                isCollection = true;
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
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        // The delete request is keyed only by the collection record id, not by phone and
        // consulting_id.
        map.put("collection_id",collection_id);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/deleteCollection")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(CollectionDetailsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG",response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("0".equals(result)){
                                showToast(R.drawable.icon_uncollection_toast,"已取消");
                                iv_information_details_collection.setImageResource(R.drawable.icon_uncollectioned);
                                isCollection = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        // The layout must be set before the findViewById calls, or they would return null.
        setContentView(R.layout.activity_collection);
        iv_information_details_share = (ImageView) findViewById(R.id.iv_information_details_share);
        wv_information_details = (WebView) findViewById(R.id.wv_information_details);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_information_details_collection = (ImageView) findViewById(R.id.iv_information_details_collection);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);

        WebSettings webSettings = wv_information_details.getSettings();
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // Pages that declare no charset are decoded as GBK.
        webSettings.setDefaultTextEncodingName("gbk");
    }

    /**
     * 第三方分享
     * @param bean
     */
    private void shareOther(CollectionBean bean) {
        // A new popup is built on every tap, and this activity receives the platform callbacks
        // (onComplete, onError, onCancel).
        share = new SharePopupWindow( this);
        share.setPlatformActionListener( this);
        ShareModel model = new ShareModel();
        // The share image is fetched from the loadImg endpoint, with the bean's image path
        // appended as the path query value without encoding.
        model.setImageUrl("https://server.example:8043/pczd/appuser/loadImg?path="+bean.getIMGPATH());
        model.setText(bean.getTITLE());
        model.setTitle(bean.getTITLE());
        model.setUrl(bean.getURL());
        share.initShareParams(model);
        share.showShareWindow();
        share.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Restores full window opacity when the popup closes, by any route.
        share.setOnDismissListener( new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //弹出框消失时调用
                backgroundAlpha(1f);
            }
        });
        // Counts a share (type 2) as soon as the panel opens, whether or not the user completes a
        // share.
        increase(bean.getConsulting_id(),2);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // onComplete sets arg1, arg2 and obj but leaves what at 0, so handleMessage treats it like
        // a cancel and only closes the popup.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        // what == 1 marks failure, and it is the only case in which handleMessage shows a toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Sets the alpha of the whole activity window; 1f is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha)   {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1){
            Toast.makeText( this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        if (share!=null){
            share.dismiss();
            backgroundAlpha(1f);
        }
        // Returning false lets the handler's own handleMessage run as well.
        return false;
    }

    //显示自定义Toast提示(来自res/layout/toast_item.xml)
    private void showToast(int imgID,String msg) {
        View layout = View.inflate(this, R.layout.toast_item, (ViewGroup)findViewById(R.id.ll_toast));
        ImageView image = (ImageView) layout.findViewById(R.id.im_toast);
        image.setImageResource(imgID);
        TextView text = (TextView) layout.findViewById(R.id.tv_toast);
        text.setText(msg);

        // A custom Toast with the inflated icon-and-text layout, shown centred on screen.
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * type为1：观看计数，2：分享
     * @param consulting_id
     * @param type
     */
    private void increase(String consulting_id,int type) {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        // This endpoint uses the upper-case key CONSULTING_ID, unlike the others. type is sent as
        // a string, so 2 becomes "2". The response is only logged.
        map.put("CONSULTING_ID",consulting_id);
        map.put("type",type+"");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG",json);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/increase")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG",response.toString());
                    }
                });
    }
}
