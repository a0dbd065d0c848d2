/*
 * Holds one user's profile fields together with the Session it belongs to, and sends two
 * authenticated POST requests: a password reset and a profile update. Each request joins the
 * session's app URL with a path from Constants, reads the "code" and "response" entries of the
 * result map, and passes any code other than 200 to handleError. The profile setters only change
 * local fields and send nothing to the server.
 */
package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;

import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IUser;
import com.jalvalia.android.utils.Constants;
import com.jalvalia.android.utils.EError;


import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the {@link IUser} object.
 *
 */
public class User extends Common implements IUser {

    private String email;
    private String firstName;
    private String lastName;
    private String nsToken;
    private String telephoneNumber;

    /**
     * The constructor replaces this empty default with its argument, so getRoles returns exactly
     * the set the caller passed, even null.
     */
    private Set<String> roles = Collections.emptySet();

    //A reference to the session object
    private final Session session;

    //The username associated with the user
    private String username;

    /**
     * Only session, username and roles are set here; email, names, token and telephone number stay
     * null until their setters are called.
     */
    public User(final Session session, final String username, final Set<String> roles) {
        this.session = session;
        this.username = username;
        this.roles = roles;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getNsToken() {
        return nsToken;
    }

    @Override
    public Set<String> getRoles() {
        return roles;
    }

    @Override
    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean recoverpassword(String username) throws JalvaliaException {
        final Map<String, Object> params1 = new HashMap<String, Object>();

        // Null and "" are both rejected before any request is built, and the error names the
        // "username" field.
        if (Strings.isNullOrEmpty(username)) {
            throw new JalvaliaException(EError.MISSING_FIELD).add("username");
        }
        params1.put("username", username);

        final String url = session.getAppUrl()+ Constants.getPasswordReset();
        final Map<String, String> headers = new HashMap<String, String>();

        // This header is built inline, while update uses buildHeaderMap; both take the token from
        // the session at call time.
        headers.put("Authorization", "Bearer " + session.getAuthToken());

        final ServiceCall call = new ServiceCall(url, "POST", params1, headers, false);
        final Map<String, Object> response = call.executeRequest();

        // A null result map becomes UNKNOWN_ERROR rather than a null dereference below.
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }

        // A missing "code" or "response" entry fails with a NullPointerException, and a
        // non-numeric code fails with a NumberFormatException.
        final int code = Integer.parseInt(response.get("code").toString());
        final String responseText = response.get("response").toString();
        if (code != 200) {
            handleError(response.get("code").toString(), responseText);
        }
        // This line runs after a 200, and also after handleError returns without throwing.
        return true;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void update(String firstName, String lastName, String phoneNumber, String password, String nsDeviceId)
    throws JalvaliaException {
        // Each null argument is left out of the body, while an empty string is still sent; with
        // all five null the body is empty.
        final Map<String, Object> params1 = new HashMap<String, Object>();

        if (firstName != null) {
            params1.put("first_name", firstName);
        }
        if (lastName != null) {
            params1.put("last_name", lastName);
        }
        if (phoneNumber != null) {
            params1.put("phone_number", phoneNumber);
        }
        if (password != null) {
            params1.put("password", password);
        }
        if (nsDeviceId != null) {
            params1.put("ns_device_id", nsDeviceId);
        }

        final Map<String, String> headers = buildHeaderMap(session.getAuthToken());
        final ServiceCall call = new ServiceCall(session.getAppUrl()+ Constants.getUserUpdate(), "POST", params1, headers, false);
        final Map<String, Object> response = call.executeRequest();

        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }

        // The response is checked the same way as in recoverpassword.
        final int code = Integer.parseInt(response.get("code").toString());
        final String responseText = response.get("response").toString();
        if (code != 200) {
            handleError(response.get("code").toString(), responseText);
        }
    }

    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    /**
     * This changes the username that getUsername returns; recoverpassword uses its own parameter
     * instead.
     */
    @Override
    public void setUserName(String userName) {
        this.username = userName;
    }
}
