package jp.co.minovan.cctvviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.CameraInfo;
import app.storage.CameraInfoDao;
import jp.co.minovan.cctvviewer.activity.SplashActivity;
import jp.co.minovan.cctvviewer.activity.TopActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherGrantsPermissionsAndOpensCameraList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraInfo camera = new CameraInfo();
        camera.setCameraCode("1");
        camera.setListOrder(1);
        camera.setTitle("Gate");
        camera.setIpAddress("127.0.0.1");
        camera.setWebPort(8080);
        camera.setUserName("admin1");
        camera.setPassword(null);
        new CameraInfoDao(app).save(camera);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.get().onRequestPermissionsResult(0,
                new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = top.findViewById(1);
        TextView title = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("Gate", title.getText().toString());
    }
}
