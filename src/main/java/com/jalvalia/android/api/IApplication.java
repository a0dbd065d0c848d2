/*
 * Declares what a caller can read about one application record: package, version and size, display
 * colours, categories, media links, rating and the security flags. The detail lookups,
 * createRating and postApplicationUpdate are the calls that declare JalvaliaException; the plain
 * getters do not.
 */
package com.jalvalia.android.api;

import com.jalvalia.android.utils.EOperatingSystem;

import java.util.List;
import java.util.Map;

/**
 * One store application as the server describes it: the store's own record from verify, or an
 * entry of the catalogue.
 */
public interface IApplication {

    List<Map<String, Object>> getDetail() throws JalvaliaException;
    List<Map<String, Object>> getDetail(boolean bypassCache) throws JalvaliaException;
    /**
     * Unlike the two list-of-maps overloads, this one takes a key and returns a single
     * IApplication.
     */
    IApplication getDetail(String key, boolean bypassCache) throws JalvaliaException;
    void createRating(int rating, String comment) throws JalvaliaException;
    String getAppPackageName();
    String getAppSize();
    String getAppVersion();
    String getAppVersionName();
    String getBodyColor();
    String getBodyHeaderColor();
    String getBodySubheaderColor();
    String getBodyTextColor();
    List<String> getCategories();
    String getDescription();
    String getDownloadUri();
    boolean isExternalApp();
    String getHash();
    String getIconUrl();
    ELogLevel getLogLevel();
    String getKey();
    /**
     * The minimum and maximum versions are ints, while getAppVersion and getAppVersionName return
     * strings.
     */
    int getMaxVersion();
    List<String> getMediaLink();
    String getMenuColor();
    String getMenuTextColor();
    int getMinVersion();
    String getModifiedDate();
    String getName();
    EOperatingSystem getOperatingSystem();
    boolean isAllowRootedAccess();
    boolean isAllowSaveCredential();
    boolean isPasscodeRequired();
    Integer getRating();
    String getRegistrationMode();
    String getTitleColor();
    String getTitleTextColor();
    boolean isUpdateable();
    void postApplicationUpdate() throws JalvaliaException;
    /**
     * setLogLevel is the only setter declared here.
     */
    void setLogLevel(ELogLevel logLevel);
}
