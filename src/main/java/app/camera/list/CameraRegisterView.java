/*
 * Builds a camera registration form that adds a new camera, or edits an existing one when it is
 * given a CameraInfo, and exposes the entered values through getters. The constructor stores the
 * context and the CameraInfo and then runs buildLayout once. buildLayout creates a header with
 * cancel and done buttons, then a vertical list of label, spacer and input rows drawn over a
 * stretched background image. Two checkbox listeners keep the display-size and save-password flags
 * in step with their checkboxes, and the save-password listener also shows or hides the password
 * row. Callers attach click handlers to the header buttons and read the fields through the
 * getters; the view itself writes nothing back into CameraInfo.
 */
package app.camera.list;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import app.ui.base.ScaledFrameLayout;
import app.display.DisplaySizes;
import app.model.CameraInfo;
import app.support.StringUtils;
import app.widget.ControlButton;
import app.widget.ScalableEditText;
import app.widget.ScaledImageView;
import app.widget.TitleTextView;
import jp.co.minovan.cctvviewer.R;

public class CameraRegisterView extends ScaledFrameLayout implements View.OnKeyListener {

    /**
     * Size of the background image under the form: the small display width across, and the large
     * display width less the 68-unit header height that buildLayout gives the title bar.
     */
    private final static int contentWidth = DisplaySizes.DISPLAY_WIDTH_SMALL;
    private final static int contentHeight = DisplaySizes.DISPLAY_WIDTH_LARGE - 68;

    /**
     * Kept for creating child views and for looking up the input-method service in onKey.
     */
    private Context context;
    /**
     * Camera being edited, or null for a new registration; it is only read inside buildLayout, to
     * fill the fields and switch the header title.
     */
    private CameraInfo cameraInfo;

    private ControlButton cancelButton;
    private ControlButton doneButton;
    private ScalableEditText ipAddressField;
    private ScalableEditText passwordField;
    private ScalableEditText titleField;
    private ScalableEditText usernameField;
    private ScalableEditText webPortField;
    /**
     * Row holding the password label and field; it starts invisible and its visibility follows the
     * save-password checkbox.
     */
    private LinearLayout passwordRow;

    private CheckBox displaySizeCheck;
    /**
     * Once buildLayout has run, exactly one of the two size flags is true: checked means large and
     * unchecked means small. These false starting values hold only until buildLayout selects
     * large.
     */
    private boolean displaySizeSmall = false;
    private boolean displaySizeLarge = false;

    private CheckBox savePasswordCheck;
    /**
     * Mirrors savePasswordCheck; its listener sets it, and buildLayout also sets it directly when
     * an edited camera has a saved password.
     */
    private boolean savePassword = false;

