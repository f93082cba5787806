/*
 * Runs the live view for one stored camera. It loads the camera record named in the launching
 * intent, asks the camera to set its image size, then asks for the live stream address and plays
 * it over RTSP. Each camera command is a CameraLoginTask whose reply comes back through onSuccess
 * or onError, and requestState, set just before each task starts, tells those callbacks which
 * request is answering. A size reply builds a fresh frame buffer shared by an audio task, a decode
 * task and, once the stream reply arrives, the RTSP thread. Buttons, the PTZ pad, Back, leaving by
 * Home and pausing all stop those workers and may send a pause or disconnect command, and dialog
 * listeners decide whether the screen finishes, reports result 10 or reconnects.
 */
package jp.co.minovan.cctvviewer.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import app.audio.stream.PlayTask;
import app.ui.base.BaseActivity;
import app.ui.base.DataAccess;
import app.ui.base.ProgressTask;
import app.model.CameraInfo;
import app.navigation.ActivityNavigator;
import app.storage.CameraInfoDao;
import app.support.AppConfig;
import app.support.DebugLog;
import app.support.DialogHelper;
import app.support.ImageSaver;
import app.support.StringUtils;
import app.xml.NameValueList;
import app.net.CameraLoginTask;
import app.net.RtspStreamThread;
import app.net.LoginCallback;
import app.net.LoginResult;
import app.rtsp.InterleavedBuffer;
import app.camera.list.LiveControlLayout;
import app.camera.list2.OperationHolder;
import app.video.decode.VideoDecodeTask;

import jp.co.minovan.cctvviewer.R;

/**
 * Implements LoginCallback so that every CameraLoginTask started here reports back to onSuccess,
 * onError and attachTask on this instance.
 */
public class LiveActivity extends BaseActivity implements LoginCallback<LoginResult> {

    /**
     * The task last handed over through attachTask; onSuccess checks whether it was cancelled,
     * onPause dismisses it and cancelLoginTask cancels it.
     */
    private ProgressTask<LoginResult> loginTask;
    private CameraInfo cameraInfo;
    private String cameraCode;
    /**
     * Taken from the OBJECT_USER_PASSWORD extra; getPassword decrypts it on every call and falls
     * back to the stored camera password when it is absent or decrypts to an empty string.
     */
    private byte[] userPassword; // encrypted

    /**
     * Set when a snapshot starts and cleared only by dismissListener, so while the result dialog
     * is up the buttons, the PTZ pad and Back are all ignored.
     */
    private boolean snapshotInProgress = false; // disable click
    /**
     * Set by onUserLeaveHint after it has already stopped the stream and sent the pause command,
     * so that onPause does not do both a second time.
     */
    private boolean leavingByHome = false; // leaving screen
    /**
     * While set, onPause neither sends the pause command nor finishes the screen, leaving the
     * disconnect, finish or reconnect path that set it to complete on its own.
     */
    private boolean disconnecting = false; // disconnection in progress

    /**
     * Both are cleared at the start of every connection and filled from outside through setToken
     * and setUserAuth; userAuth is sent as the UserAuth parameter by sendControl.
     */
    private String sessionToken;
    private String userAuth;

    /**
     * Kind of the request now in flight, read by onSuccess, onError and every input guard; 0 means
     * nothing is pending.
     */
    private int requestState = 0;
    private LiveControlLayout liveView;
    /**
     * Filled from the image size reply after normalising, then used to build the decoder and to
     * scale snapshots; both stay 0 until the first reply.
     */
    private int imageWidth, imageHeight;

    /**
     * Workers for one streaming session, all built in onSuccess; stopStreaming stops whichever
     * exist, and each is replaced rather than reused on the next size reply.
     */
    RtspStreamThread streamTask = null;
    VideoDecodeTask renderTask = null;
    PlayTask audioTask = null;
    InterleavedBuffer frameBuffer = null;

    /**
     * Holds the footer mode that the two sub-footer buttons act on; setFooterMode writes it.
     */
    private OperationHolder footerController;
    /**
     * Filled by bindListeners; onError and the no-network check show their dialogs with these.
     */
    private DialogInterface.OnClickListener retryListener, cancelListener, exitListener;

