package com.dorlevo.arhudongbaike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorlevo.arhudongbaike.Tools.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * What the tests and the start example share: the stand-in server, the device's answer to a
 * permission request, and the shelf started as the launcher starts it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server on a free port and points "serverUrl" at it. */
    public static StandInServer startServer(int recognizeId) throws IOException {
        // Files under stubs/server are served. recognizeId is the id that recognition answers
        // with.
        StandInServer server = new StandInServer(new File("stubs/server"), recognizeId);
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port, and start returns the base url. commit writes synchronously,
        // so the url is stored before the app reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.start(0)).commit();
        return server;
    }

    /**
     * The device's part: grants (or refuses) what the activity asked for last and answers the
     * request the way the system's permission screen does.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // A new int array is all 0, which is PERMISSION_GRANTED, so only a refusal needs filling.
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            // The application's permission state changes too, for later checks that do not read
            // the result.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Skips other started activities until it reaches the system permission request.
        Intent request = shadow.getNextStartedActivity();
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
            request = shadow.getNextStartedActivity();
        }
        // The names and results travel in the extras, as the system's permission screen returns
        // them.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** Runs the main looper until the condition holds, for 20 s at most; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 100 ms sleep give the 20 s bound. The final idle runs whatever the
        // last check let through.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
        return condition.getAsBoolean();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the manifest's launcher on a wiped /sdcard/alva, grants storage when it asks, and
     * waits until the bundled setup has run and the shelf has been refreshed.
     */
    public static ActivityController<? extends Activity> startShelf() throws Exception {
        // Wiped before launch, so the setup always unpacks from scratch.
        FileUtils.delFolder("/sdcard/alva");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is read from the manifest, so this follows whichever activity is declared the
        // launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        answerPermissions(controller.get(), true);
        File lastStep = new File("/sdcard/alva/var/web/index.html");
        // Waits for a non-zero length, not mere existence, so an empty file just created does not
        // count.
        idleUntil(() -> lastStep.length() > 0);
        // A short pause lets the shelf refresh that follows the setup post its work, and the idle
        // then runs it.
        Thread.sleep(200);
        idle();
        return controller;
    }
}
