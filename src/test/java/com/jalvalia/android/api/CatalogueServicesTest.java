/*
 * Calls the SDK session's catalogue and server-service methods against StubBackend and checks what
 * they return. The tests cover paging and filtering the app list, categories, details, rating,
 * icon URL, install reports and the splash image. They also cover server functions and services,
 * user roles, version and configuration data, and the mapping of a server error reply to a
 * JalvaliaException. Some tests change server state through the session, such as a rating, a role
 * change or an install report, and then read it back.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.jalvalia.android.utils.EError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import halo.stub.StubBackend;

/** The SDK's catalogue calls and server services against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueServicesTest extends LoggedInSdkTest {

    private static List<String> names(List<IApplication> apps) {
        List<String> names = new ArrayList<>();
        for (IApplication app : apps) {
            names.add(app.getName());
        }
        return names;
    }

    private IApplication notes() throws Exception {
        // Looks Notes up by name filter on every call, so a second call reflects server changes
        // such as a new rating.
        return session.getAppList(0, 50, "notes", null, true, true).get(0);
    }

    @Test
    public void appListPagesAndFiltersByNameAndCategory() throws Exception {
        // Page 1 of size 1 is expected to be Notes, so paging skips the first app; the arguments
        // after the size are the name filter, the category and two flags.
        assertEquals(List.of("Notes"), names(session.getAppList(1, 1, null, null, true, true)));
        assertEquals(List.of("Weather"), names(session.getAppList(0, 50, "wea", null, true, true)));
        assertEquals(List.of("Notes"), names(session.getAppList(0, 50, null, "tools", true, true)));
        // The overload without arguments is expected to return all three apps, one more than the
        // Apps page lists.
        assertEquals(3, session.getAppList().size());
    }

    @Test
    public void categoriesDetailsRatingAndIcon() throws Exception {
        assertEquals(Set.of("system", "tools", "weather"), session.getCategories());
        IApplication notes = notes();
        assertEquals(2, notes.getDetail(true).size());
        // After a rating of 2 the re-read rating is expected to be 3, not 2, so the new rating
        // does not simply replace the value.
        notes.createRating(2, "fine");
        assertEquals(Integer.valueOf(3), notes().getRating());
        // The icon URL is built from StubBackend's base URL and the app key 17.
        assertEquals(StubBackend.get().baseUrl() + "client-api/api/apps/17?type=icon", notes.getIconUrl());
    }

    @Test
    public void anInstallReportShowsInTheDeviceApplications() throws Exception {
        notes().postApplicationUpdate();
        assertEquals(List.of("Notes"), names(session.getDeviceApplications(true)));
    }

    @Test
    public void splashImageArrivesAsBytes() throws Exception {
        byte[][] image = new byte[1][];
        // The image is handed to a callback, possibly on another thread, so a one-element array
        // holds it for the wait.
        session.getSplashImage(true, data -> image[0] = data);
        SdkTestSupport.waitUntil(() -> image[0] != null);
        // Only the first byte is compared with the value the served image is expected to start
        // with.
        assertEquals((byte) 0x89, image[0][0]);
    }

    @Test
    public void serverFunctionsRolesAndVersion() throws Exception {
        Map<String, Object> values = Map.of("values", List.of(2, 3.5));
        // The sum of 2 and 3.5 is 5.5, so both integer and decimal values reach the function.
        assertTrue(session.executeFunction("sum", values, false).toString().contains("5.5"));
        assertTrue(session.executeService("echo", Map.of("word", "hello"), false).toString().contains("hello"));
        assertTrue(session.getAppRoles().get("response").toString().contains("admin@example.com"));
        assertTrue(session.getAppUsers().get("response").toString().contains("jane@example.com"));
        session.deleteUserRole("admin", "admin@example.com");
        // Removing the role is checked by the exact JSON fragment no longer appearing; adding the
        // test user then checks that the fragment lists only that user.
        assertTrue(!session.getAppRoles().get("response").toString().contains("\"admin\":[\"admin@example.com\"]"));
        session.addUserRole("admin", List.of("jane@example.com"));
        assertTrue(session.getAppRoles().get("response").toString().contains("\"admin\":[\"jane@example.com\"]"));
        assertTrue(session.getVersionInfo().get("server_version").toString().contains("3.2.0"));
    }

    @Test
    public void configurationDataOfTheTypeAskedFor() throws Exception {
        assertTrue(session.getConfigurationData("AppSettings").get("response").toString().contains("support@example.com"));
        // An unknown configuration type is expected to return an empty map rather than throw.
        assertEquals(Map.of(), session.getConfigurationData("NoSuchConfig"));
    }

    @Test
    public void aServerErrorReplyRaisesTheErrorItNames() {
        try {
            // A string where numbers are expected makes the server reply with an error, which the
            // session must turn into a JalvaliaException naming INVALID_INPUT; fail runs only if
            // no exception was thrown.
            session.executeFunction("sum", Map.of("values", "two"), false);
            fail("the server's error reply was taken as a result");
        } catch (JalvaliaException e) {
            assertEquals(EError.INVALID_INPUT, e.getError());
        }
    }
}
