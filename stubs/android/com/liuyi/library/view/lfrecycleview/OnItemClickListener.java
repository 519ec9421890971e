// Stand-in for the LFRecyclerView library (com.liuyi.library): row tap / long-press listener.
package com.liuyi.library.view.lfrecycleview;

public interface OnItemClickListener {

    void onClick(int position);

    void onLongClick(int position);
}
