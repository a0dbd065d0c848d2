package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalvalia.android.api.listeners.OnCheckIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/** Check-in, sync and async, and announcements against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckInAnnouncementsTest extends LoggedInSdkTest {

    @Test
    public void checkInIsRecordedAndTheAsyncOneReportsItsResult() throws Exception {
        Map<String, Object> result = session.checkIn("lobby", "52.52", "13.40");
        assertEquals("lobby", result.get("tag"));
        Object[] asyncResult = new Object[1];
        session.asyncCheckin("gate", "1.0", "2.0", new OnCheckIn() {
            @Override
            public void onSuccess(Map<String, Object> checkIn) {
                asyncResult[0] = checkIn;
            }

            @Override
            public void onError(String message) {
                asyncResult[0] = message;
            }
        });
        SdkTestSupport.waitUntil(() -> !(asyncResult[0] == null));
        assertEquals("gate", ((Map<?, ?>) asyncResult[0]).get("tag"));
        List<Map<String, Object>> kept = StubBackend.get().recorded("checkin");
        assertEquals("jane@example.com", kept.get(kept.size() - 1).get("user"));
    }

    @Test
    public void announcementsForAnObjectComeBack() throws Exception {
        List<IAnnouncement> announcements = session.getAnnouncements("Task", "1", true);
        assertEquals(1, announcements.size());
        assertEquals("Maintenance on Sunday", announcements.get(0).getMessage());
        assertEquals(0, session.getAnnouncements("Task", "99", true).size());
    }
}
