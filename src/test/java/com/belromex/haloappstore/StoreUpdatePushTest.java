/*
 * Covers the store's own update and push handling. The first test expects the toolbar's update
 * item to be visible because StubBackend lists a newer store. It follows the item to
 * UpdateActivity, checks the listed version, date and size, and downloads the package until an
 * installer intent is started. The other two tests drive NotificationService with push messages
 * and TokenService with a token. They check the notifications posted and the token MainActivity
 * sends to StubBackend along with the logged-in user.
 */
package com.belromex.haloappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belromex.haloappstore.fcm.NotificationService;
import com.belromex.haloappstore.fcm.TokenService;
import com.belromex.haloappstore.update.UpdateActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/** The store's own update (the stand-in lists a newer store) and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class StoreUpdatePushTest {

    @Test
    public void aNewerStoreLightsTheUpdateItemWhichOpensTheUpdateScreenThatDownloadsIt() throws Exception {
        AppTestSupport.startLoggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Asks for the options menu to be rebuilt, so the update item's visibility reflects the
        // state after setup.
        main.invalidateOptionsMenu();
        MenuItem update = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_update);
        assertTrue(update.isVisible());
        // The item uses an action view, so the click goes to that view and not through
        // onOptionsItemSelected.
        update.getActionView().performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent MainActivity started, so the screen gets whatever extras the item
        // put in it.
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        assertEquals("1.1.0", ((TextView) screen.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("November 20, 2026", ((TextView) screen.findViewById(R.id.tv_app_last_updated)).getText().toString());
        // The size is expected with two decimals, unlike the one decimal in the apps list.
        assertEquals("2.00 MB", ((TextView) screen.findViewById(R.id.tv_app_size)).getText().toString());

        screen.findViewById(R.id.install_btn).performClick();
        // The download finishes off the main thread; polling the progress value keeps the test
        // from reading the installer intent too early.
        AppTestSupport.waitUntil(() -> "SUCCESS".equals(screen.downloadController.getProgress().getValue()));
        assertEquals("application/vnd.android.package-archive", shadowOf(screen).getNextStartedActivity().getType());
    }

    @Test
    public void aPushMessageWithNoListenerBecomesANotification() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // No listener is registered in this test, so the message is expected to be posted as a
        // notification, with the app name as title and the data title as text.
        service.onMessageReceived(new RemoteMessage.Builder("store@push").addData("title", "Notes 1.3 is out").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Notes 1.3 is out", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Halo App Store", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // a second one shown beside it opens the app through its own intent
        for (int i = 0; i < 20 && shadowOf(manager).size() < 2; i++) {
            service.onMessageReceived(new RemoteMessage.Builder("store@push").addData("title", "Weather 2.0 is out").build());
        }
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertNotEquals(shown.get(0).contentIntent, shown.get(1).contentIntent);
    }

    @Test
    public void aNewPushTokenIsKeptAndSentToTheServerByTheMainScreen() {
        AppTestSupport.startLoggedIn();
        Robolectric.buildService(TokenService.class, new Intent().putExtra("token", "push-token-7")).create().startCommand(0, 1);
        // The recorded list is taken before MainActivity starts and checked live, since the token
        // is expected to go out once the main screen is set up, together with the logged-in user's
        // name.
        List<Map<String, Object>> sent = StubBackend.get().recorded("device_token");
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.waitUntil(() -> !sent.isEmpty());
        assertEquals("push-token-7", sent.get(0).get("token"));
        assertEquals("jane@example.com", sent.get(0).get("user"));
    }
}