    private CompoundButton.OnCheckedChangeListener displaySizeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked selects large and unchecked selects small, so each change leaves the two
            // flags opposite each other.
            if (isChecked) {
                displaySizeLarge = true;
                displaySizeSmall = false;
            } else if (!isChecked) {
                displaySizeLarge = false;
                displaySizeSmall = true;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener savePasswordListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            savePassword = isChecked;
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // the box is toggled. passwordRow is created in buildLayout before any check change
            // can fire this listener, including the programmatic setChecked for a saved password.
            if (isChecked) {
                passwordRow.setVisibility(View.VISIBLE);
            } else {
                if (!isChecked) {
                    passwordRow.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Builds the whole view tree at once; a null cameraInfo leaves the form in the
     * new-registration state with its default values.
     */
    public CameraRegisterView(Context context, CameraInfo cameraInfo) {
        super(context);
        this.context = context;
        this.cameraInfo = cameraInfo;
        buildLayout();
    }

    /**
     * Forwards to the base class's createLayoutParams; used for the header bar and its buttons.
     */
    private ViewGroup.LayoutParams createHeaderLayoutParams(int width, int height) {
        return super.createLayoutParams(width, height);
    }

    // MARK 画面レイアウト部分
    private void buildLayout() {

        // --背景部分--------------------------------------
        setBackgroundColor(Color.BLACK);

        // --ごっそり識別用Layout--------------------------------------
        LinearLayout wholeLayout = new LinearLayout(context);
        LinearLayout titleLayout = new LinearLayout(context);
        FrameLayout contentLayout = new FrameLayout(context);
        // The header is added before the content frame, so it sits on top in this vertical layout.
        wholeLayout.addView(titleLayout);
        wholeLayout.addView(contentLayout);
        wholeLayout.setOrientation(LinearLayout.VERTICAL);
        // --タイトルヘッダー部分--------------------------------------
        titleLayout.setBackgroundResource(R.drawable.c999_bar_header);
        // The header is 480 by 68; this 68 is the same amount subtracted from contentHeight.
        titleLayout.setLayoutParams(createHeaderLayoutParams(480, 68));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        cancelButton = new ControlButton(context);
        doneButton = new ControlButton(context);

        cancelButton.setImage(R.drawable.c001_btn_cancel);
        cancelButton.setPressedImage(R.drawable.c001_btn_cancel);
        // Cancel is added first, which puts it at the left end of the horizontal header.
        titleLayout.addView(cancelButton, createHeaderLayoutParams(122, 46));

        TitleTextView titleText = new TitleTextView(context);
        titleText.setText(R.string.lbl_cam_regist_header_title1);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(28.0f);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the title all the header width left between the fixed-size cancel and
        // done buttons, and its CENTER gravity centers the text in that space.
        textLayoutParams.weight = 1.0f;
        textLayout.setLayoutParams(textLayoutParams);
        textLayout.setGravity(Gravity.CENTER);
        textLayout.addView(titleText);

        titleLayout.addView(textLayout);
        doneButton.setImage(R.drawable.c001_btn_comp);
        doneButton.setPressedImage(R.drawable.c001_btn_comp);
        titleLayout.addView(doneButton, createHeaderLayoutParams(72, 46));

        // --アプリ内コンテンツ部分--------------------------------------
        LinearLayout imageContentLayout = new LinearLayout(context);
        ScaledImageView imageView = new ScaledImageView(context);
        imageView.setImageResource(R.drawable.c999_edit_bg);
        imageView.setScaleType(ScaleType.FIT_XY);
        // FIT_XY stretches the image to the full content size; the input rows are later added to
        // the same FrameLayout and are drawn on top of it.
        imageContentLayout.addView(imageView, createLayoutParams(contentWidth, contentHeight));

        contentLayout.addView(imageContentLayout);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // タイトル
        LinearLayout registTitleLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_cam_regist_title);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);

            // Each row follows one pattern: a 200x68 label, a weighted spacer that takes up the
            // leftover width, and a fixed-size input on the right.
            registTitleLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            registTitleLayout.addView(spacer, createWeightedLayoutParams());

            // --editText----------------------------------------
            titleField = new ScalableEditText(context);
            titleField.setSingleLine();
            // Using this view as the key listener lets Enter close the soft keyboard instead of
            // acting in the field.
            titleField.setOnKeyListener(this);
            registTitleLayout.addView(titleField, createLayoutParams(240, 55));
            linearLayout.addView(registTitleLayout);
        }

        // ipアドレス
        LinearLayout ipAddressLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_cam_regist_ip_address);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);

            ipAddressLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            ipAddressLayout.addView(spacer, createWeightedLayoutParams());

            ipAddressField = new ScalableEditText(context);
            ipAddressField.setSingleLine();
            ipAddressField.setOnKeyListener(this);
            ipAddressLayout.addView(ipAddressField, createLayoutParams(240, 55));
            linearLayout.addView(ipAddressLayout);
        }

        // Webポート
        LinearLayout webPrortLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_cam_regist_web_port);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);

            webPrortLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            webPrortLayout.addView(spacer, createWeightedLayoutParams());

            webPortField = new ScalableEditText(context);
            webPortField.setSingleLine();
            webPortField.setOnKeyListener(this);
            webPortField.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Default port shown for a new camera; an edited camera replaces it only when its
            // stored port is positive.
            webPortField.setText(String.valueOf(22000));
            webPrortLayout.addView(webPortField, createLayoutParams(240, 55));
            linearLayout.addView(webPrortLayout);
        }

        // 表示サイズ
        LinearLayout displaySizeLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_cam_regist_display_size);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);

            displaySizeLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            displaySizeLayout.addView(spacer, createWeightedLayoutParams());

            displaySizeCheck = new CheckBox(context);
            // New registrations start with large selected. The flags are set by hand here because
            // the listener is attached only on the next line, so it does not see this setChecked.
            displaySizeCheck.setChecked(true);
            displaySizeLarge = true;
            displaySizeSmall = false;
            displaySizeCheck.setOnCheckedChangeListener(displaySizeListener);
            displaySizeLayout.addView(displaySizeCheck, createLayoutParams(60, 55));
            linearLayout.addView(displaySizeLayout);
        }

        // ユーザーネーム
        LinearLayout usernameLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_cam_regist_username);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);

            usernameLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            usernameLayout.addView(spacer, createWeightedLayoutParams());
            // --editText----------------------------------------
            usernameField = new ScalableEditText(context);
            usernameField.setSingleLine();
            usernameField.setOnKeyListener(this);
            usernameLayout.addView(usernameField, createLayoutParams(240, 55));
            linearLayout.addView(usernameLayout);
        }

        // パスワードの保存
        LinearLayout savePasswordLayout = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_cam_regist_save_password);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);
            savePasswordLayout.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            savePasswordLayout.addView(spacer, createWeightedLayoutParams());
            savePasswordCheck = new CheckBox(context);
            // The listener uses passwordRow, which is created just below; nothing checks this box
            // before that happens.
            savePasswordCheck.setOnCheckedChangeListener(savePasswordListener);
            savePasswordLayout.addView(savePasswordCheck, createLayoutParams(60, 55));
            linearLayout.addView(savePasswordLayout);
        }

        // パスワード
        passwordRow = new LinearLayout(context);
        {
            // --text----------------------------------------
            TitleTextView text = new TitleTextView(context);
            text.setText(R.string.lbl_cam_regist_password);
            text.setTextSize(24.0f);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.LEFT);

            passwordRow.addView(text, createLayoutParams(200, 68));
            // スペーサー
            View spacer = new View(context);
            passwordRow.addView(spacer, createWeightedLayoutParams());
            // --editText----------------------------------------
            passwordField = new ScalableEditText(context);
            passwordField.setSingleLine();
            passwordField.setOnKeyListener(this);
            passwordRow.addView(passwordField, createLayoutParams(240, 55));
            linearLayout.addView(passwordRow);
            // The password row starts hidden and appears only when the save-password box is
            // checked; while hidden it still takes its space.
            passwordRow.setVisibility(View.INVISIBLE);
        }

        contentLayout.addView(linearLayout);

        // 修正の場合、情報をセットする

        if (cameraInfo != null) {
            // 撮像装置登録
            titleText.setText(R.string.lbl_cam_regist_header_title2);
            // タイトル
            titleField.setText(cameraInfo.getTitle());
            // IPアドレス
            ipAddressField.setText(cameraInfo.getIpAddress());
            // WebServerPort
            // Web経由で撮像装置へアクセスするポートを保持する
            if (StringUtils.isNumeric(String.valueOf(cameraInfo.getWebPort()))) {
                // Only a positive stored port overwrites the default, so zero or a negative value
                // leaves 22000 in the field.
                if (cameraInfo.getWebPort() > 0) {
                    webPortField.setText(String.valueOf(cameraInfo.getWebPort()));
                }
            }

            // The size listener is already attached at this point, but the flags are also set
            // directly inside, because setChecked notifies the listener only when the checked
            // state actually changes.
            setupDisplaySizeButton(cameraInfo.getDisplaySize());

            // ユーザーネーム
            usernameField.setText(cameraInfo.getUserName());

            // 暗証番号保存チェックボックス
            if (cameraInfo.isSavePassword()) {
                // Checking the box here changes it from unchecked, so savePasswordListener fires
                // and makes passwordRow visible before the saved password is filled in. When
                // saving is off, the password field stays empty and hidden.
                savePassword = true;
                savePasswordCheck.setChecked(true);
                passwordField.setText(cameraInfo.getPassword());
            }
        }
        // テキストフィールドの属性を設定します.
        // タイトル
        InputFilter[] fArray = new InputFilter[1];
        // The filters are installed after the edit-mode values were set, so those values are not
        // cut to these lengths; the limits apply to text typed or set later.
        fArray[0] = new LengthFilter(16);
        titleField.setFilters(fArray);
        // アイピーアドレス
        ipAddressField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The visible-password variation shows the address in plain text, and keyboards generally
        // offer no suggestions or autocorrection for it.
        fArray = new InputFilter[1];
        fArray[0] = new LengthFilter(64);
        ipAddressField.setFilters(fArray);
        // ポート番号
        webPortField.setInputType(InputType.TYPE_CLASS_NUMBER);
        fArray = new InputFilter[1];
        // Five characters bound the port text, so getWebPortText parses at most 99999, which fits
        // in an int.
        fArray[0] = new LengthFilter(5);
        webPortField.setFilters(fArray);
        // ユーザーネーム
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        fArray = new InputFilter[1];
        fArray[0] = new LengthFilter(16);
        usernameField.setFilters(fArray);
        // パスワード
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fArray = new InputFilter[1];
        fArray[0] = new LengthFilter(16);
        passwordField.setFilters(fArray);

        // --スケーリング----------------------------------------
        setScaledPaddingAll(titleLayout, 15, 0, 15, 0);
        setScaledPadding(registTitleLayout, 10, 15, 10);
        setScaledPadding(ipAddressLayout, 10, 0, 10);
        setScaledPadding(webPrortLayout, 10, 0, 10);
        setScaledPaddingAll(displaySizeLayout, 10, 0, 193, 5);
        setScaledPadding(usernameLayout, 10, 0, 10);
        setScaledPadding(savePasswordLayout, 10, 0, 193);
        setScaledPadding(passwordRow, 10, 0, 10);

        // Added last, once every child and filter is in place, so the view is fully built when the
        // constructor returns.
        addView(wholeLayout);
    }

    private void setupDisplaySizeButton(int displaySize) {
        // Any non-zero size means large, and getDisplaySize returns 1 for large, so a stored 2
        // would come back as 1.
        if (displaySize != 0) {
            displaySizeCheck.setChecked(true);
            displaySizeLarge = true;
            displaySizeSmall = false;
        } else {
            displaySizeCheck.setChecked(false);
            displaySizeLarge = false;
            displaySizeSmall = true;
        }
    }

    public int getDisplaySize() {
        // Reads only the small flag and returns 0 for small and 1 otherwise, which maps back onto
        // the values setupDisplaySizeButton accepts.
        return isSmallDisplay() ? 0 : 1;
    }

    public String getIpAddressText() {
        // The text getters read the live field contents each time they are called, so they reflect
        // edits made after construction.
        return ipAddressField.getText().toString();
    }

    public String getPasswordText() {
        return passwordField.getText().toString();
    }

    public String getTitleText() {
        return titleField.getText().toString();
    }

    public String getUsernameText() {
        return usernameField.getText().toString();
    }

    public int getWebPortText() {
        // Returns -1 whenever StringUtils.isNumeric rejects the text, so callers must treat a
        // negative result as no usable port.
        if (StringUtils.isNumeric(webPortField.getText().toString())) {
            return Integer.parseInt(webPortField.getText().toString());
        }
        return -1;
    }

    public boolean isSmallDisplay() {
        return displaySizeSmall;
    }

    public boolean isLargeDisplay() {
        return displaySizeLarge;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the key-down of Enter: it hides the soft keyboard for the field that
        // received the key and consumes the event. Every other key, and the Enter key-up, returns
        // false so normal editing continues.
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
     * The header buttons have no click behavior of their own; the owner of the view supplies it
     * through these setters.
     */
    public void setCancelClickListener(OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setDoneClickListener(OnClickListener onClickListener) {
        doneButton.setOnClickListener(onClickListener);
    }
}
