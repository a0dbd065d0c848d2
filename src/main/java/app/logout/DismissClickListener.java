/*
 * Click handler that only dismisses the logout dialog it was built with and does nothing else.
 */
package app.logout;

import android.view.View;

import com.belromex.haloappstore.ui.logout.LogoutDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final LogoutDialog dialog;

    public DismissClickListener(LogoutDialog logoutDialog) {
        this.dialog = logoutDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
