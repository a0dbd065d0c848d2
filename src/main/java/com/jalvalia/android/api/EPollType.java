package com.jalvalia.android.api;

/** The server's poll type names. */
public enum EPollType {
    WORD_CLOUD, SINGLE_CHOICE_TEXT, SINGLE_CHOICE_IMAGE, MULTI_CHOICE_TEXT, MULTI_CHOICE_IMAGE, TRUE_FALSE, NUMERIC_RATING
}
