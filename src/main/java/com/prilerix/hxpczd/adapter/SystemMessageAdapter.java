/*
 * Binds SystemMessageBean items to RecyclerView rows and marks each unread one with a dot view.
 * Read state is not stored in the messages; it is looked up in the readList given to the
 * constructor, keyed by the text form of each message's createTime. The adapter keeps that same
 * list object, so entries the caller adds later take effect on the next bind.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.SystemMessageBean;

import java.util.List;

/**
 * 系统消息列表: title, time and text of each message; a dot marks messages whose createTime is
 * not yet in readList.
 */
public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.MessageViewHolder> {
    private Context context;
    private List<SystemMessageBean> data;
    private List<String> readList;

    public SystemMessageAdapter(Context context, List<SystemMessageBean> data, List<String> readList) {
        this.context = context;
        this.data = data;
        this.readList = readList;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_msg, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        SystemMessageBean bean = data.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_time.setText(bean.getTime());
        holder.tv_content.setText(bean.getContent());
        // Matching uses String equality, so the stored entry must equal String.valueOf(createTime)
        // exactly; a null readList leaves every message unread.
        boolean read = readList != null && readList.contains(String.valueOf(bean.getCreateTime()));
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift when
        // a message becomes read.
        holder.view_unread.setVisibility(read ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        View view_unread;

        public MessageViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            view_unread = itemView.findViewById(R.id.view_unread);
        }
    }
}
