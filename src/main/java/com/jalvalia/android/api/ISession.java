package com.jalvalia.android.api;

import com.jalvalia.android.api.listeners.OfflineListener;
import com.jalvalia.android.api.listeners.OnCheckIn;
import com.jalvalia.android.api.listeners.OnImageDownload;
import com.jalvalia.android.config.AppConfig;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Session-level entry point: authentication, application and configuration queries, service calls,
 * check-in and offline listeners.
 */
public interface ISession {

	/**
	 * Login to the application by providing the username and password.
	 *
	 * @param username
	 *            Username.
	 * @param password
	 *            Password.
	 * @return user object
	 */
	IUser login(String username, String password);

	/**
	 * Login to the application by providing the credentials
	 *
	 * @param username
	 *            Username
	 * @param password
	 *            Password
	 * @param deviceId
	 * @return user object
	 */
	IUser login(String username, String password, String deviceId);

	/**
	 * Login to the application by providing the credentials
	 *
	 * @param username
	 *            Username
	 * @param password
	 *            Password
	 * @param deviceId
	 * @param systemLocale
	 * @return user object
	 */
	IUser login(String username, String password, String deviceId, String systemLocale);

	/**
	 * Login to the application by providing the credentials
	 *
	 * @param username
	 *            Username
	 * @param password
	 *            Password
	 * @param deviceId
	 * @param systemLocale
	 * @param timeZone
	 * @return user object
	 */
	IUser login(String username, String password, String deviceId, String systemLocale, String timeZone);

	/**
	 * Takes a response map and can throw JalvaliaException, unlike logout() and the login methods,
	 * which declare no checked exception.
	 */
	void customLogout(Map<String, Object> mapResponse) throws JalvaliaException;

	/**
	 * Login to the application by providing an email.
	 *
	 * @param emailId
	 *            Email.
	 * @return user object
	 */
	IUser loginWithEmail(String emailId);

	/**
	 * Logs out the currently logged in user. See also
	 * {@link #invalidateSession()}
	 */
	void logout();

	/**
	 * This method acts as a local logout.
	 */
	boolean invalidateSession();

	/**
	 * This method returns the object of currently loggedIn user.
	 * @return Object of user.
	 */
	IUser getUser();

	/**
	 * This method returns the session key for logged in user.
	 * @return Session key string.
	 */
	String getSessionKey() throws Exception;

	/**
	 * Fetches the users of the application.
	 * @return Map of application users.
	 */
	Map<String, Object> getAppUsers() throws JalvaliaException;

	/**
	 * This method queries the list of applications that are available to log
	 * into.
	 *
	 * @return {@link List} of {@link IApplication} objects.
	 */
	List<IApplication> getAppList();

	/**
	 * Register user object.
	 *
	 * @param firstName
	 *            First name.
	 * @param lastName
	 *            Last name.
	 * @param email
	 *            Email, which becomes the user name.
	 * @param contactNumber
	 *            Phone number.
	 * @param password
	 *            Password.
	 * @param pin
	 *            Registration pin, if any.
	 * @param provisioningCode
	 *            Provisioning code, sent as the registration's source.
	 * @return The registered user.
	 */
	IUser registerUser(String firstName, String lastName, String email, String contactNumber, String password,
			String pin, String provisioningCode) throws JalvaliaException;

	/**
	 * The applications query the server whether a set of classes are available
	 * and the encoding of the entities for a class
	 *
	 * @param refresh
	 *            Refresh
	 * @return {@link Set} of {@link IClientObjectType} objects
	 */
	Set<IClientObjectType> getClientObjectTypes(boolean refresh) throws JalvaliaException;

	/**
	 * No-argument form of getClientObjectTypes(boolean).
	 */
	Set<IClientObjectType> getClientObjectTypes() throws JalvaliaException;

	/**
	 * Get the categories of the user.
	 *
	 * @return Set of category IDs.
	 */
	Set<String> getCategories() throws JalvaliaException;

	/**
	 * Get the categories the user is associated with.
	 *
	 * @param additiveAttribute
	 */
	Set<String> getCategories(boolean additiveAttribute) throws JalvaliaException;

