/*
 * Shows the password screen for one registered camera and, once the entered password passes a
 * length and character check, opens the live screen with the camera code and the password run
 * through StringUtils.encryptString. onCreate reads CAMERA_CODE from the intent, loads the
 * matching CameraInfo through CameraInfoDao and builds the LoginView; if either step fails it
 * shows an error dialog whose OK button closes the screen. The connecting flag blocks repeated
 * connect taps. It is cleared by the error dialog's OK button and again in onResume. When the live
 * screen returns result code 10 for request 103, this screen closes too.
 */
package jp.co.minovan.cctvviewer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ui.base.BaseActivity;
import app.ui.base.DataAccess;
import app.model.CameraInfo;
import app.navigation.ActivityNavigator;
import app.storage.CameraInfoDao;
import app.support.DialogHelper;
import app.support.StringUtils;
import app.camera.list.LoginView;

import java.util.HashMap;
import java.util.Map;

import jp.co.minovan.cctvviewer.R;

public class LoginActivity extends BaseActivity
{
    /**
     * Record loaded from storage in onCreate; it is only used to build the LoginView.
     */
    private CameraInfo camera;

    /**
     * Camera code taken from the launching intent and forwarded unchanged to the live screen.
     */
    private String cameraCode;

    private LoginView loginView;

    /**
     * Set on the first connect tap and held until a failed check's dialog is dismissed or the
     * activity resumes, so further taps while the live screen is starting launch nothing.
     */
    private boolean connecting = false;

    /**
     * 接続ボタンイベント
     */
    private View.OnClickListener connectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the guard, so even an ignored tap closes it.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (!connecting) {
                // Set before validation, so taps made while the error dialog is showing are
                // ignored until resetListener clears the flag.
                connecting = true;

                if (!checkPasswordInput()) {
                    return;
                }

                Map<String, Object> params = new HashMap<>();

                // カメラコードのセット
                params.put("CAMERA_CODE", cameraCode);
                // パスワードのセット
                params.put("OBJECT_USER_PASSWORD", StringUtils.encryptString(loginView.getPasswordText()));
                // リクエストコード103でライブ画面を起動する
                ActivityNavigator.getInstance().launchActivity(
                        LoginActivity.this, LiveActivity.class, params, false, 103);
            }
        }
    };

    /**
     * パスワード形式のチェックを行う。
     *
     * @return true：正常、false：異常
     */
    private boolean checkPasswordInput() {
        // パスワードの入力チェック
        int resId;
        // Empty input gets its own message: for example "" shows M003_001, while "abc" is not
        // empty but shorter than 6 characters and shows M003_002.
        if (loginView.getPasswordText().length() == 0) {
            resId = R.array.M003_001;
        } else if (!isValidPassword(loginView.getPasswordText())) {
            resId = R.array.M003_002;
        } else {
            return true;
        }
        DialogHelper.showOkDialog(this, resId,
                resetListener);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Live画面から結果コード10で戻ってきた場合、本画面を終了する。
        if (requestCode == 103
                && resultCode == 10) {
            // Only request code 103, used when launching the live screen, together with result
            // code 10 closes this screen; any other result leaves it open for another attempt.
            finish();
            System.gc();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataAccess<CameraInfo> dao;
        Intent intent = getIntent();
        cameraCode = intent.getStringExtra("CAMERA_CODE");
        if (StringUtils.isEmpty(cameraCode)) {
            // With no camera code the dialog's OK button finishes the activity through
            // finishDialogListener; loginView stays null on this path.
            DialogHelper.showOkDialog(this, R.array.M999_002, finishDialogListener);
            return;
        }
        camera = new CameraInfo();
        camera.setCameraCode(cameraCode);
        dao = new CameraInfoDao(this);
        // find receives a CameraInfo holding only the code and returns the stored record, or null
        // when none matches.
        camera = dao.find(camera);
        if (camera == null) {
            DialogHelper.showOkDialog(this, R.array.M999_002, finishDialogListener);
            // dao.init() is called after the lookup on both the failure path and the success path.
            dao.init();
            return;
        }
        dao.init();
        loginView = new LoginView(this, camera);
        addView(loginView);
        loginView.setCancelClickListener(getFinishListener());
        loginView.setConnectClickListener(connectClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * エラーダイアログイベント <br>
     * 画面を閉じる。<br>
     */
    private DialogInterface.OnClickListener finishDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
            System.gc();
        }
    };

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
        // Resuming, including on return from the live screen, re-enables the connect button.
        connecting = false;
    }

    /**
     * メッセージダイアログイベント <br>
     * ダイアログ非表示後、接続ボタンの2重押下可
     */
    private DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clearing the flag only after OK lets the user correct the password and tap connect
            // again.
            connecting = false;
        }
    };

    /**
     * パスワード形式の適否を返す。 <br>
     * 1.長さが6文字以上16文字以下 <br>
     * 2.英大文字、英小文字、数字のみ
     *
     * @param password String 入力されたパスワード
     * @return boolean <br>
     * true：チェックOK <br>
     * false：チェックNG
     */
    public boolean isValidPassword(String password) {
        // Length is checked first: "abc12" (5 characters) and any 17-character string fail here.
        // "abc_123" passes the length check but fails the pattern, because an underscore is not in
        // [0-9a-zA-Z].
        if ((6 <= password.length() && password.length() <= 16) == false) {
            return false;
        } else if (!password.matches("^[0-9a-zA-Z]+$")) {
            return false;
        }
        return true;
    }
}
