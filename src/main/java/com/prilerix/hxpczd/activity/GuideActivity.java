/*
 * Shows one full-screen guide image chosen by a boolean Intent extra; on a tap it stores a true
 * flag for that tip in the guide preferences and closes. Each of the seven extras maps to its own
 * drawable and preference key. The blocks run in order and each one replaces the image and the tap
 * listener, so when several extras are true only the last one takes effect. If no extra is true,
 * the screen shows the layout's image and has no tap handler.
 */
package com.prilerix.hxpczd.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prilerix.hxpczd.R;

public class GuideActivity extends Activity {
    private ImageView iv_img;
    /**
     * Private preferences file named guide, shared by every tip; each tip writes only its own key.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set before setContentView so the window hides the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        prefs = getSharedPreferences("guide", MODE_PRIVATE);

        boolean doctor_first_friend = getIntent().getBooleanExtra("doctor_first_friend", false);
        if (doctor_first_friend) {
            iv_img.setImageResource(R.drawable.guide_friend_doctor);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the flag is stored before the screen closes.
                    prefs.edit().putBoolean("isFirstNewFriend", true).commit();
                    GuideActivity.this.finish();
                }
            });
        }

        boolean doctor_first_conversation = getIntent().getBooleanExtra("doctor_first_conversation", false);
        if (doctor_first_conversation) {
            iv_img.setImageResource(R.drawable.guide_conversation);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("doctorFirstConversation", true).commit();
                    GuideActivity.this.finish();
                }
            });
        }
        boolean doctor_first_mine = getIntent().getBooleanExtra("doctor_first_mine", false);
        if (doctor_first_mine) {
            iv_img.setImageResource(R.drawable.guide_mine);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("doctorFirstMine", true).commit();
                    GuideActivity.this.finish();
                }
            });
        }
        // The patient-side tips use keys separate from the doctor-side ones, so marking one role's
        // tip as seen leaves the other role's key untouched.
        boolean patient_first_friend = getIntent().getBooleanExtra("patient_first_friend", false);
        if (patient_first_friend) {
            iv_img.setImageResource(R.drawable.guide_friend_patient);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("isFirstNewFriendPatient", true).commit();
                    GuideActivity.this.finish();
                }
            });
        }

        boolean patient_first_conversation = getIntent().getBooleanExtra("patient_first_conversation", false);
        if (patient_first_conversation) {
            iv_img.setImageResource(R.drawable.guide_conversation_patient);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("patientFirstConversation", true).commit();
                    GuideActivity.this.finish();
                }
            });
        }
        boolean patient_first_mine = getIntent().getBooleanExtra("patient_first_mine", false);
        if (patient_first_mine) {
            iv_img.setImageResource(R.drawable.guide_mine_patient);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("patientFirstMine", true).commit();
                    GuideActivity.this.finish();
                }
            });
        }
        // As the last block checked, this one wins whenever doctor_first_send is set together with
        // any other extra.
        boolean doctor_first_send = getIntent().getBooleanExtra("doctor_first_send", false);
        if (doctor_first_send) {
            iv_img.setImageResource(R.drawable.guide_send_followup);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("isFirstSend", true).commit();
                    GuideActivity.this.finish();
                }
            });
        }
    }
}
