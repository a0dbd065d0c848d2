/*
 * Lists applications supplied by an UpdateViewModel in a swipe-to-refresh RecyclerView and lets
 * the user download or open them. onViewCreated creates the view model, the adapter and a
 * DownloadController, and attaches observers for the app list, messages and download progress.
 * onResume then starts a refresh, either posted to the SwipeRefreshLayout through RefreshRunnable
 * or by calling onRefresh directly. onRefresh reloads through loadDeviceApplications when a
 * network is available and otherwise stops the spinner and shows a toast.
 */
package com.belromex.haloappstore.ui.myupdate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalvalia.android.api.IApplication

import app.ui.AppUtils
import com.belromex.haloappstore.R
import app.databinding.AppsFragmentBaseBinding
import app.apps.AppsAdapter
import app.client.ui.util.Dialogs
import app.client.ui.util.DownloadController
import app.util.NetworkUtils
import app.update.AppListObserver
import app.update.ApplicationViewModelFactory
import app.update.ProgressObserver
import app.update.RefreshRunnable
import app.update.RefreshStopObserver
import app.update.UpdateViewModel
import app.update.UpdateViewModelFactory

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class UpdateFragment : Fragment(), KodeinAware, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Taken from the Kodein container of the hosting context; the two factories below are resolved
     * from it on first use.
     */
    override val kodein: Kodein by kodein()

    private val factory: UpdateViewModelFactory by instance()
    private val downloadfactory: ApplicationViewModelFactory by instance()

    private lateinit var viewModel: UpdateViewModel
    /**
     * Set in onViewCreated with an initially empty list; public like downloadController, so code
     * holding this fragment can reach it.
     */
    lateinit var appsAdapter: AppsAdapter
    private lateinit var binding: AppsFragmentBaseBinding
    lateinit var downloadController: DownloadController


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without attaching, since the container attaches the returned root; views used
        // later are found on it in onViewCreated.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.update_fragment, container, false
        )

        return binding.root
    }


    /**
     * Called by the swipe gesture and by onResume; with a network, the reload's results reach the
     * observers set in onViewCreated, and without one the spinner is cleared here because no load
     * will stop it.
     */
    override fun onRefresh() {
        if (context?.let { NetworkUtils.isNetworkAvailable(it) }!!) {
            if (context != null && context?.applicationContext != null) {
                viewModel.loadDeviceApplications(requireContext())
            }
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_setting).isRefreshing =
                false
            if (activity != null) AppUtils.showToast(activity!!, "No internet connection")
        }

    }

    override fun onResume() {
        super.onResume()


        // Posting to the SwipeRefreshLayout defers the refresh until the view's message queue runs
        // it; if the view has no such layout, onRefresh runs at once.
        if (context?.let { NetworkUtils.isNetworkAvailable(it) }!!) {
            if (view?.findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh_setting) != null) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_setting)
                    .post(RefreshRunnable(this))
            } else {
                onRefresh()
            }
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_setting).isRefreshing =
                false
            if (activity != null) AppUtils.showToast(activity!!, "No internet connection")
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Scoped to this fragment, so the same view model is returned across configuration changes
        // while the fragment is kept.
        viewModel = ViewModelProvider(this, factory)[UpdateViewModel::class.java]
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_setting)
            .setOnRefreshListener(this)
        val appList: MutableList<IApplication> = ArrayList()

        // The adapter gets three actions in order: the first ignores its item, the second shows a
        // progress dialog named after the app and downloads it when online, and the third passes
        // the package name to NetworkUtils.openApp.
        appsAdapter = AppsAdapter(
            appList,
            requireContext(),
            { _: IApplication -> }, // Nothing to do.
            { application: IApplication ->
                if (context?.let { NetworkUtils.isNetworkAvailable(it) }!!) {
                    Dialogs.showProgressDialog(requireActivity(), "Downloading " + application.name)
                    // downloadController is assigned later in this method, but this lambda runs
                    // only on a click, after that assignment.
                    downloadController.download(requireContext(), application.downloadUri)
                } else {
                    if (activity != null) AppUtils.showToast(activity!!, "No internet connection")
                }

            }
            , { application: IApplication ->
                context?.let { NetworkUtils.openApp(it, application.appPackageName) }
            })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // Fixed size lets RecyclerView skip re-measuring itself when items change; rows are
            // separated by the divider drawable.
            setHasFixedSize(true)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    setDrawable(
                        AppCompatResources.getDrawable(
                            context,
                            R.drawable.divider
                        )!!
                    )
                }
            )
            adapter = appsAdapter
        }


        // 1. Set default Observers
        viewModel.appsList.observe(viewLifecycleOwner, AppListObserver(this))
        // 2. Error Message Observers

        viewModel.message.observe(viewLifecycleOwner, RefreshStopObserver(this))

        /**
         *      DownloadController for new and update application
         */
        downloadController =
            ViewModelProvider(this, downloadfactory)[DownloadController::class.java]
        // 2. Download status observer
        downloadController.progress.observe(viewLifecycleOwner, ProgressObserver.INSTANCE)
    }

}
