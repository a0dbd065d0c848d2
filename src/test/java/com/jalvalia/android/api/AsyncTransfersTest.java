package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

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
        SdkTestSupport.waitUntil(() -> task.getmResponse() != null);
        assertEquals(200, task.getmResponse().getCode());
        assertTrue(task.getmResponse().getResponse().toString().contains("weather"));
    }

    @Test
    public void aDownloadIsSavedAndItsPathHandedToTheListener() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String[] saved = new String[1];
        new DownloadService(screen, new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                saved[0] = path;
            }

            @Override
            public void onReceivedUnknownError() {
            }

            @Override
            public void onDownloadFailed(int httpCode, String message) {
                saved[0] = "failed " + httpCode + " " + message;
            }

            @Override
            public void onDownloadCancelled() {
            }
        }, StubBackend.get().baseUrl() + "files/notes.apk", "Notes", ".apk").execute();
        SdkTestSupport.waitUntil(() -> saved[0] != null);
        assertEquals("Notes package 1.2.0", new String(Files.readAllBytes(new File(saved[0]).toPath()), StandardCharsets.UTF_8));
    }
}
