/*
 * Searches the current user's contacts on the server and lists the matches. The search field's
 * editor action reads the trimmed query, and `searchOnNet` posts it with the stored phone number
 * and turns the returned `list` into `ContactsBean` objects held in `data`. `showData` binds them
 * to the list, and tapping a row opens `PatientDetailsActivity` with that row's bean. Focusing the
 * search field hides the hint layout, and a single progress dialog is reused across searches.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.SearchAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:搜索患者界面
 */

public class SearchPatientActivity extends BaseActivity {
    private TextView tv_cancel;
    private LinearLayout ll_hint;
    private EditText et_search_phone;
    private ListView lv_list;
    /**
     * Created on the first search and reused after that. Both network callbacks dismiss it, so it
     * stays up only while a request is in flight.
     */
    private ProgressDialog dialog;
    /**
     * Holds the contacts from the latest non-empty result. `showData`'s item click listener
     * indexes into it by position, so it must stay the same list the current adapter was built
     * from.
     */
    private List<ContactsBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patient);
        tv_cancel= (TextView) findViewById(R.id.tv_cancel);
        ll_hint= (LinearLayout) findViewById(R.id.ll_hint);
        et_search_phone= (EditText) findViewById(R.id.et_search_phone);
        lv_list= (ListView) findViewById(R.id.lv_list);
        // The hint is hidden while the field has focus and shown again when focus leaves.
        et_search_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ll_hint.setVisibility(View.GONE);
                }else{
                    ll_hint.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Enter is accepted only on `ACTION_DOWN`, so one key press starts one search rather than
        // one for the down event and one for the up event. Returning true marks the action as
        // consumed.
        et_search_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 搜索键或回车键触发搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String searchStr = et_search_phone.getText().toString().trim();
                    // A query that is blank after trimming only shows a toast, and no request is
                    // sent.
                    if(TextUtils.isEmpty(searchStr)) {
                        ToastUtils.showShort(SearchPatientActivity.this,"请先输入要搜索的内容");
                    }else{
                       searchOnNet(searchStr);
                    }
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * `searchOnNet` uses a `LinkedHashMap` so Gson writes the keys in insertion order, e.g.
     * `{"phone":"<stored phone>","search":"abc"}`. That string is then sent as the single form
     * parameter `json`.
     */
    private void searchOnNet(String search){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("phone", UserInfo.getPhone(this));
        params.put("search", search);
        final Gson gson = new Gson();
        String json = gson.toJson(params);

        LogUtils.debug("TAG", json);
        // Both branches set the message and show the dialog. The only difference is whether the
        // dialog is first created or reused.
        if(dialog==null){
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在搜索...");
            dialog.show();
        }else{
            dialog.setMessage("正在搜索...");
            dialog.show();
        }
        OkHttpUtils.post()
                .url("https://pczd-server.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is dismissed before the toast, so a failed request does not
                        // leave the spinner on screen.
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(SearchPatientActivity.this,"搜索失败，请检查网络后重试");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        LogUtils.debug("TAG",response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultStr = jsonObject.getString("result");
                            // Only a `result` of "0" changes the list; any other value leaves the
                            // previous results on screen. A response without `result` throws
                            // `JSONException`, which is caught below.
                            if ("0".equals(resultStr)) {
                                JSONArray array = jsonObject.getJSONArray("list");
                                // An empty array clears the adapter so that results from an
                                // earlier search do not stay visible next to the "not found"
                                // toast.
                                if(array.length()==0){
                                    lv_list.setAdapter(null);
                                    ToastUtils.showShort(SearchPatientActivity.this,"未找到对应的好友");
                                }else{
                                  // Each search builds a new list. Every array element is turned
                                  // back into a JSON string and parsed by Gson into a
                                  // `ContactsBean`.
                                  data = new ArrayList<ContactsBean>();
                                  for(int i=0;i<array.length();i++){
                                    JSONObject jsonObj = array.getJSONObject(i);
                                    ContactsBean contactsBean = gson.fromJson(jsonObj.toString(),ContactsBean.class);
                                    data.add(contactsBean);
                                }
                                  showData();
                               }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * `showData` builds a new adapter and replaces the click listener on each call. A row's
     * position maps directly to an index in `data`.
     */
    private void showData() {
        SearchAdapter adapter = new SearchAdapter(this,data);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(SearchPatientActivity.this,PatientDetailsActivity.class);
                // Passing the bean through `putExtra` requires `ContactsBean` to be `Serializable`
                // or `Parcelable`.
                intent.putExtra("bean",data.get(position));
                startActivity(intent);
            }
        });
    }
}
