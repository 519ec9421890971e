/*
 * Reuses the collection detail screen for an information item by converting the incoming
 * InformationBean into a CollectionBean.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prilerix.hxpczd.bean.CollectionBean;
import com.prilerix.hxpczd.bean.InformationBean;

/**
 * 资讯详情(通知、百科)：与收藏详情同一个页面(阅读计数、收藏/取消收藏、分享)，把 extra "information" 的资讯交给它
 */
public class InformationDetailsActivity extends CollectionDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InformationBean information = (InformationBean) getIntent().getSerializableExtra("information");
        Gson gson = new Gson();
        // Gson round trip: fields whose JSON names match in both beans carry over, and
        // consulting_id is added from CONSULTING_ID.
        JsonObject article = gson.toJsonTree(information).getAsJsonObject();
        article.addProperty("consulting_id", information.getCONSULTING_ID());
        getIntent().putExtra("bean", gson.fromJson(article, CollectionBean.class));
        // The converted bean is put into the intent first, so it is already there when the
        // parent's onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
