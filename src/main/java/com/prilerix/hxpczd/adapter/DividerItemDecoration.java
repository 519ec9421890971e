/*
 * Item decoration that overrides nothing, so it draws nothing and adds no item offsets.
 */
package com.prilerix.hxpczd.adapter;

import android.support.v7.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
}
