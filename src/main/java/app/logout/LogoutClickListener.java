/*
 * Click handler for the logout dialog's confirm action. When the host activity exists and
 * NetworkUtils reports a network, it starts LogoutContinuation on the IO dispatcher through
 * BackgroundWork. It then clears the stored logged-in user, opens LoginActivity and finishes the
 * host activity. The local steps run whether or not the background logout was started.
 */
package app.logout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belromex.haloappstore.ui.login.LoginActivity;
import com.belromex.haloappstore.ui.logout.LogoutDialog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.client.core.util.BackgroundWork;
import app.util.NetworkUtils;

public final class LogoutClickListener implements View.OnClickListener {
    public final LogoutDialog dialog;

    public LogoutClickListener(LogoutDialog logoutDialog) {
        this.dialog = logoutDialog;
    }

    @Override
    public final void onClick(View view) {
        LogoutDialog dialog = this.dialog;
        // getActivity() can be null when the dialog is not attached, so each later use of the
        // activity is checked on its own.
        FragmentActivity hostActivity = dialog.getActivity();
        // Log out on the server in the background when the check passes
        if (hostActivity != null && NetworkUtils.isNetworkAvailable(hostActivity)) {
            LogoutContinuation work = new LogoutContinuation(null);
            CoroutineDispatcher dispatcher = Dispatchers.getIO();
            // CoroutineScope adds a fresh Job to the dispatcher, so the scope has its own Job;
            // the click does not wait for the logout.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new BackgroundWork(work, null));
        }
        // Runs even offline, so the local login is dropped either way; SplashNavigator treats an
        // empty key_logged_user as logged out and opens the login screen.
        dialog.preferenceStore.putString("key_logged_user", "");
        Intent intent = new Intent(dialog.getActivity(), LoginActivity.class);
        Context context = dialog.getActivity();
        if (context != null) {
            context.startActivity(intent, null);
        }
        Activity activity = dialog.getActivity();
        if (activity != null) {
            // Finishing the host activity keeps it out of the back stack behind the login screen.
            activity.finish();
        }
    }
}
