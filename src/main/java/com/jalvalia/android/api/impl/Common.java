/*
 * Shared base for the API classes: it holds process-wide static state (the Jackson mapper and its
 * type descriptors, the auth token, the current log level, the cached device id, and the log file
 * and count) and the static helpers that request code calls. A request typically gets its Bearer
 * Authorization header from buildHeaderMap and, on a non-success status, passes the status and
 * body to handleError, which never returns normally and throws a JalvaliaException chosen from the
 * body's numeric code. A 401 also clears the token and resets Session.isVerificationDone, and it
 * clears the stored preference only if mContext was set beforehand. Other helpers gate logging by
 * level, look for signs of a rooted device, and empty the app's local files and preferences.
 */
package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.jalvalia.android.api.ELogLevel;
import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IUser;
import com.jalvalia.android.preferences.ObscureSharedPreferences;
import com.jalvalia.android.utils.EError;


import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Class Common.
 */
public class Common {

    /**
     * The m context.
     */
    public static Context mContext;
    /**
     * The m application context. Not part of a client object type's JSON in the offline queue.
	 */
    @JsonIgnore
    public Context mApplicationContext;
    /**
     * The Constant APP_VERSION.
     */
    public static final String APP_VERSION = "app_version";
    /**
     * The Constant BUNDLE_VERSION.
     */
    public static final String BUNDLE_VERSION = "bundle_version";
    /**
     * The Constant APPLICATION_JSON.
     */
    public static final String APPLICATION_JSON = "application/json";
    /**
     * The Constant HAS_PARENT.
     */
    public static final String HAS_PARENT = "has_parent";
    /**
     * The Constant KEY.
     */
    public final String KEY = "key";
    /**
     * The Constant MEDIA_LINKS.
     */
    public final String MEDIA_LINKS = "mediaLinks";
    /**
     * Constant for the default page size.
     */
    public final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Constant for the default start index.
     */
    public final int DEFAULT_START_INDEX = 0;
    /**
     * Constant declaration for the Client Object Schema Definition parameter.
     */
    public static final String CLIENT_OBJECT_SCHEMA = "schema";
    /**
     * Constant declaration for the Client Object Name Definition parameter.
     */
    public static final String CLIENT_OBJECT_NAME = "name";
    /**
     * The Constant IDENTITY_OBJECT.
     */
    public static final String IDENTITY_OBJECT = "identity_object";
    /**
     * The Constant IDENTITY_OBJECT_BOOLEAN.
     */
    public static final String IDENTITY_OBJECT_BOOLEAN = "is_identity_object";
    /**
     * The Constant IDENTITY_OBJECT_NAME.
     */
    public static final String IDENTITY_OBJECT_NAME = "identity_client_object";
	/**
	 * The Constant ENABLE_OPTIMISTIC_LOCKING.
	 */
	public static final String ENABLE_OPTIMISTIC_LOCKING = "enable_optimistic_locking";

    /**
     * The Constant ENABLE_OFFLINE_WRITE.
     */
    public static final String ENABLE_OFFLINE_WRITE = "enable_offline_write";


    /**
     * The Constant SERVER_HASH_KEY.
     */
    public static final String SERVER_HASH_KEY = "hash";
    /**
     * The Constant LOCAL_HASH_KEY.
     */
    public static final String LOCAL_HASH_KEY = "hash_value";

    /**
     * The Constant SESSION_LENGTH.
     */
    public static final String SESSION_LENGTH = "session_length";

    /* bulk defines */
    public static final String BULK_UPLOAD_FORMAT = "format";
    public static final String GZIP = "gzip";

    public static IUser user;

    /**
     * One mapper is shared by handleError and by subclasses that parse response bodies. Nothing
     * here configures it, so it runs with Jackson's default settings.
     */
    public static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds the type descriptors below, which tell the mapper which generic container shapes to
     * produce, since a plain Class literal cannot carry type arguments.
     */
    public static final TypeFactory typeFactory = TypeFactory.defaultInstance();
    private static final String TAG = Common.class.getSimpleName();
	/**
	 * Logged when a write is queued in local storage instead of being sent, because the network is
	 * unavailable and the type allows offline sync.
	 */
	public static final String OFFLINE_ERROR_MESSAGE = "No connectivity could be established. Record will be written to local storage and synced when connectivity is available";