    /**
     * Cancels, with interruption, the task last attached; does nothing if no task has been
     * attached yet.
     */
    public void cancelLoginTask() {
        if (this.loginTask != null) {
            this.loginTask.cancel(true);
        }
    }

    /**
     * Starts a fresh session. It clears the token and auth value, checks for a connected network,
     * then records state 6 and sends the image size request whose reply begins the stream chain in
     * onSuccess.
     */
    private void connectCamera() {
        this.sessionToken = null;
        this.userAuth = null;

        final ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

        // Without an active network nothing is sent. The dialog button closes the screen, because
        // bindListeners maps the retry listener to finishDialogListener.
        if (networkinfo == null || !networkinfo.isConnected()) {
            DialogHelper.showOkDialog(this, R.array.M002_002, this.retryListener);
            return;
        }
        // （カメラの画像サイズ変更通知）
        this.setState(6);
        // The size request shows style 2 with the second line of the message array when the array
        // has one, and its button closes the screen.
        CameraLoginTask task = new CameraLoginTask(this);
        task.setStyle(2);
        String[] msg = DialogHelper.getTextArrayWithNewlines(this, R.array.M002_010);
        if (msg.length > 1) {
            task.setMessage(msg[1]);
        }
        task.setButtonListener(this.finishDialogListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later, tasks go to the thread pool. The audio and decode tasks run for
            // the whole stream, and the default serial executor would queue control commands
            // behind them. CameraLoginTask arguments are IP, web port, command, user, password and
            // extra parameters.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    this.cameraInfo.getIpAddress(), this.cameraInfo.getWebPortText(),
                    AppConfig.getSettings().getDisplaySizeCgi(),
                    this.cameraInfo.getUserName(), getPassword(),
                    "DispSize=" + (this.cameraInfo.getDisplaySize() != 0 ? "2" : "3"));
        } else {
            // Same call on the serial executor for releases before API 11. A stored display size
            // of 0 sends DispSize=3 and any other value sends DispSize=2, the same values the
            // footer buttons send for sizes 0 and 1.
            task.execute(
                    this.cameraInfo.getIpAddress(), this.cameraInfo.getWebPortText(),
                    AppConfig.getSettings().getDisplaySizeCgi(),
                    this.cameraInfo.getUserName(), getPassword(),
                    "DispSize=" + (this.cameraInfo.getDisplaySize() != 0 ? "2" : "3"));
        }
    }

    /**
     * Stops each worker that exists but keeps the references; a stopped set is replaced only when
     * the next size reply arrives.
     */
    private void stopStreaming() {
        if (this.audioTask != null) {
            this.audioTask.stop();
        }
        if (this.renderTask != null) {
            this.renderTask.cancel();
        }
        if (this.streamTask != null) {
            this.streamTask.stopStream();
        }
    }
    /**
     * Disconnect button. It is ignored while a stream or size request is pending, while an RTSP
     * thread exists but is not playing, or during a snapshot. Otherwise it disables itself, stops
     * the workers and sends command 2, whose reply returns to the top screen.
     */
    private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // disconnect
            // 3: stream request, 6: image size adjustment
            if (getState() == 3 || getState() == 6) {
                return;
            }
            // A thread that exists but is not playing means there is no live picture yet; a null
            // thread does not block the disconnect.
            if (LiveActivity.this.streamTask != null && !LiveActivity.this.streamTask.isPlaying()) {
                return;
            }

            if (snapshotInProgress) {
                return;
            }

            // Set before stopping, so the onPause that follows leaving the screen does not send a
            // pause or finish on its own.
            disconnecting = true;

            liveView.setDisconnectButtonEnabled(false);
            stopStreaming();

            sendControl(2);
        }
    };

    /**
     * Saves the current frame to the shared image store under the app name, then shows a timed
     * notice on success or a notice dialog on failure. Both dialogs use dismissListener, which is
     * what re-enables input.
     */
    private View.OnClickListener snapShotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // taking a still image
            if (getState() == 3 || getState() == 6) {
                return;
            }

            if (snapshotInProgress) {
                return;
            }

            snapshotInProgress = true;

            liveView.hideAllPanels();

            final Bitmap src = Bitmap.createBitmap(liveView.getCameraImage());
            final ContentResolver resolver = getApplicationContext().getContentResolver();
            final Uri outputUri;

            // scale up snap shot if needed
            Bitmap bitmap;
            // Frames narrower than 16:10 are stretched to 4:3 at the same width. For 720x480 the
            // ratio is 1.5, so the height becomes 720*3/4 = 540 and the saved image is 720x540,
            // while a 1920x1080 frame (ratio about 1.78) is saved as it is. Before any size reply
            // both values are 0, the ratio is NaN, the test is false and the frame is saved
            // unscaled.
            if (((float) imageWidth / imageHeight) < 1.6f) {
                // scale height 9:16 -> 3:4
                int height = (int) ((imageWidth * 3f) / 4f);
                bitmap = Bitmap.createScaledBitmap(src, imageWidth, height, true);
            } else {
                bitmap = src;
            }

            outputUri = ImageSaver.saveImage(resolver, bitmap,
                    getResources().getString(R.string.app_name));

            // A null Uri from saveImage is treated as a failed save.
            if (outputUri != null) {
                DialogHelper.showTimedDialog(LiveActivity.this, R.array.M002_003, dismissListener, 1500L);
            } else {
                DialogHelper.showNoticeDialog(LiveActivity.this, R.array.M002_004, dismissListener);
            }
        }
    };

    /**
     * PTZ pad. Pressing sends a move whose ope_kind is the button's tag at speed 4, and lifting
     * sends ope_kind 0 at speed 0; both go to the PTZ CGI under state 4. Returning false lets the
     * view's own touch handling still run.
     */
    private View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) { // PTZ control
            int sdk = Build.VERSION.SDK_INT;

            if (getState() == 3 || getState() == 6) {
                return false;
            }
            if (snapshotInProgress) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each PTZ button must carry an Integer tag; a missing tag fails the unboxing
                // here.
                int opeKind = (Integer) v.getTag();
                setState(4);
                CameraLoginTask task = new CameraLoginTask(LiveActivity.this);
                task.setStyle(0);
                StringBuilder params = new StringBuilder();
                StringUtils.appendParam(params, StringUtils.formatPair("ope_kind", String.valueOf(opeKind)));
                StringUtils.appendParam(params, StringUtils.formatPair("speed", "4"));
                final String paramsStr = params.toString();
                if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                            AppConfig.getSettings().getPtzCgi(),
                            cameraInfo.getUserName(), getPassword(),
                            paramsStr);
                } else {
                    task.execute(
                            cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                            AppConfig.getSettings().getPtzCgi(),
                            cameraInfo.getUserName(), getPassword(),
                            paramsStr);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting stops the motion with kind 0 and speed 0; actions other than ACTION_DOWN
                // and ACTION_UP send nothing.
                setState(4);
                CameraLoginTask task = new CameraLoginTask(LiveActivity.this);
                task.setStyle(0);
                StringBuilder params = new StringBuilder();
                StringUtils.appendParam(params, StringUtils.formatPair("ope_kind", "0"));
                StringUtils.appendParam(params, StringUtils.formatPair("speed", "0"));
                final String paramsStr = params.toString();
                if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                            AppConfig.getSettings().getPtzCgi(),
                            cameraInfo.getUserName(), getPassword(),
                            paramsStr);
                } else {
                    task.execute(
                            cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                            AppConfig.getSettings().getPtzCgi(),
                            cameraInfo.getUserName(), getPassword(),
                            paramsStr);
                }
            }
            return false;
        }
    };

    /**
     * Left sub-footer button, read against the current footer mode. PTZ shows layout 0, voice
     * turns playback on, device sends equip_kind 1 under state 5, and display size switches to
     * size 1. The right button does the opposite of each, and both end by refreshing the footer
     * for the mode.
     */
    private View.OnClickListener leftFooterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // left footer menu
            int sdk = Build.VERSION.SDK_INT;

            if (getState() == 3 || getState() == 6) {
                return;
            }

            if (snapshotInProgress) {
                return;
            }

            final OperationHolder.Operation op = footerController.getOperation();
            switch (op) {
                case loPtz: // mode 1. PTZ
                    liveView.setDispPtzLayout(0);
                    break;

                case loVoice: // mode 2. voice
                    // The flag is kept on the view, so the audio task built by a later size reply
                    // starts in the same state.
                    liveView.setFlgVoicePlay(true);
                    if (audioTask != null) {
                        audioTask.resume();
                    }
                    break;

                case loDevice:
                    // A device reply has no case in onSuccess, so it only resets the state to 0.
                    setState(5);
                    CameraLoginTask devOnTask = new CameraLoginTask(LiveActivity.this);
                    devOnTask.setStyle(0);

                    final String devOnParams = StringUtils.formatPair("equip_kind", "1");
                    if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                        devOnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                AppConfig.getSettings().getDeviceCgi(),
                                cameraInfo.getUserName(), getPassword(),
                                devOnParams);
                    } else {
                        devOnTask.execute(
                                cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                AppConfig.getSettings().getDeviceCgi(),
                                cameraInfo.getUserName(), getPassword(),
                                devOnParams);
                    }
                    break;

                case loDisplaySize:
                    // Acts only when the size actually changes. It stops the workers and runs the
                    // same size-then-stream chain as connectCamera, sending DispSize=2 for size 1.
                    if (liveView.getDisplaySize() != 1) {
                        liveView.setDisplaySize(1);

                        stopStreaming();

                        // request camera image size change
                        setState(6);
                        CameraLoginTask largeTask = new CameraLoginTask(LiveActivity.this);
                        largeTask.setStyle(2);
                        String[] largeMsg = DialogHelper.getTextArrayWithNewlines(LiveActivity.this, R.array.M002_010);
                        if (largeMsg.length > 1) {
                            largeTask.setMessage(largeMsg[1]);
                        }
                        largeTask.setButtonListener(finishDialogListener);

                        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                            largeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                    AppConfig.getSettings().getDisplaySizeCgi(),
                                    cameraInfo.getUserName(), getPassword(),
                                    "DispSize=2");
                        } else {
                            largeTask.execute(
                                    cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                    AppConfig.getSettings().getDisplaySizeCgi(),
                                    cameraInfo.getUserName(), getPassword(),
                                    "DispSize=2");
                        }
                    }
                    break;

                default:
                    break;
            }
            // The footer is refreshed even when the mode matched no case or the size did not
            // change.
            liveView.setupFooterVisibility(footerController.getOperation());
        }
    };

    /**
     * Right sub-footer button: PTZ layout 1, voice off, equip_kind 0, or display size 0 with
     * DispSize=3.
     */
    private View.OnClickListener rightFooterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // right footer menu
            int sdk = Build.VERSION.SDK_INT;

            if (getState() == 3 || getState() == 6) {
                return;
            }

            if (snapshotInProgress) {
                return;
            }

            final OperationHolder.Operation op = footerController.getOperation();
            switch (op) {
                case loPtz: // mode 1. PTZ
                    liveView.setDispPtzLayout(1);
                    break;

                case loVoice: // mode 2. voice
                    liveView.setFlgVoicePlay(false);
                    if (audioTask != null) {
                        // Pausing keeps the task alive, so turning voice back on resumes it
                        // without a new request.
                        audioTask.pause();
                    }
                    break;

                case loDevice:
                    setState(5);
                    CameraLoginTask devOffTask = new CameraLoginTask(LiveActivity.this);
                    devOffTask.setStyle(0);

                    final String devOffParams = StringUtils.formatPair("equip_kind", "0");
                    if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                        devOffTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                AppConfig.getSettings().getDeviceCgi(),
                                cameraInfo.getUserName(), getPassword(),
                                devOffParams);
                    } else {
                        devOffTask.execute(
                                cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                AppConfig.getSettings().getDeviceCgi(),
                                cameraInfo.getUserName(), getPassword(),
                                devOffParams);
                    }
                    break;

                case loDisplaySize:
                    // Acts only when leaving size 1; like the left button, it restarts the chain
                    // at state 6.
                    if (liveView.getDisplaySize() != 0) {
                        liveView.setDisplaySize(0);

                        stopStreaming();

                        // request camera image size change
                        setState(6);
                        CameraLoginTask smallTask = new CameraLoginTask(LiveActivity.this);
                        smallTask.setStyle(2);
                        String[] smallMsg = DialogHelper.getTextArrayWithNewlines(LiveActivity.this, R.array.M002_010);
                        if (smallMsg.length > 1) {
                            smallTask.setMessage(smallMsg[1]);
                        }
                        smallTask.setButtonListener(finishDialogListener);

                        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                            smallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                    AppConfig.getSettings().getDisplaySizeCgi(),
                                    cameraInfo.getUserName(), getPassword(),
                                    "DispSize=3");
                        } else {
                            smallTask.execute(
                                    cameraInfo.getIpAddress(), cameraInfo.getWebPortText(),
                                    AppConfig.getSettings().getDisplaySizeCgi(),
                                    cameraInfo.getUserName(), getPassword(),
                                    "DispSize=3");
                        }
                    }
                    break;

                default:
                    break;
            }
            liveView.setupFooterVisibility(footerController.getOperation());
        }
    };

    /**
     * Refreshes footer visibility for the four listed modes; any other mode, loNone included,
     * falls to default and leaves the footer as it is.
     */
    private void updateFooter(OperationHolder.Operation op) {
        switch (op) {
            case loPtz: // mode 1. PTZ
                liveView.setupFooterVisibility(op);
                break;

            case loVoice: // mode 2. voice
                liveView.setupFooterVisibility(op);
                break;

            case loDevice: // mode 3. device
                liveView.setupFooterVisibility(op);
                break;

            case loDisplaySize:
                liveView.setupFooterVisibility(op);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the snapshot flag when a result dialog is closed by its button; until then input
     * stays blocked.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int w) {
            snapshotInProgress = false;
        }
    };

    /**
     * Used as retryListener, so type 1 errors and the no-network dialog close the screen. It marks
     * disconnecting first, so the onPause during finish does not send the pause command.
     */
    private DialogInterface.OnClickListener finishDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int w) {
            disconnecting = true;
            stopStreaming();
            finish();
            System.gc();
        }
    };

    /**
     * Used as cancelListener. It also cancels the login task and reports result code 10 to the
     * caller before finishing.
     */
    private DialogInterface.OnClickListener finishWithResultListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int w) {
            disconnecting = true;
            stopStreaming();
            cancelLoginTask();
            setResult(10);
            finish();
            System.gc();
        }
    };

    /**
     * Used as exitListener, the positive button of the retry dialog. It stops the workers and
     * starts again from connectCamera.
     */
    private DialogInterface.OnClickListener reconnectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int w) {
            disconnecting = true; // stop connection
            stopStreaming();
            connectCamera();
        }
    };

    /**
     * Called when the user leaves by Home. It does nothing while an RTSP thread exists but is not
     * yet playing; otherwise it stops the stream and sends pause command 1.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if ((streamTask != null) && !streamTask.isPlaying()) {
            return;
        }

        leavingByHome = true;
        stopStreaming();
        sendControl(1);
    }

    /**
     * Dismisses the attached task's dialog. Unless a Home exit or a disconnect already handled it,
     * this pauses audio, stops streaming and sends the pause command. Then, unless a disconnect is
     * under way, it finishes with result 10, so the screen is not kept in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (this.loginTask != null) {
            this.loginTask.dismiss();
        }

        if (!leavingByHome && !disconnecting) {
            if (audioTask != null) {
                audioTask.pause();
            }
            stopStreaming();
            sendControl(1);
        }
        // onUserLeaveHint does not set disconnecting, so leaving by Home still finishes the screen
        // here.
        if (!disconnecting) {
            setResult(10);

            finish();
            System.gc();
        }
    }

    /**
     * Needs a non-empty CAMERA_CODE extra that matches a stored camera. Otherwise it shows an
     * error whose button closes the screen, and it returns before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // On API 29 and later, hides the navigation bar in sticky immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            View decor = window.getDecorView();
            // hide navigation key
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        Intent intent = getIntent();

        this.cameraCode = intent.getStringExtra("CAMERA_CODE");
        this.userPassword = intent.getByteArrayExtra("OBJECT_USER_PASSWORD");

        if (StringUtils.isEmpty(this.cameraCode)) {
            DialogHelper.showOkDialog(this, R.array.M999_002, finishDialogListener);
            return;
        }

        // set up camera info
        this.cameraInfo = new CameraInfo();
        this.cameraInfo.setCameraCode(this.cameraCode);

        DataAccess<CameraInfo> dao = new CameraInfoDao(this);
        this.cameraInfo = dao.find(this.cameraInfo);
        if (this.cameraInfo == null) {
            DialogHelper.showOkDialog(this, R.array.M999_002, finishDialogListener);
            // dao.init is called on both the not-found and found paths once the lookup is done.
            dao.init();
            return;
        }
        dao.init();
        // The view must exist before bindListeners, which hands it the listeners, and before
        // connectCamera, whose replies draw into it.
        this.liveView = new LiveControlLayout(this, cameraInfo);
        addView(this.liveView);

        bindListeners();
        footerController = new OperationHolder();
        // The stored display size sets up the view; connectCamera reads the stored value again to
        // choose DispSize.
        liveView.setDisplaySize(this.cameraInfo.getDisplaySize());

        connectCamera();
    }

    /**
     * Stops any workers and drops the references to the camera data, credentials and session
     * values.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopStreaming();

        cameraCode = null;
        sessionToken = null;
        userAuth = null;

        cameraInfo = null;
        userPassword = null;
    }

    /**
     * Back behaves like the disconnect button under the same guards and returns true only when it
     * starts a disconnect; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is ignored while the stream is being set up
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getState() == 3 || getState() == 6) {
                return false;
            }

            if (snapshotInProgress) {
                return false;
            }

            if ((streamTask != null) && !streamTask.isPlaying()) {
                return false;
            }

            disconnecting = true;

            liveView.setDisconnectButtonEnabled(false);
            stopStreaming();

            sendControl(2);

            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On rotation the view re-lays itself out and footerController is recreated if it is
        // missing; updateFooter with loNone matches no case, so it adds nothing.
        super.onConfigurationChanged(newConfig);
        // handle screen rotation
        liveView.changeOrientation(newConfig);
        if (this.footerController == null) {
            this.footerController = new OperationHolder();
        }
        updateFooter(OperationHolder.Operation.loNone);
    }

    /**
     * GUIのボタンの、OnClickListenerの設定を行います。
     */
    public void bindListeners() {
        // command button
        liveView.setDisconnectClickListener(this.disconnectClickListener);
        liveView.setSnapShotClickListener(this.snapShotClickListener);
        liveView.setLeftSubFooterClickListener(this.leftFooterClickListener);
        liveView.setRightSubFooterClickListener(this.rightFooterClickListener);
        liveView.setPtzControlTouchListener(this.ptzTouchListener);

        // error dialog buttons
        this.setRetryListener(this.finishDialogListener);
        // Dialog roles: retry (set just above) closes the screen, cancel closes it with result 10,
        // and exit reconnects.
        this.setCancelListener(this.finishWithResultListener);
        this.setExitListener(this.reconnectListener);
    }

    /**
     * Stores the task passed in as the one cancelLoginTask, onPause and onSuccess use; each call
     * replaces the previous one.
     */
    @Override
    public void attachTask(ProgressTask<LoginResult> task) {
        this.loginTask = task;
    }

    /**
     * コントロールコマンドを引数からセットして、CameraLoginTaskを生成、実行します。
     * 
     * @param command
     *            コントロールコマンドを指定します。
     */
    public void sendControl(int command) {
        // Refused while a stream or size request is pending, so a pause or disconnect asked for
        // then is dropped.
        if (getState() == 3 || getState() == 6) {
            return;
        }
        // The command doubles as the request state, so onSuccess case 2 and the check for 1 or 2
        // in onError both see it.
        setState(command);
        CameraLoginTask control = new CameraLoginTask(this);
        // Pause (1) runs with style 0 and no message; any other command uses style 1 with the
        // second line of its message array.
        if (command == 1) {
            control.setStyle(0);
        } else {
            control.setStyle(1);
            String[] controlMsg = DialogHelper.getTextArrayWithNewlines(this, R.array.M002_011);
            if (controlMsg.length > 1) {
                control.setMessage(controlMsg[1]);
            }
        }

        StringBuilder params = new StringBuilder();
        // Both commands go to the logout CGI and carry UserAuth, which is null after connectCamera
        // until setUserAuth is called.
        StringUtils.appendParam(params, StringUtils.formatPair("UserAuth", this.userAuth));
        String additionalParams = params.toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    this.cameraInfo.getIpAddress(), this.cameraInfo.getWebPortText(),
                    AppConfig.getSettings().getLogoutCgi(),
                    this.cameraInfo.getUserName(), this.getPassword(),
                    additionalParams);
        } else {
            control.execute(
                    this.cameraInfo.getIpAddress(), this.cameraInfo.getWebPortText(),
                    AppConfig.getSettings().getLogoutCgi(),
                    this.cameraInfo.getUserName(), this.getPassword(),
                    additionalParams);
        }
    } // sendControl

    public int getState() {
        return this.requestState;
    }

    /**
     * Decrypts the intent password on each call; a missing encrypted value and an empty decrypted
     * one both fall back to the stored password.
     */
    public String getPassword() {
        String pass = (this.userPassword != null) ? StringUtils.nullToEmpty(new String(StringUtils
                .decryptBytes(this.userPassword))) : null;
        if (StringUtils.isEmpty(pass)) {
            pass = this.cameraInfo.getPassword();
        }
        return pass;
    }

    public String getToken() {
        return this.sessionToken;
    }

    public void setState(int st) {
        this.requestState = st;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public void setRetryListener(DialogInterface.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setExitListener(DialogInterface.OnClickListener listener) {
        this.exitListener = listener;
    }

    /**
     * Needs footerController, which is created in onCreate after the view and recreated in
     * onConfigurationChanged if missing.
     */
    public void setFooterMode(OperationHolder.Operation mode) {
        this.footerController.setOperation(mode);
    }

    public void setToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * During pause or disconnect, any error just returns to the top screen. Otherwise, unless the
     * screen is finishing, type 1 shows an OK dialog that closes the screen, type 2 one that
     * closes it with result 10, and type 3 a retry dialog that either reconnects or closes; other
     * types show nothing.
     */
    @Override
    public void onError(int type, int messageID) {
        // 1: pause, 2: disconnect
        if (this.requestState == 1 || this.requestState == 2) {
            ActivityNavigator.getInstance().launchClearTop(this, TopActivity.class, true);
            return;
        }

        if (isFinishing()) {
            return;
        }

        switch (type) {
            case 1:
                DialogHelper.showOkDialog(this, messageID, this.retryListener);
                break;
            case 2:
                DialogHelper.showOkDialog(this, messageID, this.cancelListener);
                break;
            case 3:
                DialogHelper.showRetryDialog(this, messageID, this.exitListener,
                        this.cancelListener);
                break;
        }
    }

    @Override
    public void onSuccess(NameValueList response) {
        // cancel
        if (this.loginTask.isCancelled() || isFinishing()) {
            this.requestState = 0;
            return;
        }

        // null response
        if (response == null) {
            // An empty reply is shown with the cancel listener, closing with result 10; the state
            // is left as it was.
            DialogHelper.showOkDialog(this, R.array.M999_002, this.cancelListener);
            return;
        }

        // The response does not say which request it answers; requestState does. Every CameraLoginTask
        // here is therefore started only after setState has recorded its kind: 1 pause, 2
        // disconnect, 3 stream, 4 PTZ, 5 device, 6 image size. A later request overwrites the
        // state of one still in flight.
        switch (this.requestState) {
            case 2: // disconnect - close
                ActivityNavigator.getInstance().launchClearTop(this, TopActivity.class, true);
                break;

            case 3: // streaming
                String ipaddr = response.getValue("Results", "Result", "IPADDR");
                String port = response.getValue("Results", "Result", "RSTP_PORT");
                String pcname = response.getValue("Results", "Result", "PCNAME");

                // start rtsp thread
                if (!isFinishing()) {
                    // The thread writes into the buffer made by the size reply; display size 0
                    // passes 2, any other size passes 1, and it also receives the exit and cancel
                    // listeners.
                    this.streamTask =
                            new RtspStreamThread(this.frameBuffer, (liveView.getDisplaySize() == 0 ? 2
                                    : 1), this, this.exitListener, this.cancelListener);
                    this.streamTask.play(Uri.parse("rtsp://" + ipaddr + ":" + port + "/" + pcname
                            + "_LIVE"));
                } else { // signal rtsp to stop
                    try {
                        this.frameBuffer.feed(new byte[] {});
                    } catch (InterruptedException e) {
                        DebugLog.logError("LiveActivity", e.getLocalizedMessage());
                    }
                }
                break;

            case 6: // image size adjustment
                final String imageX = response.getValue("Results", "Result", "ImageX");
                final String imageY = response.getValue("Results", "Result", "ImageY");
                final String isLarge = response.getValue("Results", "Result", "FullHD");
                // The reply must carry ImageX, ImageY and FullHD, because parseInt and equals use
                // them directly.
                this.imageWidth = Integer.parseInt(imageX);
                this.imageHeight = Integer.parseInt(imageY);

                // Unless FullHD is 1, the size snaps to one of two: a width of 640 or more gives
                // 720x480, anything less gives 360x240. For example 704x576 becomes 720x480 and
                // 352x288 becomes 360x240.
                if (!isLarge.equals("1")) {
                    if (this.imageWidth >= 640) {
                        this.imageWidth = 720;
                        this.imageHeight = 480;
                    } else {
                        this.imageWidth = 360;
                        this.imageHeight = 240;
                    }
                }
                // kill previous tasks if needed
                if (this.frameBuffer != null) {
                    this.frameBuffer.clear();
                }
                // One buffer per session, shared by the audio task, the decoder and the RTSP
                // thread; the old one is cleared first.
                this.frameBuffer = new InterleavedBuffer(16);

                // The audio task starts at once on the buffer, then is paused or resumed to match
                // the voice flag on the view.
                this.audioTask = new PlayTask(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    this.audioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.frameBuffer);
                } else {
                    this.audioTask.execute(this.frameBuffer);
                }
                if (liveView.isVoicePlayEnabled()) {
                    this.audioTask.resume();
                } else {
                    this.audioTask.pause();
                }
                // The decoder gets the main looper, the view and the normalised size.
                this.renderTask =
                        new VideoDecodeTask(Looper.getMainLooper(), liveView, 
                                imageWidth, imageHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    this.renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.frameBuffer);
                } else {
                    this.renderTask.execute(this.frameBuffer);
                }
                // grab the live stream
                this.setState(3);
                // State 3 is recorded just before the live request so that its reply takes case 3;
                // no extra parameters are sent.
                CameraLoginTask streamingTask = new CameraLoginTask(this);
                streamingTask.setStyle(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    streamingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            this.cameraInfo.getIpAddress(), this.cameraInfo.getWebPortText(),
                            AppConfig.getSettings().getLiveCgi(),
                            this.cameraInfo.getUserName(), this.getPassword(),
                            null);
                } else {
                    streamingTask.execute(
                            this.cameraInfo.getIpAddress(), this.cameraInfo.getWebPortText(),
                            AppConfig.getSettings().getLiveCgi(),
                            this.cameraInfo.getUserName(), this.getPassword(),
                            null);
                }
                // Returns without resetting, so state 3 stays in force until the stream reply
                // arrives.
                return;

            default:
                break;
        }
        // Every other reply, including disconnect, stream, PTZ and device, ends here with no
        // request pending.
        this.requestState = 0;
    } // onResponse
}
