/*
 * ListView adapter for FollowUpBean records that recycles rows through a holder kept in each row's
 * tag. The prefix of the date label is picked from the record's state string, and the title is
 * always shown. getItem returns null and getItemId returns 0 for every position, so callers must
 * look rows up in the list itself.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.FollowUpBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的随访适配器
 */
public class FollowUpAdapter extends BaseAdapter {
    private Context context;
    private List<FollowUpBean> data;

    public FollowUpAdapter(Context context, List<FollowUpBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowViewHolder holder;
        // Only a freshly inflated row looks up its views and sets the title's layout params; a
        // recycled row already carries them.
        if (convertView == null) {
            holder = new FollowViewHolder();
            convertView = View.inflate(context, R.layout.item_follow_up, null);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

            // Weight 1 with wrap-content size lets the title share leftover space in its row.
            // These params apply only if the title's parent is a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            holder.tv_title.setLayoutParams(params);

            // The else branch reads this tag back to get the holder.
            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }
        // The date prefix depends on the state. Any other state clears tv_date, so a recycled row
        // does not keep the previous row's text.
        if ("未答题".equals(data.get(position).getState()) || "未回馈".equals(data.get(position).getState())) {//状态：未答题、未回馈
            holder.tv_date.setText("发送日期" + TimeStamp2Date(data.get(position).getCreateTime(), "yyyy-MM-dd"));
        } else if ("已结束".equals(data.get(position).getState())) {
            holder.tv_date.setText("填写日期" + TimeStamp2Date(data.get(position).getCreateTime(), "yyyy-MM-dd"));
        } else {
            holder.tv_date.setText("");
        }
        holder.tv_title.setText(data.get(position).getTitle());
        return convertView;
    }

    /**
     * Parses epoch seconds, multiplies by 1000 for milliseconds and formats in the default time
     * zone. Non-numeric text throws NumberFormatException.
     */
    public String TimeStamp2Date(String timestampString, String formats) {
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    class FollowViewHolder {
        TextView tv_date;
        TextView tv_title;

    }
}
