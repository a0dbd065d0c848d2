package com.jalvalia.android.utils;

/** HTTP methods a ServiceCall sends. */
public enum EMethodType { GET, POST, PUT, DELETE, HEAD }
