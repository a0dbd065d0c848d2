package com.jalvalia.android.api;

/** The server's log_level names. */
public enum ELogLevel { TRACE, DEBUG, WARNING, ERROR, FATAL }
