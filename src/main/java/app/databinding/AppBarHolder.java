/*
 * Holds the toolbar that DrawerBindings.inflate finds in the main drawer layout.
 */
package app.databinding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class AppBarHolder {
    public final Toolbar toolbar;

    public AppBarHolder(CoordinatorLayout coordinatorLayout, Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
