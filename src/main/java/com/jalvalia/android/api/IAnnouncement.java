package com.jalvalia.android.api;

/**
 * A public-service announcement from the server.
 */
public interface IAnnouncement {

    Long getId();

    String getMessage();
}
