package com.jalvalia.android;

/** The server's schema data_type names. */
public enum EValueType { STRING, NUMERIC, BOOLEAN, DATE, FILE }
