/*
 * Binds a list of CollectionBean records to RecyclerView rows. Each row shows an image fetched
 * through Glide from a remote image endpoint, a title, a creation date and a read count.
 * onCreateViewHolder is split into onCreateContentView, which inflates the row, and
 * onCompatCreateViewHolder, which wraps it, so a subclass can replace either step alone. The
 * adapter hands its click listener to each holder on every bind, and the holder reports the
 * clicked adapter position back to it.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.CollectionBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionItemViewHolder> {
    private Context context;
    private List<CollectionBean> data;
    private OnItemClickListener mOnItemClickListener;

    public CollectionAdapter(Context context, List<CollectionBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public CollectionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }

    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_information, parent, false);
    }

    public CollectionItemViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new CollectionItemViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(CollectionAdapter.CollectionItemViewHolder holder, int position) {
        // The bean's image path is appended to the endpoint URL unchanged. The default icon shows
        // while the image loads and replaces it if the load fails.
        Glide.with(context).load("https://media.example:8043/api/appuser/loadImg?path="
                + data.get(position).getIMGPATH()).placeholder(R.drawable.icon_item_information_default)
                .error(R.drawable.icon_item_information_default).into(holder.iv_item_image);
        holder.tv_item_title.setText(data.get(position).getTITLE());
        // CREATETIME is turned into text only so that TimeStamp2Date can parse it back as whole
        // seconds.
        holder.tv_item_date.setText(TimeStamp2Date(data.get(position).getCREATETIME() + "", "yyyy-MM-dd"));
        holder.tv_item_read_count.setText(data.get(position).getXREAD() + "浏览");
        // Because the listener is passed on every bind, a listener set after rows exist reaches a
        // holder only once that holder is bound again.
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return data.size();
    }

    /**
     * Multiplies the parsed seconds by 1000 because Date takes milliseconds, then formats in the
     * device's default time zone. For example, "86400" becomes 86400000 ms, one day after the
     * epoch. A non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    public String TimeStamp2Date(String timestampString, String formats) {
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    static class CollectionItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener mOnItemClickListener;
        ImageView iv_item_image;
        TextView tv_item_title;
        TextView tv_item_date;
        TextView tv_item_read_count;

        public CollectionItemViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, with the holder itself as the listener.
            itemView.setOnClickListener(this);
            iv_item_image = (ImageView) itemView.findViewById(R.id.iv_item_image);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_date = (TextView) itemView.findViewById(R.id.tv_item_date);
            tv_item_read_count = (TextView) itemView.findViewById(R.id.tv_item_read_count);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Without a listener the click is ignored. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while the item is being removed, and that value is
            // passed on unchanged.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
