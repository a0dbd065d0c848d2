/*
 * Observer that drives the shared progress dialog from download status strings, ignoring empty
 * ones.
 */
package app.ui;

import androidx.lifecycle.Observer;
import app.client.ui.util.Dialogs;
import kotlin.text.StringsKt;

public final class DownloadObserver
  implements Observer
{
  public static final DownloadObserver INSTANCE = new DownloadObserver();
  
  @Override
  public final void onChanged(Object value)
  {
    String status = (String)value;
    if (!status.equals(""))
    {
      // anything other than a SUCCESS or FAIL report is a progress value
      if ((!StringsKt.contains(status, "SUCCESS", false)) && (!StringsKt.contains(status, "FAIL", false)))
      {
        // Matching is case-sensitive; a status such as "42" shows 42, and a non-numeric one throws
        // NumberFormatException.
        Dialogs.showProgress(Integer.parseInt(status));
      }
      else
      {
        Dialogs.hideProgress();
        return;
      }
    }
  }
}
