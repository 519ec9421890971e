/*
 * RecyclerView adapter for FollowUpPeopleBean rows, each showing a round avatar loaded through
 * Glide, a display name, the note and a count badge. The type passed to the constructor sets the
 * badge background for every row.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.FollowUpPeopleBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FollowUpPeopleAdapter extends RecyclerView.Adapter<FollowUpPeopleAdapter.ViewHolder> {
    private List<FollowUpPeopleBean> data;
    private Context mContext;
    /**
     * Only 1 and 2 change the badge background; other values leave the layout's own background.
     */
    int type=-1;
    public FollowUpPeopleAdapter(Context mContext, List<FollowUpPeopleBean> data, int type) {
        this.mContext = mContext;
        this.data = data;
        this.type=type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unread_followup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The photo path is appended to the endpoint URL unchanged. The default head icon covers
        // both loading and failure.
        Glide.with(mContext)
                .load("https://media.example:8043/api/appuser/loadImg?path=" + data.get(position).getPhoto())
                .placeholder(R.drawable.icon_head_default)
                .error(R.drawable.icon_head_default)
                .into(holder.civ_item_head);
        // A name counts as missing when it is null, empty, or the literal text "null". The
        // fallback is "hx" plus characters 7 to 10 of the recipient, so a recipient of
        // "01234567890" gives "hx7890". A recipient shorter than 11 characters throws
        // StringIndexOutOfBoundsException.
        if(data.get(position).getName()==null||"null".equals(data.get(position).getName())|| TextUtils.isEmpty(data.get(position).getName())){
            holder.tv_username.setText("hx"+data.get(position).getRecipient().substring(7,11));
        }else{
            holder.tv_username.setText(data.get(position).getName());
        }
        holder.tv_card_number.setText(data.get(position).getNote());

        //随访人数背景
        if(1==type){
            holder.tv_count.setBackgroundResource(R.drawable.unread_followup_bg1);
        }else if(2==type){
            holder.tv_count.setBackgroundResource(R.drawable.unread_followup_bg);
        }
        // Two spaces on each side widen the badge around the count.
        holder.tv_count.setText("  " + data.get(position).getCount() + "  ");
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return data.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civ_item_head;
        TextView tv_username;
        TextView tv_card_number;
        TextView tv_count;

        public ViewHolder(View itemView) {
            super(itemView);
            civ_item_head = (CircleImageView) itemView.findViewById(R.id.civ_item_head);
            tv_username = (TextView) itemView.findViewById(R.id.tv_username);
            tv_card_number = (TextView) itemView.findViewById(R.id.tv_card_number);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
