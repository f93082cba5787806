/*
 * Robolectric tests drive the navigation bar shared by the camera list, guide and info screens.
 * Each test launches the top screen with Screens.launch, clicks a bar button, and picks up the
 * screen that click started with Screens.next. The bar helper looks the bar up again on every
 * call, so it always reads the screen it is given. The asset helper reads a bundled file whole, so
 * the tests can compare what a screen shows against the file itself.
 */
package jp.co.minovan.cctvviewer;

import static jp.co.minovan.cctvviewer.Screens.find;
import static jp.co.minovan.cctvviewer.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.camera.list2.NavigationBar;
import app.widget.ControlButton;
import jp.co.minovan.cctvviewer.activity.GuideActivity;
import jp.co.minovan.cctvviewer.activity.InfoActivity;
import jp.co.minovan.cctvviewer.activity.TopActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideInfoNavigationTest {

    /** The navigation bar's camera list, guide and info buttons. */
    private static List<ControlButton> bar(Activity screen) {
        // The tests take index 0, 1 and 2 as list, guide and info, so reordering the bar's buttons
        // breaks every test here; a screen without a NavigationBar fails on get(0).
        return find(find(Screens.content(screen), NavigationBar.class).get(0), ControlButton.class);
    }

    private static String asset(Activity screen, String path) throws Exception {
        try (InputStream in = screen.getAssets().open(path)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty asset would throw NoSuchElementException instead of
            // returning an empty string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void barSwitchesBetweenListGuideAndInfoShowingTheCurrentOneSelected() throws Exception {
        TopActivity top = Screens.launch().get();
        // On the top screen the camera list button starts out selected.
        assertTrue(bar(top).get(0).isSelected());

        bar(top).get(1).performClick();
        GuideActivity guide = next(top, GuideActivity.class).get();
        assertTrue(bar(guide).get(1).isSelected());
        assertFalse(bar(guide).get(0).isSelected());
        // Going from the list to the guide leaves the top screen running underneath, while going
        // from guide to info finishes the guide, as checked below.
        assertFalse(top.isFinishing());

        bar(guide).get(2).performClick();
        InfoActivity info = next(guide, InfoActivity.class).get();
        assertTrue(guide.isFinishing());
        assertTrue(bar(info).get(2).isSelected());

        bar(info).get(0).performClick();
        // Going back to the list starts TopActivity again with FLAG_ACTIVITY_CLEAR_TOP; the
        // bitwise test requires only that flag, so other flags may also be set.
        Intent back = shadowOf(info).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(info.isFinishing());
    }

    @Test
    public void guideShowsTheBundledManual() throws Exception {
        TopActivity top = Screens.launch().get();
        bar(top).get(1).performClick();
        GuideActivity guide = next(top, GuideActivity.class).get();
        WebView web = find(Screens.content(guide), WebView.class).get(0);
        // Robolectric's WebView shadow records the URL without rendering it, so the test checks
        // the loaded URL and then, separately, that the asset exists and contains HTML.
        assertEquals("file:///android_asset/html/manual.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(asset(guide, "html/manual.html").contains("<html"));
    }

    @Test
    public void infoShowsMessageVersionAndComplianceText() throws Exception {
        TopActivity top = Screens.launch().get();
        bar(top).get(2).performClick();
        InfoActivity info = next(top, InfoActivity.class).get();
        StringBuilder shown = new StringBuilder();
        // Joins the text of every TextView under the content, one per line, so the checks below
        // pass whichever view holds each text; on failure the assertion message prints all of it.
        for (TextView text : find(Screens.content(info), TextView.class)) {
            shown.append(text.getText()).append('\n');
        }
        String all = shown.toString();
        assertTrue(all, all.contains(info.getResources().getStringArray(R.array.M007_001)[1]));
        // The expected version is the label, " : " and the literal 1.0, so changing the app's
        // version name means changing this check.
        assertTrue(all, all.contains(info.getString(R.string.lbl_info_version) + " : 1.0"));
        // trim drops surrounding whitespace such as a trailing newline in the file, which the
        // screen need not show.
        assertTrue(all, all.contains(asset(info, "text/compliance.txt").trim()));
    }
}