    /**
     * Declaration type of a Map with String keys and Object values.
     */
    public static final MapType typeMapStringObject = typeFactory.constructMapType(HashMap.class, String.class, Object.class);

    /**
     * Static List of Map<String,Object>
     */
    public static CollectionType typeListMap = typeFactory.constructCollectionType(ArrayList.class, typeFactory.constructType(HashMap.class));

    /**
     * Declaration type of a Map with String keys and List values.
     */
    public static final MapType typeMapListStringObject = typeFactory.constructMapType(HashMap.class,String.class, ArrayList.class);

    /**
     * The platform field set to release version of the OS currently running on the device.
     */
    public static final String platform = (Build.VERSION.RELEASE == null) ? "4.4.1" : Build.VERSION.RELEASE;

    /**
     * The log count.
     */
    public static Integer logCount;

    /**
     * The log file.
     */
    private static File logFile;
    /**
     * The log file name.
     */
    public static final String logFileName = "hLog.json";


    /**
     * The auth token.
     */
    public static String authToken;

    /**
     * The cached device id.
     */
    private static String DEVICE_ID;

    /**
     * The accepted file formats.
     */
    public static final Set<String> acceptableFileFormats = ImmutableSet.of("json", "csv");

    /**
     * The log level map links human-friendly terms with enumerated integer.
     */
    public static final Map<ELogLevel, Integer> logLevelMap;

    static {
        // The Guava builder's build() gives an immutable map, so the level numbers are fixed once
        // the class is initialised. The numbers rise with severity, from TRACE 1 to FATAL 5, which
        // matches the comparison in shouldBeLogged: a message passes when its number is at least
        // the current level.
        ImmutableMap.Builder<ELogLevel, Integer> logLevels = new ImmutableMap.Builder<>();
        logLevels.put(ELogLevel.TRACE, 1);
        logLevels.put(ELogLevel.DEBUG, 2);
        logLevels.put(ELogLevel.WARNING, 3);
        logLevels.put(ELogLevel.ERROR, 4);
        logLevels.put(ELogLevel.FATAL, 5);
        logLevelMap = logLevels.build();
    }

    /**
     * The current log level. Set to new value using setCurrentLogLevel method.
     */
    private static Integer currentLogLevel = null;


    /**
     * ExecShell class is used to run shell commands.
     */
    public static class ExecShell {

        /**
         * Used for the per-line debug output only. The error paths in executeCommand log under the
         * outer class's TAG instead.
         */
        private String LOG_TAG = ExecShell.class.getName();

        /**
         * With a private constructor, only code inside Common can create an ExecShell, as
         * checkRootMethod3 does.
         */
        private ExecShell() {
        }

        /**
         * The Enum for Shell Commands to be run.
         */
        public enum SHELL_CMD {
            /**
             * The array goes straight to Runtime.exec, so no shell parses it: the first element is
             * the program and the rest are its arguments. The which program prints the path of su
             * when it finds one and prints nothing otherwise.
             */
            check_su_binary(new String[] { "/system/xbin/which", "su" }),
            /**
             * This semicolon ends the constant list so the enum can declare its field and
             * constructor.
             */
            ;

            /**
             * Argument vector handed unchanged to Runtime.exec by executeCommand.
             */
            public String[] command;

            SHELL_CMD(String[] command) {
                this.command = command;
            }
        }

