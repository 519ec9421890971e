/*
 * Renders contact search results as rows with a head picture, a display name and a remark. Each
 * row's placeholder picture depends on whether the contact is a doctor. Names and remarks that are
 * empty or the literal text "null" are replaced before display.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.UserInfo;

import java.util.List;

/**
 * 搜索结果: one row per contact with photo, name and remark.
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<ContactsBean> data;

    public SearchAdapter(Context context, List<ContactsBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_contact, parent, false);
            holder = new ViewHolder();
            holder.iv_item_head = (ImageView) convertView.findViewById(R.id.iv_item_head);
            holder.tv_item_username = (TextView) convertView.findViewById(R.id.tv_item_username);
            holder.tv_item_description = (TextView) convertView.findViewById(R.id.tv_item_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactsBean bean = data.get(position);
        // type 1 is a patient, 0 a doctor.
        int defaultHead = bean.getType() == UserInfo.TYPE_DOCOTR ? R.drawable.icon_doctor_default : R.drawable.icon_head_default;
        // The same fallback drawable covers loading and failure, so a missing photo still shows
        // the head that matches the contact's type.
        Glide.with(context).load("https://server.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto())
                .placeholder(defaultHead).error(defaultHead).into(holder.iv_item_head);
        String name = bean.getName();
        // The string "null" is treated like an empty name, as it is for the note below.
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            String recipient = bean.getRecipient();
            // Fallback name from the recipient: with 11 or more characters it is "hx" plus the
            // characters at indexes 7 through 10, e.g. "12345678901" gives "hx8901". A shorter
            // recipient, or null, is passed through unchanged.
            name = recipient != null && recipient.length() >= 11 ? "hx" + recipient.substring(7, 11) : recipient;
        }
        holder.tv_item_username.setText(name);
        String note = bean.getNote();
        // An empty or "null" remark sets empty text so that a recycled row does not keep the
        // previous contact's remark.
        holder.tv_item_description.setText(TextUtils.isEmpty(note) || "null".equals(note) ? "" : note);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_item_head;
        TextView tv_item_username;
        TextView tv_item_description;
    }
}
