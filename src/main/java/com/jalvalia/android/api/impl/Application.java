package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;
import org.apache.commons.lang3.math.NumberUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.jalvalia.android.api.ELogLevel;
import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IApplication;
import com.jalvalia.android.impl.Policy;
import com.jalvalia.android.utils.Constants;
import com.jalvalia.android.utils.EError;
import com.jalvalia.android.utils.EOperatingSystem;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is an object representation of the application that can be
 * described and imported through the APIs.
 */
public class Application extends Common implements IApplication, Parcelable {

	/**
	 * One Policy is shared by every Application instance, and getPolicy returns this same value
	 * whichever instance is asked.
	 */
	private static Policy policy;

	private String name;
	private String appKey;
	private String description;
	private String hash;
	private String registrationMode;
	private String downloadUri;
	private String mediaLinks;
	private String appSize;
	private boolean externalApp;
	private List<String> media;
	private boolean updateable;
	private String titleColor;
	private String titleTextColor;
	private String bodyColor;
	private String bodyTextColor;
	private String bodyHeaderColor;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order below is the parcel format. The Parcel constructor must read the same fields
	 * in the same order, so add, remove or reorder fields in both places together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(appKey);
		dest.writeString(description);
		dest.writeString(hash);
		dest.writeString(registrationMode);
		dest.writeString(downloadUri);
		dest.writeString(mediaLinks);
		// modificationDate and the version strings are declared further down but are written here,
		// in this position in the sequence.
		dest.writeString(modificationDate);
		dest.writeString(appVersion);
		dest.writeString(appVersionName);
		dest.writeString(appSize);
		dest.writeString(appPackageName);
		dest.writeByte((byte) (externalApp ? 1 : 0));
		dest.writeStringList(categories);
		dest.writeStringList(media);

		// Writes the enum as its name so the reader can rebuild it with EOperatingSystem.valueOf.
		// A null field is written as the text "null".
		dest.writeString(String.valueOf(operatingSystem));
		// The int rating travels as a string. The reader falls back to 2 when the string fails its
		// checks.
		dest.writeString(String.valueOf(rating));
		dest.writeByte((byte) (passcodeRequired ? 1 : 0));
		dest.writeByte((byte) (allowRootedAccess ? 1 : 0));
		dest.writeByte((byte) (allowSaveCredential ? 1 : 0));

		dest.writeString(titleColor);
		dest.writeString(titleTextColor);
		dest.writeString(bodyColor);
		dest.writeString(bodyTextColor);
		dest.writeString(bodyHeaderColor);
		dest.writeString(bodySubheaderColor);
		dest.writeString(menuColor);
		dest.writeString(menuTextColor);

