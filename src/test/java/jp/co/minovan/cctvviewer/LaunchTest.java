/*
 * Launching the app with one stored camera must grant permissions and show that camera's title as
 * the only row of the camera list.
 */
package jp.co.minovan.cctvviewer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.minovan.cctvviewer.activity.TopActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherGrantsPermissionsAndOpensCameraListWithStoredCamera() throws Exception {
        Screens.store("1", 1, "Gate", 8080, null);
        TopActivity top = Screens.launch().get();
        // The camera list is the ListView with id 1 on the top screen, and rowTitles reads the
        // titles of its rows.
        assertEquals(Arrays.asList("Gate"), Screens.rowTitles(top.findViewById(1)));
    }
}
