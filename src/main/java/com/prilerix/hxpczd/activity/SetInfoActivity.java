/*
 * Shows one guided-setup screen whose message, button label and destination depend on a step
 * number. onResume takes the step from the launching intent's "step" extra. It replaces that step
 * with "step1" from the "config" preferences when the stored value is 2, 3 or 4, and then also
 * rewrites the text and hides the extra views. start dispatches on the step to the next setup
 * screen, always passing auto=true. The camera screen and the step-4 screen need runtime
 * permissions: when these are missing the request goes out, and onRequestPermissionsResult
 * finishes the navigation under the matching request code.
 */
package com.prilerix.hxpczd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;

public class SetInfoActivity extends BaseActivity {


    private TextView tv_description;
    private TextView btn_start;
    /**
     * Written only in onResume and read by start; it stays -1 when the intent has no "step" extra
     * and no stored override applies, and then start does nothing.
     */
    private int step;
    private TextView btn_back;
    private TextView btn_next;
    private TextView tv_info;
    private ImageView iv_img;
    /**
     * Handle on the private "config" preferences; start writes the isDoGuide flag through it on
     * the step-1 path.
     */
    private SharedPreferences prefs;
    /**
     * Request code for the camera-only request from btn_back; when granted,
     * onRequestPermissionsResult opens the capture screen.
     */
    private static final int PERMISSIONS_REQUEST_MAKE_PHOTO = 11;
    /**
     * Request code for the combined camera and storage request made by start at step 4.
     */
    private static final int PERMISSIONS_REQUEST_MAKE_PHOTO_READ_PHOTO = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_info);
        setSwipeBackEnable(false);
        tv_description = (TextView) findViewById(R.id.tv_description);
        btn_start = (TextView) findViewById(R.id.btn_start);
        btn_back = (TextView) findViewById(R.id.btn_back);
        btn_next = (TextView) findViewById(R.id.btn_next);
        tv_info = (TextView) findViewById(R.id.tv_info);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        prefs = getSharedPreferences("config", MODE_PRIVATE);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without camera permission the tap only asks for it, and the answer arrives in
                // onRequestPermissionsResult under code 11, which opens the same capture screen,
                // so both paths end the same way.
                if (ContextCompat.checkSelfPermission(SetInfoActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SetInfoActivity.this, new String[]{"android.permission.CAMERA"}, PERMISSIONS_REQUEST_MAKE_PHOTO);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SetInfoActivity.this, MipcaActivityCapture.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing capture activity forward and
                    // clears activities above it, and finish() then removes this screen so Back
                    // does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button only closes the screen and records nothing.
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_MAKE_PHOTO) {
            // Only one permission was asked for under code 11, so only the first result is
            // checked; an empty array, as from an interrupted request, falls through to the denial
            // toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent1 = new Intent();
                intent1.setClass(SetInfoActivity.this, MipcaActivityCapture.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            } else {
                Toast.makeText(SetInfoActivity.this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
        // A separate if rather than else-if; the two codes differ, so at most one branch runs per
        // call.
        if (requestCode == PERMISSIONS_REQUEST_MAKE_PHOTO_READ_PHOTO) {
            // Code 12 asks for camera and storage. Both must be granted.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, NowSymptomActivity.class);
                intent.putExtra("auto", true);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(SetInfoActivity.this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a stored override is picked up when this screen comes back
        // to the front; e.g. intent step 1 with stored step1 3 yields step 3.
        step = getIntent().getIntExtra("step", -1);//当前步骤，默认 -1
        // Reads the same "config" file as prefs through a new lookup.
        int step1 = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("step1", -1);
        String name = getIntent().getStringExtra("name");
        // A missing or empty name falls back to a default word that is spliced into the messages
        // below.
        if (name == null || name.equals("")) {
            name = "孩子";
        }
        // The three blocks differ only in their texts; any other stored value, including the
        // default -1, leaves the intent's step and the layout unchanged.
        if (step1 == 2) {
            step = step1;
            btn_next.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);
            tv_info.setText("太棒了！" + name + "的个人档案已经建立。\n\n接下来我们要询问宝贝的相关病史。");
            btn_start.setText("让我们继续吧~");
            tv_description.setVisibility(View.GONE);
            iv_img.setVisibility(View.INVISIBLE);
        }
        if (step1 == 3) {
            step = step1;
            btn_next.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);
            tv_info.setText("很好！" + name + "的相关病史已经提交成功。\n\n最后，我们将和您一起录入孩子的历史症\n状和现有症状。这将进一步让我们了解孩\n子的情况。");
            btn_start.setText("好的");
            tv_description.setVisibility(View.GONE);
            iv_img.setVisibility(View.INVISIBLE);
        }
        if (step1 == 4) {
            step = step1;
            btn_next.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);
            tv_info.setText("太棒了！" + name + "的历史病史已经提交成功。\n\n请继续告知我们现有症状。");
            btn_start.setText("继续");
            tv_description.setVisibility(View.GONE);
            iv_img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; nothing
     * in this class registers it as a listener.
     */
    public void start(View view) {
        if (step == 1) {
            // 孩档引导
            Intent intent = new Intent(this, ArchivesInfoActivity.class);
            intent.putExtra("auto", true);
            // Set before the launch and only on the step-1 path; apply() writes asynchronously.
            prefs.edit().putBoolean("isDoGuide", true).apply();
            // Steps 1 to 3 do not finish this screen, so onResume runs again on return and can
            // pick up a newer step1.
            startActivity(intent);
        } else if (step == 2) {
            Intent intent = new Intent(this, IllnessHistoryActivity.class);
            intent.putExtra("auto", true);
            startActivity(intent);
        } else if (step == 3) {
            Intent intent = new Intent(this, HistorySymptomActivity.class);
            intent.putExtra("auto", true);
            startActivity(intent);
        } else if (step == 4) {
            // Both camera and storage must already be granted; otherwise both are requested
            // together under code 12, and on a full grant the same screen is opened from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(SetInfoActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SetInfoActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, NowSymptomActivity.class);
                intent.putExtra("auto", true);
                startActivity(intent);
                finish();
            } else {
                // 没有权限
                ActivityCompat.requestPermissions(SetInfoActivity.this, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, PERMISSIONS_REQUEST_MAKE_PHOTO_READ_PHOTO);
            }
        }
    }

}
