/*
 * Shows a server-loaded app list in a RecyclerView, with pull-to-refresh, text filtering and three
 * per-item actions: open details, download and launch. onCreateView inflates the binding,
 * onViewCreated creates the view model, adapter and DownloadController, and onResume then starts a
 * refresh when the network is available. onRefresh asks AppsViewModel to load from the server, and
 * the appsList and statusMessage observers carry the results back to this fragment. Download
 * progress is observed from the DownloadController, which this fragment obtains as a ViewModel.
 */
package com.belromex.haloappstore.ui.apps

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalvalia.android.api.IApplication
import com.belromex.haloappstore.AppDetailsActivity
import com.belromex.haloappstore.R
import app.databinding.BaseListBinding
import app.model.profile.AppInfo
import com.belromex.haloappstore.showToast
import app.update.ApplicationViewModelFactory
import app.client.ui.util.DownloadController
import app.client.ui.util.Dialogs
import app.util.NetworkUtils
import app.apps.AppsAdapter
import app.apps.AppsFragmentRefresher
import app.apps.AppsListObserver
import app.apps.AppsViewModel
import app.apps.AppsViewModelFactory
import app.apps.RefreshStopObserver
import app.apps.UpdateResultObserver
import com.belromex.haloappstore.app.afterTextChanged
import kotlinx.android.synthetic.main.apps_fragment.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class AppsFragment : Fragment(), KodeinAware, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The Kodein container comes from the closest context, and the two factories below are
     * resolved from it on first access.
     */
    override val kodein by kodein()

    private val factory: AppsViewModelFactory by instance()
    private val downloadfactory: ApplicationViewModelFactory by instance()

    private lateinit var binding: BaseListBinding
    private lateinit var viewModel: AppsViewModel
    lateinit var appsAdapter: AppsAdapter
    lateinit var downloadController: DownloadController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
            binding = DataBindingUtil.inflate(
            inflater,
            R.layout.apps_fragment,
            container,
            false
        )
        return binding.root
    }

    /**
     * Runs from the swipe gesture and from onResume, so it checks connectivity before loading.
     */
    override fun onRefresh() {
        if (NetworkUtils.isNetworkAvailable(context!!)) {
            // Clearing the field fires afterTextChanged with an empty query, so the reloaded list
            // is not narrowed by an old search.
            searchView.setText("")
            viewModel.loadAppsFromServer(requireContext())
        } else {
            // No load starts here, so the spinner is stopped by hand; otherwise it would keep
            // spinning.
            swipe_refresh_setting.isRefreshing = false
            activity?.let {
                showToast(
                    it,
                    "No internet connection"
                )
            }

        }
    }

    override fun onResume() {
        super.onResume()
        if (NetworkUtils.isNetworkAvailable(context!!)) {

            // The synthetic view can be null when the layout is not available; posting queues the
            // refresher on the view's message queue instead of running it at once.
            if (swipe_refresh_setting != null) {
                swipe_refresh_setting.post(AppsFragmentRefresher(this))
            } else {
                onRefresh()
            }
        } else {
            swipe_refresh_setting.isRefreshing = false

            activity?.let {
                showToast(
                    it,
                    "No internet connection"
                )
            }

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Scoped to this fragment, so the same AppsViewModel is returned across configuration
        // changes; it must exist before onResume calls onRefresh.
        viewModel = ViewModelProvider(this, factory).get(AppsViewModel::class.java)
        swipe_refresh_setting.setOnRefreshListener(this)
        viewModel.statusMessage.observe(viewLifecycleOwner, RefreshStopObserver(this))

        // The three lambdas handle, in order, a tap on the item, a download request and an open
        // request.
        appsAdapter = AppsAdapter(
            arrayListOf(),
            this.requireContext(),
            app_item_handler@{ iApplication: IApplication ->

            val appInfo = AppInfo()
            appInfo.packageName = iApplication.appPackageName
            appInfo.icon = iApplication.key
            appInfo.versionCode = iApplication.appVersion
            appInfo.size = iApplication.appSize
            appInfo.version = iApplication.appVersionName
            appInfo.iconUrl = iApplication.downloadUri
            // Media links are copied into a new ArrayList only when present; otherwise images
            // keeps whatever AppInfo starts with.
            if (iApplication.mediaLink != null) {
                appInfo.images = iApplication.mediaLink.toTypedArray().toCollection(ArrayList())
            }
            appInfo.updatedAt = iApplication.modifiedDate
            appInfo.name = iApplication.name
            appInfo.description = iApplication.description

            val myIntent = Intent(activity, AppDetailsActivity::class.java)
            // The details screen has to read the AppInfo back under this same extra key.
            myIntent.putExtra("key_application_details", appInfo)
            startActivity(myIntent)
        }, app_item_handler@{ iApplication: IApplication ->

                if (NetworkUtils.isNetworkAvailable(context!!)) {
                    Dialogs.showProgressDialog(requireActivity(), "Downloading ${iApplication.name}")
                    // downloadController is lateinit and is assigned further down in this method;
                    // the lambda reads it only on a click, after onViewCreated has finished.
                    downloadController.download(requireContext(), iApplication.downloadUri)
                } else {
                    activity?.let {
                        showToast(
                            it,
                            "No internet connection"
                        )
                    }
                }

        }, app_item_handler@{ iApplication: IApplication ->

                context?.let { NetworkUtils.openApp(it, iApplication.appPackageName) }

        })

        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)

            addItemDecoration(
                DividerItemDecoration(
                    context,
                    LinearLayoutManager.VERTICAL
                ).apply {
                    // The !! throws if the divider drawable cannot be loaded.
                    setDrawable(AppCompatResources.getDrawable(context, R.drawable.divider)!!)
                }
            )
            adapter = appsAdapter
        }
        // The observer is given this fragment, so it can reach the public appsAdapter.
        viewModel.appsList.observe(viewLifecycleOwner, AppsListObserver(this))

        searchView.afterTextChanged {
            // Runs on every text change, including the empty string set by onRefresh.
            appsAdapter.filter.filter(it)

        }

        downloadController =
            ViewModelProvider(this, downloadfactory).get(DownloadController::class.java)
        // One shared UpdateResultObserver instance receives progress updates, tied to the view
        // lifecycle.
        downloadController.progress.observe(this.viewLifecycleOwner, UpdateResultObserver.instance)


    }

}
