/*
 * Makes writes to Note while the ConnectivityManager shadow reports no active network, so they are
 * queued locally instead of being sent. A later login with the network restored starts
 * OfflineSyncService; the test takes that intent from the started services and runs the service by
 * hand, which replays the queue to StubBackend. The tests check that an offline create, update and
 * remove all arrive, that the offline listener hears of each one, and that a refused write stays
 * listed as failed until it is corrected and replayed.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalvalia.android.api.impl.OfflineData;
import com.jalvalia.android.service.OfflineSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The offline write queue: writes made without a network wait in OfflineSyncProvider until a login replays them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineQueueTest extends LoggedInSdkTest {

    private final ConnectivityManager connectivity = (ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    private NetworkInfo network;

    /**
     * Loads the schema while the server is still reachable, and saves the current network so
     * onlineLogInAndSync can restore it.
     */
    private IClientObjectType notesWhileOffline() throws Exception {
        IClientObjectType notes = session.getClientObjectType("Note");
        notes.getSchema();
        network = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return notes;
    }

    /** Back online, the app logs in again; the login starts the sync service, which is run here as Android would. */
    private void onlineLogInAndSync() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Clears earlier started services, so getNextStartedService returns the one this login
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        session.login("jane@example.com", "secret1");
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OfflineSyncService.class.getName(), sync.getComponent().getClassName());
        // Runs the service's work synchronously on the test thread; idling the main looper
        // afterwards delivers anything it posted, such as listener calls.
        Robolectric.buildIntentService(OfflineSyncService.class, sync).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<IClientObject> notesWithText(IClientObjectType notes, String text) throws Exception {
        return notes.search(0, 10, Map.of("text", text), null);
    }

    @Test
    public void writesMadeOfflineReachTheServerAtTheNextLoginAndTheListenerIsTold() throws Exception {
        List<OfflineData> told = new ArrayList<>();
        session.registerOfflineListener(told::add);
        IClientObjectType notes = session.getClientObjectType("Note");
        IClientObject kiosk = notes.create(Map.of("text", "Kiosk"));
        IClientObject ferry = notes.create(Map.of("text", "Ferry"));
        notesWhileOffline();
        notes.create(Map.of("text", "Written on the train"));
        ferry.update(Map.of("text", "Ferry, pier 3"));
        kiosk.remove();
        // The note created offline is not on the server yet.
        assertEquals(0, notesWithText(notes, "Written on the train").size());

        onlineLogInAndSync();
        // Three offline writes, one create, one update and one remove, give three listener calls.
        assertEquals(3, told.size());
        assertEquals(1, notesWithText(notes, "Written on the train").size());
        assertEquals("Ferry, pier 3", notes.get(ferry.getId()).getData().get("text"));
        assertEquals(0, notesWithText(notes, "Kiosk").size());
    }

    @Test
    public void twoRecordsRemovedOfflineAreBothRemoved() throws Exception {
        IClientObjectType notes = session.getClientObjectType("Note");
        IClientObject first = notes.create(Map.of("text", "Gone 1"));
        IClientObject second = notes.create(Map.of("text", "Gone 2"));
        notesWhileOffline();
        first.remove();
        second.remove();
        onlineLogInAndSync();
        // Summing both searches checks both removals in one assertion.
        assertEquals(0, notesWithText(notes, "Gone 1").size() + notesWithText(notes, "Gone 2").size());
    }

    @Test
    public void aWriteTheServerRefusesIsKeptToBeCorrectedAndSentAgain() throws Exception {
        IClientObjectType notes = notesWhileOffline();
        // A note with a latitude but no text; the test expects the replay to refuse it and keep it
        // as a failed record.
        notes.create(Map.of("latitude", 53.5));
        onlineLogInAndSync();

        Map<Integer, IClientObject> failed = notes.getFailedOfflineRecords();
        assertEquals(1, failed.size());
        // The keys are local queue row numbers, and they address the record when it is corrected
        // or removed.
        Integer row = failed.keySet().iterator().next();
        IClientObject corrected = failed.get(row);
        // The correction edits the returned object's data map in place before handing it back.
        corrected.getData().put("text", "Corrected");
        Map<Integer, IClientObject> update = new HashMap<>();
        update.put(row, corrected);
        // An empty result means every row in the update was accepted back into the queue.
        assertTrue(notes.updateFailedOfflineRecords(update).isEmpty());

        onlineLogInAndSync();
        assertEquals(1, notesWithText(notes, "Corrected").size());
        assertTrue(notes.getFailedOfflineRecords().isEmpty());
        // After a successful replay, removing the row succeeds once; a second removal returns an
        // entry for that row, so the result lists rows that could not be removed.
        assertTrue(notes.removeOfflineRecords(Set.of(row)).isEmpty());
        assertNotNull(notes.removeOfflineRecords(Set.of(row)).get(row));
    }
}
