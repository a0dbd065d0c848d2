/*
 * Keeps cookies in an in-memory CookieStore and mirrors them into SharedPreferences, one entry per
 * URI holding that URI's cookies joined by commas. The constructor reloads every saved entry into
 * memory. Each add and remove rewrites the entry for its URI from memory, and removeAll clears
 * both the file and memory. Reads come from memory only.
 */
package com.jalvalia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The process-wide cookie store, kept in SharedPreferences so cookies outlive a restart.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS = "jalvalia_cookies";

    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String uri : prefs.getAll().keySet()) {
            // HttpCookie.parse splits a saved comma-joined string back into separate cookies.
            for (HttpCookie cookie : HttpCookie.parse(prefs.getString(uri, ""))) {
                memory.add(URI.create(uri), cookie);
            }
        }
    }

    private void save(URI uri) {
        StringBuilder header = new StringBuilder();
        // Rebuilds the whole entry from memory's current cookies for this URI, so the file matches
        // memory after each change.
        for (HttpCookie cookie : memory.get(uri)) {
            if (header.length() > 0) {
                header.append(',');
            }
            header.append(cookie.toString());
        }
        prefs.edit().putString(uri.toString(), header.toString()).apply();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        save(uri);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = memory.remove(uri, cookie);
        save(uri);
        return removed;
    }

    @Override
    public boolean removeAll() {
        // Clears the file first and then memory; the return value comes from the memory store.
        prefs.edit().clear().apply();
        return memory.removeAll();
    }
}
