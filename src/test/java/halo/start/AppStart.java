/*
 * Starts the StubBackend server, grants the permissions the app asks for and resolves the
 * manifest's launcher activity, then runs up to five screens in turn. Each screen is built and set
 * up through Robolectric, then settle lets the main looper and background threads work. The screen
 * is printed and left for the next activity it starts, which is found by polling its shadow. When
 * start.user is set, the first LoginActivity reached gets the credentials in its first two text
 * fields, and no later one does.
 */
package halo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belromex.haloappstore.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import halo.stub.StubBackend;

/**
 * The program's start (README): the backend stand-in, then the manifest's launcher activity in
 * Robolectric, through the app's own Application. It follows the screens the app opens and prints
 * each one's texts. With -Dstart.user and -Dstart.password it types them on the login screen and
 * presses its button, as a user would. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starting the server first means that the app's requests, sent to the port of its server
        // URL setting, find it listening.
        System.out.println("backend stand-in at " + StubBackend.get().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the permission prompt asks
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher match; a manifest without one makes get(0) throw.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Uses an explicit component, so the loop can load the activity class by its name.
        Intent intent = new Intent(launch).setClassName(app, launcher.activityInfo.name);
        String user = System.getProperty("start.user");
        for (int screen = 0; screen < 5 && intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            print(activity);
            if (user != null && activity.getClass().getSimpleName().equals("LoginActivity")) {
                List<EditText> fields = new ArrayList<>();
                collect(activity.getWindow().getDecorView(), EditText.class, fields);
                // Relies on collect's tree order: the first EditText takes the user and the second
                // the password, and a screen with fewer than two fields throws.
                fields.get(0).setText(user);
                fields.get(1).setText(System.getProperty("start.password", ""));
                // The button is found at run time by its resource name in the app's package.
                activity.findViewById(activity.getResources().getIdentifier("registerButton", "id", app.getPackageName())).performClick();
                AppTestSupport.stopBusyAnimation();
                // Cleared so the credentials are typed only once, even if a login screen comes
                // back.
                user = null;
            }
            intent = nextStarted(activity);
        }
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds advance the main looper clock by 2 s in all, while waiting about 1 s of
        // real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(50_000_000L); // real time for background threads
        }
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to ten checks, with a settle after each failed one, give a screen up to 20 s of
        // looper time to start the next; the null at the end stops the loop in start.
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped, since the loop
            // needs a class name to build the next activity.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            settle();
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, texts);
        for (TextView text : texts) {
            // An empty text falls back to the hint, so empty input fields still show what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (text.isShown() && shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // isInstance also matches subclasses, so collecting TextViews also picks up EditTexts and
        // buttons.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        // Walks depth-first, parent before children, in child index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
