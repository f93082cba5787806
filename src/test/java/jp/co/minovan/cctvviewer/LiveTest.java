/*
 * Robolectric tests run the live-view screen against a local CameraStandIn that answers HTTP and
 * RTSP and records, in order, every request it handles. Most tests store one camera with
 * Screens.store, tap its row, follow the started LoginActivity or LiveActivity, and then check the
 * order of logged requests, the dialogs Screens.showing reports, or pixels of the decoded picture.
 * Network and decoding work runs on real background threads, so waitFor polls a condition and
 * idles the main looper until the condition holds or a deadline passes. The fields camera, top and
 * live are shared by the helpers: camera is created before each test and closed after it, and top
 * and live are set by the steps that open those screens.
 */
package jp.co.minovan.cctvviewer;

import static jp.co.minovan.cctvviewer.Screens.find;
import static jp.co.minovan.cctvviewer.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import app.camera.list.LiveControlLayout;
import app.camera.list.LoginView;
import app.net.DigestAuthenticator;
import app.widget.ControlButton;
import app.widget.LiveImageView;
import app.widget.SubFooterButton;
import camera.CameraStandIn;
import jp.co.minovan.cctvviewer.activity.LiveActivity;
import jp.co.minovan.cctvviewer.activity.LoginActivity;
import jp.co.minovan.cctvviewer.activity.TopActivity;

