package app.model.profile;

import kotlin.jvm.internal.Intrinsics;

/**
 * Profile data. equals, hashCode and toString all cover the same six fields.
 */
public final class AuthenticatedUser {
    public String email;
    public String firstName;
    public String lastName;
    public String password;
    public String telephoneNumber;
    public String username;

    public AuthenticatedUser() {
        // The final argument is not read by the constructor.
        this((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 63);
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
        // Fields are compared null-safely in declaration order. The same instance is equal without
        // checks.
        if (this != obj) {
            if (!(obj instanceof AuthenticatedUser)) {
                return false;
            }
            AuthenticatedUser authenticatedUser = (AuthenticatedUser) obj;
            if (!Intrinsics.areEqual(this.firstName, authenticatedUser.firstName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.lastName, authenticatedUser.lastName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.telephoneNumber, authenticatedUser.telephoneNumber)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.email, authenticatedUser.email)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.password, authenticatedUser.password)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.username, authenticatedUser.username)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the six fields in equals order, with null counting as
        // 0. With every field null the result is 0.
        String str = this.firstName;
        int i = 0;
        int hashCode = ((str != null ? str.hashCode() : 0) * 31) + (this.lastName != null ? this.lastName.hashCode() : 0);
        String str2 = this.telephoneNumber;
        int hashCode2 = str2 != null ? str2.hashCode() : 0;
        int hashCode3 = (((hashCode * 31 + hashCode2) * 31) + (this.email != null ? this.email.hashCode() : 0)) * 31;
        String str3 = this.password;
        int hashCode4 = (hashCode3 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.username;
        if (str4 != null) {
            i = str4.hashCode();
        }
        return hashCode4 + i;
    }

    @Override
    public String toString() {
        // Includes every field, the password among them, so this text should not be logged.
        return new StringBuilder("AuthenicatedUser(firstname=").append(this.firstName).append(", lastname=").append(this.lastName).append(", telephoneNumber=").append(this.telephoneNumber).append(", email=").append(this.email).append(", password=").append(this.password).append(", username=").append(this.username).append(')').toString();
    }
}
