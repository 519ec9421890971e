/*
 * Fragment base in which subclasses supply their view and optional data loading, relying on the
 * shared context field.
 */
package com.prilerix.hxpczd.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面碎片基类：onCreateView 时调用 initView() 取得界面，之后调用 initData() 加载数据。
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set again here so initView, which receives no inflater or container, can build its view
        // from the activity.
        context = getActivity();
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView();

    /**
     * Empty by default; subclasses override it only when they load data.
     */
    public void initData() {
    }
}
