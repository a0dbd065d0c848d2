/*
 * Runnable that sends the stored FCM token to the session user and logs whether a token existed.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import com.jalvalia.android.api.IUser;
import com.jalvalia.android.fcm.PrefsHelper;
import com.belromex.haloappstore.MainActivity;
import com.belromex.haloappstore.app.BaseApplication;

public final class FcmRegistrationTask
  implements Runnable
{
  public final MainActivity activity;
  
  public FcmRegistrationTask(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    try
    {
      String token = PrefsHelper.getFCMToken(activity.getApplicationContext());
      String message;
      if (!TextUtils.isEmpty(token))
      {
        try
        {
          IUser user = BaseApplication.getSession().getUser();
          // The token goes in the fifth argument; the other four are null.
          user.update(null, null, null, null, token);
        }
        catch (Exception e)
        {
          Log.e("TAG", "The GCM registration failed with message " + e.getLocalizedMessage(), e);
        }
        // Reached even when the update failed, since that failure was only logged above.
        message = "sendRegistrationToServer";
      } else {
        message = "No reg id is available";
      }
      Log.d("Reg ID", message);
    }
    catch (Exception e)
    {
      // Catches failures from reading the token, which the inner handler does not cover.
      e.printStackTrace();
    }
  }
}
