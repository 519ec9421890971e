/*
 * Lets a doctor change their profile photo, by camera or gallery, and sends it to the server in
 * two requests. onCreate shows the current photo and opens a popup whose camera and gallery
 * entries start activities with request codes 1 and REQUEST_IMAGE. onActivityResult takes the
 * result: a gallery path is uploaded as is, while a camera bitmap first goes through
 * saveCroppedImage to become a file. upLoadHeadImage posts the file, and its success callback
 * passes the returned server path to commitImage, which binds it to the doctor record. One
 * progress dialog, kept in a field, stays open across both requests.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.SelectPicPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDoctorHeadActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_select_image;
    private SelectPicPopupWindow popupWindow;
    private ImageView iv_head;
    /**
     * Empty list handed to the image selector as its origin (preselected) paths.
     */
    private ArrayList<String> imagePath;
    /**
     * Request code for the gallery selector; the camera uses code 1, and onActivityResult tells
     * the two apart by these values.
     */
    private static final int REQUEST_IMAGE = 11;
    /**
     * Shown by upLoadHeadImage and dismissed by whichever callback ends the chain, so it must
     * outlive one request.
     */
    private ProgressDialog progressDialog;
    /**
     * Doctor record id from the "ID" extra (upper case); commitImage sends it as dt_archives_id.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_doctor_head);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();

        id = intent.getStringExtra("ID");
        String head = intent.getStringExtra("head");

        String sex = intent.getStringExtra("sex");
        iv_select_image = (ImageView) findViewById(R.id.iv_select_image);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        // With no head extra, the layout's default image stays. A sex of "女" picks the women icon
        // as placeholder and error image; any other value, null included, picks the men icon.
        if(head != null){
            if("女".equals(sex)){
                Glide.with(this)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path="+head)
                        .placeholder(R.drawable.icon_doctor_women)
                        .error(R.drawable.icon_doctor_women)
                        .into(iv_head);
            }else{
                Glide.with(this)
                        .load("https://api.example:8043/pczd/appuser/loadImg?path="+head)
                        .placeholder(R.drawable.icon_doctor_man)
                        .error(R.drawable.icon_doctor_man)
                        .into(iv_head);
            }
        }

        imagePath = new ArrayList<>();
        iv_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is built on each tap. Its listener dismisses it first and then
                // branches on the id of the tapped row.
                popupWindow = new SelectPicPopupWindow(SetDoctorHeadActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.tv_tack_phone:
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no app can handle the capture intent, the tap does nothing
                                // and no result comes back.
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(takePictureIntent, 1);
                                }
                                break;
                            case R.id.tv_pick_photo:
                                // One image only, with the selector's own camera tile hidden
                                // because the popup already offers the camera.
                                MultiImageSelector.create(SetDoctorHeadActivity.this)
                                        .showCamera(false)
                                        .count(1)
                                        .origin(imagePath)
                                        .start(SetDoctorHeadActivity.this, REQUEST_IMAGE);
                                break;
                            default:
                                break;
                        }
                    }
                });
                popupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });


    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void saveCroppedImage(Bitmap photo) {
        // Writes the camera bitmap to a JPEG in the cache and uploads it. The name comes from
        // "temp.jpg": mName is "temp" and sName is ".jpg", giving myFolder/temp_cropped.jpg under
        // the cache dir.
        File folder = new File(getCacheDir(), "myFolder");
        if (!folder.exists())
            folder.mkdir();

        File tempFile = new File("/sdcard/temp.jpg".trim());
        String fileNameString = tempFile.getName();
        String mName = fileNameString.substring(0, fileNameString.lastIndexOf("."));
        String sName = fileNameString.substring(fileNameString.lastIndexOf("."));
        String newFilePath = new File(folder, mName + "_cropped" + sName).getPath();
        File newFile = new File(newFilePath);
        try {
            // createNewFile returns false when the file already exists, but FileOutputStream
            // truncates it, so each capture replaces the last one.
            newFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(newFile);
            try {
                // Quality 50 of 100 keeps the uploaded file small.
                photo.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Called only after the stream is closed, so the uploader reads a complete file.
            upLoadHeadImage(newFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShort(this, "上传失败，请稍后再试！");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches assume data is non-null, which holds for RESULT_OK from these two
        // requests.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The selector returns its picks under "select_result"; count(1) means index 0 is the
            // only entry.
            List<String> path = data.getStringArrayListExtra("select_result");
            LogUtils.debug("TAG", path.get(0));
            Bitmap bitmap = BitmapFactory.decodeFile(path.get(0));
            iv_head.setImageBitmap(bitmap);
            upLoadHeadImage(path.get(0));
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A capture intent without an output URI returns a small thumbnail Bitmap under the
            // "data" extra, which then has to be saved to a file before it can be uploaded.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            iv_head.setImageBitmap(photo);
            saveCroppedImage(photo);
        }

    }

    /**
     * 上传头像
     */
    private void upLoadHeadImage(String imagePath) {
        // A new dialog is made per upload and replaces the field, so the callbacks dismiss the
        // latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传头像...");
        progressDialog.show();
        File file = new File(imagePath);
        // LinkedHashMap keeps insertion order, so the JSON reads {"phone":"<phone>","type":"1"}.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("type", "1");
        Gson gson=new Gson();
        String json=gson.toJson(map);

        LogUtils.debug("TAG", json);
        // Multipart POST: the JSON goes as form field "json" and the image as file part "img"
        // under its own file name.
        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/uploadImg")
                .addParams("json", json)
                .addFile("img", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showShort(SetDoctorHeadActivity.this, "上传失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("result");
                            // Only result "0" counts as success. The dialog is left open here
                            // because commitImage closes it.
                            if (code.equals("0")) {

                                String picPath = object.getString("path");
                                commitImage(picPath);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                ToastUtils.showShort(SetDoctorHeadActivity.this, "上传失败，请稍后再试！");
                            }
                        } catch (JSONException e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                            ToastUtils.showShort(SetDoctorHeadActivity.this, "上传失败，请稍后再试！");
                        }
                    }
                });
    }

    /**
     * 修改头像
     */
    private void commitImage(String path) {
        // Second step: links the server-side path from the upload to the doctor record, as
        // {"dt_archives_id":id,"photo":path}.
        LinkedHashMap<String, String> requestMap = new LinkedHashMap<>();
        requestMap.put("dt_archives_id", id);
        requestMap.put("photo", path);
        Gson gson = new Gson();
        String json = gson.toJson(requestMap);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/updateDtPhoto")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        LogUtils.debug("Error", e.toString());
                        ToastUtils.showShort(SetDoctorHeadActivity.this, "上传失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response);
                        // Dismissed before parsing, so the dialog closes for any response,
                        // including one that is not JSON.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                ToastUtils.showShort(SetDoctorHeadActivity.this, "上传成功!");
                            } else {
                                ToastUtils.showShort(SetDoctorHeadActivity.this, "上传失败，请稍后再试！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(SetDoctorHeadActivity.this, "上传失败，请稍后再试！");
                        }
                    }
                });
    }

}
