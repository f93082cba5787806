/*
 * Drives the camera list (TopActivity), the edit list and the register form through the Screens
 * helpers. store() writes camera rows directly, and stored() reads them back decrypted. returnTo()
 * brings the top screen back so that it shows rows written behind it. The tests cover the empty
 * list, adding, field errors, the 64-camera limit, editing, reordering by drag, and deleting.
 */
package jp.co.minovan.cctvviewer;

import static jp.co.minovan.cctvviewer.Screens.dialogText;
import static jp.co.minovan.cctvviewer.Screens.find;
import static jp.co.minovan.cctvviewer.Screens.next;
import static jp.co.minovan.cctvviewer.Screens.returnTo;
import static jp.co.minovan.cctvviewer.Screens.rowTitles;
import static jp.co.minovan.cctvviewer.Screens.store;
import static jp.co.minovan.cctvviewer.Screens.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.model.CameraInfo;
import app.support.AppConfig;
import app.widget.ControlButton;
import jp.co.minovan.cctvviewer.activity.CamEditListActivity;
import jp.co.minovan.cctvviewer.activity.CamRegistActivity;
import jp.co.minovan.cctvviewer.activity.TopActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    private ActivityController<TopActivity> top() throws InterruptedException {
        return Screens.launch();
    }

    /** Edit and Add in the header, in that order. */
    private static List<ControlButton> headerButtons(View screen) {
        // Buttons come back in view order, so index 0 is Edit and index 1 is Add.
        return find(screen, ControlButton.class);
    }

    private static ListView list(View screen) {
        return screen.findViewById(1);
    }

    /** Types into the form's fields: title, address, port, user name, then the password. */
    private static void fill(CamRegistActivity form, String title, String port, String user, String password) {
        // Index 2 is the port field, which fill() sets; the password is typed only after the save
        // box is ticked.
        List<EditText> fields = find(form.findViewById(2082302), EditText.class);
        fields.get(0).setText(title);
        fields.get(1).setText("127.0.0.1");
        fields.get(2).setText(port);
        fields.get(3).setText(user);
        // A null password leaves the save box unticked and the password field empty.
        if (password != null) {
            find(form.findViewById(2082302), CheckBox.class).get(1).performClick();
            fields.get(4).setText(password);
        }
    }

    /** Edit on the camera list opens the edit list. */
    private static CamEditListActivity editList(ActivityController<TopActivity> top) {
        headerButtons(Screens.content(top.get())).get(0).performClick();
        // next() takes the activity that the Edit click started.
        return next(top.get(), CamEditListActivity.class).get();
    }

    private static void done(CamRegistActivity form) {
        find(form.findViewById(2082302), ControlButton.class).get(1).performClick();
        // Idling runs the work the save posts, so its results are in place before the assertions.
        Screens.idle();
    }

    @Test
    public void emptyListShowsItsBackgroundThenStoredCamerasInListOrder() throws Exception {
        ActivityController<TopActivity> top = top();
        View screen = Screens.content(top.get());
        // An empty list shows the zero-list background, and Edit is hidden.
        assertEquals(R.drawable.c999_zero_list_bg,
                shadowOf(list(screen).getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, headerButtons(screen).get(0).getVisibility());

        // The rows are stored in reverse, yet they are listed by list order: Front door (1) before
        // Back door (2).
        store("b", 2, "Back door", 80, null);
        store("a", 1, "Front door", 80, null);
        returnTo(top);
        assertEquals(Arrays.asList("Front door", "Back door"), rowTitles(list(screen)));
        assertEquals(R.drawable.c999_list_bg,
                shadowOf(list(screen).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, headerButtons(screen).get(0).getVisibility());
    }

    @Test
    public void addRegistersCamerasStoredEncryptedAndListedInOrder() throws Exception {
        ActivityController<TopActivity> top = top();
        View screen = Screens.content(top.get());

        headerButtons(screen).get(1).performClick();
        CamRegistActivity form = next(top.get(), CamRegistActivity.class).get();
        fill(form, "Gate", "8080", "admin1", "secret1");
        done(form);
        // A successful save finishes the form.
        assertTrue(form.isFinishing());

        headerButtons(screen).get(1).performClick();
        form = next(top.get(), CamRegistActivity.class).get();
        fill(form, "Yard", "80", "viewer9", null);
        done(form);

        returnTo(top);
        assertEquals(Arrays.asList("Gate", "Yard"), rowTitles(list(screen)));
        List<CameraInfo> cameras = stored();
        assertEquals("127.0.0.1", cameras.get(0).getIpAddress());
        assertEquals("admin1", cameras.get(0).getUserName());
        assertEquals("secret1", cameras.get(0).getPassword());
        assertEquals(8080, cameras.get(0).getWebPort());
        assertTrue(cameras.get(0).isSavePassword());
        assertFalse(cameras.get(1).isSavePassword());
        // Without the save box ticked, the password is stored as an empty string.
        assertEquals("", cameras.get(1).getPassword());

        // Reads the raw columns, which hold blobs; the typed address, user name and password must
        // not appear in their bytes.
        SQLiteDatabase db = AppConfig.getDatabase(RuntimeEnvironment.getApplication());
        Cursor c = db.rawQuery("select OBJECT_IP_ADDRESS, OBJECT_USER_NAME, OBJECT_USER_PASSWORD"
                + " from CAMERA_INFO where TITLE = ?", new String[] {"Gate"});
        assertTrue(c.moveToFirst());
        String raw = new String(c.getBlob(0)) + new String(c.getBlob(1)) + new String(c.getBlob(2));
        c.close();
        db.close();
        assertFalse(raw.contains("127.0.0.1") || raw.contains("admin1") || raw.contains("secret1"));
    }

    @Test
    public void badFieldsShowM004_002NamingThemAndStoreNothing() throws Exception {
        top();
        CamRegistActivity form = Robolectric.buildActivity(CamRegistActivity.class).setup().get();
        // The empty title and port 70000 are invalid, and admin1 is valid; the password is not
        // checked because the box stays unticked.
        fill(form, "", "70000", "admin1", null);
        done(form);

        String text = dialogText();
        assertTrue(text, text.contains(form.getString(R.string.lbl_cam_regist_title)));
        assertTrue(text, text.contains(form.getString(R.string.lbl_cam_regist_web_port)));
        assertFalse(text, text.contains(form.getString(R.string.lbl_cam_regist_username)));
        assertFalse(form.isFinishing());
        assertTrue(stored().isEmpty());

        // Closing the dialog leaves the form open, so it can be corrected and saved again.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        fill(form, "Gate", "8080", "admin1", null);
        done(form);
        assertTrue(form.isFinishing());
        assertEquals("Gate", stored().get(0).getTitle());
    }

    @Test
    public void sixtyFourCamerasHideAddAndTheNextIsRefused() throws Exception {
        for (int i = 1; i <= 64; i++) {
            store("c" + i, i, "Camera " + i, 80, null);
        }
        View screen = Screens.content(top().get());
        // With 64 cameras stored, Add is hidden.
        assertEquals(View.INVISIBLE, headerButtons(screen).get(1).getVisibility());

        // Building the form directly gets past the hidden Add; the save is refused with M004_001
        // and nothing is added.
        CamRegistActivity form = Robolectric.buildActivity(CamRegistActivity.class).setup().get();
        fill(form, "One more", "80", "admin1", null);
        done(form);
        assertTrue(Screens.showing(R.array.M004_001));
        assertEquals(64, stored().size());
    }

    @Test
    public void editRowOpensItsStoredValuesAndSavesThemBack() throws Exception {
        store("a", 1, "Front door", 8080, "secret1");
        store("b", 2, "Back door", 80, null);
        ActivityController<TopActivity> top = top();
        CamEditListActivity edit = editList(top);

        ListView rows = list(Screens.content(edit));
        // Aims at the middle of row 0. DOWN followed by UP 50 ms later is a tap, not a long press.
        float y = rows.getChildAt(0).getTop() + rows.getChildAt(0).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, y, 0));
        // Idling lets the click that the list posts after UP run and open the form.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        CamRegistActivity form = next(edit, CamRegistActivity.class).get();
        List<EditText> fields = find(form.findViewById(2082302), EditText.class);
        assertEquals("Front door", fields.get(0).getText().toString());
        assertEquals("127.0.0.1", fields.get(1).getText().toString());
        assertEquals("8080", fields.get(2).getText().toString());
        assertEquals("admin1", fields.get(3).getText().toString());
        // The stored password is shown because it was stored with saving on.
        assertEquals("secret1", fields.get(4).getText().toString());

        fields.get(0).setText("Main gate");
        done(form);
        CameraInfo saved = stored().get(0);
        // Editing keeps the camera code and list order, replaces the title, keeps the password,
        // and adds no row.
        assertEquals("a", saved.getCameraCode());
        assertEquals(1, saved.getListOrder());
        assertEquals("Main gate", saved.getTitle());
        assertEquals("secret1", saved.getPassword());
        assertEquals(2, stored().size());
    }

    @Test
    public void draggingARowStoresTheNewOrder() throws Exception {
        store("a", 1, "One", 80, "secret1");
        store("b", 2, "Two", 80, null);
        store("c", 3, "Three", 80, null);
        ActivityController<TopActivity> top = top();
        CamEditListActivity edit = editList(top);
        ListView rows = list(Screens.content(edit));
        // Idling lays the rows out before their positions are measured.
        Screens.idle();

        float x = rows.getWidth() / 4f;
        float y0 = rows.getChildAt(0).getTop() + rows.getChildAt(0).getHeight() / 2f;
        float y2 = rows.getChildAt(2).getTop() + rows.getChildAt(2).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Advances the clock past the long-press timeout so the long press fires and the drag
        // begins.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        // One move onto row 2, then the finger lifts there.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y2, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, y2, 0));

        List<CameraInfo> cameras = stored();
        // Row a moved from first to last; the stored order is b, c, a with list orders renumbered
        // 1 to 3.
        assertEquals("b", cameras.get(0).getCameraCode());
        assertEquals("c", cameras.get(1).getCameraCode());
        assertEquals("a", cameras.get(2).getCameraCode());
        assertArrayEquals(new int[] {1, 2, 3}, new int[] {cameras.get(0).getListOrder(),
                cameras.get(1).getListOrder(), cameras.get(2).getListOrder()});
        // The reorder keeps the stored password.
        assertEquals("secret1", cameras.get(2).getPassword());

        edit.finish();
        // The edit list is finished and the top screen brought back so that it reloads in the new
        // order.
        returnTo(top);
        assertEquals(Arrays.asList("Two", "Three", "One"), rowTitles(list(Screens.content(top.get()))));
    }

    @Test
    public void deleteAsksFirstAndTheLastDeletionClosesTheEditList() throws Exception {
        store("a", 1, "One", 80, null);
        store("b", 2, "Two", 80, null);
        ActivityController<TopActivity> top = top();
        CamEditListActivity edit = editList(top);
        ListView rows = list(Screens.content(edit));

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        // Delete first asks with M005_001; the negative button keeps both cameras.
        assertTrue(Screens.showing(R.array.M005_001));
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, stored().size());

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // The same ListView updates in place, leaving only Two.
        assertEquals(Arrays.asList("Two"), rowTitles(rows));
        assertEquals("b", stored().get(0).getCameraCode());
        assertFalse(edit.isFinishing());

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored().isEmpty());
        // Deleting the last camera closes the edit list.
        assertTrue(edit.isFinishing());
    }
}
