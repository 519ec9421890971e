package com.prilerix.hxpczd.adapter;

import android.content.Context;

import com.prilerix.hxpczd.bean.FollowUpBean;

import java.util.List;

/**
 * 患者随访列表适配器: the same rows as FollowRececlerAdapter (send date and title).
 */
public class PatientFollowUpAdapter extends FollowRececlerAdapter {

    public PatientFollowUpAdapter(Context context, List<FollowUpBean> data) {
        super(context, data);
    }
}
