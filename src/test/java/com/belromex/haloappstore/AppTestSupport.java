package com.belromex.haloappstore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.belromex.haloappstore.app.BaseApplication;
import com.belromex.haloappstore.ui.splash.SplashActivity;
import com.jalvalia.android.api.SdkTestSupport;
import com.jalvalia.android.api.impl.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import halo.stub.StubBackend;

/** What the app tests share: the stand-in, the permissions a user grants, the splash, waiting. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in and runs the splash (which loads the native key) as the app's start does. */
    static Intent startApp() {
        StubBackend.get();
        // each test is a fresh process: the SDK's session singleton must not outlive it
        if (BaseApplication.session != null) {
            ((Session) BaseApplication.session).clearAppSession();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The app started and a user logged in, as after the login screen. */
    static void startLoggedIn() {
        startApp();
        BaseApplication.getSession().login("jane@example.com", "secret1");
    }

    /** A package on the device at the given version code, as the package manager reports it. */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void waitUntil(BooleanSupplier condition) {
        SdkTestSupport.waitUntil(condition);
    }

    /**
     * Stops the login dialog's endless frame animation: Robolectric's legacy graphics slow down
     * with every frame it draws.
     */
    public static void stopBusyAnimation() {
        Dialog busy = ShadowDialog.getLatestDialog();
        View frames = busy == null ? null : busy.findViewById(R.id.ivAnimation);
        if (frames != null && frames.getAnimation() != null) {
            frames.getAnimation().setAnimationListener(null);
            frames.clearAnimation();
        }
    }

    /** The user denies the screen's permission prompt for good; true when the screen asks again. */
    static boolean asksAgainAfterALastingDenial(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        return shadowOf(activity).getLastRequestedPermission() != asked;
    }

    static Intent nextStarted(Activity activity) {
        // the permission prompt's intent names no component: the screens opened do
        waitUntil(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
                next = shadowOf(activity).peekNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
