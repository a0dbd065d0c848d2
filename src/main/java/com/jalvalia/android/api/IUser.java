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
	 * Changes all four profile fields and the password in one call, and can throw
	 * JalvaliaException.
	 */
	void update(String firstName, String lastName, String email, String telephoneNumber, String password) throws JalvaliaException;

	/**
	 * It is used to reset the user's password by providing their email.
	 */
	boolean recoverpassword(String emailId) throws JalvaliaException;
}
