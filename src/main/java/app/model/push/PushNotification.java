/*
 * Immutable, serializable value holding one push message, compared, hashed and printed by that
 * message alone.
 */
package app.model.push;

import java.io.Serializable;

import java.util.Objects;

public final class PushNotification implements Serializable {
    public final String message;

    public PushNotification(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        // Two notifications are equal when both messages are null or are equal strings.
        if (this != obj) {
            if (!(obj instanceof PushNotification)) {
                return false;
            }
            if (!Objects.equals(this.message, ((PushNotification) obj).message)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null message hashes to 0, in line with equals, which treats two null messages as
        // equal.
        String str = this.message;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return new StringBuilder("PushNotification(message=").append(this.message).append(')').toString();
    }
}
