package com.jalvalia.android.api;

import java.util.Set;

/**
 * Profile fields have setters; roles are read-only here.
 */
public interface IUser {

	String getNsToken();

	String getUsername();
	void setUserName(String userName);

	String getEmail();
	void setEmail(String email);

	String getFirstName();
	void setFirstName(String firstName);

	String getLastName();
	void setLastName(String lastName);

	String getTelephoneNumber();
	void setTelephoneNumber(String phoneNumber);

	Set<String> getRoles();

	/**
	 * Changes the given profile fields, the password and the device's push token (nsDeviceId) in one
	 * call; a null leaves that value as it is. Can throw JalvaliaException.
	 */
	void update(String firstName, String lastName, String phoneNumber, String password, String nsDeviceId) throws JalvaliaException;

	/**
	 * It is used to reset the user's password by providing their email.
	 */
	boolean recoverpassword(String emailId) throws JalvaliaException;
}
