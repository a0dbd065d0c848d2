/*
 * A mutable holder: AsyncExecRequest fills the code and body through the setters, and callers read
 * them through IResponse. Until the setters run, code is 0 and response is null.
 */
package com.jalvalia.android.impl;

import com.jalvalia.android.IResponse;

/** The status code and body that AsyncExecRequest hands back. */
public class Response implements IResponse {
    private int code;
    private Object response;

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
