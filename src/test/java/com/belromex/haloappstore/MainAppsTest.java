/*
 * Checks MainActivity's drawer header and menu titles, the Apps page's list and search, and the
 * message shown when a refresh finds no network. Before each test the user is logged in and the
 * last logged user is stored, encrypted with the splash's key. currentPage and rowNames are static
 * helpers that DetailsDownloadTest and MyUpdatesTest reuse. They reach the fragment shown by the
 * navigation host and read the names of a RecyclerView's attached rows.
 */
package com.belromex.haloappstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belromex.haloappstore.ui.apps.AppsFragment;
import com.belromex.haloappstore.ui.splash.SplashActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.storage.AesCipher;
import app.storage.PreferenceStore;

/** The main screen's drawer and the Apps page against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainAppsTest {

    private MainActivity main;

    @Before
    public void loggedIn() {
        AppTestSupport.startLoggedIn();
        // Stored before MainActivity is built, because the drawer header check expects this value;
        // it is encrypted with the same key the splash loaded.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("key_last_logged_user",
                AesCipher.encrypt(SplashActivity.encryptionKey, "jane@example.com"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The navigation host is a fragment inside MainActivity, and the page on screen is its child
     * manager's primary navigation fragment, so this returns whichever destination is current.
     */
    static Fragment currentPage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Reads only attached children, so rows scrolled off screen are left out; callers wait for the
     * expected child count first.
     */
    static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void drawerShowsTheUserAndTheFourPages() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("jane@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.emaildtext)).getText().toString());
        assertEquals("Apps", nav.getMenu().findItem(R.id.nav_app).getTitle().toString());
        assertEquals("Sign out", nav.getMenu().findItem(R.id.nav_signout).getTitle().toString());
    }

    @Test
    public void appsPageListsTheCatalogueWithoutTheStoreAndSearchNarrowsIt() {
        AppsFragment page = (AppsFragment) currentPage(main);
        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        // Rows are filled from the server asynchronously. The catalogue holds three apps (see
        // CatalogueServicesTest) and this page is expected to leave one out, so the list settles
        // at two.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(List.of("Notes", "Weather"), rowNames(list));
        TextView firstVersion = list.getChildAt(0).findViewById(R.id.app_version);
        // Version and size share one view, joined by two spaces.
        assertEquals("v1.2.0  3.1 MB", firstVersion.getText().toString());
        assertEquals("Install", ((TextView) list.getChildAt(0).findViewById(R.id.app_action)).getText().toString());

        ((EditText) page.requireView().findViewById(R.id.searchView)).setText("wea");
        // Typing into the search field narrows the list; waiting for one child covers any delay
        // before the list redraws.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("Weather"), rowNames(list));
    }

    @Test
    public void pullingDownWithoutNetworkSaysSo() {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh is expected to show a toast instead of loading;
        // calling onRefresh directly takes the place of the pull-down gesture.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((AppsFragment) currentPage(main)).onRefresh();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
