/*
 * Binds a list of information items to cards in a RecyclerView. Each card shows a cover image
 * fetched through Glide from the server's image endpoint, plus a title, a creation date and a read
 * count. TimeStamp2Date turns the stored creation time, counted in seconds, into a formatted date
 * string.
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
import com.prilerix.hxpczd.bean.InformationBean;
import com.prilerix.hxpczd.utils.GlideRoundTransform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.InformationItemViewHolder> {

    private Context context;

    private List<InformationBean> data;

    public InformationAdapter(Context context, List<InformationBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public InformationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_information, parent, false);
        InformationItemViewHolder holder = new InformationItemViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(InformationItemViewHolder holder, int position) {
        // The item's stored image path is appended to the endpoint's query string. The default
        // icon shows until the image loads or if loading fails, and GlideRoundTransform is applied
        // to the result.
        Glide.with(context).load("https://server.example:8043/pczd/appuser/loadImg?path=" + data.get(position).getIMGPATH()).placeholder(R.drawable.icon_information_default).error(R.drawable.icon_information_default).transform(new GlideRoundTransform(context, 10)).into(holder.iv_item_image);
        holder.tv_item_title.setText(data.get(position).getTITLE());
        // The creation time is made into a string and parsed back inside TimeStamp2Date, so it
        // must be a whole number of seconds. For example, 86400 becomes 86400000 milliseconds, one
        // day after the epoch.
        holder.tv_item_date.setText(TimeStamp2Date(data.get(position).getCREATETIME() + "", "yyyy-MM-dd"));
        // The read count is followed by the word for "views".
        holder.tv_item_read_count.setText(data.get(position).getXREAD() + "浏览");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class InformationItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_image;

        TextView tv_item_title;
        TextView tv_item_date;
        TextView tv_item_read_count;


        public InformationItemViewHolder(View itemView) {
            super(itemView);
            iv_item_image = (ImageView) itemView.findViewById(R.id.iv_item_image);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_date = (TextView) itemView.findViewById(R.id.tv_item_date);
            tv_item_read_count = (TextView) itemView.findViewById(R.id.tv_item_read_count);
        }
    }

    // timestamp is in seconds
    public String TimeStamp2Date(String timestampString, String formats) {
        // Multiplying by 1000 converts seconds to the milliseconds Date expects; a non-numeric
        // string throws NumberFormatException.
        Long timestamp = Long.parseLong(timestampString) * 1000;
        // SimpleDateFormat uses the default locale and time zone, so the same timestamp can print
        // as a different day in different zones.
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }
}
