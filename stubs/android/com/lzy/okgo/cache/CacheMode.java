// Stand-in for the OkGo library (com.lzy.okgo): cache modes.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Deliver the cached body (if any) first, then the network result. */
    FIRST_CACHE_THEN_REQUEST
}
