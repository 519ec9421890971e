// Stand-in for the WheelView library (com.wx.wheelview): adapter showing a list as centred text rows.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> data = new ArrayList<T>();
    private int selected;
    private int textSize = 16;
    private int selectedTextSize = 20;
    private int selectedBackground = Color.TRANSPARENT;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    /** Used by WheelView: the rows, the selected row and how rows look. */
    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void setLook(int textSize, int selectedTextSize, int selectedBackground) {
        this.textSize = textSize;
        this.selectedTextSize = selectedTextSize;
        this.selectedBackground = selectedBackground;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setText(String.valueOf(data.get(position)));
        boolean isSelected = position == selected;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? selectedTextSize : textSize);
        // Text colours are fixed in this stub, black for the selected row and grey for the others,
        // where the library takes them from the WheelView style.
        view.setTextColor(isSelected ? Color.BLACK : Color.GRAY);
        view.setBackgroundColor(isSelected ? selectedBackground : Color.TRANSPARENT);
        return view;
    }
}
