package app.databinding;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public final class DrawerBindings {

    public final DrawerLayout drawerLayout;

    public final AppBarHolder toolbarHolder;

    public final DrawerLayout contentDrawer;

    public final NavigationView navigationView;

    /**
     * drawerLayout and contentDrawer share a type, so swapping these two arguments still compiles.
     */
    public DrawerBindings(DrawerLayout drawerLayout, AppBarHolder appBarHolder, DrawerLayout contentDrawer, NavigationView navigationView) {
        this.drawerLayout = drawerLayout;
        this.toolbarHolder = appBarHolder;
        this.contentDrawer = contentDrawer;
        this.navigationView = navigationView;
    }
}
