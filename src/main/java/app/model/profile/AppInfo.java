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
}
