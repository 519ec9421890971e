/*
 * Lists FollowUpBean records in a RecyclerView, each row showing a labelled send date and the
 * title. createTime arrives as text holding epoch seconds and is formatted by TimeStamp2Date.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.FollowUpBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 随访列表适配器
 */
public class FollowRececlerAdapter extends RecyclerView.Adapter<FollowRececlerAdapter.FollowViewHolder> {
    private Context context;
    private List<FollowUpBean> data;

    public FollowRececlerAdapter(Context context, List<FollowUpBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent drops the root layout params of item_follow_up, so rows get the
        // RecyclerView's defaults.
        View view = View.inflate(context, R.layout.item_follow_up, null);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        // getCreateTime must hold a number of seconds; null or any other text makes Long.parseLong
        // throw during bind.
        holder.tv_date.setText("发送日期:" + TimeStamp2Date(data.get(position).getCreateTime(), "yyyy-MM-dd"));
        holder.tv_title.setText(data.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Seconds are multiplied by 1000 for Date, then formatted in the default time zone. For
     * example, "60" gives 60000 ms, which is still the epoch day.
     */
    public String TimeStamp2Date(String timestampString, String formats) {
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;
        TextView tv_title;
        public FollowViewHolder(View itemView) {
            super(itemView);
            tv_date=(TextView) itemView.findViewById(R.id.tv_date);
            tv_title=(TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
