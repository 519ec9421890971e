/*
 * Shows the signed-in user's patient list with an alphabetical side index, plus a banner for
 * pending new contacts. Each onResume posts the user's phone number to two endpoints. One response
 * fills contactsList, which showContactsList splits into focused and other entries, orders, and
 * binds to the ListView and IndexView. The other response fills newContactsList, which
 * checkNewFriends scans to toggle the banner and the host activity's marker. activity must be
 * assigned before that second response arrives, because checkNewFriends calls into it.
 */
package com.prilerix.hxpczd.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;
import cn.zhikaizhang.indexview.Binder;
import cn.zhikaizhang.indexview.IndexView;
import cn.zhikaizhang.indexview.PinyinComparator;

import com.google.gson.Gson;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.MainActivity;
import com.prilerix.hxpczd.activity.NewRoleActivity;
import com.prilerix.hxpczd.activity.PatientDetailsActivity;
import com.prilerix.hxpczd.activity.SearchPatientActivity;
import com.prilerix.hxpczd.adapter.NewContactsAdapter;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.NewContacts;
import com.prilerix.hxpczd.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientFragment extends BaseFragment {
    /**
     * Replaced by each new-contacts response. The banner's click listener reads this field when
     * clicked, so it always sends the most recently received list.
     */
    private ArrayList<NewContacts> newContactsList;
    private ListView listview;
    private IndexView indexView;
    private List<ContactsBean> contactsList;
    /**
     * Holds the entries with focus 1 from the last list response. The scroll listener checks its
     * size to decide whether the focus header is shown.
     */
    private List<ContactsBean> focusList;
    private TextView tv_search;
    private TextView tv_focus_no;
    private LinearLayout ll_notification;
    private ProgressDialog dialog;
    private LinearLayout ll_focus_no;
    private MainActivity activity;


    @Override
    public View initView() {
        // Only finds views here; listeners that depend on loaded data are attached once the
        // responses arrive.
        View view = View.inflate(context, R.layout.fragment_patient, null);
        listview = view.findViewById(R.id.listview);
        indexView = view.findViewById(R.id.indexView);
        ll_notification = view.findViewById(R.id.ll_notification);
        tv_focus_no = view.findViewById(R.id.tv_focus_no);
        tv_search = view.findViewById(R.id.tv_search);
        ll_focus_no = view.findViewById(R.id.ll_focus_no);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        tv_search.setOnClickListener(new View.OnClickListener() {//搜索绑定数据
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchPatientActivity.class));
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cast is stored before either request is sent, because the new-contacts callback
        // calls setPoint on it. Both requests repeat every time the fragment resumes.
        activity = (MainActivity) getActivity();

        getPatientList();
        getNewPatient();//获取新朋友
    }


    private void getNewPatient() {

        // The request body is one form field named json, holding a JSON object with a single phone
        // key built from this map.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));

        final Gson gson = new Gson();
        String json = gson.toJson(map);

        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/newMyDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure only logs, so the banner and the marker keep whatever state
                        // they had.
                        LogUtils.debug("TAG", "没有信息患者");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("NewPatient", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // get throws JSONException when the key is absent. The catch below
                            // swallows it and leaves the banner unchanged.
                            Object list = jsonObject.get("list");
                            if (list != null) {
                                // A value whose string form is empty skips parsing. Any other
                                // value is cast to JSONArray, so list has to arrive as an array.
                                if (list.toString().length() > 0) {
                                    JSONArray jsonArray = (JSONArray) list;
                                    newContactsList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject o = jsonArray.getJSONObject(i);
                                        // Each element is turned back into a string and mapped by
                                        // Gson onto the NewContacts fields.
                                        NewContacts newContacts = gson.fromJson(o.toString(), NewContacts.class);
                                        newContactsList.add(newContacts);
                                    }

                                    // Banner visibility is decided before the click listener is
                                    // attached, and the listener is replaced on each response.
                                    checkNewFriends(newContactsList);
                                    ll_notification.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context,NewRoleActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data",newContactsList);
                                            intent.putExtra("value",bundle);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Starts with the banner hidden and the marker cleared, then stops at the first entry whose
     * state is 2 and shows both. An empty list, or one with no such entry, leaves both off. For
     * states [1, 2, 1] the banner is shown on the second entry and the third is never read.
     */
    private void checkNewFriends(ArrayList<NewContacts> newContactsList) {
        ll_notification.setVisibility(View.GONE);
        activity.setPoint(false);
        for (NewContacts n:newContactsList) {
            LogUtils.debug("TAG",n.toString());
            if (2 == n.getState()){
                ll_notification.setVisibility(View.VISIBLE);
                activity.setPoint(true);
                break;
            }else{
                ll_notification.setVisibility(View.GONE);
                activity.setPoint(false);
            }
        }
    }


    private void getPatientList() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));

        final Gson gson = new Gson();
        String json = gson.toJson(map);

        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure a toast appears and the previously bound list stays on
                        // screen.
                        Toast.makeText(context, "获取患者列表失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Object list = jsonObject.get("list");

                            if (list != null) {
                                if (list.toString().length() > 0) {
                                    JSONArray jsonArray = (JSONArray) list;
                                    contactsList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject o = jsonArray.getJSONObject(i);
                                        ContactsBean contactsBean = gson.fromJson(o.toString(), ContactsBean.class);
                                        // A null name gets the key ~, so the comparator and the
                                        // index always receive a non-null key.
                                        if (null != contactsBean.getName()) {
                                            contactsBean.setPinyinName(contactsBean.getName());
                                        } else {
                                            contactsBean.setPinyinName("~");
                                        }

                                        contactsList.add(contactsBean);
                                    }
                                    // Builds and binds a fresh adapter every time a list response
                                    // arrives.
                                    showContactsList();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Entries with focus 1 go first, keyed as ❤ and kept in response order; the rest are sorted
     * with PinyinComparator on their keys. For contacts A (focus 1), C (0) and B (0), the bound
     * list is A followed by B and C in comparator order, with A indexed under ❤.
     */
    private void showContactsList() {

        focusList = new ArrayList<>();
        final List<ContactsBean> unFocusList = new ArrayList<>();
        //排序
        for (ContactsBean bean : contactsList) {
            if (bean.getFocus() == 1) {
                focusList.add(bean);
            } else {
                unFocusList.add(bean);
            }
        }
        Collections.sort(unFocusList, new PinyinComparator<ContactsBean>() {

            @Override
            public int compare(ContactsBean s1, ContactsBean s2) {
                // Compares the stored key set by setPinyinName, not the value returned by getName.
                return compare(s1.getPinyinName(), s2.getPinyinName());
            }
        });

        //关注的联系人用❤作为索引, 固定在列表顶部
        if (focusList.size() >= 1) {
            for (int i = 0; i < focusList.size(); i++) {
                // Overwrites the name-derived key so that all focused entries share one index
                // heading. This runs after sorting and touches only the focused list.
                focusList.get(i).setPinyinName("❤");
            }
        }
        final List<ContactsBean> data = new ArrayList<>();
        data.addAll(unFocusList);
        // Inserting at index 0 places the focused block ahead of the sorted block.
        data.addAll(0, focusList);


        final NewContactsAdapter adapter = new NewContactsAdapter(context, data);

        listview.setAdapter(adapter);
        Binder binder = new Binder(listview, indexView) {
            @Override
            public String getListItemKey(int position) {
                // Keys are read from the adapter, which wraps data, so index positions match the
                // rows shown.
                return ((ContactsBean) listview.getAdapter().getItem(position)).getPinyinName();
            }
        };
        binder.bind();


        //条目点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PatientDetailsActivity.class);
                // The position indexes data directly. The adapter is built over the same list, so
                // each row lines up with its entry.
                intent.putExtra("bean", (Serializable) data.get(position));
                startActivity(intent);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The focus header is shown only while row 0 is at the top and focused entries
                // exist. Scrolling until firstVisibleItem is 1 hides it.
                if (firstVisibleItem == 0 && focusList.size() > 0) {
                    ll_focus_no.setVisibility(View.VISIBLE);
                } else {
                    ll_focus_no.setVisibility(View.GONE);
                }
            }
        });
    }
}
