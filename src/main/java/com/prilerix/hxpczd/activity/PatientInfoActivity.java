/*
 * Shows one patient's profile, opened from a contact entry passed as the "data" extra, and offers
 * actions on it. onCreate binds views, reads the entry, and fires two independent requests keyed
 * by its originator phone. One loads the profile, fills the header and only then installs the
 * note, details and chat click handlers. The other scans the current user's contact list for the
 * matching entry's note. The send button re-fetches that same contact list and opens the
 * questionnaire screen for the match. A note edited in SetNoteActivity comes back through
 * onActivityResult.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.NewContacts;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User信息
 */
public class PatientInfoActivity
        extends BaseActivity
{
    /**
     * Read from the "data" extra in initData. Its originator phone is the patient key used by
     * every request and click handler.
     */
    private NewContacts newContacts;
    private ImageView iv_back;
    private CircleImageView civ_details_head;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_card;
    private TextView tv_family_name;
    private TextView tv_note;
    private LinearLayout ll_set_note;
    private LinearLayout ll_patient_detils;
    private Button btn_send;
    private Button btn_send_message;
    /**
     * Used only by getPatientInfo; created on first use and reused afterwards.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView must run first: it calls setContentView and binds the views that initData's
        // callbacks and setListener use.
        initView();
        initData();
        setListener();

    }

    /**
     * Only back and send-questionnaire are wired here. The note, details and chat handlers are
     * installed in showPatientInfo, so those views do nothing until the profile request succeeds.
     */
    private void setListener()
    {
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                getPatientList();
            }
        });
    }

    /**
     * Fetches the current user's contacts and opens SendQuestionnaireActivity with each
     * ContactsBean whose recipient equals the patient's originator phone. If nothing matches,
     * nothing happens and no message is shown.
     */
    private void getPatientList()
    {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://service.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        ToastUtils.showShort(PatientInfoActivity.this,"发送问卷失败");
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        try
                        {
                            JSONObject obj = new JSONObject(response);
                            Object list = obj.get("list");
                            // A missing "list" key makes get throw JSONException, which is caught
                            // and shown as the failure toast. An empty array "[]" passes this
                            // check but the loop runs zero times.
                            if(list!=null&&list.toString().length()>0)
                            {
                                JSONArray data = (JSONArray)list;
                                for(int i=0;i < data.length();i++)
                                {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ContactsBean bean = gson.fromJson(jsonObject.toString(),ContactsBean.class);
                                    // Each matching entry starts its own
                                    // SendQuestionnaireActivity, so two matches open two screens.
                                    if(newContacts.getOriginator().equals(bean.getRecipient()))
                                    {
                                        Intent intent = new Intent(PatientInfoActivity.this,SendQuestionnaireActivity.class);
                                        intent.putExtra("bean",bean);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            ToastUtils.showShort(PatientInfoActivity.this,"发送问卷失败");
                        }

                    }
                });
    }

    private void initData()
    {
        // The "data" extra must be present. Both requests below read newContacts, and later click
        // handlers do too.
        newContacts = (NewContacts) getIntent().getSerializableExtra("data");
        String patientPhone = newContacts.getOriginator();
        getPatientInfo(patientPhone);
        getNote();
    }

    /**
     * Posts to the same contact-list endpoint as getPatientList and copies the matching contact's
     * note into tv_note. Network errors are ignored, leaving tv_note as the layout set it.
     */
    private void getNote()
    {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://service.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {

                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        LogUtils.debug(response.toString());
                        try
                        {
                            Object list = new JSONObject(response.toString()).get("list");
                            if(list!=null&&list.toString().length()>0)
                            {
                                JSONArray data = (JSONArray)list;
                                for(int i=0;i < data.length();i++)
                                {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ContactsBean bean = gson.fromJson(jsonObject.toString(),ContactsBean.class);
                                    // Each match overwrites tv_note, so the last matching entry in
                                    // the list wins.
                                    if(bean.getRecipient().equals(newContacts.getOriginator()))
                                    {
                                        tv_note.setText(bean.getNote());
                                    }
                                }
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the profile for the given phone and passes the parsed bean to showPatientInfo. Every
     * failure path dismisses the dialog and shows the same toast.
     */
    private void getPatientInfo(String phone)
    {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        if(dialog==null)
        {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }else
        {
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://service.example:8043/pczd/appuser/ptInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        if(dialog!=null)
                        {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(PatientInfoActivity.this,"获取患者信息失败");
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        if(dialog!=null)
                        {
                            dialog.dismiss();
                        }
                        LogUtils.debug(response.toString());
                        try
                        {
                            JSONObject obj = new JSONObject(response.toString());
                            Object ptInformation = obj.get("ptInformation");
                            // A missing key throws in get. A value that is not an object makes
                            // getJSONObject throw. Both land in the catch below with the same
                            // toast as an empty value.
                            if(ptInformation!=null&&ptInformation.toString().length()>0)
                            {
                                PatientInformationBean bean = gson.fromJson(obj.getJSONObject("ptInformation").toString(),PatientInformationBean.class);
                                showPatientInfo(bean);
                            }else
                            {
                                ToastUtils.showShort(PatientInfoActivity.this,"获取患者信息失败");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            ToastUtils.showShort(PatientInfoActivity.this,"获取患者信息失败");
                        }
                    }
                });
    }

    private void showPatientInfo(PatientInformationBean bean)
    {
        // The photo path is appended as the "path" query value. The default head icon shows while
        // loading and if loading fails.
        Glide.with(getApplicationContext()).load("https://service.example:8043/pczd/appuser/loadImg?path="+bean.getPhoto())
                .placeholder(R.drawable.icon_head_default)
                .error(R.drawable.icon_head_default)
                .into(civ_details_head);
        // Null fields are skipped, so the layout's text stays in place for them.
        if(bean.getName()!=null)
        tv_name.setText(bean.getName());
        // clinictime is treated as seconds. Multiplying by 1000L forces a long product, so
        // 2000000000 s becomes 2000000000000 ms without int overflow. The date is formatted in the
        // device's default time zone.
        tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(bean.getClinictime()*1000L)));
        if(bean.getCardnum()!=null)
        tv_card.setText(bean.getCardnum());
        if(bean.getClanname()!=null)
        tv_family_name.setText(bean.getClanname());
        //跳转到 设置备注姓名界面
        ll_set_note.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Request code 111 is the one onActivityResult checks to pick up the edited note.
                Intent intent = new Intent(PatientInfoActivity.this,SetNoteActivity.class);
                intent.putExtra("phone",newContacts.getOriginator());
                startActivityForResult(intent,111);
            }
        });
        //跳转到 患者个人信息界面
        ll_patient_detils.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PatientInfoActivity.this,PatientInformationActivity.class);
                intent.putExtra("phone",newContacts.getOriginator());
                startActivity(intent);
            }
        });
        //发送会话
        btn_send_message.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PatientInfoActivity.this, ECChatActivity.class);
                intent.putExtra("userId",newContacts.getOriginator());
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                // The bean is assembled from the contact entry plus the current user's phone and
                // the note currently shown in tv_note, so a note edited on this screen is carried
                // into the chat.
                ContactsBean contactsBean = new ContactsBean(newContacts.getRelationship_id(),newContacts.getName(),0,newContacts.getType(),newContacts.getPhoto(),
                        UserInfo.getPhone(PatientInfoActivity.this), newContacts.getOriginator(),tv_note.getText().toString());
                intent.putExtra("bean",contactsBean);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 111 returning result 12 updates the note. Any other result, such as leaving
        // SetNoteActivity without saving, keeps the current text. The result intent must carry
        // "note".
        if(requestCode==111&&resultCode==12)
        {
            String note = data.getStringExtra("note");
            tv_note.setText(note);
        }
    }

    private void initView()
    {
        // The content view is set here, so initView has to run before any findViewById or view
        // access.
        setContentView(R.layout.activity_patient_info);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        civ_details_head = (CircleImageView) findViewById(R.id.civ_details_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_family_name = (TextView) findViewById(R.id.tv_family_name);
        tv_note = (TextView) findViewById(R.id.tv_note);
        ll_set_note = (LinearLayout) findViewById(R.id.ll_set_note);
        ll_patient_detils = (LinearLayout) findViewById(R.id.ll_patient_detils);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send_message = (Button) findViewById(R.id.btn_send_message);
    }
}