        /**
         * Executes the command.
		 *
		 * @param command the command
		 * @return the list of strings to be returned from the BufferReader.
		 */
        public List<String> executeCommand(SHELL_CMD command) {

            String line;
            // Holds the lines of standard output in the order they are read. It is returned even
            // when a read fails partway, so callers may get a partial list.
            List<String> fullResponse = new ArrayList<>();
            Process localProcess = null;
            try {
                // Throws when the program cannot be started, for example when /system/xbin/which
                // does not exist. That case returns null, which checkRootMethod3 treats as not
                // rooted.
                localProcess = Runtime.getRuntime().exec(command.command);
            } catch (Exception e) {
                Log.e(TAG,"Failed to execute command "+command.name(),e);
                return null;
            }

            // Only standard output is read. Anything the command writes to standard error never
            // becomes a line in the result.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(localProcess.getInputStream()));
            try {
                // readLine returns null at end of stream, once the process closes its output,
                // which ends the loop.
                while ((line = in.readLine()) != null) {
                    Log.d(LOG_TAG, "--> Line received: " + line);
                    fullResponse.add(line);
                }
            } catch (Exception e) {
                // A failed read is logged and not rethrown, so the lines collected before it are
                // still returned.
                Log.e(TAG,e.getLocalizedMessage(),e);
            }
            Log.d(LOG_TAG, "--> Full response was: " + fullResponse);

            return fullResponse;
        }

    }

