/*
 * Hosts a single modal dialog that cannot be cancelled, built from the "message" intent extra, and
 * finishes itself once the dialog's button is pressed. Two kinds of follow-up text are swapped for
 * fixed prompts, and a message containing a third phrase turns the button into a link to
 * NewFriendsActivity.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;

public class EmptyActivity extends BaseActivity {

    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // The extra must be present, because showDialog calls contains on it straight away.
        message = getIntent().getStringExtra("message");
        showDialog(this);
    }
    private void showDialog(Context context) {
        if (message.contains("医生的随访")) {
            message = "您有新的未填写随访，请及时查看";
        }
        // This check runs on the text as it stands after the first replacement.
        if (message.contains("患者的随访回复")) {
            message = "您有新的已回复随访，请及时查看";
        }
        View view = View.inflate(context, R.layout.dialog_show_message, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        if (!viewDialog.isShowing()) {
            viewDialog.show();
        }
        viewDialog.setCancelable(false);
        // The content view is set after show(), directly on the dialog's window. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets that window work with the input method.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(view);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(message);

        if (message.contains("请求添加您为好友")){
            btn_ok.setText("去查看");

        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same phrase test as the button label, so the label and the action
                // always match. The dialog is dismissed and the activity finished in either case.
                if (message.contains("请求添加您为好友")){
                    startActivity(new Intent(EmptyActivity.this,NewFriendsActivity.class));
                }
                viewDialog.dismiss();
                finish();
            }
        });
    }

}
