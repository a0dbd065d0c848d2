/*
 * Holds the fixed strings shared across the client: preference and metadata keys, token field
 * names, HTTP method names and relative REST paths under client-api/api, plus one preconfigured
 * Jackson ObjectMapper. Path getters return templates whose %s slots are filled in positional
 * order with String.format. Several getters return the same text as another getter or delegate to
 * one, so they change together.
 */
package com.jalvalia.android.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Constants {

    /**
     * These keys are matched by exact string value, so changing one breaks any lookup stored or
     * declared under the old text.
     */
    public static final String ENABLE_NOTIFICATION_KEY = "com.belromex.notification";
    public static final String MAX_LOG_COUNT_KEY = "com.belromex.logcount";
    public static final String CACHE_SIZE_KEY = "com.belromex.cache";
    public static final String GCM_METADATA_KEY = "com.belromex.gcm";
    public static final String PENDING_INTENT_ACTION = "com.jalvalia.action.tokenrefresh";
    /**
     * AUTHORIZATION is the standard HTTP header name, and the token field names below match the
     * snake_case keys of an OAuth 2.0 token response, such as access_token, refresh_token and
     * expires_in.
     */
    public static final String AUTHORIZATION = "Authorization";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String CURRENT_TIME = "current_time";
    public static final String EXPIRES_IN = "expires_in";
    public static final String TOKEN_EXPIRATION = "token_expiration";
    public static final String BEARER = "bearer";
    public static final String INSTALLER_PREFS = "installer_prefs";
    public static final String HTTP_GET_METHOD = "GET";
    public static final String HTTP_POST_METHOD = "POST";
    public static final String HTTP_PUT_METHOD = "PUT";
    public static final String HTTP_DELETE_METHOD = "DELETE";
    public static final String HTTP_HEAD_METHOD = "HEAD";
    public static final String HTTP_OPTIONS_METHOD = "OPTIONS";
    public static final String HTTP_TRACE_METHOD = "TRACE";
    /**
     * USERNAME carries the value email, so the key it names is email rather than username.
     */
    public static final String USERNAME = "email";
    public static final String PASSWORD = "password";
    public static final String GRANT_TYPE = "grant_type";
    public static final String TOKEN_URL = "token_url";
    public static final String APP_VERSION_CODE = "app_version_code";
    /**
     * Configured so that ignored or unknown JSON properties and nulls for primitive fields don't
     * throw, so a payload with extra or missing fields still deserializes; a primitive given null
     * keeps its default value.
     */
    private static final ObjectMapper safeMapper =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false)
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);

    /**
     * Bulk paths take one slot, e.g. String.format(getBulkUpsertURL(), "orders") gives
     * client-api/api/bulk/orders/upsert.
     */
    public static String getBulkCreateURL() {
        return "client-api/api/bulk/%s";
    }

    public static String getBulkUpsertURL() {
        return "client-api/api/bulk/%s/upsert";
    }

    public static String getBulkUpdateURL() {
        return "client-api/api/bulk/%s/update";
    }

    public static String getBulkDeleteURL() {
        return "client-api/api/bulk/%s/delete";
    }

    public static String getCustomLogout() {
        return "client-api/api/revoke/custom";
    }

    /**
     * Ends with a slash so a segment can be appended directly; getDownloadApp and getDownloadIcon
     * return this same text.
     */
    public static String getAppDetails() {
        return "client-api/api/apps/";
    }

    public static String getCategories() {
        return "client-api/api/categories";
    }

    public static String getApps() {
        return "client-api/api/apps";
    }

    public static String getUpdateFilter() {
        return "client-api/api/services/%s/update";
    }

    public static String getTokenUrl() {
        return "client-api/api/token/";
    }

    public static String getCheckInUrl() {
        return "client-api/api/checkin";
    }

    public static String getFunctionUrl() {
        return "client-api/api/function/%s";
    }

    /**
     * Already carries a query string, so further parameters must be joined with & rather than ?.
     */
    public static String getSplashUrl() {
        return "client-api/api/apps/%s?type=splash";
    }

    /**
     * Same path as getApps.
     */
    public static String getVerifyUrl() {
        return "client-api/api/apps";
    }

    public static String getLogoutUrl() {
        return "client-api/api/revoke/";
    }

    public static String getRegistration() {
        return "client-api/api/register/";
    }

    public static String getUserRegistration() {
        return "client-api/api/users/";
    }

    public static String getPasswordReset() {
        return "client-api/api/users/reset_password";
    }

    public static String getUserUpdate() {
        return "client-api/api/users/update";
    }

    public static String getPollUrl() {
        return "client-api/api/polls";
    }

    /**
     * Has its own query string, metadata=true, after the single slot.
     */
    public static String getClientObjectMetadata() {
        return "client-api/api/services/%s?metadata=true";
    }

    /**
     * Two slots filled in order, e.g. format(getClientObject(), "items", "42") gives
     * client-api/api/services/items/42; getDeleteClientObject and getUpdateClientObject return the
     * same template.
     */
    public static String getClientObject() {
        return "client-api/api/services/%s/%s";
    }

    public static String getClientObjects() {
        return "client-api/api/services";
    }

    /**
     * Three slots; addRelatedClientObject delegates here, so both always name the same path.
     */
    public static String getRelatedClientObjects() {
        return "client-api/api/services/%s/%s/%s";
    }

    /**
     * getFilterDeleteClientObject and listClientObjectField return this same one-slot template,
     * and getSearchClientObject and getFilteredClientObjectHead delegate to these.
     */
    public static String getCreateClientObject() {
        return "client-api/api/services/%s";
    }

    public static String getFilterDeleteClientObject() {
        return "client-api/api/services/%s";
    }

    public static String getDeleteClientObject() {
        return "client-api/api/services/%s/%s";
    }

    public static String listClientObjectField() {
        return "client-api/api/services/%s";
    }

    public static String getFilteredClientObjectHead() {
        return listClientObjectField();
    }

    public static String getUpdateClientObject() {
        return "client-api/api/services/%s/%s";
    }

    public static String postDeviceApplicationUpdate() {
        return "client-api/api/devices/apps/";
    }

    public static String getDeviceApplications() {
        return "client-api/api/devices/apps";
    }

    public static String getSearchClientObject() {
        return getCreateClientObject();
    }


    public static String addRelatedClientObject() {
        return getRelatedClientObjects();
    }

    public static String getDownloadApp() {
        return "client-api/api/apps/";
    }

    public static String getDownloadIcon() {
        return "client-api/api/apps/";
    }

    public static String getAnnouncementsUrl() {
        return "client-api/api/psa";
    }

    public static String getDeviceEventLogURL() {
        return "client-api/api/devicelog";
    }

    public static String getVersionUrl() {
        return "client-api/api/version";
    }

    public static String getPollChoiceResponseURL() {
        return "client-api/api/polls/%s/results";
    }

    /**
     * Delegates to getPollChoiceResponseURL, so both name the same one-slot path.
     */
    public static String getPollResultsURL() {
        return getPollChoiceResponseURL();
    }

    public static String getCodeServiceUrl() {
        return "client-api/api/code/%s";
    }

    /**
     * Built by concatenation instead of a %s slot, with the role inserted as given, e.g. admin
     * gives client-api/api/apps/roles/admin/users.
     */
    public static String getUserRoleUrl(String role) {
        return "client-api/api/apps/roles/" + role + "/users";
    }

    public static String getAppRolesURL() {
        return "client-api/api/apps/roles";
    }

    public static String getAppUsersURL() {
        return "client-api/api/apps/users";
    }

    /**
     * Returns the single shared instance, so its configuration applies to every caller.
     */
    public static ObjectMapper getSafeMapper() {
        return safeMapper;
    }
}
