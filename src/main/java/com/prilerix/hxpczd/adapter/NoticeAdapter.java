/*
 * Binds a list of Notice objects to list rows, each showing the author's photo cut into a circle,
 * the name, a formatted time and the text. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag. It hands the stored seconds value to formatSeconds to build the time text.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.Notice;
import com.prilerix.hxpczd.utils.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 医生公告列表: the doctor's photo and name, the date and the notice text.
 */
public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private List<Notice> data;

    public NoticeAdapter(Context context, List<Notice> data) {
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
        // Inflate and look up child views only for a new row; a recycled row carries its holder in
        // the tag set just below, so the lookups are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder();
            holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = data.get(position);
        // The photo value is appended to a fixed image-loading address; while loading or on error
        // the default doctor icon shows, also cropped circular.
        Glide.with(context).load("https://server.example:8043/pczd/appuser/loadImg?path=" + notice.getPhoto())
                .placeholder(R.drawable.icon_doctor_default).error(R.drawable.icon_doctor_default)
                .transform(new GlideCircleTransform(context)).into(holder.iv_photo);
        holder.tv_name.setText(notice.getName());
        holder.tv_time.setText(formatSeconds(String.valueOf(notice.getTime())));
        holder.tv_content.setText(notice.getContent());
        return convertView;
    }

    /** time is seconds; anything unreadable shows as empty. */
    private String formatSeconds(String seconds) {
        try {
            // Seconds become milliseconds before formatting in the device's default time zone,
            // e.g. 1500000000 becomes 1500000000000. Text that is not a whole number throws
            // NumberFormatException, which is caught here so the row shows an empty time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (RuntimeException e) {
            return "";
        }
    }

    class ViewHolder {
        ImageView iv_photo;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
    }
}
