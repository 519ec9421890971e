/*
 * Builds the home screen: a rotating image banner plus up to two preview rows for each of two
 * information types (type 1 notifications, type 2 encyclopedia), all refreshable by pulling down.
 * initView binds the views, and initData wires the refresh header, starts three POST requests and
 * hooks up the two "more" links. Each response goes through a parse method and then a setter that
 * fills the views. Responses use cache-first mode, so a section can render twice, first from cache
 * and then from the network. Parsed lists are kept in fields so row click handlers can raise the
 * read count of the item they open.
 */
package com.prilerix.hxpczd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.BannerQuestionnaireActivity;
import com.prilerix.hxpczd.activity.EncyclopediaActivity;
import com.prilerix.hxpczd.activity.InformationDetailsActivity;
import com.prilerix.hxpczd.activity.NotificationActivity;
import com.prilerix.hxpczd.activity.WebViewActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.BannerBean;
import com.prilerix.hxpczd.bean.InformationBean;
import com.prilerix.hxpczd.utils.GlideRoundTransform;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private ConvenientBanner fragment_information_banner;//轮播图
    private PtrClassicFrameLayout ptr_frame;//刷屏

    /**
     * Holds image paths in the same order as the parsed banner list, so a page position indexes
     * both lists alike.
     */
    private List<String> bannerImages;//保存轮播图链接

    //通知
    private TextView tv_infomation_more_notification;
    private LinearLayout ll_notification1;
    private ImageView iv_notification_image1;
    private TextView tv_notification_title1;
    private TextView tv_notification_date1;
    private TextView tv_notification_read_count1;
    private LinearLayout ll_notification2;
    private ImageView iv_notification_image2;
    private TextView tv_notification_title2;
    private TextView tv_notification_date2;
    private TextView tv_notification_read_count2;
    /**
     * Latest parsed type-1 list. It is replaced on every cache or network parse, and row click
     * handlers index into it when they run, not when they were created.
     */
    private List<InformationBean> notificationList;
    //百科
    private TextView tv_infomation_more_encyclopedia;
    private LinearLayout ll_encyclopedia1;
    private ImageView iv_encyclopedia_image1;
    private TextView tv_encyclopedia_title1;
    private TextView tv_encyclopedia_date1;
    private TextView tv_encyclopedia_read_count1;
    private LinearLayout ll_encyclopedia2;
    private ImageView iv_encyclopedia_image2;
    private TextView tv_encyclopedia_title2;
    private TextView tv_encyclopedia_date2;
    private TextView tv_encyclopedia_read_count2;
    /**
     * Latest parsed type-2 list, refreshed and read the same way as notificationList.
     */
    private List<InformationBean> encyclopediaList;
    /**
     * The scroll view is checked instead of the refresh layout's content view to decide whether a
     * pull may start.
     */
    private ScrollView sc_view;

    @Override
    public View initView() {
        // Inflated with a null parent and only looked up here; initData uses every field set in
        // this method, so it must run after it.
        View view = View.inflate(context, R.layout.fragment_home, null);
        ptr_frame = view.findViewById(R.id.ptr_frame);
        sc_view = view.findViewById(R.id.sc_view);
        //通知管理
        tv_infomation_more_notification = view.findViewById(R.id.tv_infomation_more_notification);
        ll_notification1 = view.findViewById(R.id.ll_notification1);
        iv_notification_image1 = view.findViewById(R.id.iv_notification_image1);
        tv_notification_title1 = view.findViewById(R.id.tv_notification_title1);
        tv_notification_date1 = view.findViewById(R.id.tv_notification_date1);
        tv_notification_read_count1 = view.findViewById(R.id.tv_notification_read_count1);
        ll_notification2 = view.findViewById(R.id.ll_notification2);
        iv_notification_image2 = view.findViewById(R.id.iv_notification_image2);
        tv_notification_title2 = view.findViewById(R.id.tv_notification_title2);
        tv_notification_date2 = view.findViewById(R.id.tv_notification_date2);
        tv_notification_read_count2 = view.findViewById(R.id.tv_notification_read_count2);

        //百科管理
        tv_infomation_more_encyclopedia = view.findViewById(R.id.tv_infomation_more_encyclopedia);
        ll_encyclopedia1 = view.findViewById(R.id.ll_encyclopedia1);
        iv_encyclopedia_image1 = view.findViewById(R.id.iv_encyclopedia_image1);
        tv_encyclopedia_title1 = view.findViewById(R.id.tv_encyclopedia_title1);
        tv_encyclopedia_date1 = view.findViewById(R.id.tv_encyclopedia_date1);
        tv_encyclopedia_read_count1 = view.findViewById(R.id.tv_encyclopedia_read_count1);
        ll_encyclopedia2 = view.findViewById(R.id.ll_encyclopedia2);
        iv_encyclopedia_image2 = view.findViewById(R.id.iv_encyclopedia_image2);
        tv_encyclopedia_title2 = view.findViewById(R.id.tv_encyclopedia_title2);
        tv_encyclopedia_date2 = view.findViewById(R.id.tv_encyclopedia_date2);
        tv_encyclopedia_read_count2 = view.findViewById(R.id.tv_encyclopedia_read_count2);

        fragment_information_banner = view.findViewById(R.id.fragment_information_banner);

        return view;
    }

    @Override
    public void initData() {
        super.initData();

        // A pull is allowed only when the scroll view cannot scroll further up. A refresh repeats
        // the same three requests that initData makes at start.
        ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, sc_view, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getBanner();
                getInfoData(1);
                getInfoData(2);
                // The requests are asynchronous, so the header is told to close as soon as they
                // are queued; it does not wait for any response.
                ptr_frame.refreshComplete();
            }
        });
        // The pull must reach 1.2 times the header height to trigger. With pull-to-refresh off,
        // the refresh starts on release rather than as soon as that distance is passed, and the
        // header stays shown while refreshing.
        ptr_frame.setResistance(1.7f);
        ptr_frame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptr_frame.setDurationToClose(200);
        ptr_frame.setDurationToCloseHeader(1000);
        ptr_frame.setPullToRefresh(false);
        ptr_frame.setKeepHeaderWhenRefresh(true);



        // Initial load. It runs the same three requests as a manual refresh, each with its own
        // cache key, so they never overwrite each other's cached data.
        getBanner();
        getInfoData(1);  //获取通知
        getInfoData(2);  //获取百科
        //跳转至通知消息
        tv_infomation_more_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, NotificationActivity.class));
            }
        });
        //跳转至百科消息页面
        tv_infomation_more_encyclopedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, EncyclopediaActivity.class));
            }
        });
    }

    /**
     * @param type 1：通知，2：百科
     */
    private void getInfoData(final int type) {
        // A LinkedHashMap keeps insertion order, so the JSON sent for type 1 is always
        // {"type":"1","createTime":"0"}, with the same key order on every call.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", type + "");
        params.put("createTime", "0");
        Gson gson = new Gson();
        String json = gson.toJson(params);
        // The map goes out as a single form field named "json" rather than as separate fields. The
        // cache key becomes "info1" or "info2", so each type keeps its own cached response.
        PostRequest request = OkGo.post("https://api.example:8043/pczd/appuser/list")
                .cacheKey("info" + type)
                .params("json", json, new boolean[0])
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new StringCallback() {
            @Override
            public void onCacheSuccess(String s, Call call) {
                // With cache-first mode the cached body, if there is one, arrives here before the
                // network reply. An empty or null cache is skipped so parsing does not fail on
                // first launch.
                super.onCacheSuccess(s, call);
                if (s != null && !TextUtils.isEmpty(s)) {
                    parserInfo(type, s);
                }

            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The network body is parsed with no empty check; an unparsable body ends in the
                // JSONException catch and leaves the current rows as they are.
                parserInfo(type, s);
            }
        });
    }

    /**
     * Expects a top-level object holding a "list" array. Only the array is re-serialized and
     * handed to Gson as a list of InformationBean. Types other than 1 and 2 are parsed but
     * ignored.
     */
    private void parserInfo(int type, String s) {
        try {
            JSONObject object = new JSONObject(s);
            // Throws JSONException if "list" is missing or not an array. The catch below only logs
            // it, so the fields and views keep their previous data.
            JSONArray dataList = object.getJSONArray("list");
            Gson gson = new Gson();
            if (1 == type) {
                notificationList = gson.fromJson(dataList.toString(), new TypeToken<List<InformationBean>>() {
                }.getType());
                setInfoData(type, notificationList);
            } else if (2 == type) {
                encyclopediaList = gson.fromJson(dataList.toString(), new TypeToken<List<InformationBean>>() {
                }.getType());
                setInfoData(type, encyclopediaList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows at most two items per type and ignores the rest. With 0 items both rows are hidden,
     * with 1 item only the first row is shown, and with 2 or more both rows are filled from
     * indexes 0 and 1. Each filled row gets its title, its read count with the "浏览" suffix, the
     * date from timeStamp2Date, a rounded image and a click listener.
     */
    private void setInfoData(int type, List<InformationBean> list) {
        if (1 == type) {
            // Rows are set to visible or gone on every call, so an empty reply after a full one
            // hides rows that were shown before.
            if (list.size() < 1) {
                ll_notification1.setVisibility(View.GONE);
                ll_notification2.setVisibility(View.GONE);
            } else if (list.size() < 2) {
                ll_notification1.setVisibility(View.VISIBLE);
                ll_notification2.setVisibility(View.GONE);
                final InformationBean bean = list.get(0);
                tv_notification_title1.setText(bean.getTITLE());
                tv_notification_read_count1.setText(bean.getXREAD() + "浏览");
                tv_notification_date1.setText(timeStamp2Date(Integer.toString(bean.getCREATETIME()), "yyyy-MM-dd"));
                // The image URL is the load endpoint plus the bean's image path. The default
                // drawable shows while the image loads and if it fails, and the image corners are
                // rounded with a value of 10.
                Glide.with(context)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getIMGPATH())
                        .placeholder(R.drawable.icon_information_default)
                        .error(R.drawable.icon_information_default)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(iv_notification_image1);
                ll_notification1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformationDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("information", bean);
                        // The read count is raised on the list entry at the same index after the
                        // bean goes into the bundle. The row's count text is not redrawn here and
                        // changes only the next time setInfoData runs.
                        notificationList.get(0).setXREAD(notificationList.get(0).getXREAD() + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else {
                ll_notification1.setVisibility(View.VISIBLE);
                ll_notification2.setVisibility(View.VISIBLE);
                final InformationBean bean1 = list.get(0); //第一条
                tv_notification_title1.setText(bean1.getTITLE());
                tv_notification_read_count1.setText(bean1.getXREAD() + "浏览");
                tv_notification_date1.setText(timeStamp2Date(Integer.toString(bean1.getCREATETIME()), "yyyy-MM-dd"));
                Glide.with(context)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean1.getIMGPATH())
                        .placeholder(R.drawable.icon_information_default)
                        .error(R.drawable.icon_information_default)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(iv_notification_image1);
                //第一条点击事件
                ll_notification1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformationDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("information", bean1);
                        // bean1 and notificationList.get(0) are the same object until a later
                        // parse replaces notificationList; after that, this line raises the count
                        // on the newer list's first item.
                        notificationList.get(0).setXREAD(notificationList.get(0).getXREAD() + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                final InformationBean bean2 = list.get(1);  //第二条
                tv_notification_title2.setText(bean2.getTITLE());
                tv_notification_read_count2.setText(bean2.getXREAD() + "浏览");
                tv_notification_date2.setText(timeStamp2Date(Integer.toString(bean2.getCREATETIME()), "yyyy-MM-dd"));
                Glide.with(context)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean2.getIMGPATH())
                        .placeholder(R.drawable.icon_information_default)
                        .error(R.drawable.icon_information_default)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(iv_notification_image2);
                //第二条点击事件
                ll_notification2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformationDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("information", bean2);
                        // Same pattern for the second row, at index 1; it relies on the current
                        // notificationList still having at least two entries when clicked.
                        notificationList.get(1).setXREAD(notificationList.get(1).getXREAD() + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        } else if (2 == type) {
            if (list.size() < 1) {
                ll_encyclopedia1.setVisibility(View.GONE);
                ll_encyclopedia2.setVisibility(View.GONE);
            } else if (list.size() < 2) {
                ll_encyclopedia1.setVisibility(View.VISIBLE);
                ll_encyclopedia2.setVisibility(View.GONE);
                final InformationBean bean3 = list.get(0);
                tv_encyclopedia_title1.setText(bean3.getTITLE());
                tv_encyclopedia_read_count1.setText(bean3.getXREAD() + "浏览");
                tv_encyclopedia_date1.setText(timeStamp2Date(Integer.toString(bean3.getCREATETIME()), "yyyy-MM-dd"));
                Glide.with(context)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean3.getIMGPATH())
                        .placeholder(R.drawable.icon_information_default)
                        .error(R.drawable.icon_information_default)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(iv_encyclopedia_image1);
                ll_encyclopedia1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformationDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("information", bean3);
                        // Encyclopedia rows mirror the notification branch, using encyclopediaList
                        // in place of notificationList.
                        encyclopediaList.get(0).setXREAD(encyclopediaList.get(0).getXREAD() + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else {
                ll_encyclopedia1.setVisibility(View.VISIBLE);
                ll_encyclopedia2.setVisibility(View.VISIBLE);
                final InformationBean bean4 = list.get(0);//百科第一条
                tv_encyclopedia_title1.setText(bean4.getTITLE());
                tv_encyclopedia_read_count1.setText(bean4.getXREAD() + "浏览");
                tv_encyclopedia_date1.setText(timeStamp2Date(Integer.toString(bean4.getCREATETIME()), "yyyy-MM-dd"));
                Glide.with(context)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean4.getIMGPATH())
                        .placeholder(R.drawable.icon_information_default)
                        .error(R.drawable.icon_information_default)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(iv_encyclopedia_image1);
                ll_encyclopedia1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformationDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("information", bean4);
                        encyclopediaList.get(0).setXREAD(encyclopediaList.get(0).getXREAD() + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                final InformationBean bean5 = list.get(1); //百科第二条
                tv_encyclopedia_title2.setText(bean5.getTITLE());
                tv_encyclopedia_read_count2.setText(bean5.getXREAD() + "浏览");
                tv_encyclopedia_date2.setText(timeStamp2Date(Integer.toString(bean5.getCREATETIME()), "yyyy-MM-dd"));
                Glide.with(context)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean5.getIMGPATH())
                        .placeholder(R.drawable.icon_information_default)
                        .error(R.drawable.icon_information_default)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(iv_encyclopedia_image2);
                ll_encyclopedia2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformationDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("information", bean5);
                        // Second encyclopedia row; it raises the count on index 1 of the current
                        // encyclopediaList.
                        encyclopediaList.get(1).setXREAD(encyclopediaList.get(1).getXREAD() + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 获取轮播图
     */
    private void getBanner() {
        // No body parameters are sent. The "banner" key gives the banner its own cache entry,
        // separate from the info1 and info2 keys.
        PostRequest request = OkGo.post("https://api.example:8043/pczd/appuser/shuffling ")
                .cacheKey("banner")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new StringCallback() {
            @Override
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                // As in getInfoData, a usable cached body renders the banner first, and the
                // network reply then renders it again through the same parse path.
                if (s != null && !TextUtils.isEmpty(s)) {
                    paserBannerData(s);
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                paserBannerData(s);
            }
        });
    }

    /**
     * 解析banner
     */
    private void paserBannerData(String s) {
        try {
            JSONObject object = new JSONObject(s);
            JSONArray list = object.getJSONArray("list");
            Gson gson = new Gson();
            List<BannerBean> bannerBeanList = gson.fromJson(list.toString(), new TypeToken<List<BannerBean>>() {
            }.getType());
            // Rebuilt from scratch on each parse so that its indexes match bannerBeanList one to
            // one. For example, with three beans it holds their three image paths in the same
            // order.
            bannerImages = new ArrayList<>();
            for (int i = 0; i < bannerBeanList.size(); i++) {
                bannerImages.add(bannerBeanList.get(i).getIMG());
            }
            setBannerData(bannerBeanList);  //设置轮播
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param bannerBeanList 设置轮播图
     */
    private void setBannerData(final List<BannerBean> bannerBeanList) {
        // The pages come from bannerImages, while clicks resolve against bannerBeanList, so the
        // two lists must stay in the same order. Each page gets a new NetworkImageHolderView, and
        // the indicator uses two drawables for its dot states, centered horizontally.
        fragment_information_banner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, bannerImages)
                //设置指示器
                .setPageIndicator(new int[]{R.drawable.banner_shape_default, R.drawable.banner_shape_selector})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        fragment_information_banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A URL containing "planId" opens the questionnaire screen with only the extracted
                // id; any other URL passes the whole bean to the web view screen.
                if (bannerBeanList.get(position).getURL().contains("planId")) {
                    // Takes the text after the first "planId=" up to the next "&". For example,
                    // "a?planId=42&x=1" splits into ["a?", "42&x=1"], then "42&x=1" splits on "&"
                    // to give "42".
                    String planId = bannerBeanList.get(position).getURL().split("planId=")[1].split("&")[0];
                    Intent intent = new Intent(context, BannerQuestionnaireActivity.class);
                    intent.putExtra("planId", planId);
                    startActivity(intent);
                } else {
                    // The bean is passed as an extra, so the receiving screen reads the full
                    // BannerBean rather than a bare URL.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("bean", bannerBeanList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    //将时间戳转化为具体日期
    public String timeStamp2Date(String times, String format) {
        // Takes seconds as a decimal string and converts them to milliseconds. The product is a
        // long, so a value such as 2000000000 × 1000 = 2000000000000 fits, where it would overflow
        // an int. A non-numeric string makes Long.parseLong throw NumberFormatException, though
        // callers here pass Integer.toString output, which is always numeric.
        Long timestamp = Long.parseLong(times) * 1000;
        // A new formatter is created on each call and uses the device's default time zone and
        // locale, so the same timestamp can show a different day on devices in different zones.
        String date = new SimpleDateFormat(format).format(new Date(timestamp));
        return date;
    }


    /**
     * Banner page holder. createView builds the page view once, and UpdateUI rebinds it with the
     * image path for each position it shows.
     */
    class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // FIT_XY stretches the image to fill the whole page and does not keep the image's
            // aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // The default image is set before the Glide load starts, so a reused page does not
            // briefly show the previous page's picture. The same drawable also covers loading and
            // load failure.
            imageView.setImageResource(R.drawable.icon_bannder_default);
            Glide.with(context)
                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + data)
                    .error(R.drawable.icon_bannder_default)
                    .placeholder(R.drawable.icon_bannder_default)
                    .into(imageView);
        }
    }
}
