/*
 * Drives the app-details screen from a tapped row on the Apps page and checks what it shows, how
 * its action button's label changes with the installed version code, and the APK download. Before
 * each test the user is logged in through AppTestSupport, MainActivity is built, and the test
 * waits for the two catalogue rows and taps the first. The intent that tap starts is kept in a
 * field, and a fresh AppDetailsActivity is built from it for each check. Tests that change that
 * intent or install packages do so before calling details(), so the screen built afterwards sees
 * the change.
 */
package com.belromex.haloappstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belromex.haloappstore.ui.apps.AppsFragment;

import app.model.profile.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row opens the app's details; its button follows the installed version and downloads the APK. */
@RunWith(RobolectricTestRunner.class)
public class DetailsDownloadTest {

    private Intent detailsOfFirstRow;

    @Before
    public void openDetailsFromTheAppsList() {
        AppTestSupport.startLoggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppsFragment page = (AppsFragment) MainAppsTest.currentPage(main);
        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        // The rows are filled asynchronously, so clicking before both are attached would reach a
        // missing child; the test expects exactly two rows.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.main_layout).performClick();
        // Robolectric records started intents instead of launching them, so the details intent is
        // taken from MainActivity's shadow.
        detailsOfFirstRow = shadowOf(main).getNextStartedActivity();
    }

    private AppDetailsActivity details() {
        // Runs a new activity through its full lifecycle on each call, so a change made before the
        // call shows in the result.
        return Robolectric.buildActivity(AppDetailsActivity.class, detailsOfFirstRow).setup().get();
    }

    private static String text(AppDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheTappedAppsValues() {
        AppDetailsActivity activity = details();
        assertEquals("Notes", text(activity, R.id.appName));
        assertEquals("3.1 MB", text(activity, R.id.size_value));
        assertEquals("October 02, 2026", text(activity, R.id.last_updated_text));
        assertEquals("Write things down", text(activity, R.id.description_text));
        assertEquals("1.2.0", text(activity, R.id.version_value));
        assertEquals(2, ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.viewPager2)).getAdapter().getItemCount());
        assertEquals("Install", text(activity, R.id.update_btn));
    }

    @Test
    public void anAppWithoutAnUpdateTimeShowsNone() {
        // The AppInfo is read from the intent, its update time is cleared, and it is put back, so
        // the next screen gets a null updatedAt; the label is then expected to be empty.
        AppInfo info = (AppInfo) detailsOfFirstRow.getSerializableExtra("key_application_details");
        info.updatedAt = null;
        detailsOfFirstRow.putExtra("key_application_details", info);
        assertEquals("", text(details(), R.id.last_updated_text));
    }

    @Test
    public void theButtonFollowsTheInstalledVersionCode() {
        // The same package installed at code 10 and then again at 12 is expected to turn Update
        // into Open; each label is read from a screen built after its install.
        AppTestSupport.install("com.example.notes", 10);
        assertEquals("Update", text(details(), R.id.update_btn));
        AppTestSupport.install("com.example.notes", 12);
        assertEquals("Open", text(details(), R.id.update_btn));
    }

    @Test
    public void installDownloadsTheApkFromTheServerAndStartsTheInstaller() throws Exception {
        AppDetailsActivity activity = details();
        activity.findViewById(R.id.update_btn).performClick();
        // The download runs off the main thread, so the test polls the controller's progress until
        // it reads SUCCESS before it looks for the installer intent.
        AppTestSupport.waitUntil(() -> "SUCCESS".equals(activity.downloadController.getProgress().getValue()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The saved file is expected under the cache's downloads folder, holding the body served
        // for notes.apk.
        java.io.File apk = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads/notes.apk");
        assertEquals("Notes package 1.2.0", new String(java.nio.file.Files.readAllBytes(apk.toPath()), java.nio.charset.StandardCharsets.UTF_8));
    }
}
