/*
 * Launches the app through Screens and then builds a CamRegistActivity for each test. The
 * validators are called directly with edge values. The last test fills the form through its views,
 * saves it, and reads the stored camera back through Screens.stored().
 */
package jp.co.minovan.cctvviewer;

import static jp.co.minovan.cctvviewer.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.CameraInfo;
import app.widget.ControlButton;
import jp.co.minovan.cctvviewer.activity.CamRegistActivity;

/** The form rules of the register screen and what its save-password box decides. */
@RunWith(RobolectricTestRunner.class)
public class CamRegistRulesTest {

    private CamRegistActivity form;

    @Before
    public void open() throws Exception {
        Screens.launch();
        form = Robolectric.buildActivity(CamRegistActivity.class).setup().get();
    }

    private static String repeat(String s, int n) {
        // Builds n NUL characters and replaces each one with s.
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void titleWidthCountsHalfWidthAsOneAndOthersAsTwoUpTo16() {
        assertTrue(form.isValidTitle("A"));
        // 16 half-width letters make a width of 16 and pass; 17 make 17 and fail.
        assertTrue(form.isValidTitle(repeat("a", 16)));
        assertFalse(form.isValidTitle(repeat("a", 17)));
        // Eight full-width characters make a width of 16; one more half-width letter makes 17.
        assertTrue(form.isValidTitle(repeat("門", 8)));
        assertFalse(form.isValidTitle(repeat("門", 8) + "a"));
        // Fifteen half-width katakana plus '¥' pass at a width of 16, so all of these count as
        // one.
        assertTrue(form.isValidTitle(repeat("ｶ", 15) + "¥"));
        assertFalse(form.isValidTitle(""));
    }

    @Test
    public void addressTakesLettersDigitsHyphenAndDotUpTo64() {
        assertTrue(form.isValidIpAddress("192.168.0.10"));
        assertTrue(form.isValidIpAddress("cam-1.example"));
        // 64 characters pass and 65 fail; underscore, space and the empty string are refused.
        assertTrue(form.isValidIpAddress(repeat("a", 64)));
        assertFalse(form.isValidIpAddress(repeat("a", 65)));
        assertFalse(form.isValidIpAddress("cam_1"));
        assertFalse(form.isValidIpAddress("cam 1"));
        assertFalse(form.isValidIpAddress(""));
    }

    @Test
    public void portRangeIs0To65535() {
        // Both ends are inclusive.
        assertTrue(form.isValidWebPort(0));
        assertTrue(form.isValidWebPort(65535));
        assertFalse(form.isValidWebPort(65536));
        assertFalse(form.isValidWebPort(-1));
    }

    @Test
    public void userNameAndPasswordTake6To16LettersOrDigits() {
        // Refused: 5 characters, 17 characters, a hyphen, and the empty string. Accepted: 6 and 16
        // characters.
        for (String bad : new String[] {"abc12", repeat("a", 17), "abc-123", ""}) {
            assertFalse(bad, form.isValidUsername(bad));
            assertFalse(bad, form.isValidPassword(bad));
        }
        for (String good : new String[] {"abc123", repeat("Z9", 8)}) {
            assertTrue(good, form.isValidUsername(good));
            assertTrue(good, form.isValidPassword(good));
        }
    }

    @Test
    public void passwordIsCheckedAndStoredOnlyWhenSaveIsTicked() {
        List<EditText> fields = find(form.findViewById(2082302), EditText.class);
        // The second CheckBox is the save-password box; the two clicks tick it and untick it
        // again.
        CheckBox save = find(form.findViewById(2082302), CheckBox.class).get(1);
        fields.get(0).setText("Gate");
        fields.get(1).setText("127.0.0.1");
        fields.get(3).setText("admin1");
        fields.get(4).setText("bad");
        save.performClick();
        save.performClick();
        // The second ControlButton saves the form.
        find(form.findViewById(2082302), ControlButton.class).get(1).performClick();
        Screens.idle();

        // No alert appears although "bad" breaks the password rule, because an unticked box means
        // the password is not checked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        CameraInfo stored = Screens.stored().get(0);
        assertFalse(stored.isSavePassword());
        assertEquals("", stored.getPassword());
        // The port field was left empty, and the stored port is 22000.
        assertEquals(22000, stored.getWebPort());
    }
}
