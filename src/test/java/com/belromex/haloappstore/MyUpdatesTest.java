/*
 * Installs two catalogue packages at set version codes before each test, then checks the My
 * updates page and the report sent after a package is replaced. The first test navigates the host
 * to nav_update and waits for the fragment and its view. The second clicks a row's action on the
 * Apps page, broadcasts ACTION_PACKAGE_REPLACED, and reads the report StubBackend records under
 * app_update.
 */
package com.belromex.haloappstore;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belromex.haloappstore.ui.apps.AppsFragment;
import com.belromex.haloappstore.ui.myupdate.UpdateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/** My updates lists installed apps behind the catalogue; an update from a row is reported back. */
@RunWith(RobolectricTestRunner.class)
public class MyUpdatesTest {

    private MainActivity main;

    @Before
    public void loggedInWithTwoAppsInstalled() {
        AppTestSupport.startLoggedIn();
        // With notes at code 10 and weather at 7, only Notes is expected to be listed as behind
        // its catalogue version.
        AppTestSupport.install("com.example.notes", 10);
        AppTestSupport.install("com.example.weather", 7);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void onlyTheAppBehindTheListedVersionIsListed() {
        ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main))
                .getNavController().navigate(R.id.nav_update);
        // Navigation commits the fragment later, so the test waits until the current page is an
        // UpdateFragment whose view exists.
        AppTestSupport.waitUntil(() -> MainAppsTest.currentPage(main) instanceof UpdateFragment
                && MainAppsTest.currentPage(main).getView() != null);
        RecyclerView list = MainAppsTest.currentPage(main).requireView().findViewById(R.id.recyclerView);
        AppTestSupport.waitUntil(() -> list.getChildCount() > 0);
        assertEquals(List.of("Notes"), MainAppsTest.rowNames(list));
    }

    @Test
    public void aReplacedPackageAfterItsRowButtonIsReportedToTheServer() {
        AppsFragment page = (AppsFragment) MainAppsTest.currentPage(main);
        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.app_action).performClick();

        // The recorded list is read live, so its size is taken before the broadcast, and the wait
        // ends once a new entry appears at index before.
        List<Map<String, Object>> reports = StubBackend.get().recorded("app_update");
        int before = reports.size();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.notes")));
        AppTestSupport.waitUntil(() -> reports.size() > before);
        // The report is expected to carry the app's key and a version string from the server, not
        // the installed version code.
        assertEquals("17", reports.get(before).get("app_key"));
        assertEquals("ab12cd34", reports.get(before).get("app_version"));
        assertEquals("Application updated successfully", ShadowToast.getTextOfLatestToast());
    }
}
