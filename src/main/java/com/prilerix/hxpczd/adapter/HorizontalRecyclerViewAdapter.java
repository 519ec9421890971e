/*
 * Shows a horizontal strip of images from a list of strings. An entry starting with "http" is
 * fetched with Picasso, and any other entry is decoded as a local file path. When the list has
 * fewer than nine entries at construction, one extra cell after the last entry shows an add icon.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.prilerix.hxpczd.R;

import java.util.List;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<String> data;
    /**
     * Set once in the constructor; later changes to the list's size do not update it, so the extra
     * cell reflects the size at creation.
     */
    private boolean flag = false;

    public HorizontalRecyclerViewAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;

        if (data.size() < 9) {
            flag = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.horizontallistview_item, null);
        ViewHolder holder = new ViewHolder(view);
        holder.imageView = (ImageView) view.findViewById(R.id.screenshot_image);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Position data.size() exists only when flag added a cell. For a 5-entry list, positions
        // 0–4 show images and position 5 shows the add icon.
        if (i == data.size() && flag) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_add_role);
            viewHolder.imageView.setImageBitmap(bitmap);
        } else {

            if (data.get(i).startsWith("http")) {
                Picasso.with(context).load(data.get(i)).into(viewHolder.imageView);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(data.get(i));
                viewHolder.imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public int getItemCount() {
        return flag ? data.size() + 1 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int postion);
    }
}
