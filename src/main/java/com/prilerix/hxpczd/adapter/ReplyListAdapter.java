/*
 * Lists quick-reply texts, each row offering three tap targets: the text itself, an edit label and
 * a delete label. Taps are not handled here; each one is forwarded with the row position to an
 * OnItemClick listener registered through setOnItemClick. The listener may be set at any time,
 * because the field is read only when a tap happens. Rows are recycled through a ViewHolder stored
 * in the view tag.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.ReplyBean;

import java.util.List;

/**
 * 快捷回复列表: each row shows the reply text (tap to use it) with 编辑 and 删除.
 */
public class ReplyListAdapter extends BaseAdapter {
    private Context context;
    private List<ReplyBean> data;
    /**
     * Null until setOnItemClick is called; while null, taps on any row do nothing.
     */
    private OnItemClick onItemClick;

    public ReplyListAdapter(Context context, List<ReplyBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_reply, parent, false);
            holder = new ViewHolder();
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the content text is bound from the data; the edit and delete labels keep whatever
        // the layout defines.
        holder.tv_content.setText(data.get(position).getContent());
        // Listeners are replaced on every bind, so a recycled row reports the position it
        // currently shows rather than the one it was created for.
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemConotentClick(position);
                }
            }
        });
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemEdit(position);
                }
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemDelete(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_content;
        TextView tv_edit;
        TextView tv_delete;
    }

    /**
     * Each callback gets the position passed to getView for that row, the same index getItem uses.
     */
    public interface OnItemClick {
        void onItemConotentClick(int position);

        void onItemEdit(int position);

        void onItemDelete(int position);
    }
}
