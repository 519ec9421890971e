/*
 * Lets the user edit an advice text and return it to the calling screen. The field is pre-filled
 * from the "advice" extra and the title shows the "name" extra. Confirm returns the trimmed text,
 * while back finishes without setting a result, which leaves the default RESULT_CANCELED.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;

public class SetAdviceActivity extends BaseActivity {


    private ImageView iv_back;
    private TextView tv_confirm;
    private EditText et_advice;
    private String advice;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_advice);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_advice = (EditText) findViewById(R.id.et_advice);
        tv_title = (TextView) findViewById(R.id.tv_title);


        advice = getIntent().getStringExtra("advice");
        // A missing extra leaves the field empty instead of passing null to setText.
        if (advice != null) {
            et_advice.setText(advice);
        }
        tv_title.setText(getIntent().getStringExtra("name"));


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed, so input made only of whitespace comes back as an empty
                // string.
                String advice = et_advice.getText().toString().trim();
                Intent data = new Intent();
                data.putExtra("advice", advice);
                // The result code is 103, not RESULT_OK, so a caller must compare against 103 to
                // receive the text.
                setResult(103, data);
                finish();
            }
        });

    }
}
