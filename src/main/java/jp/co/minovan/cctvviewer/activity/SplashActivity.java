/*
 * Startup screen that asks for any missing runtime permissions: phone state always, and external
 * storage write only up to Android 10. It continues only when every requested permission is
 * granted and closes otherwise. startNextScreen runs initApp, installs a ChainedExceptionHandler
 * for uncaught exceptions, shows the splash image and schedules TopLaunchTask on a daemon Timer,
 * which starts TopActivity and finishes this screen. initApp derives a display scale from the
 * screen metrics against a 480 by 787 reference and stores it through AppConfig and DeviceInfo. It
 * also sets DisplaySizes.DISPLAY_WIDTH_LARGE, which TopActivity reads for its panel heights.
 */
package jp.co.minovan.cctvviewer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.base.BaseActivity;
import app.device.info.DeviceInfo;
import app.display.DisplaySizes;
import app.model.DisplaySettings;
import app.navigation.ChainedExceptionHandler;
import app.support.AppConfig;
import app.support.ImageSaver;
import app.camera.list.SplashImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * アプリケーションを起動するとき最初に表示される画面を表示するActivityクラスです。<br>
 * アプリケーションの起動時にスプラッシュ画面を表示し、その後トップ画面を表示します。
 */
public class SplashActivity extends BaseActivity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back presses are consumed on ACTION_DOWN, so the splash screen cannot be left with the
        // back key; every other key and action goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Request code 0 is the only code onRequestPermissionsResult handles.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 0);
        } else {
            // すべて許可済
            startNextScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:

                // 拒否された権限がない場合
                boolean bGranted = true;
                // An empty grantResults array leaves bGranted true, so the app proceeds.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        bGranted = false;
                        break;
                    }
                }

                if (bGranted) {
                    startNextScreen();
                } else {
                    // A single denial is enough to close the splash screen without starting the
                    // app.
                    finish();
                }
                break;
        }
    }

    private void startNextScreen() {

        // initApp runs first, so DisplaySizes and DeviceInfo are filled before TopActivity is
        // started and reads them.
        initApp();

        // 未捕捉例外ハンドラの設定
        Thread.setDefaultUncaughtExceptionHandler(new ChainedExceptionHandler());
        // スプラッシュ画面の表示
        SplashImageView splashView = new SplashImageView(this);
        addView(splashView);
        // スプラッシュ画面の表示時間
        final long TOP_LAUNCH_INTERVAL = 0;
        // The Timer thread is a daemon. With a delay of 0 the task runs almost at once, on that
        // background thread rather than on the UI thread.
        Timer timer = new Timer(true);
        TimerTask task = new TopLaunchTask();
        // 指定時間後にトップ画面を表示する
        timer.schedule(task, TOP_LAUNCH_INTERVAL);
    }

    /**
     * スプラッシュ画面の表示終了後、トップ画面を起動するタイマタスクの定義
     */
    private class TopLaunchTask extends TimerTask {

        @Override
        public void run() {
            // トップ画面を起動するインテントの生成
            Intent i = new Intent(getApplication(), TopActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing TopActivity in the
            // task instead of stacking another copy.
            startActivity(i);
            // スプラッシュ画面を終了する
            finish();
        }
    }

    /**
     * アプリケーションの初期処理を行う。<br>
     */
    private void initApp() {

        // コンテントリゾルバの設定
        ImageSaver.contentResolver = getApplicationContext().getContentResolver();

        // 表示倍率を取得する。
        DisplaySettings displaySettings = AppConfig.loadDisplaySettings(this);

        // 表示倍率をセットする。
        applyScreenScale(displaySettings);

        // 表示設定を保存する。
        AppConfig.saveDisplaySettings(this, displaySettings);

        // 基本情報の取得
        AppConfig.configure(this);

        // アプリ独自の端末情報の取得
        DeviceInfo settings = AppConfig.getSettings();
        // 表示倍率をセットする。
        settings.setWidthScale(displaySettings.getScaleX());
        // Both axes take the single factor chosen in applyScreenScale, or the loaded values when
        // that method returned early.
        settings.setHeightScale(displaySettings.getScaleY());
        // The density stored here is metrics.scaledDensity whenever the scale was applied.
        settings.setDensity(displaySettings.getScaledDensity());

        // 表示サイズの初期設定を行う。
        initScale();
    }

    /**
     * 表示倍率をセットする。
     *
     * @param displaySettings 表示設定クラス
     */
    private void applyScreenScale(DisplaySettings displaySettings) {
        // Reference dimensions. The 25-unit status bar is taken off the base height as it stands,
        // and off the real screen height after multiplying by density.
        final int baseWidth = 480;
        final int baseHeight = 787;
        final int statusBarHeight = 25;
        WindowManager windowMng = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = windowMng.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        // Example for a 1080x1920 screen at density 3: statusHeight = ceil(75.0) = 75, wScale =
        // 1080/480 = 2.25, and hScale = (1920-75)/(787-25) = 1845/762 ≈ 2.42.
        int statusHeight = (int) Math.ceil(statusBarHeight * metrics.density);
        float wScale = (float) metrics.widthPixels / (float) baseWidth;
        float hScale = (float) (metrics.heightPixels - statusHeight) / (float) (baseHeight - statusBarHeight);
        float newDensity = metrics.scaledDensity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Divides by the width-based scale before the min/max choice below. On Android 11 and
            // later it uses getUsableHeight, which needs the API 30 window metrics. On 9 and 10 it
            // uses the metrics height minus the status bar, e.g. 1845/2.25 = 820. Below 9 the
            // field is not assigned here.
            DisplaySizes.DISPLAY_WIDTH_LARGE = (int) (getUsableHeight() / wScale);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            DisplaySizes.DISPLAY_WIDTH_LARGE = (int) ((metrics.heightPixels - statusHeight) / wScale);
        }

        // 幅・高さとも1未満の場合は大きい方、それ以外は小さい方の倍率を使う
        if (wScale < 1 && hScale < 1) {
            // For example, wScale 0.8 and hScale 0.9 give 0.9, which still fails the below-1 check
            // that follows.
            if (wScale < hScale) {
                wScale = hScale;
            }
        } else if (!(wScale < hScale)) {
            // For example, 2.25 against 2.42 keeps 2.25. A pair with one scale below 1 and one
            // above 1, such as 0.9 and 1.2, also keeps the smaller value, which then returns
            // early.
            wScale = hScale;
        }

        // 倍率が1未満の場合は表示設定を変更しない
        if (wScale < 1) {
            // A chosen scale below 1 leaves displaySettings as loaded, and the unchanged values are
            // still saved.
            return;
        }

        // One factor is stored for both axes, so scaling is uniform.
        displaySettings.setScaleX(wScale);
        displaySettings.setScaleY(wScale);
        displaySettings.setScaledDensity(newDensity);
    }

    public int getUsableHeight() {
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(WINDOW_SERVICE);
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars());
        // Window bounds height minus the top and bottom system bar insets, which are counted even
        // while the bars are hidden.
        return windowMetrics.getBounds().height() - insets.top - insets.bottom;
    }
}
