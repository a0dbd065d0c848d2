/*
 * Checks HLog's error logging. Entries are stored in the file at Common.getLogFile(), and once
 * enough have piled up they are posted in one batch to the device-log endpoint that StubBackend
 * records. The main looper is idled after each entry so that queued work runs in order. The file
 * is cleared at the start of the counting test and at the end of the damage test.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvalia.android.api.impl.Common;
import com.jalvalia.android.api.impl.HLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/** The SDK's device log: entries are kept and posted to the server once the count is reached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiagnosticsTest extends LoggedInSdkTest {

    @Test
    public void errorsAreKeptAndPostedToTheDeviceLogOnceTheCountIsReached() {
        List<Map<String, Object>> posted = StubBackend.get().recorded("device_log");
        // Clears the file first, so that leftover entries cannot change the count or trigger an
        // earlier post.
        clearLogFile();
        // Runs i from 0 to 50 inclusive, which makes 51 entries; the assertions require exactly
        // one post holding all 51, so no post may go out before the 51st entry.
        for (int i = 0; i <= 50; i++) {
            HLog.e("Sync", "failure " + i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SdkTestSupport.waitUntil(() -> !(posted.isEmpty()));
        assertEquals(1, posted.size());
        List<?> entries = (List<?>) posted.get(0).get("body");
        // The batch keeps insertion order: index 0 holds "failure 0" and index 50 holds "failure
        // 50".
        assertEquals(51, entries.size());
        assertTrue(entries.get(0).toString().contains("failure 0"));
        assertTrue(entries.get(50).toString().contains("failure 50"));
    }

    @Test
    public void aLogFileThatDoesNotParseStartsAgainWithTheNextEntry() throws Exception {
        // Overwrites the file with text that does not parse as a list.
        Files.writeString(Common.getLogFile().toPath(), "not a list");
        HLog.e("Sync", "after the damage");
        SdkTestSupport.waitUntil(() -> read(Common.getLogFile()).contains("after the damage"));
        // After the bad content, the file is written again as a list beginning with "[" that holds
        // the new entry, instead of the write failing.
        assertTrue(read(Common.getLogFile()).startsWith("["));
        clearLogFile();
    }

    /** The log file outlives a test, as it outlives the process. */
    private static void clearLogFile() {
        try {
            // Writes empty content rather than deleting the file.
            Files.writeString(Common.getLogFile().toPath(), "");
        } catch (IOException e) {
            // Wrapped unchecked so the helpers can be called from lambdas and from tests that
            // declare no exceptions.
            throw new UncheckedIOException(e);
        }
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
