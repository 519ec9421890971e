// Stand-in for the WheelView library (com.wx.wheelview): a list picker with one selected row and cascading wheels.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WheelView extends ListView {

    /**
     * Only Holo is defined in this stub; the library's Skin also offers Common and None.
     */
    public enum Skin {
        /** Selected row on a light blue band. */
        Holo
    }

    public static class WheelViewStyle {
        public int textSize = -1;
        public int selectedTextSize = -1;
    }

    private ArrayWheelAdapter<String> wheelAdapter;
    private List<String> data = new ArrayList<String>();
    private int selected;
    private Skin skin;
    private WheelViewStyle style;
    private WheelView joined;
    private HashMap<String, List<String>> joinedData;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        // Rows are chosen here by tapping them, while in the library's wheel the selection is the
        // row scrolled to the centre.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<String> adapter) {
        wheelAdapter = adapter;
        setAdapter(adapter);
        refreshLook();
        wheelAdapter.setData(data);
        wheelAdapter.setSelected(selected);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        refreshLook();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        refreshLook();
    }

    /** Replaces the rows; the first row becomes selected. */
    public void setWheelData(List<String> data) {
        this.data = data != null ? data : new ArrayList<String>();
        if (wheelAdapter == null) {
            setWheelAdapter(new ArrayWheelAdapter<String>(getContext()));
        }
        wheelAdapter.setData(this.data);
        select(0);
    }

    public int getSelection() {
        return selected;
    }

    public int getCurrentPosition() {
        return selected;
    }

    /** The child wheel shows joinDatas' list for the row selected here. */
    public void join(WheelView child) {
        joined = child;
    }

    public void joinDatas(HashMap<String, List<String>> data) {
        joinedData = data;
        updateJoined();
    }

    private void select(int position) {
        selected = data.isEmpty() ? 0 : Math.max(0, Math.min(position, data.size() - 1));
        if (wheelAdapter != null) {
            wheelAdapter.setSelected(selected);
        }
        if (!data.isEmpty()) {
            setItemChecked(selected, true);
        }
        updateJoined();
    }

    private void updateJoined() {
        if (joined == null || joinedData == null) {
            return;
        }
        List<String> childData = data.isEmpty() ? null : joinedData.get(data.get(selected));
        joined.setWheelData(childData != null ? childData : new ArrayList<String>());
    }

    private void refreshLook() {
        if (wheelAdapter == null) {
            return;
        }
        int textSize = style != null && style.textSize > 0 ? style.textSize : 16;
        int selectedTextSize = style != null && style.selectedTextSize > 0 ? style.selectedTextSize : 20;
        int band = skin == Skin.Holo ? Color.parseColor("#3333B5E5") : Color.TRANSPARENT;
        wheelAdapter.setLook(textSize, selectedTextSize, band);
    }
}
