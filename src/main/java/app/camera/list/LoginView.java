/*
 * Builds a login screen for one camera: a header with cancel and connect buttons around the camera
 * title, then a read-only username row and a password field over a stretched background image. The
 * CameraInfo passed in must not be null, because its title and user name are read directly while
 * building. The view only collects the password; callers attach the button handlers and read the
 * values through the getters.
 */
package app.camera.list;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import app.ui.base.ScaledFrameLayout;
import app.display.DisplaySizes;
import app.model.CameraInfo;
import app.widget.ControlButton;
import app.widget.ScalableEditText;
import app.widget.ScaledImageView;
import app.widget.TitleTextView;
import jp.co.minovan.cctvviewer.R;

public class LoginView extends ScaledFrameLayout implements View.OnKeyListener {

    /**
     * Kept for creating child views and for looking up the input-method service in onKey.
     */
    private Context context;
    private final static int contentWidth = DisplaySizes.DISPLAY_WIDTH_SMALL;
    /**
     * The background fills the small display width across, and the large display width less the
     * 68-unit header in height.
     */
    private final static int contentHeight = DisplaySizes.DISPLAY_WIDTH_LARGE - 68;

    private ControlButton cancelButton;
    private ControlButton connectButton;
    private ScalableEditText passwordField;
    /**
     * A label rather than an edit field, so the username cannot be changed here; getUsernameText
     * reads it back.
     */
    private TitleTextView displayedUsernameField;
    /**
     * Only read during buildLayout, for the header title and the user name.
     */
    private CameraInfo cameraInfo;

    public LoginView(Context context, CameraInfo cameraInfo) {
        super(context);
        this.context = context;
        this.cameraInfo = cameraInfo;
        buildLayout();
    }

    /**
     * Forwards to the base class's createLayoutParams; used for the header and its buttons.
     */
    private ViewGroup.LayoutParams createHeaderLayoutParams(int width, int height) {
        return super.createLayoutParams(width, height);
    }

    // MARK 画面レイアウト部分
    private void buildLayout() {
        LinearLayout wholeLayout = new LinearLayout(context);
        LinearLayout titleLayout = new LinearLayout(context);
        FrameLayout contentLayout = new FrameLayout(context);

        // The header is added before the content, so it sits on top in the vertical layout.
        wholeLayout.addView(titleLayout);
        wholeLayout.addView(contentLayout);
        wholeLayout.setOrientation(LinearLayout.VERTICAL);

        // --タイトルヘッダー部分--------------------------------------
        titleLayout.setBackgroundResource(R.drawable.c999_bar_header);

        titleLayout.setLayoutParams(createHeaderLayoutParams(480, 68));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        cancelButton = new ControlButton(context);
        connectButton = new ControlButton(context);
        {
            // ボタン
            cancelButton.setImage(R.drawable.c001_btn_cancel);
            cancelButton.setPressedImage(R.drawable.c001_btn_cancel);
            // Cancel is added first, which puts it at the left end of the header.
            titleLayout.addView(cancelButton, createHeaderLayoutParams(122, 46));
        }

        TitleTextView titleTextView = new TitleTextView(context);
        titleTextView.setText(cameraInfo.getTitle());
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(28.0f);
        // Long camera titles are shortened with an ellipsis at the end.
        titleTextView.setEllipsize(TruncateAt.END);

        LinearLayout titleTextLayout = new LinearLayout(context);
        titleTextLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams titleTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the title all the header width left after the two fixed-size buttons.
        titleTextLayoutParams.weight = 1.0f;
        titleTextLayout.setLayoutParams(titleTextLayoutParams);
        titleTextLayout.setGravity(Gravity.CENTER);
        titleTextLayout.addView(titleTextView);
        // This is plain setPadding, so these values are raw pixels and are not passed through the
        // scaling helpers used at the end of buildLayout.
        titleTextLayout.setPadding(15, 0, 15, 0);

        titleLayout.addView(titleTextLayout);

        connectButton.setImage(R.drawable.c001_btn_connect);
        connectButton.setPressedImage(R.drawable.c001_btn_connect);
        titleLayout.addView(connectButton, createHeaderLayoutParams(72, 46));

        // --アプリ内コンテンツ部分--------------------------------------
        LinearLayout imageContentLayout = new LinearLayout(context);
        ScaledImageView imageView = new ScaledImageView(context);
        imageView.setImageResource(R.drawable.c999_edit_bg);
        imageView.setScaleType(ScaleType.FIT_XY);
        // The image is stretched over the whole content area; the rows added later to the same
        // FrameLayout are drawn on top of it.
        imageContentLayout.addView(imageView, createLayoutParams(contentWidth, contentHeight));

        contentLayout.addView(imageContentLayout);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // --text----------------------------------------
        LinearLayout registLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_login_username);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);

            // Each row is a 200x68 label, a weighted spacer and a 240x55 value on the right.
            registLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            registLayout.addView(spacer, createWeightedLayoutParams());
            // ユーザーネームは表示のみ
            displayedUsernameField = new TitleTextView(context);
            displayedUsernameField.setText(cameraInfo.getUserName());
            displayedUsernameField.setTextSize(24.0f);
            displayedUsernameField.setTextColor(Color.WHITE);

            registLayout.addView(displayedUsernameField, createLayoutParams(240, 55));
            linearLayout.addView(registLayout);
        }

        LinearLayout registPasswordLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_login_password);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);
            registPasswordLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            registPasswordLayout.addView(spacer, createWeightedLayoutParams());
            // --editText----------------------------------------
            passwordField = new ScalableEditText(context);
            passwordField.setSingleLine();
            // Enter in this field is handled by onKey, which closes the soft keyboard.
            passwordField.setOnKeyListener(this);
            registPasswordLayout.addView(passwordField, createLayoutParams(240, 55));
            linearLayout.addView(registPasswordLayout);

        }
        // テキストフィールドの属性を設定します.
        // パスワード
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The password variation masks the typed text, and the filter caps it at 16 characters,
        // the same limit the registration form uses for its password field.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new LengthFilter(16);
        passwordField.setFilters(fArray);
        contentLayout.addView(linearLayout);

        // --スケーリング----------------------------------------
        setScaledPaddingAll(titleLayout, 15, 0, 15, 0);
        setScaledPadding(registLayout, 10, 15, 10);
        setScaledPadding(registPasswordLayout, 10, 0, 10);

        // Attached last, once the whole tree is built.
        addView(wholeLayout);
    }

    public String getPasswordText() {
        return passwordField.getText().toString();
    }

    public String getUsernameText() {
        // Returns the name shown from cameraInfo at construction, since nothing changes the label
        // after that.
        return displayedUsernameField.getText().toString();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Enter key-down is consumed, after the keyboard is hidden; other keys and the
        // Enter key-up return false so typing works normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        }
        return false;
    }

    /**
     * The buttons do nothing until the owner sets these listeners.
     */
    public void setCancelClickListener(OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setConnectClickListener(OnClickListener onClickListener) {
        connectButton.setOnClickListener(onClickListener);
    }

}
