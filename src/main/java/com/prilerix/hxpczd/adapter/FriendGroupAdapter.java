/*
 * Drives a pinned-header expandable contact list. Group 0 is a header block with search,
 * new-friends, scanner and QR-code entries plus a new-friend badge. Every later group is a titled
 * section whose children are the FriendBean.MembersBean entries that childData holds under the
 * same index. groupData supplies the titles, and childData needs a list for each index whose
 * children or count get read. Taps on header entries, on a child row and on its delete button go
 * to listeners set through the setters, which must be set before a tap arrives.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.view.DrawableLeftCenterTextView;
import com.prilerix.hxpczd.view.PinnedHeaderExpandableListView;

import java.util.List;
import java.util.Map;

public class FriendGroupAdapter extends BaseExpandableListAdapter {
    private PinnedHeaderExpandableListView listView;
    private Context context;
    private LayoutInflater inflater;
    public List<String> groupData;
    private Map<Integer, List<FriendBean.MembersBean>> childData;
    /**
     * Shown on the header badge only when it is non-empty and not exactly "0".
     */
    private String newFriendCount;
    /**
     * Captured each time the view for group 0 is built; it stays null until then.
     */
    private TextView tv_new_friends_count;
    public List<FriendBean> friendBeanList;
    private OnNewFriendCount onNewFriendCount;//新朋友回调

    private DeleteListener deleteListener;//删除状态按钮
    private OnChildItemClickListener onChildItemClickListener;//item的点击事件监听
    private HeadClickListener headClickListener;//头部监听
    public void setOnNewFriendCount(OnNewFriendCount onNewFriendCount) {
        this.onNewFriendCount = onNewFriendCount;
    }

    public void setOnChildItemClickListener(OnChildItemClickListener onChildItemClickListener) {
        this.onChildItemClickListener = onChildItemClickListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setHeadClickListener(HeadClickListener headClickListener) {
        this.headClickListener = headClickListener;
    }

    public FriendGroupAdapter(Context context, PinnedHeaderExpandableListView listView, List<String> groupData,
                              Map<Integer, List<FriendBean.MembersBean>> childData, String newFriendCount) {
        this.context = context;
        this.listView = listView;
        this.groupData = groupData;
        this.childData = childData;
        this.newFriendCount = newFriendCount;
        // One inflater, built from the constructor's context, is reused for every row.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Requires a childData entry for groupPosition; a missing key gives null and then a
        // NullPointerException.
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // Any recycled child view is reused as is, since every child uses R.layout.child and all
        // of its fields are set again below.
        if (convertView != null) {
            view = convertView;
        } else {
            view=inflater.inflate(R.layout.child, null);
        }

        FriendBean.MembersBean bean = childData.get(groupPosition).get(childPosition);


        TextView text = (TextView) view.findViewById(R.id.childto);
        ImageView groupIcon = (ImageView) view.findViewById(R.id.groupIcon);
        TextView tv_note = (TextView) view.findViewById(R.id.tv_note);
        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        LinearLayout ll_child_main = (LinearLayout) view.findViewById(R.id.ll_child_main);
        //备注
        if (bean.getNote() != null && !TextUtils.isEmpty(bean.getNote())) {
            tv_note.setText(bean.getNote());
        } else if (!TextUtils.isEmpty(bean.getDiagnosisType())) {
            tv_note.setText(bean.getDiagnosisType());
        } else {
            tv_note.setText("");
        }
        //设置名称
        if (bean.getName() != null && !TextUtils.isEmpty(bean.getName())) {
            text.setText(bean.getName());
        } else {
            text.setText("hx" + bean.getRecipient().substring(7, 11));
        }

        //设置头像
        if (UserInfo.TYPE_PATIENT == bean.getType()) {
            if ("女".equals(bean.getSex())) {
                Glide.with(context)
                        .load("https://media.example:8043/api/appuser/loadImg?path=" + bean.getPhoto())
                        .error(R.drawable.icon_patient_women)
                        .placeholder(R.drawable.icon_patient_women)
                        .transform(new GlideCircleTransform(context))
                        .into(groupIcon);
            } else {
                Glide.with(context)
                        .load("https://media.example:8043/api/appuser/loadImg?path=" + bean.getPhoto())
                        .error(R.drawable.icon_patient_man)
                        .placeholder(R.drawable.icon_patient_man)
                        .transform(new GlideCircleTransform(context))
                        .into(groupIcon);
            }
        } else if (bean.getType() == UserInfo.TYPE_DOCOTR) {
            if ("女".equals(bean.getSex())) {
                Glide.with(context)
                        .load("https://media.example:8043/api/appuser/loadImg?path=" + bean.getPhoto())
                        .error(R.drawable.icon_doctor_women)
                        .placeholder(R.drawable.icon_doctor_women)
                        .transform(new GlideCircleTransform(context))
                        .into(groupIcon);
            } else {
                Glide.with(context)
                        .load("https://media.example:8043/api/appuser/loadImg?path=" + bean.getPhoto())
                        .error(R.drawable.icon_doctor_man)
                        .placeholder(R.drawable.icon_doctor_man)
                        .transform(new GlideCircleTransform(context))
                        .into(groupIcon);
            }
        }

        // Listeners are set again on every bind so that the positions they capture match the row
        // now shown. deleteListener and onChildItemClickListener must be set before a tap, since
        // they are called without a null check.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.delete(groupPosition, childPosition);
            }
        });

        ll_child_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildItemClickListener.onClick(groupPosition, childPosition);
            }
        });
        return view;
    }

    /**
     * Updates the badge captured when group 0 was last built. If called before that, the field is
     * null and this throws.
     */
    public void setCount(String count) {
        tv_new_friends_count.setText(count);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Negative positions report no children; any other position needs a childData entry, group
        // 0 included.
        return groupPosition < 0 ? 0 : childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        // Group 0 is inflated fresh on every call and never reuses convertView. Tag 1 keeps the
        // section branch below from reusing it as a section row.
        if (groupPosition == 0) {//顶部搜索
            view=inflater.inflate(R.layout.menu, null);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setTag(1);

            DrawableLeftCenterTextView tv_search = (DrawableLeftCenterTextView) view.findViewById(R.id.tv_search);
            TextView tv_new_friends = (TextView) view.findViewById(R.id.tv_new_friends);
            TextView tv_scanner = (TextView) view.findViewById(R.id.tv_scanner);
            TextView tv_my_qr_code = (TextView) view.findViewById(R.id.tv_my_qr_code);
            // Kept in a field so setCount can change the badge after the header is built.
            tv_new_friends_count = (TextView) view.findViewById(R.id.tv_new_friends_count);

            // Header taps go to headClickListener, which must be set before the first tap.
            tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headClickListener.search();
                }
            });
            tv_new_friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headClickListener.newFriends();
                }
            });
            tv_scanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headClickListener.scanner();
                }
            });
            tv_my_qr_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headClickListener.myQrCode();
                }
            });

            // Only an exact "0" or an empty value hides the badge, so "00" would still show.
            if (!TextUtils.isEmpty(newFriendCount) && !newFriendCount.equals("0")) {
                tv_new_friends_count.setVisibility(View.VISIBLE);
                tv_new_friends_count.setText(newFriendCount);
            } else {
                tv_new_friends_count.setVisibility(View.GONE);
            }

        } else {
            // A view is reused only when its tag is the Integer 0 given to section rows; a header
            // view carrying tag 1 is replaced by a fresh inflation. The unboxing cast needs every
            // recycled view here to carry an Integer tag.
            if(convertView != null && (Integer) convertView.getTag() == 0){
                view = convertView;
            }else{
                view=inflater.inflate(R.layout.group, null);
                view.setTag(0); // 注意里面的数据必须是Integer 类型的
            }

            TextView text = (TextView) view.findViewById(R.id.groupto);
            ImageView iv_state = (ImageView) view.findViewById(R.id.iv_state);
            TextView tv_group_count = (TextView) view.findViewById(R.id.tv_group_count);
            View view_state = view.findViewById(R.id.view_state);


            // The count shows how many children this section has.
            tv_group_count.setText("" + childData.get(groupPosition).size());
            // Both branches set the same title; only the arrow icon follows the expanded state.
            if (isExpanded) {
                text.setText(groupData.get(groupPosition));
                iv_state.setImageResource(R.drawable.icon_group_open);
            } else {
                text.setText(groupData.get(groupPosition));
                iv_state.setImageResource(R.drawable.icon_group_close);
            }
            // Only section 2 shows view_state, and the else branch hides it again on recycled
            // rows.
            if (groupPosition == 2) {
                view_state.setVisibility(View.VISIBLE);
            } else {
                view_state.setVisibility(View.GONE);
            }

        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Hands the header's badge TextView to a callback that the adapter stores through
     * setOnNewFriendCount.
     */
    public interface OnNewFriendCount {
        void setFriendCount(TextView tv_new_friends_count);
    }

    public interface OnChildItemClickListener {
        void onClick(int groupPosition, int childPosition);
    }

    public interface DeleteListener {
        void delete(int groupPosition, int childPosition);
    }

    /**
     * One method for each entry in the group 0 header, each called when that entry is tapped.
     */
    public interface HeadClickListener {

        void search();

        void newFriends();

        void scanner();

        void myQrCode();

    }
}
