package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvalia.android.database.DBHelper;
import com.jalvalia.android.database.PSADb;

import com.jalvalia.android.api.listeners.OnCheckIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/** Check-in, sync and async, announcements against the backend stand-in, and the local announcement table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckInAnnouncementsTest extends LoggedInSdkTest {

    @Test
    public void checkInIsRecordedAndTheAsyncOneReportsItsResult() throws Exception {
        Map<String, Object> result = session.checkIn("lobby", "52.52", "13.40");
        assertEquals("lobby", result.get("tag"));
        // One-slot array so the anonymous callback can write to it; it ends up holding the map on
        // success or the message string on error, so an error makes the cast to Map below fail.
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
        // The callback may come from a background thread or through the main looper; waitUntil
        // runs both until a result is stored or it gives up.
        SdkTestSupport.waitUntil(() -> !(asyncResult[0] == null));
        assertEquals("gate", ((Map<?, ?>) asyncResult[0]).get("tag"));
        // Takes the last recorded check-in, because recordings made earlier in the same run may
        // already be in the list.
        List<Map<String, Object>> kept = StubBackend.get().recorded("checkin");
        // No user is passed to either check-in; the user is expected to come from the logged-in
        // session.
        assertEquals("jane@example.com", kept.get(kept.size() - 1).get("user"));
    }

    @Test
    public void announcementsForAnObjectComeBack() throws Exception {
        List<IAnnouncement> announcements = session.getAnnouncements("Task", "1", true);
        assertEquals(1, announcements.size());
        assertEquals("Maintenance on Sunday", announcements.get(0).getMessage());
        // An object id with no announcements gives an empty list, not an error.
        assertEquals(0, session.getAnnouncements("Task", "99", true).size());
    }

    @Test
    public void theLocalAnnouncementTableIsRebuiltOnAnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 1 creates the table, so a row can be written before the upgrade.
        SQLiteDatabase db = new DBHelper(context, "psa.db", null, 1, PSADb.class).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(PSADb.ANNOUNCEMENT_ID, 1);
        row.put(PSADb.EXPIRATION_TIME, "2027-01-01T00:00:00.000Z");
        row.put(PSADb.MESSAGE, "Maintenance on Sunday");
        db.insert(PSADb.PSA, null, row);
        // Closing before reopening lets the version-2 helper find the stored version 1 and run its
        // upgrade.
        db.close();

        SQLiteDatabase upgraded = new DBHelper(context, "psa.db", null, 2, PSADb.class).getWritableDatabase();
        try (Cursor rows = upgraded.query(PSADb.PSA, null, null, null, null, null, null)) {
            // After the upgrade the columns equal PSADb._getColumns() in order, and the row
            // written at version 1 is gone, so the table is dropped and rebuilt rather than
            // migrated.
            assertEquals(PSADb._getColumns(), List.of(rows.getColumnNames()));
            assertEquals(0, rows.getCount());
        }
    }
}
