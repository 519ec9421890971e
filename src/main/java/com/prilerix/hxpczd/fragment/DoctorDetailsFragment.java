/*
 * Shows one doctor's profile and lets the user follow or unfollow that doctor. The host
 * DoctorDetailsActivity supplies a shared ContactsBean: its recipient is posted to the server to
 * fetch the profile, and its focus value drives the follow icon. Each click posts the opposite
 * focus value for the bean's relationship_id. Only after the server replies with result "0" do the
 * icon and the bean's focus change, so the local state follows the server's answer. Network and
 * JSON errors only show a short toast.
 */
package com.prilerix.hxpczd.fragment;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.DoctorDetailsActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailsFragment extends BaseFragment {
    /**
     * Views from fragment_doctor_info, bound once in initView and filled later by
     * showDoctorInfomation when the profile request returns.
     */
    private CircleImageView civ_doctor_head;
    private TextView tv_doctor_name, tv_appellation, tv_department, tv_sex, tv_specialty, tv_note,
            tv_hospital, tv_introduction;
    private ImageView iv_follow;
    /**
     * Host activity, cast in initData; showToast also uses it as its context.
     */
    private DoctorDetailsActivity activity;
    /**
     * One progress dialog, created on the first profile request and reused by later calls.
     */
    private ProgressDialog dialog;
    /**
     * Contact shared with the host activity; its focus field (1 = followed) is the fragment's
     * follow state and is updated in place after each successful follow or unfollow call.
     */
    private ContactsBean bean;


    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_doctor_info, null);
        civ_doctor_head = (CircleImageView) view.findViewById(R.id.civ_doctor_head);
        tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
        tv_appellation = (TextView) view.findViewById(R.id.tv_appellation);
        tv_department = (TextView) view.findViewById(R.id.tv_department);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_specialty = (TextView) view.findViewById(R.id.tv_specialty);
        tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
        iv_follow = (ImageView) view.findViewById(R.id.iv_follow);
        tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
        tv_note = (TextView) view.findViewById(R.id.tv_note);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // 获取医生信息
        activity = (DoctorDetailsActivity) getActivity();
        bean = activity.getBean();
        // The note comes from the local contact and is shown at once, before the network profile
        // arrives.
        tv_note.setText(bean.getNote());

        // The contact's recipient is sent as the "phone" key of the profile request.
        getDoctorInfoFromNet(bean.getRecipient());
        setListener();
    }

    private void setListener() {
        // 关注 / 取消关注
        iv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug("TAG",bean.toString());
                // A focus of 1 means already followed, so the click unfollows; any other value,
                // including 0, sends a follow request.
                if (1 == bean.getFocus()) {
                    deleteFollow();
                } else {
                    addFollow();
                }
            }
        });
    }

    private void deleteFollow() {
        // LinkedHashMap keeps insertion order, so Gson emits e.g.
        // {"relationship_id":"42","focus":"0"}, sent as the single form field "json".
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("relationship_id",bean.getRelationship_id());
        map.put("focus","0");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG",json);
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/focusDoctorsOrPatients").addParams("json",json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(context,"网络错误");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // Only result "0" counts as success; any other value leaves the icon and the
                    // bean unchanged and shows a system error.
                    if (object.getString("result").equals("0")){
                        iv_follow.setImageResource(R.drawable.icon_follow);
                        bean.setFocus(0);
                    }else {
                        ToastUtils.showShort(context,"系统错误");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context,"网络错误");
                }
            }
        });

    }

    private void addFollow() {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id", bean.getRelationship_id());
        // Same request as deleteFollow, but with focus "1"; on success the icon switches to the
        // followed state and the bean's focus becomes 1.
        map.put("focus", "1");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/focusDoctorsOrPatients").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(context, "网络错误");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug("TAG",response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    if (object.getString("result").equals("0")) {
                        iv_follow.setImageResource(R.drawable.icon_followed);
                        bean.setFocus(1);
                    } else {
                        ToastUtils.showShort(context, "系统错误");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, "网络错误");
                }
            }
        });
    }

    private void getDoctorInfoFromNet(String phone) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        Gson gson = new Gson();
        String json = gson.toJson(map);

        // Both branches set the message and show the dialog; the first branch also creates it, so
        // repeated calls reuse one instance.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        }

        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/dtInformation").addParams("json", json)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The dialog is dismissed on both error and success, before any parsing, so a bad
                // reply cannot leave it on screen.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.showShort(context, "网络错误");
            }

            @Override
            public void onResponse(String response, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // The profile sits under the nested "dtInformation" object; a missing key
                    // throws JSONException and goes to the error toast.
                    JSONObject dtInformation = object.getJSONObject("dtInformation");
                    // Reuses the Gson from the enclosing method to map the nested object onto
                    // DoctorInformation.
                    DoctorInformation doctorInformation = gson.fromJson(dtInformation.toString(), DoctorInformation.class);
                    showDoctorInfomation(doctorInformation);


                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, "网络错误");
                }
            }
        });

    }

    private void showDoctorInfomation(DoctorInformation doctorInformation) {
        // The photo path is appended as the path query parameter of the image-loading endpoint;
        // the default doctor icon is shown while loading and also if loading fails.
        Glide.with(context)
                .load("https://server.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto())
                .placeholder(R.drawable.icon_doctor_default)
                .error(R.drawable.icon_doctor_default)
                .into(civ_doctor_head);
        tv_doctor_name.setText(doctorInformation.getName());
        tv_appellation.setText(doctorInformation.getAppellation());
        tv_department.setText(doctorInformation.getDepartment());
        tv_sex.setText(doctorInformation.getSex());
        tv_specialty.setText(doctorInformation.getSpecialty());
        tv_introduction.setText(doctorInformation.getIntroduction());
        tv_hospital.setText(doctorInformation.getHospital());
        // The follow icon comes from the local bean's focus, not from the fetched profile.
        if (bean.getFocus() == 1) {
            iv_follow.setImageResource(R.drawable.icon_followed);
        } else {
            iv_follow.setImageResource(R.drawable.icon_follow);
        }
    }

    /**
     * Builds a custom centred short toast from toast_item, with the given image resource and
     * message.
     */
    private void showToast(int imgID, String msg) {
        View layout = View.inflate(activity, R.layout.toast_item, (ViewGroup) activity.findViewById(R.id.ll_toast));
        ImageView image = (ImageView) layout.findViewById(R.id.im_toast);
        image.setImageResource(imgID);
        TextView text = (TextView) layout.findViewById(R.id.tv_toast);
        text.setText(msg);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
