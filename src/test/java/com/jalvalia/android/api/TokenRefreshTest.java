/*
 * Checks that the alarm set at login carries the token refresh action, and that handing its intent
 * to TokenRefreshReceiver replaces the token and schedules the next alarm. Because the receiver
 * works asynchronously, the test polls until both have happened. It expects LoggedInSdkTest to
 * leave an alarm scheduled; without one, the first lookup throws.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvalia.android.api.impl.TokenRefreshReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The token refresh alarm that login sets, and TokenRefreshReceiver renewing the token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRefreshTest extends LoggedInSdkTest {

    @Test
    public void theAlarmRenewsTheTokenAndIsSetAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm also removes the alarm from the shadow, so the later peek sees
        // only an alarm that the receiver set anew.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        Intent fired = shadowOf(alarm).getSavedIntent();
        assertEquals("com.jalvalia.action.tokenrefresh", fired.getAction());
        String before = session.getAuthToken();

        // The receiver is called directly, with the alarm-count extra that AlarmManager adds to a
        // fired alarm.
        new TokenRefreshReceiver().onReceive(context, new Intent(fired).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
        // the receiver saves the new token before it sets the next alarm
        SdkTestSupport.waitUntil(() -> !before.equals(session.getAuthToken())
                && shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertNotEquals(before, session.getAuthToken());
        Intent again = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.jalvalia.action.tokenrefresh", again.getAction());
        // the renewed token works on the server
        assertEquals(3, session.getAppList(0, 50, null, null, true, true).size());
    }
}
