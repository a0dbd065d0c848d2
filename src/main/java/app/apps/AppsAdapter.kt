/*
 * Backs a RecyclerView list of IApplication entries. Each row shows the name, the version and
 * size, an icon loaded by Glide, and an action button whose label depends on whether the package
 * is installed and at which version. The adapter keeps a full list and a displayed list.
 * filteredApps starts as the same list object, AppsFilter replaces it with a matching subset, and
 * updateApps points it back at the full list. installCallback receives update results and, on
 * success, starts ApplicationUpdatePoster on a new thread.
 */
package app.apps

import android.content.Context
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.listener.AppChangeReceiver
import app.listener.AppUpdateListener
import com.bumptech.glide.Glide
import com.jalvalia.android.api.IApplication
import com.belromex.haloappstore.R
import app.utils.ClickDebouncer
import app.util.NetworkUtils

class AppsAdapter(
    applicationList: MutableList<IApplication>,
    @JvmField val context: Context,
    @JvmField val onItemClick:(IApplication) -> Unit,
    @JvmField val onButtonClick : (IApplication) -> Unit,
    @JvmField val onOpenClick: (IApplication) ->Unit
) : RecyclerView.Adapter<AppsAdapter.AppViewHolder>(),Filterable {

    /**
     * The list passed in is kept, not copied, so updateApps clears and refills the caller's list
     * as well.
     */
    private  val applications: MutableList<IApplication> = applicationList
    /**
     * Rows are bound from this list, which is either the same object as applications or a list
     * built by AppsFilter.
     */
    var filteredApps: MutableList<IApplication> = applications
    @JvmField
    var receiver: AppChangeReceiver? = null

      val installCallback: AppUpdateListener = object : AppUpdateListener {
        override fun onUpdateResult(application: IApplication?, success: Boolean) {
            // Unregistering comes first on every result, and a failure, such as unregistering a
            // receiver that is not registered, is logged instead of thrown.
            try {
                receiver?.let { context.unregisterReceiver(it) }

            } catch (ex: java.lang.Exception) {
                Log.e("TAG", "Failed to unregister receiver", ex)
            }

            
            if (!success) {
                Toast.makeText(context, "Application update failed", Toast.LENGTH_SHORT).show()
            } else {
                Log.d("TAG", "Application updated successfully")
              
                Toast.makeText(context, "Application updated successfully", Toast.LENGTH_SHORT).show()

                // A null application still gets the success toast but starts no poster thread.
                if (application != null) {
                    val thread = Thread(ApplicationUpdatePoster(application, this@AppsAdapter))
                    thread.start()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val application = filteredApps[position]
        holder.appName.text = application.name

        // When appSize is present, it is formatted as a short human-readable size and appended
        // after the version name.
        val size = application.appSize?.let {
            Formatter.formatShortFileSize(context, it.toLong())
        }

        holder.appVersion.text = "v${application.appVersionName}  ${size}"
        val appIcon = holder.appIcon

        // The icon URL joins the appurl string resource with the entry's key; the launcher icon
        // shows while loading and when loading fails.
        val uri = context.resources.getString(R.string.appurl)
        val url = NetworkUtils.buildUrl(uri, application.key)
       
        Glide.with(context)
            .asBitmap()
            .load(url)
            .placeholder(R.drawable.ic_launcher) //Set placeholder
            .error(R.drawable.ic_launcher) //Set error image
            .into(ThumbnailTarget(appIcon))

        // Open is set first and stays for an installed package whose installed version equals
        // appVersion.
        holder.appAction.text = context.getString(R.string.open)

        val action = holder.appAction


        if(!NetworkUtils.isAppInstalled(application.appPackageName,context))
        {
            action.isEnabled = true
            action.alpha  = 1f
            action.text = context.getText(R.string.install)
        }else {
            // The installed version code is compared with appVersion converted by toInt, so
            // installed 12 against appVersion 13 gives the update label, while equal values keep
            // open.
            if(NetworkUtils.getInstalledVersion(context,application.appPackageName) != application.appVersion.toInt()) {
                action.isEnabled = true
                action.alpha  = 1f
                action.text = context.getString(R.string.update)
            }
        }
        val mainLayout = holder.mainLayout

        // Listeners are set again on every bind because holders are recycled and the captured
        // application changes with the position.
        mainLayout.setOnClickListener(ApplicationClickListener(this, application))

        // The button's handler is wrapped first in ClickHandler and then in ClickDebouncer before
        // it is attached.
        val handler = ApplicationRegisterAction(holder,this,application)

        val clickHandler =  ClickHandler(handler)

        action?.setOnClickListener( ClickDebouncer(clickHandler))


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_app_row, parent, false)
        return AppViewHolder(view)
    }

    override fun getItemCount(): Int = filteredApps.size

    /**
     * Only applications is refilled here, and filteredApps then refers to it again, so the new
     * data shows even after a filter ran.
     */
    fun updateApps(data: List<IApplication>) {
        applications.clear()
        filteredApps.clear()
        applications.addAll(data)
        filteredApps = applications
        notifyDataSetChanged()

    }

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appName: TextView = itemView.findViewById(R.id.app_name)
        val appVersion: TextView = itemView.findViewById(R.id.app_version)
        val appIcon: ImageView = itemView.findViewById(R.id.app_icon)
        val appAction: TextView = itemView.findViewById(R.id.app_action)
        val mainLayout: ConstraintLayout = itemView.findViewById(R.id.main_layout)

    }

    override fun getFilter() = AppsFilter()
    inner class AppsFilter: Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {

            val query = constraint.toString()


            // An empty query passes back the full list itself. Otherwise names are matched as
            // case-insensitive substrings, so the query cal keeps Calculator and Local Calendar.
            val assetImages: MutableList<IApplication> = if (query.isEmpty()) {
                applications
            } else {
                val filteredList = mutableListOf<IApplication>()
                for (img in applications) {
                    if (img.name.lowercase().contains(query.lowercase())) {
                        filteredList.add(img)
                    }
                }
                filteredList
            }

            // the displayed list is swapped only in publishResults, on the main thread
            val filterResults = FilterResults()

            filterResults.values = assetImages
            return filterResults
        }

           override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

            // The cast relies on performFiltering always storing a MutableList in values.
            filteredApps = results?.values as MutableList<IApplication>

            notifyDataSetChanged()
        }
    }

}
