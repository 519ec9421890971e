// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): page tap listener.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
