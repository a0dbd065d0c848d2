package com.jalvalia.android;

/** The status code and body of a finished request. */
public interface IResponse {
    int getCode();

    Object getResponse();
}
