/*
 * Inflates the main activity layout and gathers its drawer root, toolbar holder and navigation
 * view into one immutable object. inflate passes a null parent with attachToRoot false, so the
 * caller must attach the returned root itself, for example as the activity's content view.
 */
package app.databinding;

import android.view.LayoutInflater;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belromex.haloappstore.R;

import com.google.android.material.navigation.NavigationView;

public final class DrawerBindings {

    public final DrawerLayout drawerLayout;

    public final AppBarHolder toolbarHolder;

    /**
     * inflate passes the same inflated root for both drawerLayout and contentDrawer, so getRoot
     * returns the inflated layout.
     */
    public final DrawerLayout contentDrawer;

    public final NavigationView navigationView;

    public DrawerBindings(DrawerLayout drawerLayout, AppBarHolder appBarHolder, DrawerLayout contentDrawer, NavigationView navigationView) {
        this.drawerLayout = drawerLayout;
        this.toolbarHolder = appBarHolder;
        this.contentDrawer = contentDrawer;
        this.navigationView = navigationView;
    }

    /** Inflates the main screen's drawer layout and finds its views. */
    public static DrawerBindings inflate(LayoutInflater inflater) {
        // The cast requires the root element of activity_main to be a DrawerLayout; if it is not,
        // ClassCastException is thrown.
        DrawerLayout root = (DrawerLayout) inflater.inflate(R.layout.activity_main, null, false);
        AppBarHolder appBar = new AppBarHolder((CoordinatorLayout) root.findViewById(R.id.app_bar_main),
                (Toolbar) root.findViewById(R.id.toolbar));
        return new DrawerBindings(root, appBar, root, (NavigationView) root.findViewById(R.id.nav_view));
    }

    public DrawerLayout getRoot() {
        return contentDrawer;
    }
}
