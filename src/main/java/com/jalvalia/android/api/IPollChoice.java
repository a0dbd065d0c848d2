package com.jalvalia.android.api;

/**
 * One choice of a poll.
 */
public interface IPollChoice {

    Long getId();

    String getText();

    String getWordCloudResponse();

    IPoll getPoll();

    byte[] getImage();
}
