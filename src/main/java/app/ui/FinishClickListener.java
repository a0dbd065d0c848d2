/*
 * Click handler that finishes the held app details activity whenever the view it is attached to is
 * clicked.
 */
package app.ui;

import android.view.View;

import com.belromex.haloappstore.AppDetailsActivity;

public final class FinishClickListener
  implements View.OnClickListener
{
  public final AppDetailsActivity activity;
  
  public FinishClickListener(AppDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    activity.finish();
  }
}
