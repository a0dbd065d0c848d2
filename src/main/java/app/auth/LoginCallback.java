/*
 * Declares three callbacks for a login attempt: success, failure carrying an error text, and
 * completion.
 */
package app.auth;

public interface LoginCallback {
  void onSuccess();
  void onFailure(String error);
  void onComplete();
}