    /**
     * Checks if is rooted.
     *
     * @return true, if is rooted
     */
    public static boolean isRooted() {

        // The checks short-circuit in order of cost. The third one starts a process and runs only
        // when the build-tag and file checks are both false.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    /**
     * Check root method 1.
     *
     * @return true, if successful
     */
    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Build.TAGS holds "test-keys" on builds signed with test keys instead of release keys.
        // The null check covers devices that report no tags.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Check root method 2.
     *
     * @return true, if successful
     */
    private static boolean checkRootMethod2() {
        try {
            // exists returns false when the file is absent. The catch turns a thrown exception,
            // such as a SecurityException, into a false result.
            File file = new File("/system/app/Superuser.apk");
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check root method 3.
     *
     * @return true, if successful
     */
    private static boolean checkRootMethod3() {
        List<String> response = new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary);
        // Any output from which means su was found. A null result (the command failed to start)
        // and an empty result (nothing found) both count as not rooted.
        return response != null && !response.isEmpty();
    }

    /**
     * Handle error.
     *
     * @param httpCode  the http code
     * @param jsonError the json error
     * @throws com.jalvalia.android.api.JalvaliaException the jalvalia exception
     */
    public static void handleError(String httpCode, String jsonError) throws JalvaliaException {
        Map<String, Object> errorMessageMap = null;
        try {
            // The body must be a JSON object. Anything else, such as HTML or empty text, fails
            // here and becomes UNKNOWN_ERROR carrying the status and the raw body. Because this
            // runs before the 401 and 503 checks below, those checks only apply to bodies that
            // parse.
            errorMessageMap = mapper.readValue(jsonError, typeMapStringObject);
            Log.w(Common.class.getSimpleName(), jsonError);
        } catch (Exception ex) {
            Log.e(Common.class.getSimpleName(), ex.getMessage(), ex);
            throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code", httpCode).add("exception", "Problem parsing response : " + jsonError);
        }

        // On 401 the token is cleared in the stored preferences and in the static field, the token
        // alarm is turned off, and Session.isVerificationDone is reset. Control then falls
        // through, so the body's code still chooses the exception.
        if ("401".equalsIgnoreCase(httpCode)) {
            if (mContext != null) {
                final SharedPreferences prefs = ObscureSharedPreferences.getPrefs(mContext, mContext.getPackageName(), Context.MODE_PRIVATE);
                // apply() changes the in-memory preferences at once and writes them to disk in the
                // background, so a later read in this process already sees no token.
                prefs.edit().putString("auth_token", null).apply();
                Utils.disableTokenAlarm(mContext);
            }
            Session.isVerificationDone = false;
            authToken = null;
        }

        // A 503 wins over whatever code the body holds, because this throw happens before the code
        // lookup.
        if ("503".equalsIgnoreCase(httpCode)) {
            throw new JalvaliaException(EError.SERVICE_UNAVAILABLE);
        }

        // The cast needs the body's code to be a JSON integer. For an Object target, Jackson turns
        // such numbers into Integer. Example: status "400" with body {"code":4} throws
        // MISSING_REQUIRED_FIELD with http_code "400", while {"code":99} lands in default as
        // UNKNOWN_ERROR. The parsed map is attached in every case.
        if (errorMessageMap != null && errorMessageMap.containsKey("code")) {
            switch ((Integer) errorMessageMap.get("code")) {
                case 0:
                    throw new JalvaliaException(EError.ACCESS_DENIED, errorMessageMap).add("http_code", httpCode);
                case 1:
                    throw new JalvaliaException(EError.NO_OBJECTS, errorMessageMap).add("http_code", httpCode);
                case 2:
                    throw new JalvaliaException(EError.NO_OBJECT, errorMessageMap).add("http_code", httpCode);
                case 3:
                    throw new JalvaliaException(EError.MISSING_INPUT, errorMessageMap).add("http_code", httpCode);
                case 4:
                    throw new JalvaliaException(EError.MISSING_REQUIRED_FIELD, errorMessageMap).add("http_code", httpCode);
                case 5:
                    throw new JalvaliaException(EError.QUERY_ERROR, errorMessageMap).add("http_code", httpCode);
                case 6:
                    throw new JalvaliaException(EError.OBJECT_EXISTS, errorMessageMap).add("http_code", httpCode);
                case 7:
                    throw new JalvaliaException(EError.SIGNATURE_CHECK_ERROR, errorMessageMap).add("http_code", httpCode);
                case 8:
                    throw new JalvaliaException(EError.USER_CREATE_ERROR, errorMessageMap).add("http_code", httpCode);
                case 9:
                    throw new JalvaliaException(EError.SAVE_ERROR, errorMessageMap).add("http_code", httpCode);
                case 10:
                    throw new JalvaliaException(EError.WRONG_FORMAT, errorMessageMap).add("http_code", httpCode);
                case 11:
                    throw new JalvaliaException(EError.APP_VERIFICATION_REQUIRED, errorMessageMap).add("http_code", httpCode);
                case 12:
                    throw new JalvaliaException(EError.INVALID_CLIENT, errorMessageMap).add("http_code", httpCode);
                case 13:
                    throw new JalvaliaException(EError.AUTHENTICATION_FAILURE, errorMessageMap).add("http_code", httpCode);
                case 14:
                    throw new JalvaliaException(EError.ADMIN_REQUIRED, errorMessageMap).add("http_code", httpCode);
                case 15:
                    throw new JalvaliaException(EError.INVALID_DEVICE, errorMessageMap).add("http_code", httpCode);
                case 16:
                    throw new JalvaliaException(EError.MISSING_SERVER, errorMessageMap).add("http_code", httpCode);
                case 17:
                    throw new JalvaliaException(EError.UNEXPECTED_OBJECT_COUNT, errorMessageMap).add("http_code", httpCode);
                case 18:
                    throw new JalvaliaException(EError.SERVICE_INVOCATION_ERROR, errorMessageMap).add("http_code", httpCode);
                case 19:
                    throw new JalvaliaException(EError.APP_DOWNLOAD_ERROR, errorMessageMap).add("http_code", httpCode);
                case 20:
                    throw new JalvaliaException(EError.MISSING_KEY_FIELD_ON_SERVICE, errorMessageMap).add("http_code", httpCode);
                case 21:
                    throw new JalvaliaException(EError.UNSUPPORTED_OPERATION, errorMessageMap).add("http_code", httpCode);
                case 22:
                    throw new JalvaliaException(EError.INVALID_INPUT, errorMessageMap).add("http_code", httpCode);
                case 23:
                    throw new JalvaliaException(EError.SERVICE_TEST_ERROR, errorMessageMap).add("http_code", httpCode);
                case 24:
                    throw new JalvaliaException(EError.UNEXPECTED_ERROR, errorMessageMap).add("http_code", httpCode);
                case 25:
                    throw new JalvaliaException(EError.APP_UNAVAILABLE, errorMessageMap).add("http_code", httpCode);
                case 26:
                    throw new JalvaliaException(EError.MISSING_CONFIGURATION, errorMessageMap).add("http_code", httpCode);
                case 27:
                    throw new JalvaliaException(EError.PIN_FAILURE, errorMessageMap).add("http_code", httpCode);
                case 28:
                    throw new JalvaliaException(EError.INVALID_AUTH_TOKEN, errorMessageMap).add("http_code", httpCode);
                case 29:
                    throw new JalvaliaException(EError.SEARCH_TERM_ERROR, errorMessageMap).add("http_code", httpCode);
                case 30:
                    throw new JalvaliaException(EError.GENERIC_ERROR_STRING, errorMessageMap).add("http_code", httpCode);
                case 31:
                    throw new JalvaliaException(EError.CHILD_REFERENCE_ERROR, errorMessageMap).add("http_code", httpCode);
                case 32:
                    throw new JalvaliaException(EError.USER_LOCKED, errorMessageMap).add("http_code", httpCode);
                case 33:
                    throw new JalvaliaException(EError.OBJECT_NOT_DELETEABLE, errorMessageMap).add("http_code", httpCode);
                case 34:
                    throw new JalvaliaException(EError.USER_DEVICE_REMOTE_WIPE_LOCKED, errorMessageMap).add("http_code", httpCode);
                case 35:
                    throw new JalvaliaException(EError.INVALID_FIELD_ON_SERVICE, errorMessageMap).add("http_code", httpCode);
                case 36:
                    throw new JalvaliaException(EError.INVALID_METADATA, errorMessageMap).add("http_code", httpCode);
                case 37:
                    throw new JalvaliaException(EError.REGISTERED_USER, errorMessageMap).add("http_code", httpCode);
                case 38:
                    throw new JalvaliaException(EError.INVALID_APP, errorMessageMap).add("http_code", httpCode);
                case 39:
                    throw new JalvaliaException(EError.INVALID_RELATIONSHIP, errorMessageMap).add("http_code", httpCode);
                case 40:
                    throw new JalvaliaException(EError.MISSING_MANIFEST_ENTRIES, errorMessageMap).add("http_code", httpCode);
                case 41:
                    throw new JalvaliaException(EError.REQUEST_ERROR, errorMessageMap).add("http_code", httpCode);
                case 42:
                    throw new JalvaliaException(EError.MISSING_FIELD, errorMessageMap).add("http_code", httpCode);
                case 43:
                    throw new JalvaliaException(EError.INVALID_OBJECT_TYPE, errorMessageMap).add("http_code", httpCode);
                case 44:
                    throw new JalvaliaException(EError.DATA_FORMAT_ERROR, errorMessageMap).add("http_code", httpCode);
                default:
                    throw new JalvaliaException(EError.UNKNOWN_ERROR, errorMessageMap).add("http_code", httpCode);
            }

        } else {
            // Reached when the body parsed but has no code key, for example {"message":"x"}. The
            // result is UNKNOWN_ERROR with the status and a fixed text, without the parsed map.
            throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code", httpCode).add("exception", "Unknown Error");
        }
    }

    /**
     * Sets the current log level.
     *
     * @param currentLogLevel the new current log level
     */
    public static void setCurrentLogLevel(Integer currentLogLevel) {
        // Setting null turns logging off completely, since shouldBeLogged then returns false for
        // every level.
        Common.currentLogLevel = currentLogLevel;
    }

    /**
     * Gets the current log level.
     *
     * @return the current log level
     */
    private static Integer getCurrentLogLevel() {
        return Common.currentLogLevel;
    }

    /**
     * Should be logged.
     *
     * @param logLevel the log level
     * @return true, if successful
     */
    public static boolean shouldBeLogged(Integer logLevel) {
        if (getCurrentLogLevel() == null) {
            return false;
        }
        // Example: with the current level at 3, a message at 4 passes (4 >= 3) and a message at 2
        // is dropped.
        return (logLevel >= getCurrentLogLevel());
    }

    /**
     * Build the header map with Authorization parameter including the auth token.
     *
     * @param token The auth token
     * @return the Map of key-val with Authorization Bearer Token
     * @throws com.jalvalia.android.api.JalvaliaException If the auth token is null throws JalvaliaException with JalvaliaError INVALID_AUTH_TOKEN.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> buildHeaderMap(String token) throws JalvaliaException
    {
        // V lets callers take the result as Map<String,Object> or Map<String,String> without a
        // cast. The only value ever stored is a String, so V has to be String or a supertype of it
        // for later reads to work. Each call returns a new mutable map, so callers can add headers
        // such as Content-Type or If-Match.
        Map<String, V> header = new HashMap<>();
        if (token != null)
        {
            // Example: the token "abc" gives the header value "Bearer abc".
            header.put("Authorization", (V) ("Bearer " + token));
        }
        else
        {
            // Only null is rejected. An empty token passes and produces the value "Bearer " with
            // nothing after it.
            throw new JalvaliaException(EError.INVALID_AUTH_TOKEN);
        }
        return header;
    }

    /**
     * Deletes the files, but not the folders, under the files dir, the cache dir, and the
     * shared_prefs and databases folders of the app's data dir, in that order. Any exception stops
     * the remaining steps and is logged through Log.wtf. If the package lookup fails, for example,
     * the first two folders have already been emptied.
     */
    public static void wipeLocalStorageAndPreferences(Context context)
    {
        try{
            File dir = context.getFilesDir();
            if(dir.exists())
                deleteAllFiles(dir);

            dir = context.getCacheDir();
            if(dir.exists())
                deleteAllFiles(dir);

            // shared_prefs and databases are the standard folders under the app's data dir for
            // SharedPreferences files and SQLite databases. They are located through the package's
            // ApplicationInfo rather than through a Context getter.
            File data = new File(getApplicationInfo(context).dataDir, "shared_prefs");
            if (data.exists() && data.isDirectory())
                deleteAllFiles(data);

            data = new File(getApplicationInfo(context).dataDir, "databases");
            if (data.exists() && data.isDirectory())
                deleteAllFiles(data);
        }
        catch(Exception e){
            Log.wtf(Common.class.getCanonicalName(),e);
        }

    }

    /**
     * Delete all files.
     *
     * @param root the root
     */
    private static void deleteAllFiles(File root) {
        // listFiles returns null when root is not a directory or cannot be read, and that is
        // skipped. The method recurses into subfolders but deletes only files, so the folder tree
        // stays in place. A file that fails to delete is logged and the loop carries on.
        File[] files = root.listFiles();
        if (files != null && files.length > 0)
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                } else {
                    if (f.delete())
                        Log.i(TAG, "File " + f.getName() + " was successfully deleted");
                    else
                        Log.e(TAG, "Failed to delete file " + f.getName());
                }
            }
    }

