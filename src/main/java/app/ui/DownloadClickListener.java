/*
 * Click handler for the app details screen: with no network it shows an alert; otherwise it opens
 * the installed app when the activity reports it up to date, or shows a progress dialog and starts
 * a download through the activity's controller.
 */
package app.ui;

import android.view.View;

import app.model.profile.AppInfo;
import app.client.ui.util.Dialogs;
import app.client.ui.util.DownloadController;
import app.util.NetworkUtils;
import com.belromex.haloappstore.AppDetailsActivity;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadClickListener
  implements View.OnClickListener
{
  public final AppDetailsActivity activity;
  public final AppInfo appItem;
  
  public DownloadClickListener(AppDetailsActivity activity, AppInfo appItem)
  {
    this.activity = activity;
    this.appItem = appItem;
  }
  
  public final void onClick(View view)
  {
    if (NetworkUtils.isNetworkAvailable(activity))
    {
      if (activity.upToDate)
      {
        NetworkUtils.openApp(activity, appItem.packageName);
        return;
      }
      Dialogs.showProgressDialog(activity, "Downloading " + appItem.name);
      DownloadController controller = activity.downloadController;
      if (controller != null)
      {
        controller.download(activity, appItem.iconUrl);
        return;
      }
      // A null controller is reported as an uninitialized property error rather than skipping the
      // download.
      Intrinsics.throwUninitializedPropertyAccessException("downloadController");
      throw null;
    }
    AppUtils.showAlert(activity, "No internet connection");
  }
}
