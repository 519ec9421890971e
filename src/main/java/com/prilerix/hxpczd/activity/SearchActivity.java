/*
 * Lets the user search their own doctors and patients on the server by a typed term and open the
 * chosen contact. The keyboard search action or the Enter key triggers searchOnNet, which replaces
 * the data list with the results. It then calls showData to bind a new SearchAdapter and click
 * handler. A click copies the ContactsBean at that position into a FriendBean.MembersBean and
 * opens PatientDataActivity or DoctorInformationActivity depending on its type.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.SearchAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {

    private LinearLayout ll_hint;
    private EditText et_search_phone;
    private ListView lv_list;
    private TextView tv_cancel;
    private ImageView iv_hint_search;
    /**
     * Created on the first search and reused afterwards.
     */
    private ProgressDialog dialog;
    /**
     * Replaced with a fresh list on each non-empty result. The click handler reads it by position,
     * so clicks map to the adapter bound in the same showData call.
     */
    private List<ContactsBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        et_search_phone = (EditText) findViewById(R.id.et_search_phone);
        lv_list = (ListView) findViewById(R.id.lv_list);
        iv_hint_search = (ImageView) findViewById(R.id.iv_hint_search);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_search_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME search action may arrive with a null event, hence the null check. For a
                // hardware Enter, only ACTION_DOWN triggers, so one press does not search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //查好友列表


                    String search = et_search_phone.getText().toString().trim();
                    // Input is trimmed first, so a term of only spaces is rejected here without
                    // sending a request.
                    if (TextUtils.isEmpty(search)) {
                        ToastUtils.showShort(SearchActivity.this, "请先输入要搜索的内容");
                    } else {
                        searchOnNet(search);
                    }
                    // Returning true consumes the action even when the input was empty.
                    return true;
                }
                return false;
            }
        });

        showSoftInput(et_search_phone);
    }

    /**
     * Posts the signed-in phone and the search term together as the json form field. Only result
     * "0" updates the screen: an empty list clears the list view and shows a toast, and a
     * non-empty one rebuilds data. Other result codes only dismiss the dialog.
     */
    private void searchOnNet(String search) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("search", search);
        Gson gson = new Gson();
        String json = gson.toJson(map);

        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在搜索...");
            dialog.show();
        } else {
            dialog.setMessage("正在搜索...");
            dialog.show();
        }
        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(SearchActivity.this, "搜索失败，请检查网络");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                //是否是成功的返回信息
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                //区分未搜到信息
                                if (jsonArray.length() == 0) {
                                    // A null adapter removes the results of an earlier search.
                                    lv_list.setAdapter(null);
                                    ToastUtils.showShort(SearchActivity.this, "未找到对应的好友");
                                } else {
                                    data = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        ContactsBean contactsBean = gson.fromJson(object.toString(), ContactsBean.class);
                                        data.add(contactsBean);
                                    }
                                    //显示查找信息
                                    showData();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(SearchActivity.this, "搜索失败");
                        }
                    }


                });

    }

    /**
     * Focuses the field at once but asks for the keyboard later.
     */
    private void showSoftInput(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The keyboard request waits 500 ms on a one-shot Timer. Cancelling inside run ends the
        // timer's thread after it fires.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * A new adapter and listener are installed on every non-empty search result.
     */
    private void showData() {

        SearchAdapter adapter = new SearchAdapter(this, data);
        lv_list.setAdapter(adapter);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copies the contact's fields one by one into the bean type passed as the "bean"
                // extra to both detail screens.
                FriendBean.MembersBean bean = new FriendBean.MembersBean();
                ContactsBean contactsBean = data.get(position);
                bean.setName(contactsBean.getName());
                bean.setPhoto(contactsBean.getPhoto());
                bean.setType(contactsBean.getType());
                bean.setNote(contactsBean.getNote());
                bean.setFocus(contactsBean.getFocus());
                bean.setOriginator(contactsBean.getOriginator());
                bean.setRecipient(contactsBean.getRecipient());
                bean.setRelationship_id(contactsBean.getRelationship_id());

                // Contacts whose type matches neither constant do nothing on click.
                if (UserInfo.TYPE_PATIENT == data.get(position).getType()) {
                    //进入患者的信息
                    Intent intent = new Intent(SearchActivity.this, PatientDataActivity.class);

                    intent.putExtra("bean", bean);
                    startActivity(intent);
                } else if (data.get(position).getType() == UserInfo.TYPE_DOCOTR) {
                    //进入医生的信息

                    Intent intent = new Intent(SearchActivity.this, DoctorInformationActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            }
        });

    }


}
