/*
 * Holds one process-wide client session for a remote application backend, keeping nearly all of
 * its state in static fields that every call shares. The context-only intialize reads the app
 * name, URL, key and secret from manifest meta-data and builds the single instance. It also sets
 * up the HTTP response cache, the log file and the cookie handler. getInstance then runs app
 * verification (doVerify, then getVerifyResponse), which fills in the Policy, session key,
 * Application and authentication provider that login and most other calls depend on. Login stores
 * the tokens in obscured preferences, schedules a refresh alarm and builds the User. The REST
 * methods share one pattern: a ServiceCall whose result map carries "code" and "response", an
 * empty result on 204 or 404 where allowed, Common.handleError for other non-200 codes, and
 * Jackson parsing of the body.
 */
package com.jalvalia.android.api.impl;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.constants.NumberConstants;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;
import com.jalvalia.android.HeaderContent;
import com.jalvalia.android.api.ELogLevel;
import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IAnnouncement;
import com.jalvalia.android.api.IApplication;
import com.jalvalia.android.api.IClientObject;
import com.jalvalia.android.api.IClientObjectType;
import com.jalvalia.android.api.IPoll;
import com.jalvalia.android.api.ISession;
import com.jalvalia.android.api.IUser;
import com.jalvalia.android.api.listeners.OfflineListener;
import com.jalvalia.android.api.listeners.OnCheckIn;
import com.jalvalia.android.api.listeners.OnImageDownload;
import com.jalvalia.android.api.listeners.OnVerified;
import com.jalvalia.android.async.AsyncCheckIn;
import com.jalvalia.android.config.AppConfig;
import com.jalvalia.android.impl.FieldMetadata;
import com.jalvalia.android.impl.Policy;
import com.jalvalia.android.listeners.OnDownloadListener;
import com.jalvalia.android.listeners.OnLoginComplete;
import com.jalvalia.android.preferences.ObscureSharedPreferences;
import com.jalvalia.android.service.OfflineSyncService;
import com.jalvalia.android.utils.Constants;
import com.jalvalia.android.utils.DownloadService;
import com.jalvalia.android.utils.EError;
import com.jalvalia.android.utils.EMethodType;
import com.jalvalia.android.utils.PersistentCookieStore;

import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Because tokens, policy, URLs and caches are static, every Session object would see the same
 * values; creation goes through intialize, and clearAppSession only drops the instance reference
 * while all of that static state stays in place.
 */
public class Session extends Common implements ISession {

    private static final String TAG = Session.class.getSimpleName();

    /**
     * mutex guards the double-checked creation in intialize; verifyLock makes concurrent
     * getInstance callers run doVerify one at a time, so a caller that waited sees the flag
     * already set by a successful verification.
     */
    private static final Object mutex = new Object();
    private static final Object verifyLock = new Object();

    /**
     * Manifest meta-data keys read by intialize(Context); the first four must be present and
     * non-empty or initialization throws MISSING_MANIFEST_ENTRIES naming the key.
     */
    private static final String APP_NAME_META_DATA = "com.jalvalia.appName";
    private static final String APP_URL_META_DATA = "com.jalvalia.appUrl";
    private static final String APP_KEY_META_DATA = "com.jalvalia.appKey";
    private static final String APP_SECRET_META_DATA = "com.jalvalia.appSecret";
    /**
     * When this key is absent from the manifest, refresh tokens are enabled; when present, its
     * text is parsed with Boolean.parseBoolean.
     */
    private static final String APP_USE_REFRESH_TOKEN ="com.belromex.useRefreshToken";

    private static final String APP_PROTOCOL_LOG_META_DATA = "com.jalvalia.SDKLog";

    /**
     * Last user produced by _login, tryLogin or registerUser; getUser returns it before attempting
     * any automatic login.
     */
    private static IUser loggedinUser;

    /**
     * Set by checkUpdateAvailable when the published bundle version differs from the installed
     * versionName and the published state is PUBLISH.
     */
    private static boolean updateAvailable;

    /**
     * Stays null until a verify response arrives; calls that check it throw
     * APP_VERIFICATION_REQUIRED while it is null. Some verify error codes replace it with a
     * two-argument Policy before throwing.
     */
    private static Policy policy;

    /**
     * Taken from the verify response's authentication_provider. _login, registerForPin and
     * registerUser call equals on it, so it must have been set by a verify response first.
     */
    private static String mAuthenticationProvider;

    static private String appName;
    private static String appUrl;
    private static String appKey;
    /**
     * Used to sign the verify request and, joined with the app key, as the credential header in
     * getConfigurationData.
     */
    private static String appSecret;

    /**
     * Meta-data key for the connection timeout in milliseconds, read by intialize(Context) into
     * CONNECTION_TIMEOUT.
     */
    private static final String APP_CONNECTION_TIMEOUT ="com.belromex.connectionTimeout";

    private static IApplication application;
    /**
     * Taken from the verify response's "key". doVerify hands it to
     * ObscureSharedPreferences.setNewKey and reopens the preferences, so values written afterwards
     * use that key.
     */
    private static String sessionKey;
    /**
     * Computed at verification as the current time plus session_length minutes; it keeps its
     * previous value when the response lacks a numeric session_length.
     */
    private static Date sessionExpiration;


    /**
     * Lazily loaded schema cache: null means not yet loaded. A parse failure resets it to null so
     * the next call fetches again, and a 204 answer returns an empty set without filling it.
     */
    private static Set<IClientObjectType> clientObjectTypes = null;

    /**
     * Milliseconds; 120000 is two minutes. intialize(Context) overwrites it from the manifest.
     */
    public static int CONNECTION_TIMEOUT =120000;
    private static Session instance;

    private boolean appLog;


    /**
     * Obscured preferences for this package; doVerify replaces the reference after switching the
     * key, so readers must use the field rather than keep an old copy.
     */
    private static ObscureSharedPreferences mSharedPreferences;
    private static boolean useRefreshToken;

    /**
     * Volatile because _login reads it right after doVerify and getInstance checks it; logout and
     * customLogout clear it so the next getInstance verifies again.
     */
    public static volatile boolean isVerificationDone;

    /**
     * Created on the first registerOfflineListener call; getOfflineListeners returns null until
     * then.
     */
    private List<OfflineListener> offlineListeners;

    /**
     * Returns the cached set of client object types, fetching it once from the server when the
     * cache is empty. Each entry that has a "name" becomes a ClientObjectType carrying its
     * identity, optimistic-locking and offline-write flags.
     */
    private static Set<IClientObjectType> _getClientObjectTypes(boolean isCacheOnlyRequest) throws JalvaliaException
    {
        if(Session.policy == null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);

        if(clientObjectTypes == null)
        {
            // _getAuthToken prefers the token saved in preferences and falls back to the in-memory
            // one.
            Map<String, String> headersMap = Common.buildHeaderMap(_getAuthToken());

            ServiceCall serviceCall = new ServiceCall(appUrl + Constants.getClientObjects(), EMethodType.GET.name(), null, headersMap, isCacheOnlyRequest);
            Map<String, Object> returnValue = serviceCall.executeRequest();

            if(returnValue == null)
                throw new JalvaliaException(EError.UNKNOWN_ERROR);

            // executeRequest returns a map whose "code" is the HTTP status and whose "response" is
            // the body text; both are read with toString, so both must be present.
            int httpCode = Integer.parseInt(returnValue.get("code").toString());
            String response = returnValue.get("response").toString();

            // A 204 returns an immutable empty set and leaves the cache null, so the next call
            // asks the server again.
            if(httpCode == 204)
                return Collections.emptySet();
            else if (httpCode != 200) {
                Common.handleError(returnValue.get("code").toString(), response);
            }

            // The cache field is assigned before parsing, so entries without a "name" key are
            // skipped silently rather than failing the load.
            clientObjectTypes = new HashSet<IClientObjectType>();
            try {
                List<Map<String, Object>> clientObjectTypeList = mapper.readValue(response, typeListMap);
                if (clientObjectTypeList == null)
                    throw new JalvaliaException(EError.UNKNOWN_ERROR);

                for (Map<String, Object> clientObjectType : clientObjectTypeList) {
                    if (clientObjectType.containsKey("name")) {
                        ClientObjectType jalvaliaClientObjectType = new ClientObjectType(
                                clientObjectType.get("name").toString());

                        // Each flag is set only when the key is present and its text parses as
                        // true (case-insensitive); for example "TRUE" sets it and "yes" does not.
                        // hasIdentityObject is only ever set to true here.
                        if (clientObjectType.get("is_identity_object") != null && Boolean.parseBoolean(clientObjectType.get("is_identity_object").toString()))
                        {
                            jalvaliaClientObjectType.setIdentityObject(true);
                            hasIdentityObject = true;
                        }

                        if(clientObjectType.get("enable_optimistic_locking") != null && Boolean.parseBoolean(clientObjectType.get("enable_optimistic_locking").toString()))
                        {
                            jalvaliaClientObjectType.setEnableOptimisticLocking(true);
                        }

                        if(clientObjectType.get("enable_offline_write") != null && Boolean.parseBoolean(clientObjectType.get("enable_offline_write").toString()))
                        {
                            jalvaliaClientObjectType.setEnableOfflineSync(true);
                        }

                        clientObjectTypes.add(jalvaliaClientObjectType);
                    }
                }
            }
            catch(Exception e)
            {
                Log.e(Session.class.getSimpleName(), e.getMessage(), e);
                // Resetting the cache to null keeps a half-filled set from being returned later.
                // The catch also receives the JalvaliaException thrown for a null list and rewraps
                // it as UNKNOWN_ERROR with the HTTP code.
                clientObjectTypes = null;
                throw new JalvaliaException(EError.UNKNOWN_ERROR)
                        .add("http_code", returnValue.get("code").toString())
                        .add("exception", e.getMessage());
            }
        }

        return clientObjectTypes;
    }

