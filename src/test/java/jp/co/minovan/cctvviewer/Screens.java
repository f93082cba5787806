/*
 * Static helpers that drive Robolectric tests of the app: they seed the camera store, walk the
 * start from splash to camera list, turn each started Intent into a built screen, and read views
 * and dialogs. Helpers that change screens or press a button then drain the main looper through
 * idle(), so work they posted has run before a test asserts. next() and launch() consume the
 * started intents that the shadows record, so each started screen can be followed only once. The
 * dialog helpers read the dialogs that Robolectric recorded as shown and skip any that are no
 * longer showing.
 */
package jp.co.minovan.cctvviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.CameraInfo;
import app.storage.CameraInfoDao;
import app.support.DialogHelper;
import jp.co.minovan.cctvviewer.activity.SplashActivity;
import jp.co.minovan.cctvviewer.activity.TopActivity;

/** Test helpers: store cameras, follow started screens, find views and read dialogs. */
final class Screens {

    private Screens() {
    }

    static CameraInfo store(String code, int order, String title, int port, String password) {
        CameraInfo camera = new CameraInfo();
        camera.setCameraCode(code);
        camera.setListOrder(order);
        camera.setTitle(title);
        camera.setIpAddress("127.0.0.1");
        camera.setWebPort(port);
        camera.setDisplaySize(1);
        camera.setUserName("admin1");
        camera.setSavePassword(password != null);
        camera.setPassword(password);
        new CameraInfoDao(RuntimeEnvironment.getApplication()).save(camera);
        return camera;
    }

    /**
     * Starts the app from its launcher intent, allows the permission it asks for and follows the
     * splash to the camera list.
     */
    static ActivityController<TopActivity> launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash must have asked for READ_PHONE_STATE as the first permission of its last
        // request.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Pops and discards one intent that the splash recorded before the grant, if there is one,
        // so the poll below reads a later one.
        shadowOf(splash.get()).getNextStartedActivity();
        // Grants the permission in the shadow app, then calls the splash's callback directly with
        // request code 0 and a granted result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.get().onRequestPermissionsResult(0,
                new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent next = null;
        // Polls every 20 ms, up to 250 tries (about 5 s in all), and stops at the first intent the
        // splash starts.
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        assertTrue(splash.get().isFinishing());
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // Builds the list from the splash's own intent, so any extras it set reach TopActivity.
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class, next).setup();
        idle();
        return top;
    }

    static List<CameraInfo> stored() {
        return new CameraInfoDao(RuntimeEnvironment.getApplication()).queryPage(0, 100);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the screen that {@code from} started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Compares class names by hand so that the failure message names the screen that was
        // actually started.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Back on a screen that was covered by another: pause, stop, restart and resume. */
    static void returnTo(ActivityController<?> controller) {
        // Runs the lifecycle that an uncovered screen goes through, so code in onRestart, onStart
        // and onResume runs again.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    /**
     * Depth-first search that checks the root before its children, so matches come back in
     * view-tree order, with the root included when it matches.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Reads only the rows that the list has laid out as children, so rows off screen are missing.
     * Each row needs a TextView with id title, or the cast or getText fails.
     */
    static List<String> rowTitles(ListView list) {
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Titles and bodies of the dialogs showing now. */
    static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Buttons are TextViews, so their labels are collected along with the title and
                // the message, one per line.
                for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class)) {
                    text.append(view.getText()).append('\n');
                }
            }
        }
        return text.toString();
    }

    /** Whether a dialog showing now has the body of message {@code id}, as the app shows it. */
    static boolean showing(int id) {
        // Takes element 1 of DialogHelper's array for id and matches it as a substring, so a
        // longer shown text that contains it also counts.
        return dialogText().contains(
                DialogHelper.getTextArrayWithNewlines(RuntimeEnvironment.getApplication(), id)[1]);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        // The button argument is an AlertDialog button constant such as BUTTON_POSITIVE. Idling
        // afterwards lets the click's follow-up work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }
}
