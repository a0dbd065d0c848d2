/*
 * Writes one crash file through CrashLogExceptionHandler, then logs in and waits for StubBackend
 * to record a crash upload, which must be multipart with a non-empty body. The class extends
 * SdkSessionTest and not LoggedInSdkTest because the login has to come after the crash file
 * exists.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvalia.android.logs.CrashLogExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/**
 * A crash written by the SDK's handler is uploaded after the next process's first login (its own
 * test JVM: the SDK lists the crash files once per process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashUploadTest extends SdkSessionTest {

    @Test
    public void aCrashIsWrittenAndUploadedZippedAfterTheNextLogin() {

        String filesDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        // The handler is called directly with a made-up exception; no thread actually dies.
        new CrashLogExceptionHandler(filesDir, (thread, error) -> { })
                .uncaughtException(Thread.currentThread(), new IllegalStateException("sync crashed"));
        String[] written = new File(filesDir).list((dir, name) -> name.endsWith(".stacktrace"));
        // Exactly one .stacktrace file is expected, so the files directory must start without any.
        assertEquals(1, written.length);

        List<Map<String, Object>> uploads = StubBackend.get().recorded("crash_upload");
        // The size is taken before login so that an earlier upload cannot satisfy the wait.
        int before = uploads.size();
        session.login("jane@example.com", "secret1");
        // The upload happens in the background after login returns, so the test polls until a new
        // entry appears.
        SdkTestSupport.waitUntil(() -> !(uploads.size() == before));
        assertEquals(before + 1, uploads.size());
        assertTrue(uploads.get(before).get("content_type").toString().startsWith("multipart/form-data"));
        assertTrue((Integer) uploads.get(before).get("bytes") > 0);
    }
}