	/**
	 * @return AppConfig: the version info of the client app.
	 */
	AppConfig getClientVersionInfo();

	/**
	 * Execute the named service.
	 *
	 * @param serviceName
	 * @param serviceParams
	 * @param asJob
	 * @param timeout
	 * @throws JalvaliaException
	 */
	Object executeService(String serviceName, Map<String, Object> serviceParams, boolean asJob, int timeout)
			throws JalvaliaException;
	/**
	 * Same as the four-argument form, without a timeout.
	 */
	Object executeService(String serviceName, Map<String, Object> serviceParams, boolean asJob) throws JalvaliaException;


	/**
	 * Takes the same arguments as executeService(String, Map, boolean).
	 */
	Object executeFunction(String serviceName, Map<String, Object> serviceParams, boolean asJob) throws JalvaliaException;

	/**
	 * Paged and filtered overload of getAppList(); pageNumber and pageSize bound the page, the
	 * search query matches app names, and the category narrows the list.
	 */
	List<IApplication> getAppList(final int pageNumber, final int pageSize,
			String appNameSearchQuery, String category, boolean filterByPermissions, boolean isCacheOnlyRequest);

	/**
	 *
	 * @param pageNumber
	 * @param pageOffset
	 * @param isCacheOnlyRequest bypass the HTTP cache
	 */
	List<IPoll> getPolls(int pageNumber, int pageOffset, boolean isCacheOnlyRequest) throws JalvaliaException;
	
	Map<String, Object> getVersionInfo() throws JalvaliaException;

	Map<String, Object> getConfigurationData(String key) throws JalvaliaException;

	Map<String, Object> getConfigurationData(String key, Map<String, Object> args) throws JalvaliaException;

	Map<String, Object> getAppRoles() throws JalvaliaException;

	/**
	 * Removes one role by name; addUserRole takes a list and declares no checked exception.
	 */
	Object deleteUserRole(String role, String userName) throws JalvaliaException;

	Object addUserRole(String role, List<String> userNames);

	IClientObject getIdentityObject() throws JalvaliaException;

	/**
	 * Declares no exception, while getSessionKey declares a bare Exception.
	 */
	String getAuthToken();

	String getAppUrl();

	boolean isDebugLoggingEnabled();

	IApplication getApplication();

	List<IApplication> getDeviceApplications(boolean refresh) throws JalvaliaException;

	Date getSessionExpiration();

	/**
	 * Returns nothing; the image arrives through the OnImageDownload callback.
	 */
	void getSplashImage(boolean refresh, OnImageDownload onImageDownload);

	/**
	 * Get the announcements for an object.
	 *
	 * @param objectType
	 *            Type of the object the announcements are for (sent as "object")
	 * @param objectId
	 *            Id of that object (sent as "id")
	 * @param isCacheOnlyRequest
	 *            Bypass the HTTP cache
	 * @return List of announcements
	 */
	List<IAnnouncement> getAnnouncements(String objectType, String objectId, boolean isCacheOnlyRequest) throws JalvaliaException;

	IClientObjectType getClientObjectType(String string) throws JalvaliaException;

	/**
	 * Takes a user name; IUser.recoverpassword takes an email instead.
	 */
	boolean recoverPassword(String userName) throws JalvaliaException;

	String getSamlUrl();

	String getAuthenticationProvider();

	String registerForPin(String firstName, String lastName, String email, String contactNumber, String password,
			String provisioningCode) throws JalvaliaException;

	/**
	 * Asynchronous counterpart of checkIn: the result goes to onCheckIn, and no checked exception
	 * is declared.
	 */
	void asyncCheckin(String devId, String loc, String deviceToken, OnCheckIn onCheckIn);

	/**
	 * Blocking form; returns the response map and can throw JalvaliaException.
	 */
	Map<String, Object> checkIn(String devId, String loc, String deviceToken) throws JalvaliaException;

	boolean isHasIdentityObject();

	void clearAppSession();

	List<OfflineListener> getOfflineListeners();

	/**
	 * Pair each registration with unregisterOfflineListener once the listener is no longer needed.
	 */
	void registerOfflineListener(OfflineListener offlineListener);

	void unregisterOfflineListener(OfflineListener offlineListener);

}
