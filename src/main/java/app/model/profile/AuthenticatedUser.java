/*
 * Mutable profile record for the signed-in user, with six string fields compared by value. The
 * no-argument constructor delegates to the seven-argument one, which leaves every field null.
 * equals and hashCode cover the same six fields in the same order, so equal objects hash alike.
 */
package app.model.profile;

import java.util.Objects;

public final class AuthenticatedUser {
    public String email;
    public String firstName;
    public String lastName;
    public String password;
    public String telephoneNumber;
    public String username;

    public AuthenticatedUser() {
        this(null, null, null, null, null, null, 63);
    }

    // Every field starts out empty; the given values are not used.
    public AuthenticatedUser(String firstName, String lastName, String telephoneNumber, String email, String password, String username, int i) {
        this.firstName = null;
        this.lastName = null;
        this.telephoneNumber = null;
        this.email = null;
        this.password = null;
        this.username = null;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance returns true at once. Otherwise the object must be an
        // AuthenticatedUser and every field must match, with Objects.equals counting two nulls as
        // equal.
        if (this != obj) {
            if (!(obj instanceof AuthenticatedUser)) {
                return false;
            }
            AuthenticatedUser authenticatedUser = (AuthenticatedUser) obj;
            if (!Objects.equals(this.firstName, authenticatedUser.firstName)) {
                return false;
            }
            if (!Objects.equals(this.lastName, authenticatedUser.lastName)) {
                return false;
            }
            if (!Objects.equals(this.telephoneNumber, authenticatedUser.telephoneNumber)) {
                return false;
            }
            if (!Objects.equals(this.email, authenticatedUser.email)) {
                return false;
            }
            if (!Objects.equals(this.password, authenticatedUser.password)) {
                return false;
            }
            if (!Objects.equals(this.username, authenticatedUser.username)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null fields add 0, and each step multiplies by 31, with overflow wrapping. For example,
        // with only username "a" (hash 97) set, the earlier terms stay 0 and the result is 97.
        int result = firstName != null ? firstName.hashCode() : 0;
        result = result * 31 + (lastName != null ? lastName.hashCode() : 0);
        result = result * 31 + (telephoneNumber != null ? telephoneNumber.hashCode() : 0);
        result = result * 31 + (email != null ? email.hashCode() : 0);
        result = result * 31 + (password != null ? password.hashCode() : 0);
        return result * 31 + (username != null ? username.hashCode() : 0);
    }

    @Override
    public String toString() {
        // A freshly constructed user prints every field as null.
        return new StringBuilder("AuthenicatedUser(firstname=").append(this.firstName).append(", lastname=").append(this.lastName).append(", telephoneNumber=").append(this.telephoneNumber).append(", email=").append(this.email).append(", password=").append(this.password).append(", username=").append(this.username).append(')').toString();
    }
}
