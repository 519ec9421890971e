/*
 * Both added ids have getters only; every other field and method comes unchanged from
 * InformationBean.
 */
package com.prilerix.hxpczd.bean;

/**
 * 收藏（collectionList 列表项）：文章字段同 InformationBean，另有 consulting_id 与 collection_id
 */
public class CollectionBean extends InformationBean {

    private String consulting_id;
    private String collection_id;

    public String getConsulting_id() {
        return consulting_id;
    }

    public String getCollection_id() {
        return collection_id;
    }
}
