package com.belromex.haloappstore.ui.logout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.databinding.BaseButtonBinding
import app.logout.DismissClickListener
import app.logout.LogoutClickListener
import app.storage.PreferenceStore
import com.belromex.haloappstore.R
import com.google.android.material.button.MaterialButton

/**
 * The sign-out confirmation (drawer item nav_signout): OK logs out, Cancel closes the dialog.
 */
class LogoutDialog : DialogFragment() {

    lateinit var preferenceStore: PreferenceStore

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        preferenceStore = PreferenceStore(requireContext())
        val binding: BaseButtonBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_signout, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.btnOk).setOnClickListener(LogoutClickListener(this))
        view.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener(DismissClickListener(this))
    }
}
