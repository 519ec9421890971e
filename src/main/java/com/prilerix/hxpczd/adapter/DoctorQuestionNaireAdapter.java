/*
 * Shows the title of each DoctorUnReadFollowUp as one RecyclerView row, with no click handling.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.DoctorUnReadFollowUp;

import java.util.List;

/**
 * 未读随访适配器
 */
public class DoctorQuestionNaireAdapter extends RecyclerView.Adapter<DoctorQuestionNaireAdapter.DoctorQuestionNaireViewHolder> {
    private Context context;
    private List<DoctorUnReadFollowUp> data;

    public DoctorQuestionNaireAdapter(Context context, List<DoctorUnReadFollowUp> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public DoctorQuestionNaireViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root layout params of item_doctorquestionnaire are dropped, so
        // the row gets the RecyclerView's default params instead.
        View view = View.inflate(context, R.layout.item_doctorquestionnaire, null);
        return new DoctorQuestionNaireViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DoctorQuestionNaireViewHolder holder, int position) {
        holder.tv_title.setText(data.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data is loaded.
        return data == null ? 0 : data.size();
    }



    class DoctorQuestionNaireViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        public DoctorQuestionNaireViewHolder(View itemView) {
            super(itemView);
            // The holder looks up the title view once, so each bind only sets text.
            tv_title=(TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
