package halo.stub;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.belromex.haloappstore.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Sets the registration mode and authentication provider that the next verify hands out. */
    public static void policy(String registrationMode, String authenticationProvider) {
        get().policy().put("registration_mode", registrationMode);
        get().policy().put("authentication_provider", authenticationProvider);
    }

    /** Signs in on the stand-in's SAML page as the WebView would, and returns the assertion it hands the SDK. */
    public static String samlAssertion(String username, String password) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(get().baseUrl() + "client-api/api/saml").openConnection();
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        page.getOutputStream().write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher call = Pattern.compile("setSAMLResponse\\('([^']*)'\\)").matcher(html);
        return call.find() ? call.group(1) : null;
    }
}
