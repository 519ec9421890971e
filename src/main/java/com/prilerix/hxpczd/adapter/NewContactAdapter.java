/*
 * Lists contact requests in a RecyclerView. The avatar placeholder and the status wording depend
 * on whether UserInfo reports the current user as the doctor or patient type. A request's state
 * picks its label: 2 shows a red "new doctor" or "new patient" tag, and 3 shows a grey "accepted"
 * tag. Taps and long presses go to an optional listener, which must be set before rows are bound
 * because handlers are attached only during binding.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.NewContacts;
import com.prilerix.hxpczd.bean.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewContactAdapter extends RecyclerView.Adapter<NewContactAdapter.ContactViewHolder> {

    private Context context;
    private List<NewContacts> data;
    /**
     * Stays null until setOnRecyclerViewListener is called; rows bound while it is null get no
     * click handlers.
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    public NewContactAdapter(Context context, List<NewContacts> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_contact, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        // The user type is read from context on each bind; the two branches differ only in the
        // placeholder and error drawable.
        if (UserInfo.TYPE_DOCOTR == UserInfo.getType(context)) {
            Glide.with(context).load("https://server.example:8043/pczd/appuser/loadImg?path=" + data.get(position).getPhoto()).placeholder(R.drawable.icon_head_default).error(R.drawable.icon_head_default).into(holder.civ_item_head);
        } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(context)) {
            Glide.with(context).load("https://server.example:8043/pczd/appuser/loadImg?path=" + data.get(position).getPhoto()).placeholder(R.drawable.icon_doctor_default).error(R.drawable.icon_doctor_default).into(holder.civ_item_head);
        }
        if (data.get(position).getName() == null || data.get(position).getName().equals("")) {
            // With no name, the label is "hx" plus characters 7 to 10 of the originator, so
            // "abcdefghijk" yields "hxhijk". The originator needs at least 11 characters or
            // substring throws.
            holder.tv_item_role.setText("hx" + data.get(position).getOriginator().substring(7, 11));
        } else {
            holder.tv_item_role.setText(data.get(position).getName());
        }
        // Only states 2 and 3 write the status text, and for state 2 the wording depends on the
        // user type.
        if (2 == data.get(position).getState()) {
            if (UserInfo.TYPE_PATIENT == UserInfo.getType(context)) {
                holder.tv_item_state.setText("新的医生");
                holder.tv_item_state.setTextColor(Color.RED);
            } else if (UserInfo.TYPE_DOCOTR == UserInfo.getType(context)) {
                holder.tv_item_state.setText("新的患者");
                holder.tv_item_state.setTextColor(Color.RED);
            }
        } else if (3 == data.get(position).getState()) {
            holder.tv_item_state.setText("已接受");
            holder.tv_item_state.setTextColor(Color.parseColor("#999999"));
        }

        if (onRecyclerViewListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the index reflects the row's
                    // current place rather than the position captured at bind.
                    int pos = holder.getLayoutPosition();
                    onRecyclerViewListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press reports the position captured when the row was bound.
                    onRecyclerViewListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so a normal click does not
                    // fire after it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView tv_item_state;
        TextView tv_item_role;
        CircleImageView civ_item_head;


        public ContactViewHolder(View itemView) {
            super(itemView);
            tv_item_state = (TextView) itemView.findViewById(R.id.tv_item_state);
            tv_item_role = (TextView) itemView.findViewById(R.id.tv_item_role);
            civ_item_head = (CircleImageView) itemView.findViewById(R.id.civ_item_head);
        }
    }

    /**
     * Callbacks for taps and long presses on a row, each given the row's view and an index.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int postion);
    }
}