    /**
     * Builds the token request for the policy's registration mode, sends it, and turns a
     * successful answer into the logged-in User. On the way it saves the tokens, schedules the
     * refresh alarm, records identity data and warms the client-object-type cache. SneakyThrows
     * lets the checked JalvaliaException escape without a throws clause.
     */
    @SneakyThrows
    private static IUser _login(String username, String password, String pin, String samlAssetion, String providerName) {
        if(Session.policy == null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);

        // The PIN requirement is checked before the mode switch, so in REGISTRATION_WITH_PIN mode
        // an empty PIN fails even when the username and password are valid.
        if (policy.getRegistrationMode().equalsIgnoreCase("REGISTRATION_WITH_PIN") && TextUtils.isEmpty(pin)) {
            throw new JalvaliaException(EError.MISSING_FIELD)
                    .add("pin");
        }


        Map<String, Object> paramsMap;
        EMethodType methodType;
        // Every branch ends with a POST. Only ANONYMOUS accepts an empty username: it builds one
        // from the device id plus a fixed domain suffix, and it sends no password.
        switch(policy.getRegistrationMode()) {
            case "ANONYMOUS":
                paramsMap = new HashMap<>();

                if(TextUtils.isEmpty(username))
                {
                    // derive a username from the device id
                    paramsMap.put("username", Common.getDeviceId(mContext)+"@belromex.com");
                }
                else
                    paramsMap.put("username", username);
                paramsMap.put("grant_type", "password");
                methodType = EMethodType.POST;
                break;
            case "PROVISIONED_USERS_ONLY":
                String grantType;
                paramsMap = new HashMap<>();

                // For the SAML provider the assertion replaces the username and password and the
                // grant type becomes authorization_code; any other provider sends a password
                // grant.
                if(mAuthenticationProvider.equalsIgnoreCase("SAML_PROVIDER"))
                {
                    if(TextUtils.isEmpty(samlAssetion))
                    {
                        throw new JalvaliaException(EError.MISSING_FIELD).add("saml_assertion");
                    }
                    grantType="authorization_code";
                    paramsMap.put("client_assertion", samlAssetion);
                }
                else
                {
                    grantType = "password";
                    paramsMap.put("username", username.toLowerCase());
                    paramsMap.put("password", password);
                }
                paramsMap.put("grant_type", grantType);

                methodType = EMethodType.POST;
                break;
            case "REGISTRATION_WITH_PIN":
                if(TextUtils.isEmpty(username))
                    throw new JalvaliaException(EError.MISSING_FIELD)
                            .add("email");
                if(TextUtils.isEmpty(password))
                    throw new JalvaliaException(EError.MISSING_FIELD)
                            .add("password");

                paramsMap = new HashMap<>();
                paramsMap.put("username", username.toLowerCase());
                paramsMap.put("password", password);
                paramsMap.put("grant_type", "password");
                methodType = EMethodType.POST;
                break;
            // Modes not named above get the same required-field checks and parameters as
            // REGISTRATION_WITH_PIN.
            default:
                if(TextUtils.isEmpty(username))
                    throw new JalvaliaException(EError.MISSING_FIELD)
                            .add("email");

                if(TextUtils.isEmpty(password))
                    throw new JalvaliaException(EError.MISSING_FIELD)
                            .add("password");

                paramsMap = new HashMap<>();
                paramsMap.put("username", username.toLowerCase());
                paramsMap.put("password", password);
                paramsMap.put("grant_type", "password");
                methodType = EMethodType.POST;
        }



        // The app hash parameters are added only when an application context exists.
        if(instance.getApplicationContext() != null)
            Utils.populateAppHash(instance.getApplicationContext(),paramsMap);

        // client_id is the device id, the same value the verify request sends, so the server can
        // match this login to the verified device.
        paramsMap.put("client_id", Common.getDeviceId(mContext));
        paramsMap.put("model", Build.MODEL);
        paramsMap.put("platform", platform);
        if(!TextUtils.isEmpty(pin))
            paramsMap.put("pin", pin);

        if(!TextUtils.isEmpty(providerName)) {
            paramsMap.put("saml_provider_name", providerName);
        }

        ServiceCall serviceCall = new ServiceCall(appUrl + Constants.getTokenUrl(), methodType.name(), paramsMap, null, false);
        Map<String, Object> returnValue = serviceCall.executeRequest();

        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        // The server log level is applied before the status code is examined, so it takes effect
        // even when the login fails.
        if(returnValue.get("log_level") != null)
        {
            application.setLogLevel(ELogLevel.valueOf(returnValue.get("log_level").toString()));
        }

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        if(returnValue.get("response") == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        String response = returnValue.get("response").toString();

        // A 403 triggers re-verification, which refreshes the policy, keys and provider; if
        // verification succeeds, the whole login is retried with the same arguments. If it does
        // not, execution continues into the response parsing below.
        if(httpCode == 403)
        {
            doVerify();

            if(isVerificationDone) {
                return _login(username, password, pin, samlAssetion, providerName);
            }
        }
        else if(httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }

        IUser user = null;
        try {
            // Any exception in this block, including the JalvaliaException for a missing
            // access_token, leaves through the catch as PARSE_ERROR.
            Map<String, Object> responseMap = mapper.readValue(response, typeMapStringObject);

            if (responseMap.get("access_token") == null)
                throw new JalvaliaException(EError.buildError(EError.INVALID_AUTH_TOKEN, "null"));

            // The in-memory token is set before anything is saved. Here expires_in is stored in
            // seconds exactly as received, together with the wall-clock time of saving.
            authToken = responseMap.get("access_token").toString();

            if(instance.getApplicationContext() != null) {
                ObscureSharedPreferences.Editor spEditor = ObscureSharedPreferences.getPrefs(mContext, mContext.getPackageName(), Context.MODE_PRIVATE).edit();
                spEditor.putString("auth_token", responseMap.get("access_token").toString());
                spEditor.putString("refresh_token", responseMap.get("refresh_token").toString());
                spEditor.putLong("token_expiration", Long.parseLong(responseMap.get("expires_in").toString()));
                spEditor.putLong("current_time",System.currentTimeMillis());
                spEditor.apply();
            }

            // Only when refresh tokens are enabled is an alarm scheduled ahead of expiry; see
            // setAlarmForToken for the timing.
            if(useRefreshToken) {
                Log.d("Token Expiry time", "Time:" + Long.parseLong(responseMap.get("expires_in").toString()));
                setAlarmForToken(responseMap.get("access_token").toString(), responseMap.get("refresh_token").toString(), Long.parseLong(responseMap.get("expires_in").toString()));
            }

            if(responseMap.get("identity_object") != null)
                identityMap = (Map<String, Object>) responseMap.get("identity_object");

            if(responseMap.get("identity_client_object") != null && !TextUtils.isEmpty(responseMap.get("identity_client_object").toString()))
                identityObjectName = responseMap.get("identity_client_object").toString();

            // The login listener fires before the User object exists, so Common.user may still be
            // the previous user while it runs.
            if (onLoginComplete!=null) {
                onLoginComplete.onLoginComplete();
            }

            Set<String> roles = null;
            if(responseMap.containsKey("roles"))
                roles = new HashSet<>((List<String>)responseMap.get("roles"));

            // The User starts from the username argument and roles. The server-supplied name,
            // email, username and phone then overwrite fields wherever they are present and
            // non-null.
            Common.user = new User(Session.instance , username , roles);

            if(responseMap.containsKey("first_name") && responseMap.get("first_name")!=null){
                Common.user.setFirstName(responseMap.get("first_name").toString());
            }
            if(responseMap.containsKey("last_name") && responseMap.get("last_name")!=null){
                Common.user.setLastName(responseMap.get("last_name").toString());
            }

            if(responseMap.containsKey("email") && responseMap.get("email")!=null){
                Common.user.setEmail(responseMap.get("email").toString());
            }

            if(responseMap.containsKey("username") && responseMap.get("username")!=null){
                Common.user.setUserName(responseMap.get("username").toString());
            }
            if(responseMap.containsKey("phone_number") && responseMap.get("phone_number") != null){
                Common.user.setTelephoneNumber(responseMap.get("phone_number").toString());
            }


            // persist credentials for future refresh
            if(Session.policy.isAllowSaveCredential())
                persistCredentials(responseMap, password);
            // Loading the schema here fills the client-object-type cache right after login; if
            // that load throws, the whole login ends in PARSE_ERROR.
            _getClientObjectTypes(false);
            user = Common.user;
        }
        catch(Exception e)
        {
            Log.e(instance.TAG, e.getLocalizedMessage());

            throw new JalvaliaException(EError.buildError(EError.PARSE_ERROR));
        }
        finally{
            // Runs on success and on failure alike: it reads the notification meta-data (the value
            // is discarded) and starts the offline sync service whenever a context exists.
            if(instance.getApplicationContext() != null) {
                getManifestProperty(instance.getApplicationContext(), "com.belromex.notification");
                OfflineSyncService.startOfflineSync(instance.getApplicationContext());
            }
        }

        // returns logged in User
        if(user!=null)
            loggedinUser = user;
        return user;
    }

    /**
     * Static slot that the verify thread writes and the calling thread reads after join; it is
     * shared by every verification.
     */
    private static Map<String, Object> out;
    private static String samlUrl;

     /**
      * Sends the signed verify request and, on HTTP 200, builds the policy, session key, session
      * expiry and Application from the reply. The request runs on a new thread, but join makes the
      * caller block until it finishes.
      */
     private static Map<String, Object> getVerifyResponse() throws JalvaliaException {
        // The current time in milliseconds is both sent and signed with the app secret, so the
        // server can recompute the signature from the request itself.
        String time = String.valueOf(System.currentTimeMillis());
        String signature = Utils.getSignature(time,getAppSecret());

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("app_key", getAppKey());
        paramsMap.put("time", time);
        paramsMap.put("client_id", Common.getDeviceId(mContext));
        paramsMap.put("signature", signature);
        paramsMap.put("rooted_device", Common.isRooted());
        Context context = instance.getApplicationContext();

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionName is reported as app_version.
        paramsMap.put("app_version",pInfo.versionName);

        ImmutableMap.Builder<String, String> headers = new ImmutableMap.Builder<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        ImmutableMap<String, String> headersMap = headers.build();

        final ServiceCall serviceCall = new ServiceCall(appUrl + Constants.getVerifyUrl(), EMethodType.POST.name(), paramsMap, headersMap,false);

        /*
          Run the verify request on a separate thread and wait for it to complete
        */
        serviceCall.setContext(context);
        Thread t =new Thread(){
            public  void  run(){
                out = serviceCall.executeRequest();
            }
        };
        t.start();

        try {
            t.join();
        }catch (InterruptedException e){
            throw new JalvaliaException(EError.INTERRUPTED_EXCEPTION);
        }

        if(out == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        // A body that is not JSON leaves app null. On a 200 status the reads of app below then
        // fail; on an error status the code-based branches below are skipped.
        String jsonOut = out.get("response").toString();
        Map<String, Object> app = null;

        try {
            app = mapper.readValue(jsonOut, typeMapStringObject);
        } catch (IOException e) {

            e.printStackTrace();
        }

        // Only HTTP 200 marks verification done. For other statuses the numeric "code" in the JSON
        // body chooses the exception, and each branch throws, so nothing after this block runs on
        // failure.
        if (out.get("code").toString().equals("200")) {
            isVerificationDone = true;
        } else {
            isVerificationDone = false;
            if (!out.get("code").toString().equals("200")) {
                // Body code 34 wipes local storage and preferences and installs a two-argument
                // Policy before throwing ACCESS_DENIED. Body code 32 installs a different
                // two-argument Policy. In both cases policy is no longer null afterwards.
                if (app != null && app.containsKey("code") && (Integer) app.get("code") == 34) {
                    wipeLocalStorageAndPreferences(context);
                    policy = new Policy(false, true);
                    throw new JalvaliaException(EError.ACCESS_DENIED);
                }
                if (app != null && app.containsKey("code") && (Integer) app.get("code") == 32) {
                    policy = new Policy(true, false);
                    throw new JalvaliaException(EError.ACCESS_DENIED);
                }
                if (app != null && app.containsKey("code") && (Integer) app.get("code") == 7) {
                    throw new JalvaliaException(EError.SIGNATURE_CHECK_ERROR).add("signature", signature);
                }
                // Any other parsable error body becomes UNKNOWN_ERROR with the HTTP code; an
                // unparsable one becomes SERVICE_UNAVAILABLE for 503 and UNKNOWN_ERROR otherwise.
                if (app != null) {
                    throw new JalvaliaException(EError.UNKNOWN_ERROR)
                                .add("http_code", out.get("code").toString());
                } else {
                    if (out.get("code").toString().equalsIgnoreCase("503")) {
                        throw new JalvaliaException(EError.SERVICE_UNAVAILABLE);
                    }
                    throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code", out.get("code").toString());
                }
            }

        }

        // Each flag defaults to false when its key is missing and otherwise follows
        // Boolean.parseBoolean of its text.
        boolean requirePasscode = (app.containsKey("require_passcode"))? Boolean.parseBoolean(app.get("require_passcode").toString()):false;
        boolean allowRootedDevice = (app.containsKey("allow_rooted_device"))? Boolean.parseBoolean(app.get("allow_rooted_device").toString()):false;
        boolean allowCredentials = (app.containsKey("allow_save_credentials")) ?
                Boolean.parseBoolean(app.get("allow_save_credentials").toString()) : false;

        // A missing key is only logged, and the sessionKey from any earlier verification stays in
        // use.
        if(app.get("key") == null) {
            Log.e(TAG, "Session key from the verify response map is null and unexpected");
        }
        else{
            sessionKey = app.get("key").toString();
        }

        String registrationMode = app.get("registration_mode").toString();

        policy = new Policy(requirePasscode, allowRootedDevice, allowCredentials, registrationMode);


        // Only a digits-only value is used: for example session_length "30" gives 30*60*1000 =
        // 1,800,000 ms added to the current time. Values such as "-5" or "30m" leave
        // sessionExpiration unchanged.
        Long sessExpMinutes;
        if(app.get("session_length") != null && !TextUtils.isEmpty(app.get("session_length").toString())
                && TextUtils.isDigitsOnly(app.get("session_length").toString()))
        {
            sessExpMinutes = Long.parseLong(app.get("session_length").toString());
            Long currentTime = System.currentTimeMillis();        // getting current time
            Long sessTime = sessExpMinutes*60*1000; // getting session length in milliseconds
            Long newTime = currentTime + sessTime;
            sessionExpiration = new Date(newTime);
        }
        // The whole verify map becomes the Application, and its log level is translated through
        // logLevelMap into the current log level.
        application = new Application(app);
        setCurrentLogLevel(logLevelMap.get(application.getLogLevel()));
        return app;
    }


    /**
     * Posts an optional tag and coordinates and returns the parsed JSON reply. Empty or null
     * arguments are left out of the request. Unlike most calls, it checks only the in-memory
     * token, not the one saved in preferences.
     */
    @Override
    @SneakyThrows
    public Map <String, Object> checkIn(String tag, String lat, String lon) throws JalvaliaException {
        if(authToken == null)
            throw new JalvaliaException(EError.INVALID_AUTH_TOKEN);

        Map <String, Object> paramsMap = new HashMap<>();
        if(!TextUtils.isEmpty(tag))
        {
            paramsMap.put("tag", tag);
        }

        if(!TextUtils.isEmpty(lat))
        {
            paramsMap.put("latitude", lat);
        }

        if(!TextUtils.isEmpty(lon))
        {
            paramsMap.put("longitude", lon);
        }

        Map<String, String> headersMap = buildHeaderMap(authToken);
        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getCheckInUrl(),
                EMethodType.POST.name(), paramsMap, headersMap,false);

        Map<String, Object> response = serviceCall.executeRequest();
        if(response == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(response.get("code").toString());
        String body = response.get("response").toString();
        // The body is parsed before the status check, so even an error body must be JSON for
        // handleError to be reached; a parse failure escapes through SneakyThrows.
        Map<String,Object> responseMap =  mapper.readValue(body,new TypeReference<Map<String, Object>>(){});

        if(httpCode != 200)
            Common.handleError(response.get("code").toString(), body);

        return responseMap;
    }


    /**
     * Fetches announcements, filtered by optional query parameters, and wraps each JSON object in
     * an Announcement. The sourceId value travels as the "object" parameter and objectType as
     * "id".
     */
    @Override
    public List <IAnnouncement> getAnnouncements(String sourceId, String objectType, boolean isCacheOnlyRequest) throws JalvaliaException {

        Map<String, String> headersMap = buildHeaderMap(getAuthToken());

        Map<String, Object> paramsMap = new HashMap<>();

        if(!TextUtils.isEmpty(sourceId))
        {
            paramsMap.put("object", sourceId);
        }

        if(!TextUtils.isEmpty(objectType))
        {
            paramsMap.put("id", objectType);
        }

        // Rejects the call before any network traffic when buildHeaderMap yields no non-null
        // Authorization header.
        if(headersMap.isEmpty() || !headersMap.containsKey("Authorization") || headersMap.get("Authorization") == null)
            throw new JalvaliaException(EError.MISSING_FIELD).add("Authorization Token");

        ServiceCall serviceCall = new ServiceCall(Utils.appendQueryParams(getAppUrl() + Constants.getAnnouncementsUrl(), paramsMap), EMethodType.GET.name(), null, headersMap, isCacheOnlyRequest);

        Map<String, Object> returnValue = serviceCall.executeRequest();
        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        // Both 204 and 404 mean "no announcements" and return an immutable empty list.
        if(httpCode == 204 || httpCode == 404)
            return Collections.emptyList();
        else if (httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }


        try {
            List<Map<String, Object>> announcements = mapper.readValue(response, typeListMap);
            if (announcements == null)
                throw new JalvaliaException(EError.UNKNOWN_ERROR);

            List<IAnnouncement> announcementList = new ArrayList<>(announcements.size());
            for (Map<String, Object> announcement : announcements) {
                announcementList.add(new Announcement(announcement));
            }
            return announcementList;
        }
        catch(Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR)
                    .add("code", returnValue.get("code").toString())
                    .add("exception", e.getMessage());
        }
    }

    /**
     * Pages through applications, optionally filtered by name query and category, and builds an
     * Application for each JSON object. The native parameter carries filterByPermissions.
     */
    @SneakyThrows
    @Override
    public List <IApplication> getAppList(int pageNumber, int pageSize, String appNameSearchQuery, String category, boolean filterByPermissions, boolean isCacheOnlyRequest)
    {
        if(Session.policy == null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);

        List<IApplication> applicationList = new ArrayList<IApplication>();
        Map<String, String> headersMap = buildHeaderMap(getAuthToken());
        Map<String, Object> paramsMap = new HashMap<>();

        // start is clamped at 0, and a non-positive pageSize becomes start+20. For example
        // pageNumber -3 with pageSize 0 gives start 0 and size 20, and pageNumber 5 with pageSize
        // 0 gives start 5 and size 25.
        paramsMap.put("start", pageNumber<0?0:pageNumber);
        paramsMap.put("size", pageSize<=0?Integer.parseInt(paramsMap.get("start").toString())+20:pageSize);

        if(!TextUtils.isEmpty(appNameSearchQuery))
        {
            paramsMap.put("q", appNameSearchQuery);
        }

        if(!TextUtils.isEmpty(category))
        {
            paramsMap.put("category", category);
        }

        paramsMap.put("native", filterByPermissions);

        ServiceCall serviceCall = new ServiceCall(Utils.appendQueryParams(getAppUrl() + Constants.getApps(),paramsMap) , EMethodType.GET.name(), null, headersMap, isCacheOnlyRequest);

        Map<String, Object> returnValue = serviceCall.executeRequest();
        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode == 204 || httpCode == 404)
            return Collections.emptyList();
        else if (httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }

        try {
            List<Map<String, Object>> applicationsMap = mapper.readValue(response, typeListMap);
            for(Map<String, Object> objects: applicationsMap)
            {
                applicationList.add(new Application(objects));
            }
        } catch(Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR)
                    .add("http_code", returnValue.get("code").toString())
                    .add("exception", e.getMessage());
        }
        return applicationList;
    }



    /**
     * Collects category names into a set, so duplicate names collapse and entries without a "name"
     * key are skipped.
     */
    @Override
    public Set<String> getCategories(boolean isCacheOnlyRequest) throws JalvaliaException {
        if(Session.policy == null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);

        Set<String> categories = new HashSet<String>();
        Map <String, String> headersMap = buildHeaderMap(getAuthToken());

        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getCategories(), EMethodType.GET.name(), null, headersMap, isCacheOnlyRequest);
        Map<String, Object> returnValue = serviceCall.executeRequest();
        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode == 204 || httpCode == 404)
            return Collections.emptySet();
        else if (httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }


        try {
            List<Map<String, Object>> categoriesMap = mapper.readValue(response, typeListMap);
            if(categoriesMap == null)
                throw new JalvaliaException(EError.UNKNOWN_ERROR);

            for (Map<String, Object> category : categoriesMap) {
                if (category.containsKey("name")) {
                    categories.add(category.get("name").toString());
                }
            }
        } catch(Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR)
                    .add("http_code", returnValue.get("code").toString())
                    .add("exception", e.getMessage());
        }
        return categories;
    }


    /**
     * Fetches the applications registered for the device and wraps each JSON object in an
     * Application; 204 or 404 yields an immutable empty list.
     */
    @Override
    public List <IApplication> getDeviceApplications(boolean isCacheOnlyRequest) throws JalvaliaException {
        if(Session.policy == null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);

        List<IApplication> Applications = new ArrayList<IApplication>();
        Map <String, String> headersMap = buildHeaderMap(getAuthToken());

        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getDeviceApplications(), EMethodType.GET.name(), null, headersMap, isCacheOnlyRequest);
        Map<String, Object> returnValue = serviceCall.executeRequest();

        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode == 204 || httpCode == 404)
            return Collections.emptyList();
        else if (httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }

        try {
            List<Map<String, Object>> applications = mapper.readValue(response, typeListMap);
            for (Map<String, Object> application : applications) {
                Applications.add(new Application(application));
            }
        }
        catch(Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR)
                    .add("http_code", returnValue.get("code").toString())
                    .add("exception", e.getMessage());
        }

        return Applications;
    }



    /**
     * pageNumber and pageOffset go out unchanged as start and size; unlike getAppList, nothing
     * here clamps or defaults them.
     */
    @Override
    public List <IPoll> getPolls(int pageNumber, int pageOffset, boolean isCacheOnlyRequest) throws JalvaliaException {

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("start", pageNumber);
        paramsMap.put("size", pageOffset);

        Map <String, String> headersMap = buildHeaderMap(getAuthToken());

        if(headersMap.isEmpty() || !headersMap.containsKey("Authorization") || headersMap.get("Authorization") == null)
            throw new JalvaliaException(EError.MISSING_FIELD).add("Authorization Token");

        ServiceCall serviceCall = new ServiceCall(Utils.appendQueryParams(getAppUrl() + Constants.getPollUrl(), paramsMap), EMethodType.GET.name(), null, headersMap, isCacheOnlyRequest);
        Map<String, Object> returnValue = serviceCall.executeRequest();
        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);


        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode == 204 || httpCode == 404)
            return Collections.emptyList();
        else if (httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }


        try {
            List<Map<String, Object>> polls = mapper.readValue(response, typeListMap);
            if (polls == null)
                throw new JalvaliaException(EError.UNKNOWN_ERROR);

            List<IPoll> pollList = new ArrayList<>(polls.size());
            for (Map<String, Object> poll : polls) {
                pollList.add(new Poll(poll));
            }
            return pollList;
        }
        catch(Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR)
                    .add("code", returnValue.get("code").toString())
                    .add("exception", e.getMessage());
        }
    }

    /**
     * Sends no auth headers and asks for a cache-only request. server_version holds the raw result
     * map, with code and response text, and no status check is made.
     */
    @Override
    public Map<String, Object> getVersionInfo() throws JalvaliaException {
        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getVersionUrl(), EMethodType.GET.name(), null, null,true);

        Map<String, Object> versionInfo = new HashMap<>();
        Map<String, Object> returnValue = serviceCall.executeRequest();

        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        versionInfo.put("server_version", returnValue);
        AppConfig cVersion = getClientVersionInfo();

        versionInfo.put("client_version", cVersion);
        return versionInfo;
    }

    /**
     * Revokes the current token on the server. Only after a 200 does it clear local state: the
     * verification flag (so the next getInstance re-verifies), the refresh alarm, the saved token
     * and the in-memory token.
     */
    @SneakyThrows
    @Override
    public void logout() {
        if(getAuthToken() == null)
            throw new JalvaliaException(EError.INVALID_AUTH_TOKEN);

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", getAuthToken());

        Map<String, String> headersMap = buildHeaderMap(getAuthToken());

        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getLogoutUrl(),
                EMethodType.POST.name(), paramsMap, headersMap, false);
        Map<String, Object> returnValue = serviceCall.executeRequest();

        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }
        else{
            Context context = instance.getApplicationContext();

            isVerificationDone=false;
            Utils.disableTokenAlarm(context);
            // The saved token is overwritten with null rather than removed; _getAuthToken treats
            // null and empty the same and then falls back to authToken, which the next line also
            // clears.
            mSharedPreferences.edit().putString("auth_token",null).apply();
            authToken =null;
        }
    }

    /**
     * Returns true whenever the call gets past the status check; the response body is not
     * inspected.
     */
    @Override
    public boolean recoverPassword(String usernameOrEmailId) throws JalvaliaException {
        if(TextUtils.isEmpty(usernameOrEmailId))
            throw new JalvaliaException(EError.MISSING_FIELD)
                    .add("username");

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("username", usernameOrEmailId);

        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Content-Type", "application/x-www-form-urlencoded");

        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getPasswordReset(), EMethodType.POST.name(), paramsMap, headersMap ,false);
        Map<String, Object> returnValue = serviceCall.executeRequest();
        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }

        return true;
    }

    /**
     * Registers the device for PIN-based access and returns the raw response body. A password is
     * required unless the provider is UNAUTHENTICATED. The email, lowercased, is sent as the
     * username.
     */
    @Override
    public String registerForPin(String firstName, String lastName, String email, String contactNumber, String password, String provisioningCode) throws JalvaliaException {

        if(Session.policy == null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);


        if(!mAuthenticationProvider.equals("UNAUTHENTICATED") && TextUtils.isEmpty(password))
            throw new JalvaliaException(EError.MISSING_FIELD)
                    .add("password");

        if(TextUtils.isEmpty(email))
            throw new JalvaliaException(EError.MISSING_FIELD)
                    .add("email");

        Map<String, Object> paramsMap = new HashMap<>();


        // A null first or last name is left out, but an empty string is still sent.
        if(firstName != null)
            paramsMap.put("first_name", firstName);

        if(lastName != null)
            paramsMap.put("last_name", lastName);

        paramsMap.put("platform", platform);

        paramsMap.put("device_uid", Common.getDeviceId(mContext));
        paramsMap.put("app_key", getAppKey());
        paramsMap.put("model", Build.MODEL == null? "Unknown": Build.MODEL);

        if(!TextUtils.isEmpty(password))
            paramsMap.put("password", password);

        if(!TextUtils.isEmpty(contactNumber))
            paramsMap.put("phone_number", contactNumber);

        if(!TextUtils.isEmpty(provisioningCode))
            paramsMap.put("source", provisioningCode);

        paramsMap.put("username", email.toLowerCase());

        Map<String, String> headersMap = new HashMap<String, String>();
        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getRegistration(), EMethodType.POST.name(), paramsMap, headersMap,false);
        Map<String, Object> returnValue = serviceCall.executeRequest();
        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }

        return response;
    }

    /**
     * Register an offline sync listener to get notifications of an offline sync.
     * @param offlineListener reference to the {@link OfflineListener}
     */
    @Override
    public void registerOfflineListener(OfflineListener offlineListener)
    {
        // Duplicates are detected with equals through contains, so the same listener is kept only
        // once.
        if(offlineListeners == null)
        {
            offlineListeners = new ArrayList<OfflineListener>();
        }

        if(offlineListeners.contains(offlineListener))
        {
            Log.d(TAG, "Listener already included in the list");
            return;
        }

        offlineListeners.add(offlineListener);
    }

    /**
     * Creates a user account and records a User built from the email and any roles in the reply.
     * No token is obtained or saved here, so a separate login is still needed for authenticated
     * calls.
     */
    @Override
    public IUser registerUser(String firstName, String lastName, String email, String contactNumber, String password, String pin, String provisioningCode) throws JalvaliaException {
        if(Session.policy == null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);

        if(!mAuthenticationProvider.equals("UNAUTHENTICATED") && TextUtils.isEmpty(password))
            throw new JalvaliaException(EError.MISSING_FIELD).add("password");

        if(TextUtils.isEmpty(email))
            throw new JalvaliaException(EError.MISSING_FIELD).add("email");

        try {
            Map<String, Object> paramsMap = new HashMap<>();

            if(firstName != null)
                paramsMap.put("first_name", firstName);

            if(lastName != null)
                paramsMap.put("last_name", lastName);

            paramsMap.put("platform", platform);
            paramsMap.put("device_uid", Common.getDeviceId(mContext));
            paramsMap.put("model", Build.MODEL == null? "Unknown": Build.MODEL);

            if(!TextUtils.isEmpty(password))
                paramsMap.put("password", password);

            if(!TextUtils.isEmpty(contactNumber))
                paramsMap.put("phone_number", contactNumber);

            if(!TextUtils.isEmpty(pin))
                paramsMap.put("pin", pin);

            if(!TextUtils.isEmpty(provisioningCode))
                paramsMap.put("source", provisioningCode);

            // Here the lowercased email is sent under "email", while registerForPin sends it under
            // "username".
            paramsMap.put("email", email.toLowerCase());

            Map<String, String> headersMap = new HashMap<String, String>();
            ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getUserRegistration(), EMethodType.POST.name(), paramsMap, headersMap,false);
            Map<String, Object> returnValue = serviceCall.executeRequest();
            if(returnValue == null)
                throw new JalvaliaException(EError.UNKNOWN_ERROR);

            int httpCode = Integer.valueOf(returnValue.get("code").toString());
            String response = returnValue.get("response").toString();

            if(httpCode != 200) {
                Common.handleError(returnValue.get("code").toString(), response);
            }

            Set<String> roles = null;

            Map<String, Object> responseMap =  mapper.readValue(response,new TypeReference<Map<String, Object>>(){});
            if(responseMap.containsKey("roles"))
                roles = new HashSet<>((List<String>)responseMap.get("roles"));


            User user = new User(this , email , roles);
            Common.user = user;

            if (user != null)
                loggedinUser = user;

            return user;
        }
        catch(Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            // JalvaliaExceptions from validation or handleError pass through unchanged; any other
            // exception, such as a JSON parse failure, is wrapped as UNKNOWN_ERROR.
            if (e instanceof JalvaliaException)
                throw (JalvaliaException) e;
            throw new JalvaliaException(EError.UNKNOWN_ERROR)
                    .add("exception", e.getMessage());

        }
    }

    /**
     * Copies the settings into static fields, so they outlive this object. A base URL such as
     * "base" is stored as "base/", which lets endpoint paths be appended directly.
     */
    private Session(Context context, String appName, String appUrl, String appKey, String appSecret, boolean appLog, boolean useRTokens){

        Common.mContext = context;
        Session.appName = appName;

        if(!appUrl.endsWith("/"))
            Session.appUrl = appUrl + "/";
        else
            Session.appUrl = appUrl;


        // With a null context no application context, preferences or token_url entry is set up;
        // later context-dependent steps check for this and skip their work.
        if(context != null) {
            Common.mContext = context;
            mApplicationContext = context.getApplicationContext();

            mSharedPreferences = ObscureSharedPreferences.getPrefs(context,context.getPackageName(), Context.MODE_PRIVATE);
            // The full token endpoint is saved so that code reading these preferences can reach it
            // without a Session.
            mSharedPreferences.edit().putString("token_url",Session.appUrl+Constants.getTokenUrl()).apply();

        }

        Session.appKey = appKey;
        Session.appSecret = appSecret;
        this.appLog = appLog;
        useRefreshToken=useRTokens;

        isVerificationDone = false;
    }




    /**
     * The token saved in preferences wins; when it is null or empty, the in-memory authToken is
     * returned, which may itself be null.
     */
    private static String _getAuthToken()
    {
        String _authToken = null;
        if(mSharedPreferences != null){
            _authToken = mSharedPreferences.getString("auth_token",null);
        }
        return TextUtils.isEmpty(_authToken)?authToken:_authToken;
    }

    private static String getAppKey()
    {
        return appKey;
    }


    private static String getAppSecret()
    {
        return appSecret;
    }


    /**
     * Use this function to check if a new build is found after the app has been upgraded
     *
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    private static void checkUpdateAvailable (Map<String, Object> app, android.content.Context mApplicationContext) throws android.content.pm.PackageManager.NameNotFoundException {
        // Compares the published bundle_version with the installed versionName, ignoring case. A
        // missing bundle_version means there is nothing to compare.
        String version =  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        if (app.get("bundle_version") == null){
            // no bundle version published, nothing to compare
        }
        else  if (!app.get("bundle_version").toString().equalsIgnoreCase(version)) {
            SharedPreferences settings = mApplicationContext.getSharedPreferences("installer_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = settings.edit();
            String shasumvalue = app.get("hash").toString();

            String key = settings.getString("hash_value", null);

            // The first time versions differ, hash_value is seeded with the installed version
            // name; an existing value is left untouched.
            if (key == null) {
                spEditor.putString("hash_value", version);
                spEditor.apply();
            }

            // only offer the update when the published state is PUBLISH
            boolean app_state = (app.containsKey("state")) ? (app.get("state").toString().equals("PUBLISH")) : false;
            // Only a published state sets the update flag and the download URI; any other state
            // clears both, along with the message.
            if (app_state ) {
                Log.v(TAG, "Application was not updated. Showing update dialog");
                String downloadUrl = app.get("downloadUri").toString();
                downloadUri = downloadUrl;
                errorForUpdate = "There is newer version of this application available, Update now?";
                updateAvailable = true;

            } else {
                Log.w(Session.class.getCanonicalName(), "Skipping update, app state: " + app.get("state"));
                downloadUri = "";
                errorForUpdate = "";
                updateAvailable = false;
            }
        }else {
            Log.v(TAG, "No Update available");
        }
    }

    /**
     * Identity data from the login response; getIdentityObject reads the key field value from it.
     */
    private static Map<String, Object> identityMap;

    /**
     * Runs verification, then records the authentication provider and SAML login URL, switches the
     * preference key, and checks for an app update. Failures inside getVerifyResponse propagate to
     * the caller, while failures in the later steps are logged and clear isVerificationDone.
     */
    private static void doVerify() throws JalvaliaException {

        Map<String, Object> app = getVerifyResponse();

        try{
            Context context = instance.getContext();

            if(app.containsKey("authentication_provider") && app.get("authentication_provider") != null){
                mAuthenticationProvider = app.get("authentication_provider").toString();
            }

            // When a SAML provider has a missing or empty login_url, the method returns early.
            // That skips the key switch and the update check while isVerificationDone stays true
            // from the verify response.
            if(mAuthenticationProvider.equals("SAML_PROVIDER")){
                if(app.get("login_url") == null)
                {
                    Log.e(TAG, "SAML endpoint not available from application verify response");
                    return;
                }
                else if(TextUtils.isEmpty(app.get("login_url").toString())){
                    Log.e(TAG, "Empty SAML endpoint from application verify response");
                    return;
                }
                samlUrl = app.get("login_url").toString();
            }

            if(context == null) {
                Log.d(TAG, "Can't continue because the context is null, wont happen when running on real devices, can happen when running using the mock android jar.");
            }
            else {
                // Switching the obscuring key and then reopening the preferences makes later reads
                // and writes use the session key.
                if (sessionKey != null) {
                    ObscureSharedPreferences.setNewKey(sessionKey);
                    mSharedPreferences = ObscureSharedPreferences.getPrefs(context, context.getPackageName(), Context.MODE_PRIVATE);
                }

                checkUpdateAvailable(app, context);
            }

        }catch(Exception e){
            Log.wtf(Session.class.getCanonicalName(), e);
            isVerificationDone=false;
        }
    }

    /**
     * Downloads an APK and, when the download succeeds, opens the package installer for it.
     * FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a non-activity context.
     * The hash is stored only when the app state is not PUBLISH.
     */
    private static void installApkFromURI(final android.content.Context mApplicationContext, String downloadURI, final String hash_value, final boolean state_publish) {
        // start asyncDownloader
        new DownloadService(mApplicationContext, new OnDownloadListener() {

            @Override
            public void onDownloadSuccess(String downloadedLocation) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(new File(downloadedLocation)), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplicationContext.startActivity(install);

                // store the hash in preferences only when the app state is not PUBLISH
                Context context = instance.getApplicationContext();
                SharedPreferences settings = context.getSharedPreferences("installer_prefs", Context.MODE_PRIVATE);


              if(!state_publish){
                    settings.edit().putString("hash_value",hash_value).apply();

                }
            }

            @Override
            public void onReceivedUnknownError() {
                Toast.makeText(mApplicationContext, "An unknown error occured while downloading", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDownloadFailed(int HTTPStatusCode, String errorMessage) {
                Toast.makeText(mApplicationContext, "Download Failed with message " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDownloadCancelled() {
                Toast.makeText(mApplicationContext, "The download was cancelled", Toast.LENGTH_SHORT).show();
            }

        }, downloadURI, appName, ".apk").execute();
    }

    /**
     * Installs an HTTP response cache under the app cache directory, sized from meta-data. The
     * default is 20*1024*1024 = 20,971,520 bytes, used whenever the meta-data value is missing or
     * not all digits. An installation failure is only logged.
     */
    @TargetApi(16)
    private static void installCache() {
        if (instance != null) {
            if (instance.getApplicationContext() == null) {
                Log.w(TAG, "HttpResponseCache may not be installed without a valid context ");
                return;
            }
            Long defaultCacheSize = 20 * 1024 * 1024L;
            // look in metadata if no found use default if found set that
            String cacheSizeStr = getManifestProperty(instance.getApplicationContext(), "com.belromex.cache");

            Long llCacheSize = 0L;

            if (!TextUtils.isEmpty(cacheSizeStr) && TextUtils.isDigitsOnly(cacheSizeStr))
                llCacheSize = Long.parseLong(cacheSizeStr);
            else {
                Log.e(TAG, "Invalid format for metadata key com.belromex.cache using default value of " + defaultCacheSize);
                llCacheSize = defaultCacheSize;
            }

            try {
                File httpCacheDir = new File(instance.getApplicationContext().getCacheDir(), "jalvalia-cache");
                long httpCacheSize = llCacheSize;
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (Exception e) {
                Log.i(TAG, "HTTP response cache installation failed:" + e);
            }
        }
    }

    /**
     * Throws SESSION_INITIALIZATION_REQUIRED until intialize has run. Every call made while the
     * verification flag is false triggers a verify request under verifyLock, and a failed
     * verification propagates through SneakyThrows.
     */
    @SneakyThrows
    public static ISession getInstance()
    {

        if(instance == null) {
            Log.e(TAG, "Can't call getInstance() before calling Session.initialize(ApplicationContext)");
            throw new JalvaliaException(EError.SESSION_INITIALIZATION_REQUIRED)
                    .add("name");
        }

        synchronized (verifyLock) {
            if (!isVerificationDone) {
                doVerify();
            }
        }

        return instance;
    }

    /**
     * Returns the meta-data value as text through String.valueOf. It returns null when the key is
     * absent or when any exception occurs, including the case of an app with no meta-data bundle.
     */
    public static String getManifestProperty(Context context, String metaDataName) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if(aBundle.containsKey(metaDataName))
                value = String.valueOf(aBundle.get(metaDataName));
        }catch (Exception e){
            Log.wtf(Session.class.getCanonicalName(), e);
        }
        return value;
    }

    /**
     * Reads and checks the required manifest entries, then delegates to the full intialize. A
     * missing SDKLog entry means logging off, and a missing refresh-token entry means refresh
     * tokens on.
     */
    @SneakyThrows
    public static void intialize(Context context)
    {
        String appName = getManifestProperty(context, APP_NAME_META_DATA);
        if(TextUtils.isEmpty(appName))
            throw new JalvaliaException(EError.MISSING_MANIFEST_ENTRIES).add(APP_NAME_META_DATA);

        String appUrl = getManifestProperty(context, APP_URL_META_DATA);
        if(TextUtils.isEmpty(appUrl))
            throw new JalvaliaException(EError.MISSING_MANIFEST_ENTRIES).add(APP_URL_META_DATA);

        String appKey = getManifestProperty(context, APP_KEY_META_DATA);
        if(TextUtils.isEmpty(appKey))
            throw new JalvaliaException(EError.MISSING_MANIFEST_ENTRIES).add(APP_KEY_META_DATA);

        String appSecret = getManifestProperty(context, APP_SECRET_META_DATA);
        if(TextUtils.isEmpty(appSecret))
            throw new JalvaliaException(EError.MISSING_MANIFEST_ENTRIES).add(APP_SECRET_META_DATA);

        boolean appLog = Boolean.parseBoolean(getManifestProperty(context, APP_PROTOCOL_LOG_META_DATA));

        boolean useRTokens = (getManifestProperty(context,APP_USE_REFRESH_TOKEN) == null) ? true : Boolean.parseBoolean(getManifestProperty(context,APP_USE_REFRESH_TOKEN)) ;



        // A missing entry keeps 120000 ms; a non-numeric value makes parseInt throw, which ends
        // initialization.
        CONNECTION_TIMEOUT = (getManifestProperty(context,APP_CONNECTION_TIMEOUT) == null) ? 120000 :
                Integer.parseInt(getManifestProperty(context,APP_CONNECTION_TIMEOUT));

        intialize(context, appName, appUrl, appKey, appSecret, appLog, useRTokens);
    }

    /**
     * Creates the instance only once, using double-checked locking on mutex; later calls with
     * different values are ignored. The cache, log file and log count setup all read the new
     * instance, so they must follow its construction.
     */
    public static void intialize(Context context, String appName, String appUrl, String appKey, String appSecret, boolean appLog, boolean useRToken) {

        if (instance == null) {
            synchronized (mutex) {
                if (instance == null) {
                    instance = new Session(context, appName, appUrl, appKey, appSecret, appLog, useRToken);

                    installCache();
                    setLogFile();
                    setLogCount();

                    // Without a context, cookies are kept in memory only. With one, a persistent
                    // store is installed unless some cookie handler is already set.
                    if(context == null)
                        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
                    else {
                        if (CookieHandler.getDefault() == null) {
                            PersistentCookieStore cookieStore = new PersistentCookieStore(context);
                            CookieHandler.setDefault(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
                        }

                        // register application UncaughtExceptionHandler
                        ExceptionHandler.register(context.getApplicationContext());
                    }

                }
            }
        }
    }

    public static boolean isIsVerificationDone() {
        return isVerificationDone;
    }

    /**
     * Saves the token, refresh token, expiry, username and password. expires_in is converted to
     * milliseconds here, so 3600 is stored as 3,600,000. Any failure, such as a missing
     * refresh_token, is rethrown as UNKNOWN_ERROR.
     */
    private static void persistCredentials(Map<String, Object> responseMap, String password) throws JalvaliaException {

        try {
            authToken = responseMap.get("access_token").toString();
            Long expiresIn = (Long.valueOf(responseMap.get("expires_in").toString())*1000);
            String refreshToken = responseMap.get("refresh_token").toString();

            Context context = instance.getApplicationContext();

            if(context != null) {
                ObscureSharedPreferences.Editor spEditor = ObscureSharedPreferences.getPrefs(context, context.getPackageName(), Context.MODE_PRIVATE).edit();

                spEditor.putString("auth_token", authToken);
                spEditor.putString("refresh_token", refreshToken);
                spEditor.putLong("token_expiration", expiresIn);
                spEditor.putLong("current_time",System.currentTimeMillis());
                spEditor.putString("email",user.getUsername());
                spEditor.putString("password",password);
                spEditor.apply();
            }
        }
        catch(Exception e)
        {
            Log.e(Session.class.getSimpleName(), e.getMessage());
            throw new JalvaliaException(EError.UNKNOWN_ERROR)

                    .add("http_code", String.valueOf(responseMap.get("code")))
                    .add("exception", e.getMessage());
        }
    }


    /**
     * Schedules a wake-up broadcast to the token refresh receiver, carrying both tokens and the
     * token URL. Request code 1 together with FLAG_CANCEL_CURRENT replaces any earlier pending
     * refresh, so only the latest login's alarm stays scheduled.
     */
    private static void setAlarmForToken(String authToken,String refreshToken,long expiresIn){
        Context context = instance.getApplicationContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, TokenRefreshReceiver.class);
        intent.putExtra("auth_token", authToken);
        intent.putExtra("refresh_token", refreshToken);
        intent.putExtra("token_url", appUrl + Constants.getTokenUrl());


        intent.setAction("com.jalvalia.action.tokenrefresh");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The alarm fires ALARM_LEAD_MS before expiry: with expires_in 3600, it is set for now +
        // 3,600,000 ms minus that lead.
        Long miliSeconds = System.currentTimeMillis() + (expiresIn * 1000) - TokenRefreshReceiver.ALARM_LEAD_MS;
        Log.d(TAG, "Alarm Set:" + miliSeconds);
        am.set(AlarmManager.RTC_WAKEUP, miliSeconds, pendingIntent);
    }

    /**
     * Takes the log count from meta-data when it is all digits; otherwise, when there is no
     * context, or on any exception, it uses 50.
     */
    private static void setLogCount() {
        try {
            Context cxt = instance.getApplicationContext();
            if (cxt == null) {
                Common.logCount = 50;
                Common.setLogCount(Common.logCount);
            }
            else {
                String strValue = getManifestProperty(cxt, "com.belromex.logcount");
                Integer logCount;
                if (!TextUtils.isEmpty(strValue) && TextUtils.isDigitsOnly(strValue))
                    logCount = Integer.parseInt(strValue);
                else
                    logCount = 50;
                Common.logCount = logCount;

                Common.setLogCount(Common.logCount);
            }
        }catch (Exception e) {
            Log.e(TAG, "An exception occured while determining the log count, aborting getting log count operation, using default value of 50", e);
            Common.setLogCount(50);
        }
    }


    /**
     * Does nothing once a log file is set. Otherwise it finds or creates hLog.json in the external
     * files directory, giving up quietly whenever the instance, context or directory is
     * unavailable.
     */
    private static void setLogFile() {
        if(Common.getLogFile() != null)
        {
            Log.d(TAG, "Log file has already been set with the name " + Common.getLogFile().getName() +  " and path " + Common.getLogFile().getAbsolutePath());
            return;
        }

        if(instance == null)
        {
            Log.e(TAG, "Can't initialize log file without an instance!");
            return;
        }

        if(instance.getApplicationContext() == null)
        {
            Log.e(TAG, "Can't initialize the log file without a context. Is this a test path?");
            return;
        }

        File Root = instance.getApplicationContext().getExternalFilesDir(null);
        if(Root == null)
        {
            Log.e(TAG, "Unable to get a handle on the external files directory, not setting the log file");
            return;
        }

        final File[] files;
        // The name match ignores case, so on a case-sensitive file system variants such as
        // HLOG.json also match, which is how more than one file can be found.
        files = Root.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String filename) {
                return (filename.equalsIgnoreCase("hLog.json"));
            }
        });

        if(files.length == 0) {
            File log = new File(Root, "hLog.json");

            try {
                if (log.createNewFile()) {
                    Log.i(TAG, "Successfully created the log file");
                }
            } catch (IOException e) {
               Log.e(TAG, "Failed to create the log file ", e);
                return;
            }

            Common.setLogFile(log);
        }else {
            if(files.length > 0)
                Log.i(TAG, "Found a file by the name " + files[0].getName() +" and with path " + files[0].getAbsolutePath());
            // Only the second match is deleted; the first match is always the one used.
            if(files.length > 1)
            {
                Log.e(TAG, "Multiple log files with the name log.json found in the files directory, trying to delete the second one.");
                if(files[1].delete())
                {
                    Log.i(TAG, "Successfully deleted duplicate log file - log.json found in the files directory");
                }
            }
            Common.setLogFile(files[0]);
        }
    }

    /**
     * Set to true by the schema load when any type is flagged as the identity object; it is never
     * cleared.
     */
    private static boolean hasIdentityObject;

    /**
     * Identity object type name from the login response; getIdentityObject returns null while it
     * is empty.
     */
    private static String identityObjectName;
    private static OnLoginComplete onLoginComplete;

    private static String downloadUri;

    /**
     * Verification listener stored for getSAMLAuthenticatorListener; nothing else in this class
     * calls it.
     */
    private static OnVerified mListener;


    public static void setmListener(OnVerified listener){
        mListener=listener;
    }
    private static String errorForUpdate;

    /**
     * Runs _login on a new thread and waits for it to finish. Any failure inside is logged and
     * turns into a null result rather than an exception. An interrupted wait returns whatever
     * loggedinUser holds at that moment.
     */
    public static IUser tryLogin(String login_username, String login_password,String pin, String samlAssertion) {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    Log.v(TAG,"Going for Login:"+!useRefreshToken);
                    loggedinUser = _login(login_username, login_password, pin, samlAssertion,null);
                }
                catch(Exception ex)
                {
                    Log.e(TAG, "Login failed");
                    loggedinUser = null;
                }
            }
        });
        t.start();

        try {
            t.join();
        }
        catch(InterruptedException ex)
        {
            ex.printStackTrace();
        }

        return loggedinUser;
    }

    /**
     * Posts the user list as JSON to the role endpoint and returns the raw result map. The
     * getInstance call can trigger a verification if the flag is clear.
     */
    @Override
    @SneakyThrows
    public Object addUserRole(String roleName, List<String> userNames) {
        if(TextUtils.isEmpty(roleName)){
            throw new JalvaliaException(EError.INVALID_INPUT).add("Missing role name",roleName);
        }

        Map<String, String> headersMap = buildHeaderMap(_getAuthToken());
        headersMap.put("Content-Type", "application/json");
        Map<String, Object> params = new HashMap<>();
        params.put("users", userNames);

        ServiceCall serviceCall = new ServiceCall(getInstance().getAppUrl() + Constants.getUserRoleUrl(roleName),
                EMethodType.POST.name(), params, headersMap, true);
        Map<String, Object> serviceReturnValue = serviceCall.executeRequest();

        if (serviceReturnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        if (Integer.parseInt(serviceReturnValue.get("code").toString()) != 200) {
            Common.handleError(serviceReturnValue.get("code").toString(), serviceReturnValue.get("response").toString());
        }

        return serviceReturnValue;
    }

    /**
     * THREAD_POOL_EXECUTOR lets this check-in run in parallel with other AsyncTasks instead of
     * queueing on the default serial executor.
     */
    @Override
    public void asyncCheckin(String tag, String lon, String lat, OnCheckIn listener) {
        AsyncCheckIn asyncCheckIn = new AsyncCheckIn(listener, tag,lon,lat);
        asyncCheckIn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the instance reference is dropped; tokens, policy and caches remain, and getInstance
     * throws until intialize runs again.
     */
    @Override
    public void clearAppSession() {
        instance = null;
    }

    /**
     * Sends the caller's credential map as JSON to the custom logout endpoint and, on a 200,
     * clears local session state exactly as logout does.
     */
    @Override
    public void customLogout(Map<String, Object> userCredentials) throws JalvaliaException {
        if(getAuthToken() == null)
            throw new JalvaliaException(EError.INVALID_AUTH_TOKEN);

        Map<String, String> headersMap = buildHeaderMap(getAuthToken());
        headersMap.put("Content-Type","application/json");
        ServiceCall serviceCall = new ServiceCall(getAppUrl() + Constants.getCustomLogout(),
                EMethodType.POST.name(), userCredentials, headersMap, false);
        Map<String, Object> returnValue = serviceCall.executeRequest();

        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();


        if(httpCode != 200)
            Common.handleError(returnValue.get("code").toString(), response);
        else{
            Context context = instance.getApplicationContext();
            isVerificationDone=false;
            Utils.disableTokenAlarm(context);
            mSharedPreferences.edit().putString("auth_token",null).apply();
            authToken =null;

        }

    }

    /**
     * Deletes one user's membership in a role. Both names must be non-empty, the user name is
     * appended to the role URL, and 204 or 404 is treated as success with an empty map.
     */
    @Override
    public Object deleteUserRole(String roleName, String userName) throws JalvaliaException{

        if(TextUtils.isEmpty(roleName)){
            throw new JalvaliaException(EError.INVALID_INPUT).add("Missing role name",roleName);
        }
        else if(TextUtils.isEmpty(userName)){
            throw new JalvaliaException(EError.INVALID_INPUT).add("Missing user name",userName);
        }

        Map<String, String> headersMap = buildHeaderMap(_getAuthToken());

        ServiceCall serviceCall = new ServiceCall(Utils.appendQueryParams(String.format(getInstance().getAppUrl()
                + Constants.getUserRoleUrl(roleName)+"/"+userName, null), null), EMethodType.DELETE.name(), null, headersMap, true);
        Map<String, Object> serviceReturnValue = serviceCall.executeRequest();

        if (serviceReturnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(serviceReturnValue.get("code").toString());
        String response = serviceReturnValue.get("response").toString();

        if (httpCode == 204 || httpCode == 404)
            return Collections.emptyMap();
        else if (httpCode != 200) {
            Common.handleError(serviceReturnValue.get("code").toString(), response);
        }

        return serviceReturnValue;
    }

    /**
     * Calls a named server function. A non-null parameter map makes it a JSON POST; a null map
     * makes it a GET. The response body is returned as text, unparsed.
     */
    @Override
    public Object executeFunction(String functionName, Map<String, Object> reqParams, boolean isCacheOnlyRequest) throws JalvaliaException {
        EMethodType methodType = reqParams != null ? EMethodType.POST : EMethodType.GET;

        Map<String, String> headersMap = buildHeaderMap(getAuthToken());

        if(headersMap.isEmpty() || !headersMap.containsKey("Authorization") || headersMap.get("Authorization") == null)
            throw new JalvaliaException(EError.MISSING_FIELD).add("Authorization Token");

        if(methodType.name().equals(EMethodType.POST.name()))
            headersMap.put("Content-Type", "application/json");

        ServiceCall serviceCall = new ServiceCall(String.format(getAppUrl() + Constants.getFunctionUrl(), functionName), methodType.name(), reqParams, headersMap, isCacheOnlyRequest);
        Map<String, Object> serviceReturnValue = serviceCall.executeRequest();

        if (serviceReturnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(serviceReturnValue.get("code").toString());
        String response = serviceReturnValue.get("response").toString();

        if (httpCode != 200) {
            Common.handleError(serviceReturnValue.get("code").toString(), response);
        }

        return serviceReturnValue.get("response");
    }

    @Override
    public Object executeService(String serviceName, Map<String, Object> reqParams, boolean isCacheOnlyRequest) throws JalvaliaException {
        return executeService(serviceName, reqParams, isCacheOnlyRequest, 1);
    }

    /**
     * Same flow as executeFunction but against the code-service URL, with headers from
     * HeaderContent. The request type is OR-ed with 4, so 1 becomes 5 and 4 stays 4.
     */
    @Override
    public Object executeService(String serviceName, Map<String, Object> reqParams, boolean isCacheOnlyRequest, int requestType) throws JalvaliaException {
        EMethodType methodType = reqParams != null ? EMethodType.POST : EMethodType.GET;

        Map<String, String> headersMap = HeaderContent.getHeadersMap(requestType | 4, getAuthToken());

        if(headersMap.isEmpty() || !headersMap.containsKey("Authorization") || headersMap.get("Authorization") == null)
            throw new JalvaliaException(EError.MISSING_FIELD).add("Authorization Token");

        ServiceCall serviceCall = new ServiceCall(String.format(getAppUrl() + Constants.getCodeServiceUrl(), serviceName), methodType.name(), reqParams, headersMap, isCacheOnlyRequest);
        Map<String, Object> serviceReturnValue = serviceCall.executeRequest();

        if (serviceReturnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(serviceReturnValue.get("code").toString());
        String response = serviceReturnValue.get("response").toString();

        if (httpCode != 200) {
            Common.handleError(serviceReturnValue.get("code").toString(), response);
        }

        return serviceReturnValue.get("response");
    }

    /**
     * Uses page 0 with the default size of 20, no filters, and a network (not cache-only) request.
     */
    @Override
    public List <IApplication> getAppList()
    {
        return getAppList(0, 0, null, null, false, false);
    }

    /**
     * Returns the raw result map (code and response) rather than parsed roles; 204 or 404 gives an
     * immutable empty map.
     */
    @Override
    public Map<String, Object> getAppRoles() throws JalvaliaException {

        Map<String, String> headersMap = buildHeaderMap(_getAuthToken());

        ServiceCall serviceCall = new ServiceCall(Utils.appendQueryParams(String.format(getInstance().getAppUrl() + Constants.getAppRolesURL(), null), null), EMethodType.GET.name(), null, headersMap, true);
        Map<String, Object> returnValue = serviceCall.executeRequest();

        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);

        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();

        if(httpCode == 204 || httpCode == 404)
            return Collections.emptyMap();
        else if (httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }

        return returnValue;
    }


    @Override
    public String getAppUrl() {
        return appUrl;
    }

    /**
     * Returns the raw result map (code and response) rather than parsed users; 204 or 404 gives an
     * immutable empty map.
     */
    @Override
    public Map<String, Object> getAppUsers() throws JalvaliaException {
        Map<String, String> headersMap = buildHeaderMap(_getAuthToken());

        ServiceCall serviceCall = new ServiceCall(Utils.appendQueryParams(String.format(getInstance().getAppUrl() + Constants.getAppUsersURL(), null), null), EMethodType.GET.name(), null, headersMap, true);
        Map<String, Object> returnValue = serviceCall.executeRequest();
        if(returnValue == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        int httpCode = Integer.parseInt(returnValue.get("code").toString());
        String response = returnValue.get("response").toString();
        if(httpCode == 204 || httpCode == 404)
            return Collections.emptyMap();
        else if (httpCode != 200) {
            Common.handleError(returnValue.get("code").toString(), response);
        }
        return returnValue;
    }

    @Override
    public IApplication getApplication() {
        return application;
    }

    /**
     * Set only when the constructor received a non-null context; otherwise null, which many
     * methods test before touching preferences.
     */
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    @Override
    public String getAuthToken() {
        return _getAuthToken();
    }

    @Override
    public String getAuthenticationProvider() {
        return mAuthenticationProvider;
    }


    @Override
    public Set<String> getCategories() throws JalvaliaException {
        return getCategories(false);
    }

    /**
     * Loads the schema when it is not cached and returns the type whose name matches exactly.
     * INVALID_OBJECT_TYPE is thrown when nothing matches or when the load returned 204, since that
     * leaves the cache null.
     */
    @Override
    public IClientObjectType getClientObjectType(String clientObjectTypeName) throws JalvaliaException {

        if(clientObjectTypes == null)
        {
            getClientObjectTypes();
        }

        if(clientObjectTypes == null)
        {
            throw new JalvaliaException(EError.INVALID_OBJECT_TYPE);
        }

        for(IClientObjectType type: clientObjectTypes)
        {
            if(type.getName().equals(clientObjectTypeName))
            {
                return type;
            }
        }

        throw new JalvaliaException(EError.INVALID_OBJECT_TYPE);
    }

    /**
     * The function returns the application schema. This is the cached version and the same is returned everywhere.
     * @return The application schema
     */
    @Override
    public Set<IClientObjectType> getClientObjectTypes() throws JalvaliaException
    {
        return _getClientObjectTypes(false);
    }

    @Override
    public Set<IClientObjectType> getClientObjectTypes(boolean isCacheOnlyRequest) throws JalvaliaException
    {
        return _getClientObjectTypes(isCacheOnlyRequest);
    }

    /**
     * Builds a new AppConfig from fixed constants on every call and logs it, so every call returns
     * equal data.
     */
    @Override
    public AppConfig getClientVersionInfo() {
        AppConfig appConfig=new AppConfig.Builder()
                .setJenkinsBuildNumber(NumberConstants.ZERO)
                .setBuildId("0")
                .setGitBranch("local")
                .setGitCommit("local")
                .setJobName("local")
                .build();
        Log.d(TAG,"appConfig:"+appConfig);

        return appConfig;
    }
    /**
     * This function gets the configuration data associated with an application
     *
     * @return Map<String, Object> - The configuration data associated with an application
     * @throws JalvaliaException
     */
    @Override
    public Map<String, Object> getConfigurationData(String clientObjectName) throws JalvaliaException {
        return getConfigurationData(clientObjectName, null);
    }

    /**
     * Authenticates with the app key and secret instead of a user token, so it works before login.
     * reqParams serve both as query parameters and as the request body; 204 or 404 gives an empty
     * map.
     */
    @Override
    public Map<String, Object> getConfigurationData(String clientObjectName, Map<String, Object> reqParams) throws JalvaliaException {
        if (TextUtils.isEmpty(clientObjectName))
            throw new JalvaliaException(EError.INVALID_INPUT).add("Missing client object name");

        Map<String, String> headersMap = buildHeaderMap(getAppKey() + "|" + getAppSecret());

        ServiceCall serviceCall = new ServiceCall(Utils.appendQueryParams(String.format(getInstance().getAppUrl() + Constants.getSearchClientObject(), clientObjectName), reqParams), EMethodType.GET.name(), reqParams, headersMap, true);
        Map<String, Object> configurationData = serviceCall.executeRequest();
        if (configurationData == null)
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        int httpCode = Integer.parseInt(configurationData.get("code").toString());
        String response = configurationData.get("response").toString();
        if (httpCode == 204 || httpCode == 404)
            return Collections.emptyMap();
        else if (httpCode != 200) {
            Common.handleError(configurationData.get("code").toString(), response);
        }
        return configurationData;
    }

    public Context getContext(){
        return Common.mContext;
    }

    /**
     * Fetches the logged-in user's identity object by the key-field value from the login response.
     * It returns null when the identity name, the schema, the key field or its value is missing.
     */
    @Override
    public IClientObject getIdentityObject() throws JalvaliaException {
        if(TextUtils.isEmpty(identityObjectName)) {
            Log.e(TAG, "Identity object undefined for current session");
            return null;
        }
        IClientObjectType identity = new ClientObjectType(identityObjectName);

        List<FieldMetadata> schema = identity.getSchema();

        if(schema==null || schema.isEmpty()){
            Log.e(TAG,"Schema for client object type null or empty");
            return  null;
        }

        if(!identityMap.containsKey(identity.getKeyField())) {
            Log.e(TAG,"Client object does not contain a key field");
            return null;
        }

        if(identityMap.get(identity.getKeyField())==null) {
            Log.e(TAG, "Key field for client object is null");
            return null;
        }

        return identity.get(String.valueOf(identityMap.get(identity.getKeyField())));
    }

    @Override
    public List<OfflineListener> getOfflineListeners() {
        return offlineListeners;
    }

    /**
     * Throws APP_VERIFICATION_REQUIRED until a verify response, or a verify error branch, has set
     * the policy.
     */
    public Policy getPolicy() throws JalvaliaException
    {
        if(policy==null)
            throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED);

        return policy;
    }

    public OnVerified getSAMLAuthenticatorListener(){
        return mListener;
    }

    @Override
    public String getSamlUrl() {
        return samlUrl;
    }

    @Override
    public Date getSessionExpiration() {
        return sessionExpiration;
    }

    /**
     * Throws a plain Exception when verification supplied no session key.
     */
    @Override
    public String getSessionKey() throws Exception {
        if(TextUtils.isEmpty(sessionKey))
            throw new Exception("Session key unavailable with application verification.");
        else
            return  sessionKey;
    }

    /**
     * Downloads the splash image for this app key into a byte array on a background thread. Any
     * failure yields null, and the listener is invoked from onPostExecute, on the main thread.
     */
    @Override
    public void getSplashImage(final boolean isCacheOnlyRequest, final OnImageDownload splashDownloader) {
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            public byte[] doInBackground(Void... params) {
                try {

                    ServiceCall getServiceCall = new ServiceCall(String.format(getAppUrl() + Constants.getSplashUrl(), appKey), EMethodType.GET.name(), null, null, isCacheOnlyRequest);
                    InputStream imageStream = getServiceCall.executeRequestForStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ByteStreams.copy(imageStream, byteArrayOutputStream);
                    imageStream.close();
                    return byteArrayOutputStream.toByteArray();
                }catch (Exception e){
                    Log.e(TAG,e.getLocalizedMessage(),e);
                    return null;
                }
            }

            @Override
            public void onPostExecute(byte[] result){
                super.onPostExecute(result);
                splashDownloader.onDownloadResult(result);
            }
        }.execute();
    }

    /**
     * Returns the cached user. Otherwise, if the policy allows saved credentials and both an email
     * and a password are stored, it logs in again with them through tryLogin. policy must be
     * non-null here.
     */
    @Override
    public IUser getUser()
    {
        if (loggedinUser != null) {
            return loggedinUser;
        }

        // Both stored values default to empty strings, so a missing email or password skips the
        // automatic login and returns null.
        if(policy.isAllowSaveCredential()) {
            String email = mSharedPreferences.getString("email", "");
            String pass = mSharedPreferences.getString("password", "");

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
                try {
                    loggedinUser = tryLogin(email,pass,null,null);
                    return loggedinUser;
                } catch (Exception e) {
                    e.printStackTrace();
                    loggedinUser = null;
                }
            }
        }

        return loggedinUser;
    }


    /**
     * Drops the token locally without telling the server and cancels the refresh alarm; the
     * verification flag is left unchanged. The saved token is removed here, where logout
     * overwrites it with null instead.
     */
    @Override
    public boolean invalidateSession() {
        if(instance == null) {
            throw new IllegalStateException("Session not initialized. Have you called Session.initialize()");
        }
        try {
            authToken=null;
            Utils.disableTokenAlarm(getApplicationContext());
            Context context=mContext;
            ObscureSharedPreferences mSharedPreferences= ObscureSharedPreferences.getPrefs(mContext, context.getPackageName(), Context.MODE_PRIVATE);
            mSharedPreferences.edit().remove("auth_token").apply();
            return true;
        }catch(Exception e){
            Log.e(TAG,"Failed to disable token alarm token request", e);
            return false;
        }
    }

    @Override
    public boolean isDebugLoggingEnabled() {
        return appLog;
    }

    @Override
    public boolean isHasIdentityObject() {
        return hasIdentityObject;
    }

    /**
     * Delegates to the five-argument overload with no PIN, SAML assertion or provider name.
     */
    @Override
    public IUser login(String login_username, String login_password) {
        return login(login_username , login_password ,null, null, null);
    }

    /**
     * Use this overloaded login function to login by passing values for
     * email/username and password. If required, pass the registration pin
     * as the third argument.
     *
     * @param login_username The user's name or email address used to login to the Application
     * @param login_password The user's password used to login to the Application
     * @param pin if required the registration pin used to login to the Application
     * @return the logged in user
     */
    @Override
    public IUser login(String login_username, String login_password, String pin) {
        return login(login_username, login_password, pin, null, null);
    }


    @Override
    public IUser login(String login_username, String login_password, String pin , String samlAssertion) {

        IUser user  =_login(login_username, login_password, pin, samlAssertion, null);

        return user;
    }

    @Override
    public IUser login(String login_username, String login_password, String pin , String samlAssertion,String samlProviderName) {

        IUser user  =_login(login_username, login_password, pin, samlAssertion,samlProviderName);

        return user;
    }
    /**
     * Allowed only when the verified application's registration mode is ANONYMOUS, where _login
     * sends no password; in any other mode it logs and returns null. application must already be
     * set by verification.
     */
    @Override
    public IUser loginWithEmail(String paramUsername) {
        if(application.getRegistrationMode().equals("ANONYMOUS")){
            return tryLogin(paramUsername,"",null,null);
        }
        else
        {
            Log.d("LoginWithEmail","Mode should be anonynous for login with email");
        }
        return null;
    }


    /**
     * Holds a single listener; registering another replaces the previous one.
     */
    public void registerLoginListener( OnLoginComplete listener){
        onLoginComplete=listener;
    }

    @Override
    public void unregisterOfflineListener(OfflineListener offlineListener) {
        if(offlineListeners == null || offlineListeners.isEmpty())
            return;


        // Returning right after the removal keeps the for-each from advancing over a modified
        // list, which would throw ConcurrentModificationException; only the first equal listener
        // is removed.
        for(OfflineListener listener : offlineListeners){
            if(listener.equals(offlineListener)) {
                Log.d(TAG,"Un-registering offline listener");
                offlineListeners.remove(offlineListener);
                return;
            }
        }

        Log.e(TAG, "Failed to find/un-register offline listener");
    }
}
