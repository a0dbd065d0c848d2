package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvalia.android.api.impl.Session;
import com.jalvalia.android.logs.CrashLogExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import halo.stub.StubBackend;

/**
 * A crash written by the SDK's handler is uploaded after the next process's first login (its own
 * test JVM: the SDK lists the crash files once per process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashUploadTest {

    private ISession session;

    @Before
    public void started() {
        StubBackend.get();
        Session.intialize(RuntimeEnvironment.getApplication());
        session = Session.getInstance();
    }

    @Test
    public void aCrashIsWrittenAndUploadedZippedAfterTheNextLogin() {

        String filesDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        new CrashLogExceptionHandler(filesDir, (thread, error) -> { })
                .uncaughtException(Thread.currentThread(), new IllegalStateException("sync crashed"));
        String[] written = new File(filesDir).list((dir, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, written.length);

        List<Map<String, Object>> uploads = StubBackend.get().recorded("crash_upload");
        int before = uploads.size();
        session.login("jane@example.com", "secret1");
        for (int i = 0; i < 200 && uploads.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L);
        }
        assertEquals(before + 1, uploads.size());
        assertTrue(uploads.get(before).get("content_type").toString().startsWith("multipart/form-data"));
        assertTrue((Integer) uploads.get(before).get("bytes") > 0);
    }
}
