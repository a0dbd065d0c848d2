/*
 * Exercises the SDK's background transfers with a plain Application and the session from
 * LoggedInSdkTest. One test runs an AsyncExecRequest against the categories endpoint with the
 * session's bearer token and polls for its response. The other two run a DownloadService from a
 * bare Activity and record what its listener is told, once for a file StubBackend serves and once
 * for a file it does not have.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;

import com.jalvalia.android.Header;
import com.jalvalia.android.api.impl.AsyncExecRequest;
import com.jalvalia.android.impl.Request;
import com.jalvalia.android.listeners.OnDownloadListener;
import com.jalvalia.android.utils.DownloadService;
import com.jalvalia.android.utils.EMethodType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import halo.stub.StubBackend;

/** The SDK's background transfers: a request run by AsyncExecRequest and a file fetched by DownloadService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTransfersTest extends LoggedInSdkTest {

    @Test
    public void aRequestRunsInTheBackgroundAndHandsBackItsResponse() {
        AsyncExecRequest task = new AsyncExecRequest();
        task.execute(new Request(StubBackend.get().baseUrl() + "client-api/api/categories", EMethodType.GET,
                List.of(new Header("Authorization", "Bearer " + session.getAuthToken())), true));
        // execute runs the request off the test thread, so the response is polled until it is set.
        SdkTestSupport.waitUntil(() -> task.getmResponse() != null);
        assertEquals(200, task.getmResponse().getCode());
        assertTrue(task.getmResponse().getResponse().toString().contains("weather"));
    }

    @Test
    public void aDownloadIsSavedAndItsPathHandedToTheListener() throws Exception {
        List<String> told = download("files/notes.apk");
        // The listener gets a local path, and that file's contents are expected to match the
        // served file.
        assertEquals("Notes package 1.2.0", new String(Files.readAllBytes(new File(told.get(0)).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFileTheServerDoesNotHaveIsOneFailureWithItsCode() {
        // A missing file is expected to produce exactly one callback, onDownloadFailed with the
        // HTTP code, and no success or unknown-error entry.
        assertEquals(List.of("failed 404"), download("files/missing.apk"));
    }

    /** Runs a download to its end; returns what the listener was told. */
    private static List<String> download(String path) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Callbacks may arrive on a background thread while the test thread reads, so the list is
        // a CopyOnWriteArrayList.
        List<String> told = new CopyOnWriteArrayList<>();
        DownloadService download = new DownloadService(screen, new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                told.add(path);
            }

            @Override
            public void onReceivedUnknownError() {
                // Each callback adds its own marker, so a test can tell which one fired and how
                // often.
                told.add("unknown error");
            }

            @Override
            public void onDownloadFailed(int httpCode, String message) {
                told.add("failed " + httpCode);
            }

            // Cancellation is not exercised here, so nothing is recorded.
            @Override
            public void onDownloadCancelled() {
            }
        }, StubBackend.get().baseUrl() + path, "Notes", ".apk");
        download.execute();
        // Waits for the task status to reach FINISHED rather than for a callback, so the same
        // helper serves both success and failure.
        SdkTestSupport.waitUntil(() -> download.getStatus() == AsyncTask.Status.FINISHED);
        return told;
    }
}
