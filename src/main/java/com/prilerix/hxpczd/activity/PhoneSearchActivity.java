/*
 * Lets the user type a phone number and, on the keyboard search action or an Enter key press,
 * opens RoleDetailsActivity with a "result" string built from that number, then closes itself. The
 * prefix of that string depends on whether the stored user type is the patient type. Focus changes
 * on the input swap a hint block for an inline search icon, and the cancel label just finishes the
 * screen.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserInfo;

public class PhoneSearchActivity extends BaseActivity{
	private EditText et_search_phone;
	private TextView tv_cancel;
	private LinearLayout ll_hint;
	private ImageView iv_hint_search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_search);
		et_search_phone = (EditText) findViewById(R.id.et_search_phone);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_hint_search = (ImageView) findViewById(R.id.iv_hint_search);
		//取消按钮监听
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//文本编辑框焦点改变监听
		et_search_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the input has focus the hint layout is hidden and the inline search icon
				// is shown; losing focus reverses both.
				if (hasFocus) {
					ll_hint.setVisibility(View.GONE);
					iv_hint_search.setVisibility(View.VISIBLE);
				}else {
					ll_hint.setVisibility(View.VISIBLE);
					iv_hint_search.setVisibility(View.GONE);
				}
			}
		});
		//搜索事件监听
    	et_search_phone.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts both the IME search action and a hardware Enter key. Only key-down is
				// taken, so one press fires once. The event is null-checked because editor actions
				// can arrive without a KeyEvent.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					Bundle bundle=new Bundle();
					String phone = et_search_phone.getText().toString().trim();
					// A patient account gets the first prefix and every other type gets the
					// second. The trimmed phone is appended as typed, so an empty field still
					// gives a string ending in the path.
					int type = UserInfo.getType(PhoneSearchActivity.this);
					String result = "";
					if(UserInfo.TYPE_PATIENT == type){
						result = "dthttp://api.example:8099/pczd/appuser/"+phone;
					}else{
						result = "pthttp://api.example:8099/pczd/appuser/"+phone;
					}
					bundle.putString("result", result);
					startActivity(new Intent(PhoneSearchActivity.this,RoleDetailsActivity.class).putExtras(bundle));
					// Finishing removes this search screen so Back from the details screen skips
					// it. Returning true marks the action consumed; false leaves other keys to
					// default handling.
					finish();
					return true;
				}
				return false;
			}
		});
		
	}
}
