/*
 * Shows the user's doctor contacts with an alphabetic side index and signals pending new-contact
 * requests. Each onResume sends two independent POSTs keyed by the user's phone. The
 * myDoctorsOrPatients reply becomes ContactsBean items, and showContactsList places followed ones
 * first under a heart key, ahead of the others sorted by pinyin, then rebuilds the adapter and
 * binds the IndexView. The newMyDoctorsOrPatients reply becomes NewContacts items, and
 * checkNewFriends toggles the notification row and MainActivity's dot. A header view sits at list
 * position 0, so list positions are one ahead of the data indices.
 */
package com.prilerix.hxpczd.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;
import cn.zhikaizhang.indexview.Binder;
import cn.zhikaizhang.indexview.IndexView;
import cn.zhikaizhang.indexview.PinyinComparator;

import com.google.gson.Gson;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.DoctorDetailsActivity;
import com.prilerix.hxpczd.activity.MainActivity;
import com.prilerix.hxpczd.activity.NewRoleActivity;
import com.prilerix.hxpczd.activity.SearchActivity;
import com.prilerix.hxpczd.adapter.NewContactsAdapter;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.NewContacts;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:通讯录（医生列表）
 */

public class DoctorFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_search;
    private ListView listview;
    private IndexView indexView;
    /**
     * Each successful getDoctorList reply replaces this list, and showContactsList then reads it.
     */
    private List<ContactsBean> contactsList;
    private List<ContactsBean> focusList;
    private boolean scrollFlag = false;
    private int lastVisibleItemPosition = 0;
    private ProgressDialog dialog;
    private SwipeRefreshLayout srl_refresh;
    private LinearLayout ll_notification;
    private TextView tv_focus_no;
    private MainActivity activity;
    private LinearLayout ll_focus_no;
    /**
     * Each newMyDoctorsOrPatients reply rebuilds this list before passing it to checkNewFriends.
     */
    private ArrayList<NewContacts> newContactsList;

    @Override
    public View initView() {
        // initData, onResume and the callbacks dereference these views, so they must be bound here
        // first.
        View view = View.inflate(context, R.layout.fragment_doctor, null);
        listview = (ListView) view.findViewById(R.id.listview);
        indexView = (IndexView) view.findViewById(R.id.indexView);
        tv_focus_no = (TextView) view.findViewById(R.id.tv_focus_no);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        ll_notification = (LinearLayout) view.findViewById(R.id.ll_notification);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // Only the click handlers are set here; the lists load from onResume, so they refresh
        // every time the fragment resumes.
        activity= (MainActivity) getActivity();
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        ll_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, NewRoleActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getDoctorList();
        getNewDoctor();
    }

    private void getDoctorList() {
        // The body is just {"phone": ...} taken from UserInfo.
        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        final Gson gson=new Gson();
        String json = gson.toJson(map);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(context, "获取医生列表失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            // JSONObject.get throws JSONException when "list" is absent; the catch
                            // below handles it, and the old list stays on screen.
                            Object list = object.get("list");
                            if (null != list) {
                                JSONArray data = (JSONArray) list;
                                contactsList = new ArrayList<ContactsBean>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ContactsBean bean= gson.fromJson(jsonObject.toString(), ContactsBean.class);
                                    // A contact with a null name gets the key "~", so every bean
                                    // has a non-null pinyin key for sorting and indexing.
                                    if(bean.getName()!=null) {
                                        bean.setPinyinName(bean.getName());
                                    }else{
                                        bean.setPinyinName("~");
                                    }
                                    contactsList.add(bean);
                                }
                                // The display is rebuilt only after every item has parsed; if one
                                // bad item throws, nothing is shown from this reply.
                                showContactsList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showContactsList() {
        // These are fresh local lists on every call; the focusList used inside the listeners below
        // is this local one.
        final List<ContactsBean> focusList=new ArrayList<>();
        List<ContactsBean> unFocusList=new ArrayList<>();
        for (ContactsBean bean : contactsList) {
            // Only focus == 1 counts as followed; any other value goes to the sorted part.
            if(bean.getFocus()==1){
                focusList.add(bean);
            }else{
                unFocusList.add(bean);
            }
        }

        // 对未关注列表按拼音正序排序(PinyinComparator判断规则)
        Collections.sort(unFocusList, new PinyinComparator<ContactsBean>() {
            @Override
            public int compare(ContactsBean o1, ContactsBean o2) {
                // Items are compared by the pinyin keys set in getDoctorList, using
                // PinyinComparator's string comparison.
                return this.compare(o1.getPinyinName(), o2.getPinyinName());
            }
        });
        if (focusList.size() >= 1) {
            for (int i = 0; i < focusList.size(); i++) {
                // This overwrites the key on the shared beans after sorting, so all followed
                // contacts share one heart section in the IndexView.
                focusList.get(i).setPinyinName("❤");
            }
        }
        final List<ContactsBean> data=new ArrayList<>();
        data.addAll(unFocusList);
        // Followed entries go in front: two followed F1, F2 and sorted U1, U2, U3 give [F1, F2,
        // U1, U2, U3].
        data.addAll(0, focusList);
        NewContactsAdapter adapter= new NewContactsAdapter(context,data);
        listview.setAdapter(adapter);
        //获得List的key(也就是IndexView的索引列表)
        Binder binder = new Binder(listview, indexView) {
            @Override
            public String getListItemKey(int i) {
                String key;
                if (data.size() > 0) {
                    ContactsBean str = (ContactsBean) listview.getAdapter().getItem(i);
                    key = str.getPinyinName();
                } else {
                    key = "A";
                }
                return key;
            }
        };
        binder.bind();
        //设置点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 头部视图没有对应的联系人
            if (position < 1) {
                return;
            }
            Intent intent =new Intent(context, DoctorDetailsActivity.class);
            // Position minus one maps past the header: in the example above, tapping position 3
            // sends data.get(2), which is U1, as the "bean" extra.
            intent.putExtra("bean",data.get(position-1));
            startActivity(intent);

            }
        });
        //设置滑动事件
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && focusList.size() > 0) {
                }
            }
        });
        // 每次刷新列表时只添加一次头部视图
        if (listview.getHeaderViewsCount() == 0) {
            View view = View.inflate(context, R.layout.doctor_head_view, null);
            listview.addHeaderView(view);
        }
    }
    private void getNewDoctor() {
        // The body uses the same phone-only map as getDoctorList.
        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        final Gson gson=new Gson();
        String json = gson.toJson(map);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/newMyDoctorsOrPatients")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            Object list = object.get("list");
                            // The reply's list is parsed only when "list" is present; a missing
                            // key throws and is caught below.
                            if (list !=null&&list.toString().length()>0) {
                                JSONArray data = (JSONArray) list;
                                newContactsList = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    NewContacts bean= gson.fromJson(jsonObject.toString(), NewContacts.class);
                                    newContactsList.add(bean);
                                }
                                // checkNewFriends runs only after the whole list has parsed.
                                checkNewFriends(newContactsList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void checkNewFriends(ArrayList<NewContacts> newContactsList) {
        // The row and dot are reset first, so an empty list leaves both hidden.
        ll_notification.setVisibility(View.GONE);
        activity.setPoint(false);
        for (NewContacts contacts : newContactsList) {
            // The first entry with state 2 shows the row and dot and stops the loop; states [1, 2,
            // 1] give a visible row after two iterations.
            if(2==contacts.getState()){
                ll_notification.setVisibility(View.VISIBLE);
                activity.setPoint(true);
                break;
            }else{
                ll_notification.setVisibility(View.GONE);
                activity.setPoint(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // This callback only shows a toast; the contact data reloads through onResume.
        ToastUtils.showShort(context,"刷新");
    }

}