/** The live view's jobs against the camera stand-in, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /** Positions of the live view's ControlButtons in its view tree (portrait and landscape). */
    static final int DISCONNECT = 0;
    static final int PTZ = 1;
    static final int SOUND = 2;
    static final int SNAPSHOT = 3;
    static final int SIZE = 4;
    static final int DEVICE = 5;

    /**
     * Created per test with the user admin1 and password secret1, which the tests type or store;
     * closing it in the middle of a test is how an unreachable camera or a broken stream is
     * produced.
     */
    CameraStandIn camera;
    ActivityController<TopActivity> top;
    /**
     * The helpers view, button, ptz, preset and sub all read live, so they work only after a test
     * has set it.
     */
    ActivityController<LiveActivity> live;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn(0, 0, "admin1", "secret1");
    }

    @After
    public void stopCamera() throws Exception {
        // Runs even when a test fails, so the next test always gets a fresh camera.
        camera.close();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds is the default deadline; the stall test passes a longer one.
        waitFor(what, 20, condition);
    }

    static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // Uses the real wall clock, because the awaited work runs on real threads; multiplying by
        // 1000L keeps the product in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling between checks lets callbacks posted to the main thread by the background
            // threads run, since the UI state that conditions read only changes when they do.
            Screens.idle();
            Thread.sleep(20);
        }
        // A last idle after success runs any callbacks posted together with the one that satisfied
        // the condition.
        Screens.idle();
    }

    /** Waits until the camera has handled a request starting with {@code prefix}; returns its index. */
    int waitForRequest(String prefix) throws InterruptedException {
        // The lambda only proves a match exists, then the index is looked up again; the search
        // always starts at 0, so tests that need a request after a given point use indexOf with a
        // start index.
        waitFor(prefix, () -> indexOf(prefix, 0) >= 0);
        return indexOf(prefix, 0);
    }

    int indexOf(String prefix, int from) {
        // Scans the log from index from onward and returns -1 when nothing matches yet; for a log
        // of [HTTP POST ..., RTSP SETUP ..., RTSP PLAY], indexOf("RTSP", 1) gives 1.
        List<String> log = camera.log();
        for (int i = from; i < log.size(); i++) {
            if (log.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the first camera row of the camera list. */
    void tapRow() throws Exception {
        top = Screens.launch();
        // Tapping row 0 opens the login screen when no password is stored and the live view when
        // one is, as the tests below rely on.
        ListView rows = top.get().findViewById(1);
        // getChildAt(0) is non-null only after a row has been laid out, so a camera must be stored
        // before this call.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
    }

    /** Opens the live view of a camera stored with the password and waits until it plays. */
    LiveActivity openPlaying() throws Exception {
        // The stored password matches the camera's, so the row leads straight to the live view
        // without showing the login screen.
        Screens.store("a", 1, "Gate", camera.webPort(), "secret1");
        tapRow();
        live = next(top.get(), LiveActivity.class);
        waitForPlaying();
        return live.get();
    }

    void waitForPlaying() throws InterruptedException {
        // Playing is detected in two steps: the camera must log RTSP PLAY, then further log
        // entries must follow and the view must hold a decoded frame.
        int play = waitForRequest("RTSP PLAY");
        waitFor("the stream", () -> camera.log().size() > play && view().getCameraImage() != null);
        // The extra half second, followed by an idle, gives more frames time to arrive before
        // tests read the picture.
        Thread.sleep(500);
        Screens.idle();
    }

    LiveControlLayout view() {
        // Looked up on every call because turning the phone replaces the layout.
        return find(Screens.content(live.get()), LiveControlLayout.class).get(0);
    }

    /** A footer or header button: the six come first in portrait and last in landscape. */
    ControlButton button(int index) {
        List<ControlButton> buttons = find(view(), ControlButton.class);
        boolean landscape = live.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // With, say, ten buttons found in landscape, SIZE (4) maps to 10 - 6 + 4 = 8, while in
        // portrait it stays 4; the six must match the number of header or footer buttons.
        return buttons.get(landscape ? buttons.size() - 6 + index : index);
    }

    /** A PTZ or number button, by the kind it sends. */
    ControlButton ptz(int kind) {
        // The tag is compared with equals, so a boxed Integer is needed to match; the result is
        // null if no button carries that kind.
        return view().findViewWithTag(Integer.valueOf(kind));
    }

    /** The preset button, which shows the number pad; it follows zoom out. */
    ControlButton preset() {
        List<ControlButton> buttons = find(view(), ControlButton.class);
        // Relies on tree order: the button right after the one tagged 6 is taken as preset.
        return buttons.get(buttons.indexOf(ptz(6)) + 1);
    }

    SubFooterButton sub(int index) {
        return find(view(), SubFooterButton.class).get(index);
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at (1, 1) with equal down and event times; the PTZ test presses and
        // releases through this rather than performClick, because moving starts on down and stops
        // on up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** A tap that the double-tap wait then confirms. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Advancing the main looper 500 ms passes the platform's double-tap timeout, so the view
        // handles the tap as a single tap.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    void assertBackOnTheList() throws InterruptedException {
        // Finishing can follow background work, so this polls instead of asserting at once.
        waitFor("the camera list", () -> live.get().isFinishing());
        Intent list = shadowOf(live.get()).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), list.getComponent().getClassName());
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void loginChecksThePasswordThenOpensTheLiveView() throws Exception {
        // No password is stored, so tapping the row opens the login screen with the camera's user
        // name filled in.
        Screens.store("a", 1, "Gate", camera.webPort(), null);
        tapRow();
        LoginActivity login = next(top.get(), LoginActivity.class).get();
        assertEquals("admin1", find(Screens.content(login), LoginView.class).get(0).getUsernameText());
        EditText password = find(Screens.content(login), EditText.class).get(0);
        // Button 1 of the login screen, by tree order, is the connect button.
        ControlButton connect = find(Screens.content(login), ControlButton.class).get(1);

        // An empty password shows M003_001 and ab-1 shows M003_002; each dialog is closed with its
        // positive button before the next try, and no live view opens until a password is
        // accepted.
        connect.performClick();
        assertTrue(Screens.showing(R.array.M003_001));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        password.setText("ab-1");
        connect.performClick();
        assertTrue(Screens.showing(R.array.M003_002));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        password.setText("secret1");
        connect.performClick();

        live = next(login, LiveActivity.class);
        waitForPlaying();
    }

    @Test
    public void wrongPasswordEndsInM002_001() throws Exception {
        Screens.store("a", 1, "Gate", camera.webPort(), null);
        tapRow();
        LoginActivity login = next(top.get(), LoginActivity.class).get();
        // wrong12 passes the login screen's own checks but the camera refuses it, so the error
        // appears in the live view and no RTSP request is ever logged.
        find(Screens.content(login), EditText.class).get(0).setText("wrong12");
        find(Screens.content(login), ControlButton.class).get(1).performClick();
        live = next(login, LiveActivity.class);
        waitFor("M002_001", () -> Screens.showing(R.array.M002_001));
        assertEquals(-1, indexOf("RTSP", 0));
    }

    @Test
    public void unreachableCameraEndsInM002_002() throws Exception {
        // Keeps the port, then closes the camera, so the stored camera points at a port no longer
        // served.
        int port = camera.webPort();
        camera.close();
        Screens.store("a", 1, "Gate", port, "secret1");
        tapRow();
        live = next(top.get(), LiveActivity.class);
        waitFor("M002_002", () -> Screens.showing(R.array.M002_002));
    }

    @Test
    public void connectLogsInSetsTheSizeStreamsAndPlaysSound() throws Exception {
        AtomicInteger pcm = new AtomicInteger();
        // Counts the bytes written to any AudioTrack; the listener is registered on
        // ShadowAudioTrack statically, so finally removes it to keep it out of later tests.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            openPlaying();
            // Each search starts at the previous match, so the assertion below proves the order
            // login, dispsize, live.
            int login = indexOf("HTTP POST /cgi-bin/login.cgi userId=", 0);
            int size = indexOf("HTTP POST /cgi-bin/dispsize.cgi netMID=", login);
            int stream = indexOf("HTTP POST /cgi-bin/live.cgi netMID=", size);
            assertTrue(camera.log().toString(), login >= 0 && size > login && stream > size);
            assertTrue(camera.log().get(size).endsWith("DispSize=2"));
            assertTrue(indexOf("RTSP SETUP", stream) > stream);
            // Sound starts off, so no PCM is written before the sound buttons are used.
            assertEquals("no sound while it is off", 0, pcm.get());

            // SOUND shows sub-footer buttons: sub 0 starts playback and sub 1 stops it.
            button(SOUND).performClick();
            sub(0).performClick();
            waitFor("sound", () -> pcm.get() > 8000);
            sub(1).performClick();
            // After stopping, waits 300 ms for writes already under way, then requires the byte
            // count to stay unchanged for another 500 ms.
            Thread.sleep(300);
            int stopped = pcm.get();
            Thread.sleep(500);
            assertEquals(stopped, pcm.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void ptzButtonsSendTheirKindOnPressAndStopOnRelease() throws Exception {
        openPlaying();
        // PTZ shows the direction buttons, and preset then shows the number pad, where the button
        // of kind 17 sits.
        button(PTZ).performClick();
        assertTrue(ptz(3).isShown());
        preset().performClick();
        assertTrue(ptz(17).isShown());
        // For each kind, pressing must log ope_kind=kind&speed=4 and releasing must log
        // ope_kind=0&speed=0; skip(from) ignores entries logged before this press.
        for (int kind : new int[] {3, 6, 17}) {
            int from = camera.log().size();
            touch(ptz(kind), MotionEvent.ACTION_DOWN);
            String move = "ope_kind=" + kind + "&speed=4";
            waitFor(move, () -> camera.log().stream().skip(from).anyMatch(l -> l.endsWith(move)));
            touch(ptz(kind), MotionEvent.ACTION_UP);
            waitFor("stop", () -> camera.log().stream().skip(from).anyMatch(l -> l.endsWith("ope_kind=0&speed=0")));
        }
    }

    @Test
    public void deviceOnAndOffSendEquipKind() throws Exception {
        openPlaying();
        // DEVICE shows sub buttons: sub 0 must send equip_kind=1 and sub 1 equip_kind=0.
        button(DEVICE).performClick();
        sub(0).performClick();
        waitForRequest("HTTP POST /cgi-bin/device.cgi");
        assertTrue(camera.log().get(indexOf("HTTP POST /cgi-bin/device.cgi netMID", 0)).endsWith("equip_kind=1"));
        // Marks the log length so the off request is searched only among entries logged after the
        // on request.
        int from = camera.log().size();
        sub(1).performClick();
        waitFor("off", () -> indexOf("HTTP POST /cgi-bin/device.cgi netMID", from) >= 0);
        assertTrue(camera.log().get(indexOf("HTTP POST /cgi-bin/device.cgi netMID", from)).endsWith("equip_kind=0"));
    }

    @Test
    public void sizeButtonsStopTheStreamSendTheSizeAndStartAgain() throws Exception {
        openPlaying();
        // The first stream decodes at 720 pixels wide.
        assertEquals(720, view().getCameraImage().getWidth());
        button(SIZE).performClick();
        int from = camera.log().size();
        // Sub button 1 of SIZE must tear the stream down, send DispSize=3, set up trackID=2 on the
        // camera's RTSP port, play again, and make the picture 360 wide.
        sub(1).performClick();
        // waitForRequest searches from 0, so the check teardown >= from below ensures this
        // TEARDOWN is the new one.
        int teardown = waitForRequest("RTSP TEARDOWN");
        waitFor("the new stream", () -> indexOf("RTSP PLAY", from) >= 0);
        int size = indexOf("HTTP POST /cgi-bin/dispsize.cgi netMID", from);
        assertTrue(camera.log().toString(), teardown >= from && size > teardown);
        assertTrue(camera.log().get(size).endsWith("DispSize=3"));
        assertTrue(indexOf("RTSP SETUP rtsp://127.0.0.1:" + camera.rtspPort() + "/CAM01_LIVE/trackID=2", size) > size);
        // Polls until a 360-wide frame arrives, then waits for more frames before checking the
        // colour bars at the smaller size.
        waitFor("the small picture", () -> view().getCameraImage().getWidth() == 360);
        Thread.sleep(500);
        Screens.idle();
        assertBars(view().getCameraImage());
        // The planned restart must not be taken as a broken stream: the screen stays open and
        // M002_006 is not shown.
        assertFalse(live.get().isFinishing());
        assertFalse(Screens.showing(R.array.M002_006));
    }

    @Test
    public void disconnectButtonStopsTheStreamAndReturnsToTheList() throws Exception {
        openPlaying();
        // Disconnect must tear down RTSP first and then send control.cgi ending in UserAuth=1.
        button(DISCONNECT).performClick();
        assertBackOnTheList();
        int teardown = indexOf("RTSP TEARDOWN", 0);
        int control = indexOf("HTTP POST /cgi-bin/control.cgi netMID", 0);
        assertTrue(camera.log().toString(), teardown >= 0 && control > teardown);
        assertTrue(camera.log().get(control).endsWith("UserAuth=1"));
    }

    @Test
    public void backDisconnectsToo() throws Exception {
        openPlaying();
        // true from onKeyDown means the screen consumed the back key itself.
        assertTrue(live.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertBackOnTheList();
        assertTrue(indexOf("HTTP POST /cgi-bin/control.cgi netMID", 0) > indexOf("RTSP TEARDOWN", 0));
    }

    @Test
    public void leavingWithHomeSendsThePauseControlAndCloses() throws Exception {
        openPlaying();
        // userLeaving followed by pause imitates pressing Home; the screen is finishing at once,
        // while the control request comes later, hence waitForRequest.
        live.userLeaving().pause();
        assertTrue(live.get().isFinishing());
        waitForRequest("HTTP POST /cgi-bin/control.cgi netMID");
        assertTrue(indexOf("RTSP TEARDOWN", 0) >= 0);
    }

    @Test
    public void turningThePhoneRebuildsTheLayoutWithItsListeners() throws Exception {
        openPlaying();
        ControlButton before = button(DISCONNECT);
        // setQualifiers switches resources to landscape and configurationChange delivers the new
        // configuration; the button differing from before shows the layout was rebuilt, not
        // reused.
        RuntimeEnvironment.setQualifiers("+land");
        live.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Screens.idle();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, live.get().getResources().getConfiguration().orientation);
        assertTrue(before != button(DISCONNECT));

        View header = (View) button(DISCONNECT).getParent();
        // In landscape the header starts hidden; one confirmed tap on the picture shows it and a
        // second hides it.
        assertEquals(View.INVISIBLE, header.getVisibility());
        LiveImageView image = find(view(), LiveImageView.class).get(0);
        tap(image);
        assertEquals(View.VISIBLE, header.getVisibility());
        tap(image);
        assertEquals(View.INVISIBLE, header.getVisibility());

        // Clicking the rebuilt button still returns to the list, so its listener was attached
        // again.
        button(DISCONNECT).performClick();
        assertBackOnTheList();
    }

    @Test
    public void noNetworkShowsM002_002AndSendsNothing() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows M002_002 without any waiting, and the camera's
        // log stays empty.
        shadowOf(network).setActiveNetworkInfo(null);
        Screens.store("a", 1, "Gate", camera.webPort(), "secret1");
        tapRow();
        live = next(top.get(), LiveActivity.class);
        assertTrue(Screens.showing(R.array.M002_002));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(live.get().isFinishing());
        assertTrue(camera.log().isEmpty());
    }

    @Test
    public void cameraInUseByAnotherViewerShowsM002_005() throws Exception {
        // Logs another user in directly first, so the camera is already taken when the app tries
        // to connect.
        URI login = new URI("http", null, "127.0.0.1", camera.webPort(), "/cgi-bin/login.cgi", null, null);
        new DigestAuthenticator(1, login, "admin1", "secret1").authenticate("userId=other&pass=other");
        Screens.store("a", 1, "Gate", camera.webPort(), "secret1");
        tapRow();
        live = next(top.get(), LiveActivity.class);
        waitFor("M002_005", () -> Screens.showing(R.array.M002_005));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(live.get().isFinishing());
        // Closing M002_005 finishes the screen with result code 10.
        assertEquals(10, shadowOf(live.get()).getResultCode());
    }

    @Test
    public void streamBreakingOffShowsM002_006() throws Exception {
        openPlaying();
        // Closing the camera while it streams must be reported as M002_006.
        camera.close();
        waitFor("M002_006", () -> Screens.showing(R.array.M002_006));
    }

    /** Sends a signal to the camera's encoders, the processes this test JVM started. */
    static void signalEncoders(String signal) throws Exception {
        // descendants() is a Stream, so the cast to Iterable over its iterator lets the for loop
        // walk it.
        for (ProcessHandle encoder : (Iterable<ProcessHandle>) ProcessHandle.current().descendants()::iterator) {
            // waitFor on the kill process makes sure the signal has been sent before the next one
            // or the test goes on; -STOP freezes a process and -CONT resumes it.
            new ProcessBuilder("kill", signal, String.valueOf(encoder.pid())).start().waitFor();
        }
    }

    @Test
    public void streamStallingShowsM002_007AfterTheReadTimeout() throws Exception {
        openPlaying();
        signalEncoders("-STOP");
        try {
            // The frozen encoders keep the connection open but send nothing, so only the read
            // timeout can end the wait, hence 90 seconds; finally resumes them even if the wait
            // times out.
            waitFor("M002_007", 90, () -> Screens.showing(R.array.M002_007));
        } finally {
            signalEncoders("-CONT");
        }
    }

    @Test
    public void unknownCameraShowsM999_002() throws Exception {
        // Launches the app first, then builds LiveActivity directly with a CAMERA_CODE that no
        // stored camera has.
        Screens.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("CAMERA_CODE", "gone");
        live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        assertTrue(Screens.showing(R.array.M999_002));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(live.get().isFinishing());
    }

    /** SMPTE colour bars at 75 %: grey, yellow, cyan, green, magenta, red, blue. */
    static final int[] BARS = {0xBFBFBF, 0xBFBF00, 0x00BFBF, 0x00BF00, 0xBF00BF, 0xBF0000, 0x0000BF};

    /** Asserts the seven bars at two thirds of the bars' height (below the moving square). */
    static void assertBars(Bitmap picture) {
        for (int i = 0; i < BARS.length; i++) {
            // Splitting the width into seven equal bars, (2i + 1) / 14 of the width is the centre
            // of bar i; at 720 wide, bar 0 is at x 51 and bar 6 at x 668.
            int x = picture.getWidth() * (2 * i + 1) / 14;
            // At 480 high this reads row 213.
            int pixel = picture.getPixel(x, picture.getHeight() * 4 / 9);
            // Shifts 0, 8 and 16 compare blue, green and red; each must be within 23 of the
            // expected value, and alpha is ignored.
            for (int shift = 0; shift <= 16; shift += 8) {
                int got = (pixel >> shift) & 0xFF;
                int want = (BARS[i] >> shift) & 0xFF;
                assertTrue("bar " + i + ": " + Integer.toHexString(pixel), Math.abs(got - want) < 24);
            }
        }
    }

    /** The row the black square slides along. */
    static int[] squareRow(Bitmap picture) {
        int[] row = new int[picture.getWidth()];
        // Reads one full-width row at a tenth of the height plus 20: for a 480-high picture, row
        // 68.
        picture.getPixels(row, 0, row.length, 0, picture.getHeight() / 10 + 20, row.length, 1);
        return row;
    }

    @Test
    public void liveViewShowsTheDecodedMovingTestPicture() throws Exception {
        openPlaying();
        Bitmap picture = view().getCameraImage();
        assertEquals(720, picture.getWidth());
        assertEquals(480, picture.getHeight());
        assertBars(picture);
        int[] first = squareRow(picture);
        // A changed row proves that new frames keep being decoded, not a single still picture.
        waitFor("the square to move", () -> !Arrays.equals(first, squareRow(view().getCameraImage())));
        assertBars(view().getCameraImage());
    }

    static final Uri IMAGES = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

    @Test
    public void snapshotSavesThePictureAsPngAndShowsM002_003() throws Exception {
        openPlaying();
        button(SNAPSHOT).performClick();
        // The dialog is checked right after the click, without waiting.
        assertTrue(Screens.showing(R.array.M002_003));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Reads only the first image row; IS_PENDING 0 means the saved image was completed.
        Cursor saved = resolver.query(IMAGES, new String[] {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.IS_PENDING}, null, null, null);
        assertTrue(saved.moveToFirst());
        assertTrue(saved.getString(1).endsWith(".png"));
        assertEquals(0, saved.getInt(2));
        Bitmap image;
        try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(IMAGES, saved.getLong(0)))) {
            image = BitmapFactory.decodeStream(in);
        }
        saved.close();
        assertEquals(720, image.getWidth());
        // The PNG is 720 by 540, which is 720 × 3/4, while the decoded frame is 720 by 480.
        assertEquals(540, image.getHeight());

        // Idles two seconds of main-looper time after the snapshot; leaving then must still finish
        // the screen and send the control request.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        live.pause();
        assertTrue("the screen closes when it is left after a snapshot", live.get().isFinishing());
        waitForRequest("HTTP POST /cgi-bin/control.cgi netMID");
    }

    @Test
    public void snapshotThatCannotBeWrittenShowsM002_004() throws Exception {
        openPlaying();
        // The output stream for image id 1, which the test expects the saved picture to get,
        // throws on close, so writing fails and the screen must show M002_004.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(IMAGES, 1), new ByteArrayOutputStream() {
                    @Override
                    public void close() throws IOException {
                        throw new IOException("storage full");
                    }
                });
        button(SNAPSHOT).performClick();
        assertTrue(Screens.showing(R.array.M002_004));
    }

    /** Where the picture was last drawn. */
    static RectF drawn(LiveImageView image) {
        RectF[] dst = new RectF[1];
        // A Canvas subclass records the destination of drawBitmap(Bitmap, Rect, RectF, Paint)
        // instead of drawing; the result is null if the view never draws through that overload.
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF to, Paint paint) {
                dst[0] = new RectF(to);
            }
        });
        return dst[0];
    }

    static MotionEvent fingers(long down, long at, int action, float... xs) {
        // Pointer i gets id i, x from xs[i] and y 400; the pointer count passed to obtain is
        // xs.length, so an event given two xs carries both fingers.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(down, at, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchAndDoubleTapZoomThePicture() throws Exception {
        openPlaying();
        LiveImageView image = find(view(), LiveImageView.class).get(0);
        float width = drawn(image).width();
        // Unzoomed, the picture fills the view's width to within one pixel.
        assertEquals(image.getWidth(), width, 1);

        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, inside the double-tap timeout, must double the drawn width.
        image.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 400));
        image.dispatchTouchEvent(fingers(t, t + 50, MotionEvent.ACTION_UP, 400));
        image.dispatchTouchEvent(fingers(t + 150, t + 150, MotionEvent.ACTION_DOWN, 400));
        image.dispatchTouchEvent(fingers(t + 150, t + 200, MotionEvent.ACTION_UP, 400));
        Screens.idle();
        assertEquals(2 * width, drawn(image).width(), 1);

        // Moving on a second keeps the next taps from joining the earlier ones.
        t += 1000;
        image.dispatchTouchEvent(fingers(t, t + 150, MotionEvent.ACTION_DOWN, 400));
        image.dispatchTouchEvent(fingers(t, t + 200, MotionEvent.ACTION_UP, 400));
        image.dispatchTouchEvent(fingers(t + 250, t + 250, MotionEvent.ACTION_DOWN, 400));
        image.dispatchTouchEvent(fingers(t + 250, t + 300, MotionEvent.ACTION_UP, 400));
        Screens.idle();
        assertEquals("a second double tap goes back", width, drawn(image).width(), 1);

        t += 1000;
        image.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 400));
        // Index 1 in the pointer-index bits marks the second finger going down; fingers at 400 and
        // 600 are 200 apart, and the move to 300 and 700 makes them 400 apart.
        image.dispatchTouchEvent(fingers(t, t + 10,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 600));
        image.dispatchTouchEvent(fingers(t, t + 50, MotionEvent.ACTION_MOVE, 300, 700));
        image.dispatchTouchEvent(fingers(t, t + 100,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 700));
        image.dispatchTouchEvent(fingers(t, t + 120, MotionEvent.ACTION_UP, 300));
        Screens.idle();
        assertEquals("fingers spread from 200 to 400 apart", 2 * width, drawn(image).width(), 1);

        t += 1000;
        image.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 400));
        // The second finger lands at x 2, at the screen's edge, and lifts again; the first finger
        // then moves 20, and the width must stay at twice the original.
        image.dispatchTouchEvent(fingers(t, t + 10,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 2));
        image.dispatchTouchEvent(fingers(t, t + 50,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 2));
        image.dispatchTouchEvent(fingers(t, t + 80, MotionEvent.ACTION_MOVE, 380));
        image.dispatchTouchEvent(fingers(t, t + 120, MotionEvent.ACTION_UP, 380));
        Screens.idle();
        assertEquals("a second finger at the screen's edge does not zoom", 2 * width, drawn(image).width(), 1);
    }
}
