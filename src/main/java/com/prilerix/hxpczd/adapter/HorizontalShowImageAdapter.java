/*
 * Shows a horizontal row of image thumbnails loaded with Glide from a list of strings, followed by
 * one trailing cell with an add icon. Tapping a thumbnail opens ShowImageActivity with the whole
 * list and the tapped index. Tapping a thumbnail's delete icon removes that entry and redraws, and
 * tapping the trailing cell only logs a message.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.ShowImageActivity;

import java.util.ArrayList;

public class HorizontalShowImageAdapter extends RecyclerView.Adapter<HorizontalShowImageAdapter.HorizontalHolder> {
    private Context context;
    private ArrayList<String> data;

    public HorizontalShowImageAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;

    }

    @Override
    public HorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_recycler, null);
        HorizontalHolder holder = new HorizontalHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HorizontalHolder holder, final int position) {
        // Positions below data.size() are images; the single position equal to data.size() is the
        // extra cell counted by getItemCount.
        if (position < data.size()) {
            Glide.with(context).load(data.get(position))
                    .placeholder(R.drawable.icon_image_default)
                    .error(R.drawable.icon_image_default)
                    .into(holder.iv_image);
        } else {
            // trailing "add" item
            holder.setIsRecyclable(false);
            // The add cell hides its delete icon, and the image branch never sets that icon back
            // to visible. Marking this holder non-recyclable keeps it from being reused for an
            // image row.
            Glide.with(context).load(R.drawable.add).into(holder.iv_image);
            holder.iv_delete.setVisibility(View.GONE);
        }

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing an entry shifts later entries left. notifyDataSetChanged rebinds every
                // cell, so each listener captures its new index; the add cell's icon is hidden, so
                // only image rows reach this.
                data.remove(position);
                notifyDataSetChanged();
            }
        });

        if (position < data.size()) {
            holder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    // The list itself is passed, so the viewer receives every image and starts at
                    // the tapped index.
                    intent.putStringArrayListExtra("images", data);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("TAG", "选择图片");
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    class HorizontalHolder extends RecyclerView.ViewHolder {
        ImageView iv_image, iv_delete;

        public HorizontalHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
