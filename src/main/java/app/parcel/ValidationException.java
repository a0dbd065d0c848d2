/*
 * Checked exception carrying only a message, which is handed to Exception unchanged.
 */
package app.parcel;

import java.util.Locale;

public final class ValidationException extends Exception
{
  public ValidationException(String message)
  {
    super(message);
    if (message != null) {
      message.toLowerCase(Locale.US).hashCode();
    }
  }
}
