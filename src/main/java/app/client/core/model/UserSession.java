package app.client.core.model;

import com.jalvalia.android.api.IUser;

/** A session that a re-login produced: the user it logged in. */
public final class UserSession {
    public final IUser user;

    public UserSession(IUser user) {
        this.user = user;
    }
}
