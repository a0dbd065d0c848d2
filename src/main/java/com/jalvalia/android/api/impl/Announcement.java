/*
 * Reads id and message out of a server map once, at construction, and keeps both values immutable
 * afterwards.
 */
package com.jalvalia.android.api.impl;

import com.jalvalia.android.api.IAnnouncement;

import java.util.Map;

/**
 * One announcement as the psa call returns it.
 */
public class Announcement implements IAnnouncement {
    private final Long id;
    private final String message;

    public Announcement(Map<String, Object> data) {
        Object announcementId = data.get("id");
        // The id may arrive as any type, so toString followed by Long.valueOf turns an Integer 42
        // or a string "42" into 42L. A missing key gives null, and non-numeric text throws
        // NumberFormatException.
        this.id = announcementId == null ? null : Long.valueOf(announcementId.toString());
        Object text = data.get("message");
        this.message = text == null ? null : text.toString();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
