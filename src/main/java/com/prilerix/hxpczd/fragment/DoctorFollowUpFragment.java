/*
 * Shows three follow-up counters on the doctor's follow-up screen, and each counter row opens its
 * own list screen. initData fetches all three counts once with type 1, which shows the shared
 * progress dialog, and then wires the click and pull-to-refresh listeners. onResume and each swipe
 * refresh fetch again with type 2, which skips the dialog. Each fetch posts a Gson-built map as
 * the "json" form parameter and, when the reply's "result" is "0", writes its "count" into one
 * label. All three requests share one ProgressDialog field, so the first reply to arrive dismisses
 * it for all of them.
 */
package com.prilerix.hxpczd.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.DoctorQuestionNaireActivity;
import com.prilerix.hxpczd.activity.DoctorReadActivity;
import com.prilerix.hxpczd.activity.DoctorUnReadActivity;
import com.prilerix.hxpczd.activity.MainActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:随访页面
 */

public class DoctorFollowUpFragment extends BaseFragment{

    /**
     * Tapping these rows opens the sent, replied and questionnaire lists, whose counts appear in
     * tv_unread, tv_readed and tv_follow_up_list.
     */
    private LinearLayout ll_unread;
    private LinearLayout ll_read;
    private LinearLayout ll_questionnaire;
    private TextView tv_unread;
    private TextView tv_readed;
    /**
     * The first type-1 request creates this dialog, and later type-1 requests reuse it; type-2
     * requests never touch it.
     */
    private ProgressDialog dialog;
    private TextView tv_follow_up_list;
    private SwipeRefreshLayout srl_refresh;
    private MainActivity activity;

    @Override
    public View initView() {
        // initData, the listeners and the network callbacks all read these fields, so they must be
        // bound here before any of those run.
        View view = View.inflate(context, R.layout.fragment_doctor_follow_up, null);
        ll_unread = (LinearLayout) view.findViewById(R.id.ll_unread);
        ll_read = (LinearLayout) view.findViewById(R.id.ll_read);
        ll_questionnaire = (LinearLayout) view.findViewById(R.id.ll_questionnaire);
        tv_unread = (TextView) view.findViewById(R.id.tv_unread);
        tv_readed = (TextView) view.findViewById(R.id.tv_readed);
        tv_follow_up_list = (TextView) view.findViewById(R.id.tv_follow_up_list);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // The three fetches below run at the same time; each callback updates only its own label.
        activity= (MainActivity) getActivity();
        //已发送随访
        getFollowUpList(1);
        //已回复随访
        getNoFeedBackList(1);
        // The questionnaire count is always requested with createTime "0", from here, from
        // onResume and from the refresh listener.
        getFollowUpEndList("0",1);

        //设置监听
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 2 updates the counts without the blocking dialog when the user comes back to this
        // screen.
        getFollowUpList(2);
        getNoFeedBackList(2);
        getFollowUpEndList("0",2);
    }

    //查询随访问卷
    private void getFollowUpEndList(final String createTime, final int type) {
        // The body holds only createTime; for the call from initData, Gson turns the map into
        // {"createTime":"0"}.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("createTime", createTime);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // The dialog is created only when the field is still null, so repeated type-1 calls show
        // the same instance again.
        if(type==1) {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage("正在获取数据");
                dialog.show();
            } else {
                dialog.setMessage("正在获取数据");
                dialog.show();
            }
        }
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/planList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure here only closes the dialog; unlike the other two fetches, it
                        // shows no toast, and the label keeps its previous text.
                        if(type==1) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        if(type==1) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // Any result other than "0" leaves the label as it is; a reply of
                            // {"result":"0","count":3} shows "随访问卷(3)".
                            if ("0".equals(result)) {
                                int count = object.getInt("count");
                                tv_follow_up_list.setText("随访问卷(" + count + ")");
                            }
                        } catch (JSONException e) {
                            // A missing "result" or "count" key lands here, and the label stays
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取已回复随访
    private void getNoFeedBackList(final int type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The phone comes from UserInfo; state "2" tells followUpCount to count replied
        // follow-ups, while getFollowUpList sends "1" to the same endpoint.
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        map.put("state", "2");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        if(type==1) {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage("正在获取数据");
                dialog.show();
            } else {
                dialog.setMessage("正在获取数据");
                dialog.show();
            }
        }
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/followUpCount")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The toast names which of the two followUpCount calls failed, since both
                        // use the same URL.
                        ToastUtils.showShort(context, "获取已回复随访失败");
                        if(type==1) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(type==1) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                        // The raw reply is logged under "TAG1" before parsing, so malformed
                        // responses can still be inspected.
                        LogUtils.debug("TAG1",response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                // A count of 5 shows "已回复随访(5)".
                                tv_readed.setText("已回复随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取已发送随访
    private void getFollowUpList(final int type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        // State "1" selects sent follow-ups; the request otherwise matches getNoFeedBackList.
        map.put("state", "1");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // This uses the same lazy create-or-reuse dialog logic as the other two fetches.
        if(type==1){
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("正在获取数据");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据");
            dialog.show();
        }}
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/followUpCount")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(context, "获取已发送随访失败");
                        if(type==1) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(type==1) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                // The sent count goes to tv_unread, the label inside the ll_unread
                                // row.
                                tv_unread.setText("已发送随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //设置监听
    private void setListener() {
        // Each row launches its activity through the fragment's context field, with no extras, so
        // the target screen loads its own data.
        ll_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DoctorUnReadActivity.class));
            }
        });
        ll_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DoctorReadActivity.class));
            }
        });
        ll_questionnaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DoctorQuestionNaireActivity.class));
            }
        });
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFollowUpList(2);
                getNoFeedBackList(2);
                getFollowUpEndList("0",2);
                // The spinner stops as soon as the three requests are queued, so the counts may
                // change a moment after the indicator disappears.
                srl_refresh.setRefreshing(false);
            }
        });
    }

}
