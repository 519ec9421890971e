/*
 * Edits one contact group: it shows the group's name in an editable field and its members in a
 * list, and lets the user delete members or add some through AddGroupMemberActivity before saving.
 * onCreate reads the group, the default group id, the list of all groups and the is_def flag from
 * the Intent, then calls getGroupData. That call's callback fills membersBeanList and a separate
 * copy, defMember, and refreshes the adapter. Deletions in the adapter and additions in
 * onActivityResult both change membersBeanList in place, and updateGroupName sends whatever it
 * holds when save is tapped.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupNameActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int ADD_GROUP_MEMBER = 11;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_save;
	private TextView tv_add_group_member;
	private EditText et_group_name;
	private ListView lv_group_list;
	private GroupBean bean;
	private UpdateGroupNameAdapter adapter;
	/**
	 * Members currently shown and later sent on save; the fetch callback replaces it, and deletes
	 * and additions edit it in place.
	 */
	private ArrayList<FriendBean.MembersBean> membersBeanList;
	private String def_group_id;
	private List<GroupBean> group;
	/**
	 * Taken from the "is_def" extra, or -1 when absent; only the value 1 blocks deleting members
	 * that came from the server.
	 */
	private int is_def;
	/**
	 * Members exactly as the server returned them, parsed apart from membersBeanList so that
	 * removals there leave this list intact; deletes use it to tell loaded members from newly
	 * added ones.
	 */
	private List<FriendBean.MembersBean> defMember = new ArrayList<FriendBean.MembersBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_group_name);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_add_group_member = (TextView) findViewById(R.id.tv_add_group_member);
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		lv_group_list = (ListView) findViewById(R.id.lv_group_list);

		bean = (GroupBean) getIntent().getSerializableExtra("group_name");
		def_group_id = getIntent().getStringExtra("def_group_id");
		Log.e("TAG",def_group_id);
		group = (List<GroupBean>) getIntent().getSerializableExtra("group");

		is_def = getIntent().getIntExtra("is_def", -1);
		tv_title.setText(bean.getGroup_name());
		et_group_name.setText(bean.getGroup_name());
		et_group_name.setSelection(bean.getGroup_name().length());
		// The request is asynchronous, and its callback later replaces membersBeanList and
		// refreshes the adapter created below.
		getGroupData(bean.getGroup_id());

		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_add_group_member.setOnClickListener(this);

		// 初始化
		membersBeanList = new ArrayList<FriendBean.MembersBean>();
		adapter = new UpdateGroupNameAdapter();
		lv_group_list.setAdapter(adapter);
	}

	private void getGroupData(String group_id) {
		// 通过网络请求数据
		Map<String, String> params = new HashMap<>();
		params.put("group_id", group_id);
		Gson gson = new Gson();
		// The server takes a single form field "json" that holds the Gson-serialised map, e.g.
		// {"group_id":"5"}.
		String json = gson.toJson(params);
		OkHttpUtils
				.post()
				.url("https://app.service.example:8043/pczd/appuser/queryByGroupId")
				.addParams("json", json).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort(UpdateGroupNameActivity.this,
								"系统错误");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(
									response.toString());
							String result = object.getString("result");
							// A result of "0" means success; any other value shows an error toast
							// and leaves the current list as it is.
							if ("0".equals(result)) {
								Object members = object.get("members");
								// Payloads of three characters or fewer, such as an empty array
								// "[]", are skipped, and the list stays as it was.
								if (members != null && members.toString().length() > 3) {
									membersBeanList = gson
											.fromJson(
													members.toString(),
													new TypeToken<ArrayList<FriendBean.MembersBean>>() {
													}.getType());
									// A second parse gives defMember objects separate from the
									// displayed list, so later contains() checks match members
									// through MembersBean.equals.
									defMember = gson.fromJson(members.toString(),
											new TypeToken<ArrayList<FriendBean.MembersBean>>() {
											}.getType());
									adapter.notifyDataSetChanged();
								}
							} else {
								ToastUtils.showShort(
										UpdateGroupNameActivity.this, "系统错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(UpdateGroupNameActivity.this,
									"系统错误");
						}
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			savaGroup();
			break;
		case R.id.tv_add_group_member:
			Intent intent = new Intent(this, AddGroupMemberActivity.class);
			startActivityForResult(intent, ADD_GROUP_MEMBER);
			break;
		}
	}

	/**
	 * A name that is empty after trimming is rejected with a toast; any other name goes on to
	 * updateGroupName.
	 */
	private void savaGroup() {
		String newGroupName = et_group_name.getText().toString().trim();
		if (newGroupName != null && !TextUtils.isEmpty(newGroupName)) {
			for (int i = 0; i < group.size(); i++) {
				GroupBean groupBean = group.get(i);
				if (newGroupName.equals(groupBean.getGroup_name())) {
				}
			}
			updateGroupName(newGroupName);

		} else {
			ToastUtils.showShort(UpdateGroupNameActivity.this, "组名不能为空");
		}
	}

	/**
	 * Builds the request from the new name, the group id, the default group id and
	 * membersBeanList, keeping only relationship_id and recipientType for each member.
	 */
	private void updateGroupName(String newGroupName) {
		Map<String, String> params = new HashMap<>();
		Gson gson = new Gson();
		params.put("phone", UserInfo.getPhone(this));
		params.put("group_id", bean.getGroup_id());
		params.put("group_name", newGroupName);
		params.put("def_id", def_group_id);
		if (membersBeanList != null) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < membersBeanList.size(); i++) {
				Map<String, String> member = new HashMap<>();
				member.put("relationship_id", membersBeanList.get(i)
						.getRelationship_id());
				member.put("recipientType", String.valueOf(membersBeanList.get(i).getRecipientType()));
				String json = gson.toJson(member);
				// Each member goes in as a JSON string, so relationships becomes an array of
				// strings, e.g. ["{\"relationship_id\":\"7\",\"recipientType\":\"1\"}"].
				array.put(json);
			}

			// An unchanged name together with an empty member list closes the screen.
			if (newGroupName.equals(bean.getGroup_name()) && array.length() == 0) {
				finish();
			}
			params.put("relationships", array.toString());
		}

		String json = gson.toJson(params);
		LogUtils.debug("TAG", json);

		OkHttpUtils
				.post()
				.url("https://app.service.example:8043/pczd/appuser/updateGroup")
				.addParams("json", json).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils
								.showShort(UpdateGroupNameActivity.this, "网络错误");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							String result = new JSONObject(response.toString())
									.getString("result");
							// On "0" a success toast appears and the screen closes; on any other
							// result the screen stays open so the user can try again.
							if ("0".equals(result)) {
								ToastUtils.showShort(
										UpdateGroupNameActivity.this, "修改成功");
								finish();
							} else {
								ToastUtils.showShort(
										UpdateGroupNameActivity.this, "系统错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(UpdateGroupNameActivity.this,
									"系统错误");
						}
					}
				});
	}

	/**
	 * Reads membersBeanList directly; getItem and getItemId return fixed placeholders, so the list
	 * itself must be indexed for data.
	 */
	class UpdateGroupNameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return membersBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each view inside, including the delete listener bound to this
			// position, is set again below.
			if (convertView == null) {
				convertView = View.inflate(UpdateGroupNameActivity.this,R.layout.item_update_group_name, null);
			}

			final FriendBean.MembersBean bean = membersBeanList.get(position);

			// 初始化控件
			ImageView iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);

			// The avatar is loaded from the photo path with a circular transform. The type picks
			// patient or doctor icons and the sex string picks the women's or men's icon as
			// placeholder and error image; for any other type the image view is left as it was.
			if (UserInfo.TYPE_PATIENT == bean.getType()) {
				if ("女".equals(bean.getSex())) {
					Glide.with(UpdateGroupNameActivity.this)
							.load("https://app.service.example:8043/pczd/appuser/loadImg?path="
									+ bean.getPhoto())
							.error(R.drawable.icon_patient_women)
							.placeholder(R.drawable.icon_patient_women)
							.transform(new GlideCircleTransform(UpdateGroupNameActivity.this))
							.into(iv_head);

				} else {
					Glide.with(UpdateGroupNameActivity.this)
							.load("https://app.service.example:8043/pczd/appuser/loadImg?path="
									+ bean.getPhoto())
							.error(R.drawable.icon_patient_man)
							.placeholder(R.drawable.icon_patient_man)
							.transform(
									new GlideCircleTransform(UpdateGroupNameActivity.this))
							.into(iv_head);

				}
			} else if (bean.getType() == UserInfo.TYPE_DOCOTR) {
				if ("女".equals(bean.getSex())) {
					Glide.with(UpdateGroupNameActivity.this)
							.load("https://app.service.example:8043/pczd/appuser/loadImg?path="
									+ bean.getPhoto())
							.error(R.drawable.icon_doctor_women)
							.placeholder(R.drawable.icon_doctor_women)
							.transform(
									new GlideCircleTransform(UpdateGroupNameActivity.this))
							.into(iv_head);

				} else {
					Glide.with(UpdateGroupNameActivity.this)
							.load("https://app.service.example:8043/pczd/appuser/loadImg?path="
									+ bean.getPhoto())
							.error(R.drawable.icon_doctor_man)
							.placeholder(R.drawable.icon_doctor_man)
							.transform(
									new GlideCircleTransform(UpdateGroupNameActivity.this))
							.into(iv_head);

				}
			}

			// 设置数据
			if (bean.getName() != null && !TextUtils.isEmpty(bean.getName())) {
				tv_name.setText(bean.getName());
			} else {
				// When there is no name, the row shows "hx" plus characters 7 to 10 of the
				// recipient, e.g. recipient "12345678901" gives "hx8901".
				tv_name.setText("hx" + bean.getRecipient().substring(7, 11));
			}

			// 设置监听
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					for (FriendBean.MembersBean friendBean : defMember) {
						Log.e("TAGDef", friendBean.toString());
					}
					for (FriendBean.MembersBean friendBean : membersBeanList) {
						Log.e("TAGAll", friendBean.toString());
					}

					// A member that appears in defMember can be removed only when is_def is not 1,
					// while members added in this session can always be removed.
					// notifyDataSetChanged rebinds every row, so each listener's captured position
					// matches the list again after a removal.
					if(defMember.contains(membersBeanList.get(position))){
						if(is_def==1){
							ToastUtils.showShort(UpdateGroupNameActivity.this,"默认组的成员不能删除");
						}else {
							membersBeanList.remove(position);
							notifyDataSetChanged();
						}
					}else{
						membersBeanList.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add screen's "select_name" list is merged only when that screen returns RESULT_OK
		// with this request code.
		if (requestCode == ADD_GROUP_MEMBER && resultCode == RESULT_OK) {
			List<FriendBean.MembersBean> selectName = (List<FriendBean.MembersBean>) data
					.getSerializableExtra("select_name");
			membersBeanList.addAll(selectName);
			// Merging can repeat members already in the list, so duplicates are dropped by
			// MembersBean.equals before the list is redrawn.
			removeDuplicate(membersBeanList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the first occurrence of each element: for every i it scans from the end down to i+1
	 * and removes equal items, and the backward scan means a removal never skips an index. E.g.
	 * [A,B,A,C,B] becomes [A,B,C]. The cost grows with the square of the list size.
	 */
	public void removeDuplicate(List list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
	}
}