    /**
     * Flag 0 asks for no extra package details. Looking up the app's own package name can still
     * throw NameNotFoundException, which wipeLocalStorageAndPreferences catches.
     */
    private static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context
                .getPackageManager()
                .getPackageInfo(context.getPackageName(), 0)
                .applicationInfo;
    }

    /**
     * Suppresses the lint warning for reading hardware identifiers (the serial number and
     * ANDROID_ID).
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // The id is cached in a static field after the first non-empty result, so context is used
        // at most on the first call, and only on Q and later.
        if (!Strings.isNullOrEmpty(DEVICE_ID)) return DEVICE_ID;
        // The source depends on the SDK level: Build.SERIAL below O, Build.getSerial() from O up
        // to just below Q, and Settings.Secure.ANDROID_ID from Q on. Build.getSerial() throws
        // SecurityException when the app lacks the phone-state permission, and nothing here
        // catches it.
        DEVICE_ID = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Build.SERIAL : Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Build.getSerial() : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id falls back to a random UUID. That id lives only in memory, so a new process
        // may get a different one. An empty id is returned as it is, but the check above treats
        // empty as not cached, so the next call computes it again.
        DEVICE_ID = DEVICE_ID != null? DEVICE_ID : UUID.randomUUID().toString();
        return DEVICE_ID;
    }

    /**
     * Plain static accessors for the shared log state. logFile is private, so other classes reach
     * it only through getLogFile and setLogFile.
     */
    public static Integer getLogCount() {
		return Common.logCount;
	}

	public static void setLogCount(Integer logCount) {
		Common.logCount = logCount;
	}

	public static File getLogFile() {
		return Common.logFile;
	}

	public static void setLogFile(File logFile) {
		Common.logFile = logFile;
	}

}
