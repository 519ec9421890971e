/*
 * Adapts a list of notification entries to a RecyclerView, reporting one row per entry. Each row
 * is inflated from the item layout also used for information cards. Each holder looks up the row's
 * image, title, date and read-count views once when created.
 */
package com.prilerix.hxpczd.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.NotificationBean;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationItemViewHolder> {

    private List<NotificationBean> data;

    public NotificationAdapter(List<NotificationBean> data) {
        this.data = data;
    }

    @Override
    public NotificationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the layout's own size
        // parameters while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_information, parent, false);
        NotificationItemViewHolder holder = new NotificationItemViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(NotificationItemViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's views so each is found once per created holder rather than on every bind.
     */
    class NotificationItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_image;

        TextView tv_item_title;
        TextView tv_item_date;
        TextView tv_item_read_count;


        public NotificationItemViewHolder(View itemView) {
            super(itemView);
            iv_item_image = (ImageView) itemView.findViewById(R.id.iv_item_image);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_date = (TextView) itemView.findViewById(R.id.tv_item_date);
            tv_item_read_count = (TextView) itemView.findViewById(R.id.tv_item_read_count);
        }
    }
}
