/*
 * Runs the app under Robolectric as a plain Java program. main runs the single test through JUnit,
 * prints each failure's trace and exits with a status. The test resolves the package's launch
 * intent, builds the activity it names, answers any permission request that activity made with a
 * grant, and then waits for the activity to start another. Each started intent becomes the next
 * screen, so the loop ends only when a screen starts nothing within the polling window.
 */
package jp.co.minovan.cctvviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app in Robolectric as Android does: the manifest's launcher intent, each permission
 * request answered with Allow, and every activity started followed until none starts another.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 0 only when every test passed, so a calling script can tell success from
        // failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume before its permission
            // request and started intents are read.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                // The system's permission dialog, answered with Allow.
                shadow.getNextStartedActivity();
                System.out.println("Allow: " + Arrays.toString(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // No dialog runs here, so the result is delivered straight to the activity, with
                // every requested permission marked granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            intent = null;
            // Polls up to 150 times, idling the main looper and then sleeping 20 ms, which is
            // about 3 s in all. Work that finishes on another thread and posts back can therefore
            // still start the next screen; if nothing starts, intent stays null and the outer loop
            // ends.
            for (int i = 0; i < 150 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadow.getNextStartedActivity();
                if (intent == null) {
                    Thread.sleep(20);
                }
            }
        }
        System.out.println("Showing: " + activity.getClass().getSimpleName());
    }
}
