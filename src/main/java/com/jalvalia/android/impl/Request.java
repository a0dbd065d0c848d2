/*
 * Carries one outgoing call's URL, method, headers and cache flag to AsyncExecRequest. All four
 * are fixed at construction.
 */
package com.jalvalia.android.impl;

import com.jalvalia.android.Header;
import com.jalvalia.android.utils.EMethodType;

import java.util.List;

/** A request for AsyncExecRequest: URL, method, headers and whether to bypass the cache. */
public class Request {
    private final String url;
    private final EMethodType methodType;
    private final List<Header> headers;
    private final boolean cacheBypass;

    public Request(String url, EMethodType methodType, List<Header> headers, boolean cacheBypass) {
        this.url = url;
        this.methodType = methodType;
        this.headers = headers;
        this.cacheBypass = cacheBypass;
    }

    public String getUrl() {
        return url;
    }

    public EMethodType getMethodType() {
        return methodType;
    }

    /**
     * Returned as an Iterable, so callers can loop over the headers but cannot add or remove
     * through this type. The list is the one passed to the constructor, not a copy.
     */
    public Iterable<Header> getHeaders() {
        return headers;
    }

    public boolean isCacheBypassTrue() {
        return cacheBypass;
    }
}