		// updateable goes last, after the colour block. The reader takes it last as well.
		dest.writeByte((byte) (updateable ? 1 : 0));
	}

	/**
	 * Required by Parcelable. Every Application crossing a Parcel is rebuilt through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Application> CREATOR = new Parcelable.Creator<Application>() {
		@Override
		public Application createFromParcel(Parcel in) {
			return new Application(in);
		}

		@Override
		public Application[] newArray(int size) {
			return new Application[size];
		}
	};

	/**
	 * Creates an instance of {@code Application} object based on the data from
	 * {@code parcel}.
	 *
	 * @param in
	 *            The {@code parcel} from where to read data.
	 */
	public Application(Parcel in) {
		// minVersion, maxVersion, logLevel and latestBuildDate are not part of the parcel, so a
		// copy rebuilt here keeps their defaults (0, 0, null, null).
		name = in.readString();
		appKey = in.readString();
		description = in.readString();
		hash = in.readString();
		registrationMode = in.readString();
		downloadUri = in.readString();
		mediaLinks = in.readString();
		modificationDate = in.readString();

		appVersion = in.readString();
		appVersionName = in.readString();
		appSize = in.readString();
		appPackageName = in.readString();
		externalApp = in.readByte() != 0;

		// readStringList fills a list supplied by the caller, so a fresh list is created before
		// each read.
		categories = new ArrayList<String>();
		in.readStringList(categories);

		media = new ArrayList<String>();
		in.readStringList(media);

		String ot = in.readString();
		// When Strings.isNullOrEmpty returns true for the string read, the operating system defaults to ANDROID.
		operatingSystem = !Strings.isNullOrEmpty(ot) ? EOperatingSystem.valueOf(ot)
				: EOperatingSystem.ANDROID;
		String _rt = in.readString();
		// When either check rejects the string, the rating defaults to 2. For example, a written
		// "4" is read back as 4.
		rating = (!Strings.isNullOrEmpty(_rt) && NumberUtils.isDigits(_rt)) ? Integer.valueOf(_rt) : 2;
		passcodeRequired = in.readByte() != 0;
		allowRootedAccess = in.readByte() != 0;
		allowSaveCredential = in.readByte() != 0;

		titleColor = in.readString();
		titleTextColor = in.readString();
		bodyColor = in.readString();
		bodyTextColor = in.readString();
		bodyHeaderColor = in.readString();
		bodySubheaderColor = in.readString();
		menuColor = in.readString();
		menuTextColor = in.readString();

		updateable = in.readByte() != 0;
	}

	/**
	 * The package name of this app.
	 */
	private String appPackageName;

	/**
	 * Default no-argument constructor.
	 */
	public Application() {
	}

	/**
	 * The current minimum OS system version this application supports.
	 */
	private int minVersion;

	/**
	 * The current maximum OS system version this application supports.
	 */
	private int maxVersion;

	/**
	 * The categories that this app belongs to.
	 */
	private List<String> categories;

	/**
	 * Indicates the type of Application.
	 */
	private EOperatingSystem operatingSystem;

	/**
	 * The application rating value.
	 */
	private int rating;

	/**
	 * Whether this application launch requires a passcode
	 */
	private boolean passcodeRequired;

	/**
	 * Whether this application supports launch on a rooted device
	 */
	private boolean allowRootedAccess;

	/**
	 * Whether this application supports storage of credentials (auto-login)
	 */
	private boolean allowSaveCredential;

	/**
	 * Logging level.
	 */
	private ELogLevel logLevel;

	private String bodySubheaderColor;
	private String menuColor;
	private String menuTextColor;
	private String modificationDate;
	private String appVersion;
	private String appVersionName;
	private String latestBuildDate;

	/**
	 * Builds an instance from a decoded JSON map. Every key is optional, and missing keys leave
	 * the Java defaults. Values cast to String or Boolean throw ClassCastException when the JSON
	 * holds another type.
	 */
	public Application(Map<String, Object> data) {

		if (data.containsKey("key")) {
			// Uses toString rather than a cast, so a numeric key such as 17 becomes "17". A key
			// present with a null value throws NullPointerException.
			this.appKey = data.get("key").toString();
		}

		if (data.containsKey("modification_date")) {
			this.modificationDate = (String) data.get("modification_date");
		}
		if (data.containsKey("bundle_version")) {
			this.appVersion = (String) data.get("bundle_version");
		}

		if (data.containsKey("version_name")) {
			this.appVersionName = (String) data.get("version_name");
		}
		if (data.containsKey("build_date")) {
			this.latestBuildDate = (String) data.get("build_date");
		}
		if (data.containsKey("bundle_identifier")) {
			this.appPackageName = (String) data.get("bundle_identifier");
		}
		if (data.containsKey("name")) {
			this.name = (String) data.get("name");
		}
		if (data.containsKey("description")) {
			this.description = (String) data.get("description");
		}
		if (data.containsKey("hash")) {
			this.hash = (String) data.get("hash");
		}
		if (data.containsKey("registration_mode")) {
			this.registrationMode = (String) data.get("registration_mode");
		}
		if (data.containsKey("downloadUri")) {
			this.downloadUri = (String) data.get("downloadUri");
		}

		if (data.containsKey("title_color")) {
			this.titleColor = (String) data.get("title_color");
		}
		if (data.containsKey("title_text_color")) {
			this.titleTextColor = (String) data.get("title_text_color");
		}

		if (data.containsKey("body_color")) {
			this.bodyColor = (String) data.get("body_color");
		}
		if (data.containsKey("body_text_color")) {
			this.bodyTextColor = (String) data.get("body_text_color");
		}
		if (data.containsKey("body_header_color")) {
			this.bodyHeaderColor = (String) data.get("body_header_color");
		}
		if (data.containsKey("body_subheader_color")) {
			this.bodySubheaderColor = (String) data.get("body_subheader_color");
		}

		if (data.containsKey("menu_color")) {
			this.menuColor = (String) data.get("menu_color");
		}
		if (data.containsKey("menu_text_color")) {
			this.menuTextColor = (String) data.get("menu_text_color");
		}

		if (data.containsKey("size")) {
			// String.valueOf accepts any type, so a numeric size such as 1024 becomes "1024".
			this.appSize = String.valueOf(data.get("size"));
		}
		if (data.containsKey("external")) {
			// Unboxing the cast value throws NullPointerException if "external" is present but
			// null.
			this.externalApp = (Boolean) data.get("external");
		}

		if (data.get("operating_system") != null) {
			// valueOf throws IllegalArgumentException when the name matches no EOperatingSystem
			// constant.
			this.operatingSystem = EOperatingSystem.valueOf(data.get(
					"operating_system").toString());
		}

		// The rating is parsed only when the check passes. Otherwise it stays 0, not the 2 used
		// when reading a parcel.
		if (data.get("rating") != null && NumberUtils.isDigits(data.get("rating").toString())) {
			this.rating = Integer.parseInt(data.get("rating").toString());
		}

		if (data.get("updateable") != null) {
			this.updateable = Boolean
					.parseBoolean(data.get("updateable").toString());
		}

		if (data.get("log_level") != null) {
			this.logLevel = ELogLevel.valueOf(data.get("log_level").toString());
		}

		if (data.containsKey("categories")) {
			// This is an unchecked cast, so the list elements are not verified to be strings. When
			// the key is absent, the empty list set below is immutable.
			this.categories = (List<String>) data.get("categories");
		} else {
			this.categories = Collections.emptyList();
		}

		if (data.get("min_version") != null) {
			this.minVersion = Integer.parseInt(data.get("min_version")
					.toString());
		}
		if (data.get("max_version") != null) {
			this.maxVersion = Integer.parseInt(data.get("max_version")
					.toString());
		}
		// If the key is present with a null value, toString throws NullPointerException. This
		// applies to the three flags below.
		this.passcodeRequired = data.containsKey("require_passcode")
				&& Boolean.parseBoolean(data.get("require_passcode").toString());
		this.allowRootedAccess = data.containsKey("allow_rooted_device")
				&& Boolean.parseBoolean(data.get("allow_rooted_device")
						.toString());

		this.allowSaveCredential = data.containsKey("allow_save_credentials")
				&& Boolean.parseBoolean(data.get("allow_save_credentials")
						.toString());
		// media is set only when "mediaLinks" is a List. Otherwise it stays null.
		if (data.containsKey("mediaLinks")
				&& data.get("mediaLinks") instanceof List) {
			media = Utils.getMediaList((List) data.get("mediaLinks"));
		}
	}

	/**
	 * ServiceCall to the API to retrieve the details of an application,
	 * optionally by-passing cache.
	 *
	 * @param appKey
	 *            the unique key that identifies the application
	 * @param bypassCache
	 *            {@code true} will bypass cache and force a service call;
	 *            {@code false} will look for the information in cache before
	 *            making the service call, if already cached.
	 */
	private String getAppDetail(String appKey, boolean bypassCache)
			throws JalvaliaException {
		// The URL is built as base URL, a "/" added only when the base lacks one, then
		// Constants.getAppDetails(), then the key and "/details".
		StringBuilder sb = new StringBuilder(Session.getInstance().getAppUrl());
		if (!Session.getInstance().getAppUrl().endsWith("/")) {
			sb.append("/");
		}
		Map<String, Object> httpHeaderParams = buildHeaderMap(Session
				.getInstance().getAuthToken());

		sb.append(Constants.getAppDetails());
		sb.append(appKey).append("/details");
		ServiceCall serviceCall = new ServiceCall(sb.toString(),
				"GET", null, httpHeaderParams, bypassCache);
		Map<String, Object> response = serviceCall.executeRequest();

		if (response == null) {
			throw new JalvaliaException(EError.UNKNOWN_ERROR);
		}
		int code = Integer.parseInt(response.get("code").toString());

		// This is read before the code is checked, so a response without a "response" entry throws
		// NullPointerException.
		String responseContent = response.get("response").toString();

		// A 204 reply is raised as UNKNOWN_ERROR, carrying the HTTP code, rather than returned as
		// empty content.
		if (code == 204) {
			throw new JalvaliaException(EError.UNKNOWN_ERROR).add(
					"http_code",
					response.get("code").toString()).add("exception",
					"No App details found");
		}

		if (code != 200) {
			handleError(response.get("code").toString(), responseContent);
		}

		return responseContent;
	}

	/**
	 *
	 * Returns the media links found in this app's details.
	 *
	 * @return the media links, or an empty list if there are none
	 * @throws JalvaliaException
	 *             Something went wrong with the request
	 *
	 */
	@Override
	public List<Map<String, Object>> getDetail() throws JalvaliaException {

		return getDetail(false);
	}

	/**
	 *
	 * Returns the media links found in this app's details.
	 *
	 * @param bypassCache
	 *            force to bypass the cache
	 *
	 * @return the media links, or an empty list if there are none
	 *
	 * @throws JalvaliaException
	 *             Something went wrong with the request
	 *
	 */
	@Override
	public List<Map<String, Object>> getDetail(boolean bypassCache)
			throws JalvaliaException {

		// getAppDetail runs outside the try, so its JalvaliaException reaches the caller unchanged.
		// Only parsing failures below are turned into UNKNOWN_ERROR.
		String appDetails = getAppDetail(String.valueOf(appKey), bypassCache);
		try {
			Map<String, Object> responseMap = mapper.readValue(appDetails,
					typeMapStringObject);
			if ((responseMap != null) && responseMap.containsKey("mediaLinks")) {

				if (responseMap.get("mediaLinks") != null
						&& responseMap.get("mediaLinks") instanceof java.util.List) {

					List<Map<String, Object>> mediaList = (java.util.List) responseMap
							.get("mediaLinks");
					if (mediaList != null && !mediaList.isEmpty()) {

						return mediaList;
					}

				}
			}

		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
			throw new JalvaliaException(EError.UNKNOWN_ERROR);

		}
		// Reached when "mediaLinks" is missing, is not a list, or is empty.
		return Collections.emptyList();
	}

	/**
	 *
	 * Fetches an Application Details for a given Key.
	 *
	 * @param key
	 *            unique identifier for the application
	 * @param bypassCache
	 *            force to bypass the cache
	 *
	 * @return Application
	 *
	 * @throws JalvaliaException
	 *             Something went wrong with the request
	 */
	@Override
	public IApplication getDetail(String key, boolean bypassCache)
			throws JalvaliaException {
		// Request failures propagate from getAppDetail. Any parse failure, including a mapping
		// error in the Map constructor, becomes UNKNOWN_ERROR.
		String appDetails = getAppDetail(key, bypassCache);
		try {

			Map<String, Object> mapAppDetails = mapper.readValue(appDetails,
					new TypeReference<Map<String, Object>>() {
					});
			return new Application(mapAppDetails);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
			throw new JalvaliaException(EError.UNKNOWN_ERROR);
		}

	}

	@Override
	public void createRating(int rating, String comment)
			throws JalvaliaException {

		StringBuilder sb = new StringBuilder(Session.getInstance().getAppUrl());
		if (!Session.getInstance().getAppUrl().endsWith("/")) {
			sb.append("/");
		}
		Map<String, Object> httpHeaderParams = buildHeaderMap(Session
				.getInstance().getAuthToken());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rating", rating);
		params.put("comment", comment);

		sb.append(Constants.getAppDetails());
		sb.append(appKey).append("/ratings");
		Map<String, Object> response = new ServiceCall(sb.toString(),
				"POST", params, httpHeaderParams, false)
				.executeRequest();

		if (response == null) {
			throw new JalvaliaException(EError.UNKNOWN_ERROR);
		}
		int code = Integer.parseInt(response.get("code").toString());

		String responseContent = response.get("response").toString();

		// A 204 reply counts as success here. It is only logged, and only other non-200 codes
		// reach the error path.
		if (code == 204) {
			Log.w(this.getClass().getCanonicalName(),
					"App doesn't have screen shots");
		}

		if ((code != 200) && (code != 204)) {
			handleError(response.get("code").toString(), responseContent);
		}
	}

	/**
	 *
	 * @return app key
	 */
	public String getAppKey() {
		return appKey;
	}

	@Override
	public String getAppPackageName() {
		return appPackageName;
	}

	@Override
	public String getAppSize() {
		return appSize;
	}

	@Override
	public String getAppVersion() {
		return appVersion;
	}

	@Override
	public String getAppVersionName() {
		return appVersionName;
	}

	/**
	 *
	 * get app main body color
	 *
	 * @return <code>String</code> represents app body color in HTML format.
	 */
	@Override
	public String getBodyColor() {
		return bodyColor;
	}

	/**
	 *
	 * get app main body header's color
	 *
	 * @return <code>String</code> represents app header body color in HTML
	 *         format.
	 */
	@Override
	public String getBodyHeaderColor() {
		return bodyHeaderColor;
	}

	/**
	 *
	 * get app main body subheader's color
	 *
	 * @return <code>String</code> represents app subheader body color in HTML
	 *         format.
	 */
	@Override
	public String getBodySubheaderColor() {
		return bodySubheaderColor;
	}

	/**
	 *
	 * get app main body text color
	 *
	 * @return <code>String</code> represents app body text color in HTML format.
	 */
	@Override
	public String getBodyTextColor() {
		return bodyTextColor;
	}

	@Override
	public List<String> getCategories() {
		return categories;
	}

	/**
	 *
	 * @return the description of the application
	 */
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDownloadUri() {
		return downloadUri;
	}

	@Override
	public boolean isExternalApp() {
		return externalApp;
	}

	@Override
	public String getHash() {
		return hash;
	}

	/**
	 *
	 * @return a string containing the link to the application's icon
	 */
	@Override
	public String getIconUrl() {
		// If building the URL throws, the fallback path replaces whatever sb already holds, so
		// when the base URL is unavailable, that gives "images/no_icon.png" alone.
		StringBuilder sb = new StringBuilder();
		try {
			String baseUrl = Session.getInstance().getAppUrl();
			sb.append(baseUrl);
			if (!baseUrl.endsWith("/")) {
				sb.append("/");
			}
			sb = sb.append("client-api/").append("api/").append("apps/");
			sb = sb.append(appKey);
			sb = sb.append("?type=icon");
			return sb.toString();
		} catch (Exception e) {
			Log.wtf(Application.class.getCanonicalName(), e);
			sb.setLength(0);
			sb.append("images/no_icon.png");
			return sb.toString();
		}
	}

	/**
	 * The application logging level.
	 */
	@Override
	public ELogLevel getLogLevel() {
		return this.logLevel;
	}

	/**
	 *
	 * @return the unique application key
	 */
	@Override
	public String getKey() {
		return appKey;
	}

	@Override
	public int getMaxVersion() {
		return maxVersion;
	}

	@Override
	public List<String> getMediaLink() {
		return media;
	}

	@Override
	public String getMenuColor() {
		return menuColor;
	}

	@Override
	public String getMenuTextColor() {
		return menuTextColor;
	}

	@Override
	public int getMinVersion() {
		return minVersion;
	}

	/**
	 *
	 * @return the String representation of the last modified date.
	 */
	@Override
	public String getModifiedDate() {
		return modificationDate;
	}

	/**
	 *
	 * @return the name of the application
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public EOperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	public Policy getPolicy() {
		return policy;
	}

	@Override
	public boolean isAllowRootedAccess() {
		return allowRootedAccess;
	}

	@Override
	public boolean isAllowSaveCredential() {
		return allowSaveCredential;
	}

	@Override
	public boolean isPasscodeRequired() {
		return passcodeRequired;
	}

	/**
	 * The int field is boxed, so this never returns null.
	 */
	@Override
	public Integer getRating() {
		return rating;
	}

	@Override
	public String getRegistrationMode() {
		return registrationMode;
	}

	/**
	 *
	 * get app main title's color
	 *
	 * @return <code>String</code> represents app title color in HTML format.
	 */
	@Override
	public String getTitleColor() {
		return titleColor;
	}

	/**
	 *
	 * get app main title's text color
	 *
	 * @return <code>String</code> represents app title text color in HTML
	 *         format.
	 */
	@Override
	public String getTitleTextColor() {
		return titleTextColor;
	}

	@Override
	public boolean isUpdateable() {
		return updateable;
	}

	@Override
	public void postApplicationUpdate() throws JalvaliaException {
		Map<String, Object> httpHeaderParams = buildHeaderMap(Session
				.getInstance().getAuthToken());

		Map<String, Object> params = new HashMap<String, Object>();
		// The server field "app_version" is filled from the hash, not from appVersion.
		params.put("app_version", this.getHash());
		params.put("app_key", getAppKey());

		// The base URL and the Constants path are joined with no "/" check, unlike the other calls
		// in this class.
		Map<String, Object> response = new ServiceCall(Session.getInstance()
				.getAppUrl()
				+ Constants.postDeviceApplicationUpdate(),
				"POST", params, httpHeaderParams, false)
				.executeRequest();

		if (response == null) {
			throw new JalvaliaException(EError.UNKNOWN_ERROR);
		}
		int code = Integer.parseInt(response.get("code").toString());

		String responseContent = response.get("response").toString();

		// As in createRating, 204 is logged and then treated as success.
		if (code == 204) {
			Log.w(this.getClass().getCanonicalName(),
					"App doesn't have screen shots");
		}

		if ((code != 200) && (code != 204)) {
			handleError(response.get("code").toString(), responseContent);
		}
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	@Override
	public void setLogLevel(ELogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}

	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}
}
