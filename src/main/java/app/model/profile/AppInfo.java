package app.model.profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable app details. Every field except screenshots starts null.
 */
public final class AppInfo implements Serializable {
    public String category;
    public String description;
    public String developer;
    public String iconUrl;
    public String packageName;
    public String releaseNotes;
    /**
     * Starts empty rather than null, so it can be appended to right away.
     */
    public ArrayList<String> screenshots = new ArrayList<>();
    public String title;
    public String versionCode;
    public String versionName;
    /** The app's key on the server, from which its icon URL is built. */
    public String icon;
    public String name;
    /** Bytes, as a decimal string. */
    public String size;
    /** The server's modification date (yyyy-MM-dd'T'HH:mm:ss.SSS'Z'). */
    public String updatedAt;
    /** The version name shown to the user. */
    public String version;
    /** Screenshot URLs. */
    public ArrayList<String> images;
}
