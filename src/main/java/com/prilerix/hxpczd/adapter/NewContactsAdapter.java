/*
 * Backs an alphabetically indexed contact list where each row shows an avatar, a name and a note.
 * A row also shows a section header letter when it starts a new initial. The letter comes from
 * Util.getIndex on the contact's pinyin name, and a row shows it only when it differs from the
 * previous row's letter, so data must be sorted by that letter for each group to get one header.
 * Avatars come from the server image endpoint, with a placeholder chosen by the user's type.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zhikaizhang.indexview.Util;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewContactsAdapter extends BaseAdapter {

    private List<ContactsBean> data;
    private Context context;

    public NewContactsAdapter(Context context, List<ContactsBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise position must be in range.
        return data.size() > 0 ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so reused rows skip
        // findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contacts, null);
            holder = new ViewHolder();
            holder.iv_item_head = (CircleImageView) convertView.findViewById(R.id.iv_item_head);
            holder.tv_item_username = (TextView)
                    convertView.findViewById(R.id.tv_item_username);
            holder.tv_item_description = (TextView) convertView.findViewById(R.id.tv_item_description);
            holder.index = ((TextView) convertView.findViewById(R.id.index));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactsBean bean = data.get(position);

        if (UserInfo.TYPE_DOCOTR == UserInfo.getType(context)) {
            Glide.with(context).load("https://server.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).placeholder(R.drawable.icon_head_default).error(R.drawable.icon_head_default).into(holder.iv_item_head);

        } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(context)) {
            Glide.with(context).load("https://server.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).placeholder(R.drawable.icon_doctor_default).error(R.drawable.icon_doctor_default).into(holder.iv_item_head);
        }
        holder.tv_item_username.setText(bean.getName());
        holder.tv_item_description.setText(bean.getNote());

        char index = Util.getIndex(bean.getPinyinName());

        // For letters A, A, B, rows 0 and 2 show headers "A" and "B" and row 1 hides its header;
        // position 0 always shows one.
        if (position == 0 || Util.getIndex(data.get(position - 1).getPinyinName()) != index) {
            holder.index.setVisibility(View.VISIBLE);
            holder.index.setText(String.valueOf(index));
        } else {
            holder.index.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        CircleImageView iv_item_head;

        TextView tv_item_username;
        TextView tv_item_description;

        //标题索引 例如A
        TextView index;


    }
}
