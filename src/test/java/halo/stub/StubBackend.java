package halo.stub;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.belromex.haloappstore.R;

import java.io.File;
import java.net.URI;

/** Starts the backend stand-in once per test JVM, on the port of the app's server URL setting. */
public final class StubBackend {
    private static BackendServer server;

    private StubBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                Context context = RuntimeEnvironment.getApplication();
                URI url = URI.create(context.getString(R.string.appurl));
                server = new BackendServer(url.getPort(), new File("stubs/server/data.json"));
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }
}
