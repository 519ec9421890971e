/*
 * Hosts two screens in fl_relation_container, a NewFriendFragment and a
 * CustomConversationListFragment, and switches between them with two tab labels. initFragment
 * creates both once and shows the first. The tab handlers replace the container content, restyle
 * both tabs, and rebind iv_scanner either to a popup menu or to SystemMessageActivity. onResume
 * reads a one-shot SHOW_CONVERSION_LIST flag from the config preferences and, when it is set,
 * jumps to the conversation tab.
 */
package com.prilerix.hxpczd.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liuyi.library.utils.SizeUtils;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.AddRoleActivity;
import com.prilerix.hxpczd.activity.EditGroupActivity;
import com.prilerix.hxpczd.activity.MainActivity;
import com.prilerix.hxpczd.activity.SearchActivity;
import com.prilerix.hxpczd.activity.SelectChatPeopleActivity;
import com.prilerix.hxpczd.activity.SystemMessageActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RelationFragment extends BaseFragment {

    private static final String TAG = RelationFragment.class.getSimpleName();
    private TextView tv_fragment_relation_role;
    private TextView tv_fragment_relation_follow_up;
    private ImageView iv_fragment_relation_add;
    private ImageView iv_scanner;
    /**
     * Index 0 is the new-friend screen and index 1 the conversation list. getFragment depends on
     * this order, and the same two instances are reused on every switch.
     */
    private List<Fragment> fragmentList;
    private Fragment fragment;
    /**
     * Replaced each time the menu opens. The item handlers dismiss whichever popup this field
     * holds at the time of the click.
     */
    private PopupWindow popup;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_relation, null);
        tv_fragment_relation_role = view.findViewById(R.id.tv_fragment_relation_role);
        tv_fragment_relation_follow_up = view.findViewById(R.id.tv_fragment_relation_follow_up);
        iv_fragment_relation_add = view.findViewById(R.id.iv_fragment_relation_add);
        iv_scanner = view.findViewById(R.id.iv_scanner);

        iv_fragment_relation_add.setOnClickListener(new View.OnClickListener() {//添加好友
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        return view;
    }

    @Override
    public void initData() {
        // initFragment and setListener need the views found in initView. prefs has to be set here
        // because onResume reads it without a null check.
        super.initData();
        //1.初始化两个碎片
        initFragment();
        //2.设置点击事件
        setListener();
        activity = (MainActivity) getActivity();
        prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        //切换到选项卡
        boolean show_conversion_list = prefs.getBoolean("SHOW_CONVERSION_LIST", false);
        if (show_conversion_list) {
            // The flag is cleared with a synchronous commit, so a later resume does not switch
            // tabs again unless the flag is set anew.
            prefs.edit().putBoolean("SHOW_CONVERSION_LIST", false).commit();
            // Transactions go through the host activity's support fragment manager, not a child
            // manager of this fragment.
            FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Uses the same styling and scanner rebinding as the follow_up tab's click handler.
            tv_fragment_relation_role.setBackgroundResource(R.drawable.shape_left_fill);
            tv_fragment_relation_role.setTextColor(getResources().getColor(R.color.white));
            tv_fragment_relation_follow_up.setBackgroundResource(R.drawable.shape_right_blank);
            tv_fragment_relation_follow_up.setTextColor(getResources().getColor(R.color.buttonBackground));
            // replace removes the fragment currently in the container and inserts the cached
            // conversation list instance.
            transaction.replace(R.id.fl_relation_container, getFragment(R.id.tv_fragment_relation_follow_up));
            transaction.commit();
            iv_scanner.setImageResource(R.drawable.icon_system_message);
            iv_fragment_relation_add.setVisibility(View.GONE);
            iv_scanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(App.getmContext(), SystemMessageActivity.class));
                }
            });
        }
    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new NewFriendFragment());
        CustomConversationListFragment listFragment = new CustomConversationListFragment();
        fragmentList.add(listFragment);
        //2.初始值显示某个碎片
        FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Uses add because this is the first content placed in the container. The role id maps to
        // index 0, the new-friend screen.
        transaction.add(R.id.fl_relation_container, getFragment(R.id.tv_fragment_relation_role));
        transaction.commit();
    }

    private void setListener() {
        // The two tab handlers mirror each other. Each picks a fragment, swaps the tab backgrounds
        // and text colors, and rebinds iv_scanner, whose click action depends on the active tab.
        tv_fragment_relation_role.setOnClickListener(new View.OnClickListener() {//新朋友
            @Override
            public void onClick(View v) {
                FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                tv_fragment_relation_role.setBackgroundResource(R.drawable.shape_left_blank);
                tv_fragment_relation_role.setTextColor(getResources().getColor(R.color.buttonBackground));
                tv_fragment_relation_follow_up.setBackgroundResource(R.drawable.shape_right_fill);
                tv_fragment_relation_follow_up.setTextColor(getResources().getColor(R.color.white));
                transaction.replace(R.id.fl_relation_container, getFragment(R.id.tv_fragment_relation_role));
                transaction.commit();
                // On the new-friend tab, iv_scanner shows the more icon and opens the popup menu,
                // and the add button is visible again.
                iv_scanner.setImageResource(R.drawable.icon_more);
                iv_fragment_relation_add.setVisibility(View.VISIBLE);
                iv_scanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopWindow();
                    }
                });
            }
        });
        tv_fragment_relation_follow_up.setOnClickListener(new View.OnClickListener() {//消息
            @Override
            public void onClick(View v) {
                FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                tv_fragment_relation_role.setBackgroundResource(R.drawable.shape_left_fill);
                tv_fragment_relation_role.setTextColor(getResources().getColor(R.color.white));
                tv_fragment_relation_follow_up.setBackgroundResource(R.drawable.shape_right_blank);
                tv_fragment_relation_follow_up.setTextColor(getResources().getColor(R.color.buttonBackground));
                transaction.replace(R.id.fl_relation_container, getFragment(R.id.tv_fragment_relation_follow_up));
                transaction.commit();
                // On the message tab, iv_scanner shows the system message icon and opens
                // SystemMessageActivity, and the add button is hidden.
                iv_scanner.setImageResource(R.drawable.icon_system_message);
                iv_fragment_relation_add.setVisibility(View.GONE);
                iv_scanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(App.getmContext(), SystemMessageActivity.class));
                    }
                });
            }
        });

        iv_fragment_relation_add.setOnClickListener(new View.OnClickListener() {//添加好友
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });

        // This initial binding matches the new-friend tab that initFragment shows first.
        iv_scanner.setOnClickListener(new View.OnClickListener() {//弹出菜单
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });
    }

    private void showPopWindow() {
        // Builds a new popup on every call. It is 150 dp wide (converted to pixels) and anchored
        // below iv_scanner with pixel offsets of -50 and 5. The host window is dimmed to half
        // opacity until the popup is dismissed.
        View view = View.inflate(context, R.layout.pop_new_friends, null);

        TextView tv_pop_add_friend = (TextView) view.findViewById(R.id.tv_pop_add_friend);
        TextView tv_pop_edit_group = (TextView) view.findViewById(R.id.tv_pop_edit_group);
        final TextView tv_send_messages = (TextView) view.findViewById(R.id.tv_send_messages);

        popup = new PopupWindow(view,
                SizeUtils.dp2px(context, 150),
                ViewGroup.LayoutParams.WRAP_CONTENT);


        tv_pop_add_friend.setOnClickListener(new View.OnClickListener() {//添加好友
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AddRoleActivity.class));
                // Dismissing here also fires the dismiss listener, which restores the window's
                // opacity.
                popup.dismiss();
            }
        });
        tv_pop_edit_group.setOnClickListener(new View.OnClickListener() {//编辑分组
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, EditGroupActivity.class));
                popup.dismiss();
            }
        });

        int type = UserInfo.getType(App.getmContext());
        if (UserInfo.TYPE_DOCOTR == type) {
            tv_send_messages.setVisibility(View.GONE);
        } else {
            tv_send_messages.setVisibility(View.GONE);
        }
        tv_send_messages.setOnClickListener(new View.OnClickListener() {//发起群聊
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SelectChatPeopleActivity.class));
                popup.dismiss();
            }
        });

        // Making the popup focusable and giving it a background drawable let a touch outside it,
        // or the back key, close it.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(iv_scanner, -50, 5);
        // 控制popupWindow背景栏的透明度
        backgroundAlpha(0.5f);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity no matter how the popup was closed.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 获取fragment
     */
    private Fragment getFragment(int id) {
        // Any id other than the follow_up tab maps to index 0. fragmentList must already be filled
        // by initFragment.
        if (id == R.id.tv_fragment_relation_follow_up) {
            // 显示消息  1
            return fragmentList.get(1);
        } else {
            // 显示新朋友  0
            return fragmentList.get(0);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Setting alpha on the activity window's attributes fades the whole screen behind the
        // popup: 0.5 dims it and 1 restores it.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    public void setSearchVisiable() {
        // Shows the header icon, whose click action depends on which tab was last selected.
        iv_scanner.setVisibility(View.VISIBLE);
    }
}
