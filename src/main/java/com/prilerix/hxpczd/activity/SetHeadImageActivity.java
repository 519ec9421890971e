/*
 * Shows the current head image from the server and lets the user replace it with a camera shot or
 * a gallery pick. A bottom popup offers both sources. Each source checks its runtime permission
 * first; when it has to ask, onRequestPermissionsResult resumes the same action once permission is
 * granted. Gallery picks return under REQUEST_IMAGE as file paths and are uploaded directly.
 * Camera shots return under code 1 as a bitmap, which is first written to a JPEG in the cache
 * directory. The upload posts the file; for patient accounts the returned path is then stored in
 * an archive record by a second request, while doctor accounts stop after the upload.
 */
package com.prilerix.hxpczd.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHeadImageActivity extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_select_image;
    private ImageView iv_head;
    /**
     * Result code for the gallery selector; the next two are permission request codes. Camera
     * capture uses the literal code 1 instead.
     */
    private static final int REQUEST_IMAGE = 11;
    private static final int PERMISSIONS_REQUEST_MAKE_PHOTO = 12;
    private static final int PERMISSIONS_REQUEST_GET_PHOTO = 13;
    private SelectPicPopupWindow popupWindow;
    /**
     * Passed to the selector as its preselected origin. This activity never adds to it, so the
     * selector opens with nothing preselected.
     */
    private ArrayList<String> imagePath;
    /**
     * Archive id from the "ID" extra. When it is empty or absent, commitImage creates a record
     * keyed by phone instead of updating one.
     */
    private String id;
    /**
     * Shown when an upload starts and dismissed by whichever callback ends the upload or archive
     * request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_patient_head);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetHeadImageActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        id = intent.getStringExtra("ID");
        String head = intent.getStringExtra("head");
        String sex = intent.getStringExtra("sex");
        iv_select_image = (ImageView) findViewById(R.id.iv_select_image);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        // With no head extra, the layout's own image stays. Otherwise the server image loads, with
        // the placeholder and error drawable chosen by sex: "女" selects the women icon, and any
        // other value, including null, selects the man icon.
        if (head != null) {
            if ("女".equals(sex)) {
                Glide.with(this).load("https://app.example:8043/pczd/appuser/loadImg?path=" + head)
                        .placeholder(R.drawable.icon_patient_women)
                        .error(R.drawable.icon_patient_women)
                        .into(iv_head);
            } else {
                Glide.with(this).load("https://app.example:8043/pczd/appuser/loadImg?path=" + head)
                        .placeholder(R.drawable.icon_patient_man)
                        .error(R.drawable.icon_patient_man)
                        .into(iv_head);
            }

        }

        imagePath = new ArrayList<String>();
        iv_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap. Its listener dismisses the popup first, then
                // branches on the item that was tapped.
                popupWindow = new SelectPicPopupWindow(SetHeadImageActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.tv_tack_phone:
                                if (ContextCompat.checkSelfPermission(SetHeadImageActivity.this,
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(SetHeadImageActivity.this,
                                            new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_MAKE_PHOTO);
                                } else {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // resolveActivity returns null when no app can take the
                                    // capture intent; then the tap does nothing.
                                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(takePictureIntent, 1);
                                    }
                                }
                                break;
                            case R.id.tv_pick_photo:
                                if (ContextCompat.checkSelfPermission(SetHeadImageActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(SetHeadImageActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_GET_PHOTO);
                                } else {
                                    // Single-image selection with no camera tile; the result comes
                                    // back to onActivityResult under REQUEST_IMAGE.
                                    MultiImageSelector selector = MultiImageSelector.create(SetHeadImageActivity.this);
                                    selector.showCamera(false);
                                    selector.count(1);
                                    selector.origin(imagePath);
                                    selector.start(SetHeadImageActivity.this, REQUEST_IMAGE);
                                }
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
     * Repeats the action that asked for the permission when the first result is granted. An empty
     * result array counts as a denial and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_MAKE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, 1);
                }

            } else {
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == PERMISSIONS_REQUEST_GET_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MultiImageSelector selector = MultiImageSelector.create(this);
                selector.showCamera(false);
                selector.count(1);
                selector.origin(imagePath);
                selector.start(SetHeadImageActivity.this, REQUEST_IMAGE);
            } else {
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both branches show the new image at once, before any upload. Gallery results carry a path
     * list: its first entry is decoded for display and uploaded as is. Camera results carry only a
     * small bitmap in the "data" extra, and that bitmap has to be saved to a file because the
     * upload sends a file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            Bitmap bitmap = BitmapFactory.decodeFile(path.get(0));
            iv_head.setImageBitmap(bitmap);
            upLoadHeadImage(path.get(0));
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            iv_head.setImageBitmap(bitmap);
            saveCroppedImage(bitmap);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 50 into a myFolder directory under the cache directory,
     * then uploads that file. The "/sdcard/temp.jpg" path only supplies a name: it is split at its
     * last dot into "temp" and ".jpg" with "_cropped" inserted, giving myFolder/temp_cropped.jpg,
     * so each capture overwrites the last one.
     */
    private void saveCroppedImage(Bitmap bmp) {
        File file = new File(getCacheDir(), "myFolder");
        if (!file.exists())
            file.mkdir();
        File file1 = new File("/sdcard/temp.jpg".trim());
        String fileName = file1.getName();
        String mName = fileName.substring(0, fileName.lastIndexOf("."));
        String sName = fileName.substring(fileName.lastIndexOf("."));
        String newFilePath = new File(file, mName + "_cropped" + sName).getPath();
        file = new File(newFilePath);
        try {
            // createNewFile returns false when the file already exists; the stream below still
            // truncates it and writes the file again.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
            // The upload starts only after the stream is flushed and closed, so the whole image is
            // on disk when it is read.
            upLoadHeadImage(newFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShort(SetHeadImageActivity.this, "上传失败，请稍后再试！");
        }
    }

    /**
     * Sends a multipart post with the phone and type "1" as a JSON string in the field "json" and
     * the file under "img". The LinkedHashMap keeps phone ahead of type in that JSON.
     */
    private void upLoadHeadImage(String imagePath) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传头像...");
        progressDialog.show();
        File file = new File(imagePath);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("type", "1");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://app.example:8043/pczd/appuser/uploadImg")
                .addParams("json", json)
                .addFile("img", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showShort(SetHeadImageActivity.this, "上传失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("0")) {
                                // For patients the path returned by the server goes to the archive
                                // request, and the dialog stays up until that request answers.
                                // Doctors are done here.
                                if (UserInfo.TYPE_PATIENT == UserInfo.getType(SetHeadImageActivity.this)) {
                                    String path = jsonObject.getString("path");
                                    commitImage(path);
                                } else if (UserInfo.TYPE_DOCOTR == UserInfo.getType(SetHeadImageActivity.this)) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    ToastUtils.showShort(SetHeadImageActivity.this, "上传成功!");
                                }

                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                ToastUtils.showShort(SetHeadImageActivity.this, "上传失败，请稍后再试！");
                            }
                        } catch (JSONException e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                            ToastUtils.showShort(SetHeadImageActivity.this, "上传失败，请稍后再试！");
                        }

                    }
                });
    }

    /**
     * Updates the archive found by id when id is set; otherwise it adds a record keyed by the
     * user's phone.
     */
    private void commitImage(String path) {
        if(!TextUtils.isEmpty(id)) {
            upImage("pt_archives_id", id, path, "https://im.example:8043/pczdIM/updatePtarchives");
        }else{
            upImage("phone",UserInfo.getPhone(SetHeadImageActivity.this),path,"https://im.example:8043/pczdIM/addPtarchives");
        }
    }

    /**
     * Posts a JSON object holding the given key and value plus photo, in insertion order. For
     * example, key pt_archives_id with id 42 and path p sends {"pt_archives_id":"42","photo":"p"}.
     * The parameter id hides the field, and the callback's int id hides both.
     */
    private void upImage(String key, String id, String path, String url) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(key,id);
        map.put("photo",path);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        LogUtils.debug("TAG", url);
        OkHttpUtils.post()
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        LogUtils.debug("Error", e.toString());
                        ToastUtils.showShort(SetHeadImageActivity.this, "上传失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG",response);
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not JSON.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                ToastUtils.showShort(SetHeadImageActivity.this, "上传成功!");

                            } else {
                                ToastUtils.showShort(SetHeadImageActivity.this, "上传失败，请稍后再试！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(SetHeadImageActivity.this, "上传失败，请稍后再试！");
                        }
                    }
                });
    }

}
