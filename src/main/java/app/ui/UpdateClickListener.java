/*
 * Click handler that launches the update screen from the held main activity with an explicit
 * intent, passing no extras and no flags.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.belromex.haloappstore.MainActivity;
import com.belromex.haloappstore.update.UpdateActivity;

public final class UpdateClickListener
  implements View.OnClickListener
{
  public final MainActivity activity;
  
  public UpdateClickListener(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    activity.startActivity(new Intent(activity, UpdateActivity.class));
  }
}
