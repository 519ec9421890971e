/*
 * Shows a RecyclerView row per PlanBean with the plan title and its creation time as a calendar
 * date. onCreateViewHolder inflates the row, and PlanViewHolder looks up its two text views once.
 * onBindViewHolder only fills them, converting the stored seconds through formatSeconds.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.PlanBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 随访方案列表适配器: title and creation date of each plan.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
    private Context context;
    private List<PlanBean> data;

    public PlanAdapter(Context context, List<PlanBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_plan, parent, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        PlanBean bean = data.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_date.setText(formatSeconds(String.valueOf(bean.getCreateTime())));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return data == null ? 0 : data.size();
    }

    /** createTime is seconds; anything unreadable shows as empty. */
    static String formatSeconds(String seconds) {
        try {
            // Like the notice list's conversion but date only: seconds times 1000 gives
            // milliseconds, e.g. 86400 becomes 86400000. A parse failure falls into the catch, and
            // the row shows an empty date.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (RuntimeException e) {
            return "";
        }
    }

    class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_date;

        public PlanViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
