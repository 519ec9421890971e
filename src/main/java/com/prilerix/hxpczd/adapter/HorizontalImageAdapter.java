/*
 * Feeds a horizontal list with one thumbnail per stored image path. Full http or https URLs are
 * loaded as they are, and bare paths are turned into an image-loading request. Glide draws each
 * cell and uses the same default picture while loading and on error.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;

import java.util.List;

/**
 * 横向图片列表 (for HorizontalListView): one thumbnail per stored image path; full URLs are
 * loaded as they are.
 */
public class HorizontalImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;

    public HorizontalImageAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no cells.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, and Glide replaces whatever image the reused view still
        // showed.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_image, parent, false);
        }
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        String path = paths.get(position);
        // The prefix test also matches https. Any other path is appended unencoded as the path
        // query value, for example a/b.jpg becomes path=a/b.jpg, and Glide's OkHttp loader
        // registered in App then swaps in the configured host.
        String url = path.startsWith("http") ? path
                : "https://app-server.example:8043/pczd/appuser/loadImg?path=" + path;
        Glide.with(context).load(url).placeholder(R.drawable.icon_image_default)
                .error(R.drawable.icon_image_default).centerCrop().into(iv_image);
        return view;
    }
}
