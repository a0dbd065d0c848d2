package com.jalvalia.android.utils;

/** The server's operating_system names. */
public enum EOperatingSystem { ANDROID, IOS }
