/*
 * Top screen that lists registered cameras in a split layout: panel two holds the CameraListView2
 * and panel four a 74-unit NavigationBar. Tapping a row opens the live screen directly when the
 * camera has a saved password and the login screen otherwise, passing the camera code as
 * CAMERA_CODE. The edit and add buttons open the camera edit and registration screens. The list is
 * reloaded in every onResume, so it shows changes made on those screens. AppConfig.configure runs
 * here when no base URL has been loaded yet.
 */
package jp.co.minovan.cctvviewer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import app.ui.base.SplitLayoutActivity;
import app.display.DisplaySizes;
import app.navigation.ActivityNavigator;
import app.support.AppConfig;
import app.support.StringUtils;
import app.camera.list.CameraListView2;
import app.camera.list2.CameraItem;
import app.camera.list2.NavigationBar;

import java.util.HashMap;
import java.util.Map;

/**
 * カメラ一覧を表示するトップ画面の制御を行う。
 */
public class TopActivity extends SplitLayoutActivity {

    /**
     * カメラリストビュー
     */
    private CameraListView2 cameraList;

    /**
     * Results from launched screens are ignored and super is not called; refreshing the list
     * happens in onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 結果は使用しない
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 基本情報が未取得の場合、取得する。
        if (StringUtils.isEmpty(AppConfig.getSettings().getBaseUrl())) {
            // An empty base URL triggers AppConfig.configure again, so this screen gets its base
            // settings even when SplashActivity's initialization has not run in this process.
            AppConfig.configure(this);
        }

        setPanelOneHeight(0);
        // Panel two gets the remaining height in base units: with DISPLAY_WIDTH_LARGE at 820 it is
        // 820 - 74 = 746, where 74 is the height given to panel four below.
        int nPer = DisplaySizes.DISPLAY_WIDTH_LARGE - (74);
        setPanelTwoHeight(nPer);
        setPanelThreeHeight(0);

        // 下部パネルの高さ
        setPanelFourHeight(74);

        cameraList = new CameraListView2(this);
        addToPanelTwo(cameraList);
        cameraList.setEditClickListener(editClickListener);
        cameraList.setAddClickListener(addClickListener);
        // dialogClickListener takes no action, so OK in the list's dialogs does nothing beyond the
        // dialog's own dismissal.
        cameraList.setDialogClickListener(dialogClickListener);
        cameraList.setRowOnItemClickListener(rowClickListener);

        addToPanelFour(new NavigationBar(this, null, 0));
    }

    /**
     * カメラリスト編集ボタンイベント
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // カメラの編集画面へ遷移する。
            ActivityNavigator.getInstance().launch(TopActivity.this, CamEditListActivity.class);
        }
    };

    /**
     * カメラリスト追加ボタンイベント
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // カメラの登録画面へ遷移する。
            ActivityNavigator.getInstance().launch(TopActivity.this, CamRegistActivity.class);
        }
    };

    /**
     * リスト要素選択イベント
     */
    private AdapterView.OnItemClickListener rowClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are assumed to be CameraItem. Any other adapter item throws
            // ClassCastException.
            CameraItem selectCamera = (CameraItem) parent.getItemAtPosition(position);

            Map<String, Object> params = new HashMap<>();
            params.put("CAMERA_CODE", selectCamera.getCameraCode());
            // The saved-password flag decides the route. LiveActivity receives only the camera
            // code, while LoginActivity adds the password parameter itself before opening the live
            // screen.
            if (selectCamera.isSavePassword()) {
                // パスワード保存済みの場合、ライブ画面に遷移する。
                ActivityNavigator.getInstance().launchWithExtras(
                        TopActivity.this, LiveActivity.class, params);
            } else {
                // それ以外の場合、ログイン画面に遷移する。
                ActivityNavigator.getInstance().launchWithExtras(
                        TopActivity.this, LoginActivity.class, params);
            }
        }
    };

    /**
     * メッセージダイアログイベント
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            return;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // 戻るボタン押下時の処理
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the screen. Any other key returns false without calling super.
                finish();
                System.gc();
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreate, so the list is loaded at start and
        // again on return from other screens.
        cameraList.reload();
    }
}
