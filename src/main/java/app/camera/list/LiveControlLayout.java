/*
 * Builds a touch control overlay for a live camera picture and switches which of its bars and
 * panels are shown. The constructor and changeOrientation build one of two view trees from the
 * current orientation: a full-screen landscape layout, or a portrait layout with a title header
 * and the picture on top. Both trees fill the same fields, so every setter and listener works the
 * same way on either one. Footer buttons move the layout between the modes of
 * OperationHolder.Operation (PTZ, voice, device, display size, none); each listener keeps
 * currentMode and the visibility of the sub-footer, PTZ panel and number pad in step, then reports
 * the new mode to the hosting LiveActivity. The context must be a LiveActivity, which is also cast
 * to BaseActivity, because the code calls setFullScreen, setFooterMode and bindListeners on it.
 */
package app.camera.list;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.camera.list2.OperationHolder;
import app.ui.base.BaseActivity;
import app.ui.base.ScaledFrameLayout;
import app.display.DisplaySizes;
import app.model.CameraInfo;
import app.widget.ControlButton;
import app.widget.LiveImageView;
import app.widget.ScaledImageView;
import app.widget.SubFooterButton;
import app.widget.TitleTextView;
import jp.co.minovan.cctvviewer.R;
import jp.co.minovan.cctvviewer.activity.LiveActivity;

/**
 * Children are layered in the order they are added, so the last container added draws on top and
 * gets touches first. Every view field is replaced each time a layout is built. References held
 * outside this class therefore point to detached views after changeOrientation, while dispPtzMode,
 * displaySize and voicePlayFlag carry over.
 */
public class LiveControlLayout extends ScaledFrameLayout {

    /**
     * Used both to create every child view and, by casting, to reach the hosting activity, so it
     * has to be a LiveActivity.
     */
    private Context context;
    /**
     * Created once in initViews and reused by every rebuild, so the picture outlives orientation
     * changes; changeOrientation detaches it from its old parent before the new tree adds it
     * again.
     */
    private LiveImageView liveImageView;
    private ControlButton disconnectButton;
    private ControlButton ptzButton;
    private ControlButton soundButton;
    private ControlButton equipButton;
    private ControlButton picButton;
    private ControlButton cameraButton;
    private CameraInfo cameraInfo;
    /**
     * Either 0 for the PTZ buttons alone or 1 for the PTZ buttons plus the number pad;
     * presetClickListener toggles between the two, and setupFooterVisibility reads it when
     * entering PTZ mode.
     */
    private int dispPtzMode = 0;
    /**
     * Starts as null until a listener or setupFooterVisibility sets it; every toggle listener
     * compares against it to decide whether a second press of the same button should close the
     * mode.
     */
    private OperationHolder.Operation currentMode;
    /**
     * Either 0 or 1 chooses which sub-footer button is shown as selected and disabled in
     * display-size mode; initViews overwrites it with the camera's value.
     */
    private int displaySize = 0;
    private LinearLayout headerBar;
    private LinearLayout footerBar;
    private LinearLayout subFooterBar;
    private LinearLayout ptzPanel;
    private LinearLayout numberPad;
    private LinearLayout ptzButtonGrid;
    private LinearLayout numberRowMiddle;
    private SubFooterButton subLeftButton;
    private SubFooterButton subRightButton;
    private ControlButton upButton;
    private ControlButton downButton;
    private ControlButton rightButton;
    private ControlButton leftButton;
    private ControlButton zoomInButton;
    private ControlButton zoomOutButton;
    private ControlButton presetButton;
    private ControlButton numberButton1;
    private ControlButton numberButton2;
    private ControlButton numberButton3;
    private ControlButton numberButton4;
    private ControlButton numberButton5;
    private ControlButton numberButton6;
    private ControlButton numberButton7;
    private ControlButton numberButton8;
    private ControlButton numberButton9;
    /** Flag indicating audio playback is active. */
    private boolean voicePlayFlag = false;
    /** Flag indicating the footer area was touched. */
    private boolean touchedFlag = false;

    /**
     * The landscape frame takes its width from the large height constant and its height from the
     * small one. The four values below are what remains of a screen dimension after subtracting
     * fixed bars: 68 for the header, 66 for each of the sub-footer and footer, and 360 for the
     * portrait picture.
     */
    private static final int frameWidth = DisplaySizes.DISPLAY_HEIGHT_LARGE;
    private static final int frameHeight = DisplaySizes.DISPLAY_HEIGHT_SMALL;
    private static final int panelWidth = DisplaySizes.DISPLAY_WIDTH_SMALL;
    /**
     * Height of the portrait edit background, which starts below the 68-high header and runs to
     * the bottom edge.
     */
    private static final int editBgHeight = DisplaySizes.DISPLAY_WIDTH_LARGE - 68;
    private static final int portraitPanelWidth = DisplaySizes.DISPLAY_WIDTH_SMALL;
    /**
     * Portrait gap under the picture, so that header 68 + picture 360 + this gap + sub-footer 66 +
     * footer 66 adds up to the full large width; for example, 800 would leave 800 − 68 − 132 − 360
     * = 240.
     */
    private static final int portraitTopGap = DisplaySizes.DISPLAY_WIDTH_LARGE - 68 - 132 - 360;
    /**
     * Portrait height of the PTZ grid: it starts under the picture and ends at the top of the
     * footer, so it also covers the place of the sub-footer; with 800 this gives 800 − 68 − 66 −
     * 360 = 306.
     */
    private static final int portraitRowGap = DisplaySizes.DISPLAY_WIDTH_LARGE - 68 - 66 - 360;
    /**
     * Landscape height of the PTZ grid and its columns: the frame height minus the 68 header and
     * the 66 footer, so the grid fills the band between those two bars.
     */
    private static final int landscapeRowHeight = DisplaySizes.DISPLAY_HEIGHT_SMALL - 68 - 66;

    /**
     * Builds the layout right away, so cameraInfo must be non-null and the context must already be
     * a BaseActivity.
     */
    public LiveControlLayout(Context context, CameraInfo cameraInfo) {
        super(context);
        this.context = context;
        this.cameraInfo = cameraInfo;
        initViews();
    }

    /**
     * The picture view is created before either builder runs, since both add it into their trees.
     * Only landscape and portrait are handled; with any other orientation value nothing is built
     * and the bar and button fields stay null.
     */
    private void initViews() {
        this.liveImageView = new LiveImageView(this.context);
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                ((BaseActivity) this.context).setFullScreen(true);
                // Only the landscape layout reacts to taps on the picture, which hide and show its
                // header and footer; portrait clears the listener because its bars always stay
                // shown.
                buildLandscapeLayout();
                setLiveImageViewClickDetectorListener(this.liveImageClickListener);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ((BaseActivity) this.context).setFullScreen(false);
                buildPortraitLayout();
                setLiveImageViewClickDetectorListener(null);
                break;
        }
        // Read after the layout is built; the value is only used later, when setupFooterVisibility
        // enters display-size mode.
        this.displaySize = cameraInfo.getDisplaySize();
        // Opaque black behind the video.
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Builds four stacked layers in a full-frame layout: the picture over a rotated background,
     * the PTZ grid, the number pad, and a side panel holding the header, sub-footer and footer.
     * All overlays start INVISIBLE; they appear through taps on the picture and through the footer
     * buttons.
     */
    private void buildLandscapeLayout() {
        // A single LayoutParams object with weight 1 is given to several containers below, so each
        // of them holds a reference to this same object; changing it later changes all of them.
        LinearLayout.LayoutParams footerGroupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        footerGroupParams.weight = 1F;

        // PTZ button row
        this.ptzPanel = new LinearLayout(this.context);
        this.numberPad = new LinearLayout(this.context);
        this.ptzButtonGrid = new LinearLayout(this.context);
        // Sets the square size of the preset and number buttons; the zoom and arrow buttons get
        // their own fixed sizes.
        int zoomIconSize = 69;

        LinearLayout zoomInColumn = new LinearLayout(this.context);
        LinearLayout zoomOutColumn = new LinearLayout(this.context);
        LinearLayout verticalLeftColumn = new LinearLayout(this.context);
        LinearLayout verticalRightColumn = new LinearLayout(this.context);
        LinearLayout arrowUpDownColumn = new LinearLayout(this.context);
        LinearLayout numberRow1 = new LinearLayout(this.context);
        this.numberRowMiddle = new LinearLayout(this.context);
        LinearLayout numberRow3 = new LinearLayout(this.context);

        this.ptzPanel.setOrientation(LinearLayout.VERTICAL);
        // This 68-high spacer keeps the PTZ grid below the header bar, since the panel is drawn
        // from the top of the frame.
        this.ptzPanel.addView(new View(this.context), createLayoutParams(frameWidth, 68));

        this.ptzPanel.addView(this.ptzButtonGrid);
        zoomInColumn.setOrientation(LinearLayout.VERTICAL);
        verticalRightColumn.setOrientation(LinearLayout.VERTICAL);
        this.numberPad.addView(numberRow1);
        this.numberPad.addView(this.numberRowMiddle);
        this.numberPad.addView(numberRow3);
        this.numberPad.setOrientation(LinearLayout.VERTICAL);

        this.upButton = new ControlButton(this.context);
        this.downButton = new ControlButton(this.context);
        this.rightButton = new ControlButton(this.context);
        this.leftButton = new ControlButton(this.context);
        this.zoomInButton = new ControlButton(this.context);
        this.zoomOutButton = new ControlButton(this.context);
        this.presetButton = new ControlButton(this.context);
        this.numberButton1 = new ControlButton(this.context);
        this.numberButton2 = new ControlButton(this.context);
        this.numberButton3 = new ControlButton(this.context);
        this.numberButton4 = new ControlButton(this.context);
        this.numberButton5 = new ControlButton(this.context);
        this.numberButton6 = new ControlButton(this.context);
        this.numberButton7 = new ControlButton(this.context);
        this.numberButton8 = new ControlButton(this.context);
        this.numberButton9 = new ControlButton(this.context);

        // The grid fills the band between the header and the footer; because each column uses
        // BOTTOM gravity, the buttons sit near the footer.
        this.ptzButtonGrid.setLayoutParams(createLayoutParams(frameWidth, landscapeRowHeight));
        this.ptzButtonGrid.setGravity(Gravity.CENTER_VERTICAL);
        // From left to right the grid holds the zoom column, the preset column, a 320-wide gap,
        // the left arrow, the up/down column and the right arrow; their widths add up to 106 + 106
        // + 320 + 101 + 66 + 101 = 800.
        zoomInColumn.setLayoutParams(createLayoutParams(106, landscapeRowHeight));
        // Both zoom buttons stack at the bottom of this column, and the preset button goes in the
        // next one.
        zoomInColumn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.zoomInButton.setImage(R.drawable.c002_plus);
        this.zoomInButton.setPressedImage(R.drawable.c002_plus_r);
        // The PTZ and number buttons each get a different integer tag. setPtzControlTouchListener
        // gives all of them one listener, and the tag on the touched view is what tells them apart
        // there.
        this.zoomInButton.setTag(5);
        zoomInColumn.addView(this.zoomInButton, createLayoutParams(66, 75));
        this.ptzButtonGrid.addView(zoomInColumn);
        this.zoomOutButton.setImage(R.drawable.c002_minus);
        this.zoomOutButton.setPressedImage(R.drawable.c002_minus_r);
        this.zoomOutButton.setTag(6);
        zoomInColumn.addView(this.zoomOutButton, createLayoutParams(66, 75));
        zoomOutColumn.setLayoutParams(createLayoutParams(106, landscapeRowHeight));
        zoomOutColumn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.presetButton.setImage(R.drawable.c002_btn_preset);
        this.presetButton.setPressedImage(R.drawable.c002_btn_preset_r);
        // The preset button is kept out of setPtzControlTouchListener; it only toggles the number
        // pad through this internal listener.
        this.presetButton.setOnClickListener(this.presetClickListener);
        zoomOutColumn.addView(this.presetButton, createLayoutParams(zoomIconSize, zoomIconSize));
        this.ptzButtonGrid.addView(zoomOutColumn);
        this.ptzButtonGrid.addView(new View(this.context), createLayoutParams(320, landscapeRowHeight));
        verticalLeftColumn.setLayoutParams(createLayoutParams(101, landscapeRowHeight));
        // BOTTOM|RIGHT pushes the left arrow against the up/down column. The right arrow column
        // uses BOTTOM|LEFT for the mirror case.
        verticalLeftColumn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        this.leftButton.setImage(R.drawable.c002_arrow_left);
        this.leftButton.setPressedImage(R.drawable.c002_arrow_left_r);
        this.leftButton.setTag(1);
        verticalLeftColumn.addView(this.leftButton, createLayoutParams(80, 81));
        this.ptzButtonGrid.addView(verticalLeftColumn);
        verticalRightColumn.setLayoutParams(createLayoutParams(66, landscapeRowHeight));
        verticalRightColumn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.upButton.setImage(R.drawable.c002_arrow_up);
        this.upButton.setPressedImage(R.drawable.c002_arrow_up_r);
        this.upButton.setTag(3);
        verticalRightColumn.addView(this.upButton, createLayoutParams(66, 75));
        this.downButton.setImage(R.drawable.c002_arrow_down);
        this.downButton.setPressedImage(R.drawable.c002_arrow_down_r);
        this.downButton.setTag(4);
        verticalRightColumn.addView(this.downButton, createLayoutParams(66, 75));
        this.ptzButtonGrid.addView(verticalRightColumn);
        arrowUpDownColumn.setLayoutParams(createLayoutParams(101, landscapeRowHeight));
        arrowUpDownColumn.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        this.rightButton.setImage(R.drawable.c002_arrow_right);
        this.rightButton.setPressedImage(R.drawable.c002_arrow_right_r);
        this.rightButton.setTag(2);
        arrowUpDownColumn.addView(this.rightButton, createLayoutParams(80, 81));
        this.ptzButtonGrid.addView(arrowUpDownColumn);
        // These bottom paddings line up the arrow cross. The up/down stack is 2 × 75 = 150 high
        // and sits 20 above the bottom, so its center is 95 up. The 81-high side arrows sit 55 up,
        // so their center is 55 + 40.5 = 95.5, level with the middle of the stack.
        setScaledPaddingAll(zoomInColumn, 0, 0, 0, 20);
        setScaledPaddingAll(zoomOutColumn, 0, 0, 0, 20);
        setScaledPaddingAll(verticalLeftColumn, 0, 0, 0, 55);
        setScaledPaddingAll(verticalRightColumn, 0, 0, 0, 20);
        setScaledPaddingAll(arrowUpDownColumn, 0, 0, 0, 55);
        this.ptzPanel.setVisibility(View.INVISIBLE);
        // The landscape number pad has three rows, 100, 81 and 100 high. It has no leading spacer,
        // so the rows start at the top of the frame.
        numberRow1.setLayoutParams(createLayoutParams(frameWidth, 100));
        numberRow1.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout numberContainer1 = new LinearLayout(this.context);
        numberContainer1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first setLayoutParams call is overwritten at once by the shared weighted params, and
        // the same is true for the other number and sub-footer containers.
        numberContainer1.setLayoutParams(footerGroupParams);
        // The top row aligns to its bottom and the bottom row to its top, each with 6 padding
        // toward the middle row. This packs the three rows of buttons together around the centered
        // middle row.
        numberContainer1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.numberButton1.setImage(R.drawable.c002_btn_number_1);
        this.numberButton1.setPressedImage(R.drawable.c002_btn_number_1_r);
        this.numberButton1.setTag(11);
        numberContainer1.addView(this.numberButton1, createLayoutParams(zoomIconSize, zoomIconSize));
        // Each row holds three 69-square buttons with two 60-wide spacers between them, which
        // makes it 3 × 69 + 2 × 60 = 327 wide, centered by the container.
        numberContainer1.addView(new View(this.context), createLayoutParams(60, 100));
        this.numberButton2.setImage(R.drawable.c002_btn_number_2);
        this.numberButton2.setPressedImage(R.drawable.c002_btn_number_2_r);
        this.numberButton2.setTag(12);
        numberContainer1.addView(this.numberButton2, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer1.addView(new View(this.context), createLayoutParams(60, 100));
        this.numberButton3.setImage(R.drawable.c002_btn_number_3);
        this.numberButton3.setPressedImage(R.drawable.c002_btn_number_3_r);
        this.numberButton3.setTag(13);
        numberContainer1.addView(this.numberButton3, createLayoutParams(zoomIconSize, zoomIconSize));
        numberRow1.addView(numberContainer1);
        this.numberRowMiddle.setLayoutParams(createLayoutParams(frameWidth, 81));
        this.numberRowMiddle.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout numberContainer2 = new LinearLayout(this.context);
        numberContainer2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        numberContainer2.setLayoutParams(footerGroupParams);
        numberContainer2.setGravity(Gravity.CENTER);
        this.numberButton4.setImage(R.drawable.c002_btn_number_4);
        this.numberButton4.setPressedImage(R.drawable.c002_btn_number_4_r);
        this.numberButton4.setTag(14);
        numberContainer2.addView(this.numberButton4, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer2.addView(new View(this.context), createLayoutParams(60, 81));
        this.numberButton5.setImage(R.drawable.c002_btn_number_5);
        this.numberButton5.setPressedImage(R.drawable.c002_btn_number_5_r);
        this.numberButton5.setTag(15);
        numberContainer2.addView(this.numberButton5, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer2.addView(new View(this.context), createLayoutParams(60, 81));
        this.numberButton6.setImage(R.drawable.c002_btn_number_6);
        this.numberButton6.setPressedImage(R.drawable.c002_btn_number_6_r);
        this.numberButton6.setTag(16);
        numberContainer2.addView(this.numberButton6, createLayoutParams(zoomIconSize, zoomIconSize));
        this.numberRowMiddle.addView(numberContainer2);
        numberRow3.setLayoutParams(createLayoutParams(frameWidth, 100));
        numberRow3.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout numberContainer3 = new LinearLayout(this.context);
        numberContainer3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        numberContainer3.setLayoutParams(footerGroupParams);
        numberContainer3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        this.numberButton7.setImage(R.drawable.c002_btn_number_7);
        this.numberButton7.setPressedImage(R.drawable.c002_btn_number_7_r);
        this.numberButton7.setTag(17);
        numberContainer3.addView(this.numberButton7, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer3.addView(new View(this.context), createLayoutParams(60, 100));
        this.numberButton8.setImage(R.drawable.c002_btn_number_8);
        this.numberButton8.setPressedImage(R.drawable.c002_btn_number_8_r);
        this.numberButton8.setTag(18);
        numberContainer3.addView(this.numberButton8, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer3.addView(new View(this.context), createLayoutParams(60, 100));
        this.numberButton9.setImage(R.drawable.c002_btn_number_9);
        this.numberButton9.setPressedImage(R.drawable.c002_btn_number_9_r);
        this.numberButton9.setTag(19);
        numberContainer3.addView(this.numberButton9, createLayoutParams(zoomIconSize, zoomIconSize));
        numberRow3.addView(numberContainer3);
        // The 6 of padding here and on the third container is the gap toward the middle row
        // described above, converted by the inherited scaled-padding helper.
        setScaledPaddingAll(numberContainer1, 0, 0, 0, 6);
        setScaledPaddingAll(numberContainer3, 0, 6, 0, 0);
        this.numberPad.setVisibility(View.INVISIBLE);

        FrameLayout cameraVideoLayout = new FrameLayout(this.context);
        // The background is decoded and rotated by 90 degrees, which swaps its width and height;
        // FIT_XY then stretches it over the whole frame behind the picture.
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.c999_full_bg);
        int bitmapWidth = backgroundBitmap.getWidth();
        int bitmapHeight = backgroundBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        LinearLayout backgroundContainer = new LinearLayout(this.context);
        ImageView backgroundImageView = new ScaledImageView(this.context);
        backgroundImageView.setImageBitmap(rotatedBitmap);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundContainer.addView(backgroundImageView, createLayoutParams(frameWidth, frameHeight));
        cameraVideoLayout.addView(backgroundContainer);
        // Added after the background inside the same FrameLayout, so the live picture draws on top
        // of it at the same size.
        cameraVideoLayout.addView(this.liveImageView, createLayoutParams(frameWidth, frameHeight));

        this.headerBar = new LinearLayout(this.context);
        LinearLayout sidePanel = new LinearLayout(this.context);
        LinearLayout centerColumn = new LinearLayout(this.context);
        this.subFooterBar = new LinearLayout(this.context);
        this.footerBar = new LinearLayout(this.context);
        // The side panel stacks the header at 68, a spacer at frameHeight − 68 − 132, the
        // sub-footer at 66 and the footer at 66, so its height comes to exactly frameHeight and
        // the two bars rest on the bottom edge.
        sidePanel.addView(this.headerBar);
        sidePanel.addView(centerColumn);
        sidePanel.addView(this.subFooterBar);
        sidePanel.addView(this.footerBar);
        centerColumn.setOrientation(LinearLayout.VERTICAL);
        sidePanel.setOrientation(LinearLayout.VERTICAL);
        // The button fields are created here and several are created again below before use; only
        // the last instance of each is added to a bar and keeps its listener.
        this.disconnectButton = new ControlButton(this.context);
        this.ptzButton = new ControlButton(this.context);
        this.soundButton = new ControlButton(this.context);
        this.equipButton = new ControlButton(this.context);
        this.picButton = new ControlButton(this.context);
        this.cameraButton = new ControlButton(this.context);
        this.headerBar.setLayoutParams(createLayoutParams(480, 68));
        this.headerBar.setGravity(Gravity.CENTER_VERTICAL);
        this.disconnectButton = new ControlButton(this.context);
        this.disconnectButton.setImage(R.drawable.c002_btn_disconnect);
        this.disconnectButton.setPressedImage(R.drawable.c002_btn_disconnect);
        this.headerBar.addView(this.disconnectButton, createLayoutParams(132, 46));
        // In landscape the header starts hidden and is shown together with the footer when the
        // picture is tapped.
        this.headerBar.setVisibility(View.INVISIBLE);
        centerColumn.addView(new View(this.context), createLayoutParams(frameWidth, frameHeight - 68 - 132));
        this.subFooterBar.setBackgroundResource(R.drawable.c999_btn_base);
        this.subFooterBar.setLayoutParams(createLayoutParams(frameWidth, 66));
        this.subFooterBar.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout subFooterContainer = new LinearLayout(this.context);
        subFooterContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subFooterContainer.setLayoutParams(footerGroupParams);
        subFooterContainer.setGravity(Gravity.CENTER);
        this.subLeftButton = new SubFooterButton(this.context);
        // The sub-footer buttons carry string tags, unlike the integer tags on the PTZ buttons;
        // their images are set per mode by setupFooterVisibility.
        this.subLeftButton.setTag("sub_left");
        subFooterContainer.addView(this.subLeftButton, createLayoutParams(99, 44));
        this.subRightButton = new SubFooterButton(this.context);
        this.subRightButton.setTag("sub_right");
        subFooterContainer.addView(this.subRightButton, createLayoutParams(99, 44));
        this.subFooterBar.addView(subFooterContainer);
        this.subFooterBar.setVisibility(View.INVISIBLE);
        this.footerBar.setBackgroundResource(R.drawable.c999_bar_footer);
        this.footerBar.setLayoutParams(createLayoutParams(frameWidth, 66));
        this.footerBar.setGravity(Gravity.CENTER_VERTICAL);
        // This internal listener sets touchedFlag; if setFooterLayoutTouchListener is called later
        // it replaces this listener, and the flag is then no longer set.
        this.footerBar.setOnTouchListener(this.footerTouchListener);
        this.ptzButton = new ControlButton(this.context);
        this.ptzButton.setImage(R.drawable.c002_btn_ptz);
        this.ptzButton.setPressedImage(R.drawable.c002_btn_ptz_r);
        // The toggle buttons get their internal listeners through the public setters; calling the
        // same setters from outside replaces them. The camera and disconnect buttons get no
        // listener here, so they only work once setSnapShotClickListener and
        // setDisconnectClickListener are called.
        setPtzClickListener(this.ptzClickListener);
        this.footerBar.addView(this.ptzButton, createLayoutParams(96, 66));
        // Filler views sit between the five 96-wide footer buttons and share out the width left
        // over after the 25 of padding on each side.
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.soundButton = new ControlButton(this.context);
        this.soundButton.setImage(R.drawable.c002_btn_sound);
        this.soundButton.setPressedImage(R.drawable.c002_btn_sound_r);
        setVoiceClickListener(this.voiceClickListener);
        this.footerBar.addView(this.soundButton, createLayoutParams(96, 66));
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.cameraButton = new ControlButton(this.context);
        this.cameraButton.setImage(R.drawable.c002_btn_camera);
        this.cameraButton.setPressedImage(R.drawable.c002_btn_camera_r);
        this.footerBar.addView(this.cameraButton, createLayoutParams(96, 66));
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.picButton = new ControlButton(this.context);
        this.picButton.setImage(R.drawable.c002_btn_pic);
        this.picButton.setPressedImage(R.drawable.c002_btn_pic_r);
        setDisplaySizeClickListener(this.displaySizeClickListener);
        this.footerBar.addView(this.picButton, createLayoutParams(96, 66));
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.equipButton = new ControlButton(this.context);
        this.equipButton.setImage(R.drawable.c002_btn_equip);
        this.equipButton.setPressedImage(R.drawable.c002_btn_equip_r);
        setDeviceClickListener(this.deviceClickListener);
        this.footerBar.addView(this.equipButton, createLayoutParams(96, 66));
        this.footerBar.setVisibility(View.INVISIBLE);
        setScaledPadding(this.headerBar, 15, 0, 0);
        setScaledPaddingAll(this.footerBar, 25, 0, 25, 0);
        // The order sets the layering: the picture at the bottom, then the PTZ grid, the number
        // pad, and the side panel with its bars on top, so touches reach the bars first.
        addView(cameraVideoLayout);
        addView(this.ptzPanel);
        addView(this.numberPad);
        addView(sidePanel);
    }

    /**
     * Builds the portrait tree. A column holding the header, picture, gap, sub-footer and footer
     * lies over an edit background, and the PTZ grid and number pad are drawn on top. Unlike
     * landscape, the header and footer start visible, and the header shows the camera title.
     */
    private void buildPortraitLayout() {
        LinearLayout.LayoutParams footerGroupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        footerGroupParams.weight = 1F;

        // PTZ button row
        this.ptzPanel = new LinearLayout(this.context);
        this.numberPad = new LinearLayout(this.context);
        this.ptzButtonGrid = new LinearLayout(this.context);
        int zoomIconSize = 69;

        LinearLayout zoomInColumn = new LinearLayout(this.context);
        LinearLayout zoomOutColumn = new LinearLayout(this.context);
        LinearLayout verticalLeftColumn = new LinearLayout(this.context);
        LinearLayout verticalRightColumn = new LinearLayout(this.context);
        LinearLayout arrowUpDownColumn = new LinearLayout(this.context);
        LinearLayout numberRow1 = new LinearLayout(this.context);
        this.numberRowMiddle = new LinearLayout(this.context);
        LinearLayout numberRow3 = new LinearLayout(this.context);

        this.ptzPanel.setOrientation(LinearLayout.VERTICAL);
        // The 428 spacer equals the 68 header plus the 360 picture, so the PTZ grid begins just
        // under the picture.
        this.ptzPanel.addView(new View(this.context), createLayoutParams(portraitPanelWidth, 428));

        this.ptzPanel.addView(this.ptzButtonGrid);
        zoomInColumn.setOrientation(LinearLayout.VERTICAL);
        verticalRightColumn.setOrientation(LinearLayout.VERTICAL);
        this.numberPad.addView(numberRow1);
        this.numberPad.addView(this.numberRowMiddle);
        this.numberPad.addView(numberRow3);
        this.numberPad.setOrientation(LinearLayout.VERTICAL);

        this.upButton = new ControlButton(this.context);
        this.downButton = new ControlButton(this.context);
        this.rightButton = new ControlButton(this.context);
        this.leftButton = new ControlButton(this.context);
        this.zoomInButton = new ControlButton(this.context);
        this.zoomOutButton = new ControlButton(this.context);
        this.presetButton = new ControlButton(this.context);
        this.numberButton1 = new ControlButton(this.context);
        this.numberButton2 = new ControlButton(this.context);
        this.numberButton3 = new ControlButton(this.context);
        this.numberButton4 = new ControlButton(this.context);
        this.numberButton5 = new ControlButton(this.context);
        this.numberButton6 = new ControlButton(this.context);
        this.numberButton7 = new ControlButton(this.context);
        this.numberButton8 = new ControlButton(this.context);
        this.numberButton9 = new ControlButton(this.context);

        // The portrait grid has no 320 gap, so its columns add up to 106 + 106 + 101 + 66 + 101 =
        // 480, the same width as the header and bars.
        this.ptzButtonGrid.setLayoutParams(createLayoutParams(portraitPanelWidth, portraitRowGap));
        this.ptzButtonGrid.setGravity(Gravity.CENTER_VERTICAL);
        zoomInColumn.setLayoutParams(createLayoutParams(106, portraitRowGap));
        zoomInColumn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.zoomInButton.setImage(R.drawable.c002_plus);
        this.zoomInButton.setPressedImage(R.drawable.c002_plus_r);
        this.zoomInButton.setTag(5);
        zoomInColumn.addView(this.zoomInButton, createLayoutParams(66, 75));
        this.ptzButtonGrid.addView(zoomInColumn);
        this.zoomOutButton.setImage(R.drawable.c002_minus);
        this.zoomOutButton.setPressedImage(R.drawable.c002_minus_r);
        this.zoomOutButton.setTag(6);
        zoomInColumn.addView(this.zoomOutButton, createLayoutParams(66, 75));
        zoomOutColumn.setLayoutParams(createLayoutParams(106, portraitRowGap));
        zoomOutColumn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.presetButton.setImage(R.drawable.c002_btn_preset);
        this.presetButton.setPressedImage(R.drawable.c002_btn_preset_r);
        this.presetButton.setOnClickListener(this.presetClickListener);
        zoomOutColumn.addView(this.presetButton, createLayoutParams(zoomIconSize, zoomIconSize));
        this.ptzButtonGrid.addView(zoomOutColumn);
        verticalLeftColumn.setLayoutParams(createLayoutParams(101, portraitRowGap));
        verticalLeftColumn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        this.leftButton.setImage(R.drawable.c002_arrow_left);
        this.leftButton.setPressedImage(R.drawable.c002_arrow_left_r);
        this.leftButton.setTag(1);
        verticalLeftColumn.addView(this.leftButton, createLayoutParams(80, 81));
        this.ptzButtonGrid.addView(verticalLeftColumn);
        verticalRightColumn.setLayoutParams(createLayoutParams(66, portraitRowGap));
        verticalRightColumn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.upButton.setImage(R.drawable.c002_arrow_up);
        this.upButton.setPressedImage(R.drawable.c002_arrow_up_r);
        this.upButton.setTag(3);
        verticalRightColumn.addView(this.upButton, createLayoutParams(66, 75));
        this.downButton.setImage(R.drawable.c002_arrow_down);
        this.downButton.setPressedImage(R.drawable.c002_arrow_down_r);
        this.downButton.setTag(4);
        verticalRightColumn.addView(this.downButton, createLayoutParams(66, 75));
        this.ptzButtonGrid.addView(verticalRightColumn);
        arrowUpDownColumn.setLayoutParams(createLayoutParams(101, portraitRowGap));
        arrowUpDownColumn.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        this.rightButton.setImage(R.drawable.c002_arrow_right);
        this.rightButton.setPressedImage(R.drawable.c002_arrow_right_r);
        this.rightButton.setTag(2);
        arrowUpDownColumn.addView(this.rightButton, createLayoutParams(80, 81));
        this.ptzButtonGrid.addView(arrowUpDownColumn);
        setScaledPaddingAll(zoomInColumn, 0, 0, 0, 20);
        setScaledPaddingAll(zoomOutColumn, 0, 0, 0, 20);
        setScaledPaddingAll(verticalLeftColumn, 0, 0, 0, 55);
        setScaledPaddingAll(verticalRightColumn, 0, 0, 0, 20);
        setScaledPaddingAll(arrowUpDownColumn, 0, 0, 0, 55);
        this.ptzPanel.setVisibility(View.INVISIBLE);
        // The portrait number rows are 170, 155 and 170 high, with no extra padding between rows.
        // The pad still has no leading spacer, so it is laid out from the top of this layout.
        numberRow1.setLayoutParams(createLayoutParams(portraitPanelWidth, 170));
        numberRow1.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout numberContainer1 = new LinearLayout(this.context);
        numberContainer1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        numberContainer1.setLayoutParams(footerGroupParams);
        numberContainer1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.numberButton1.setImage(R.drawable.c002_btn_number_1);
        this.numberButton1.setPressedImage(R.drawable.c002_btn_number_1_r);
        this.numberButton1.setTag(11);
        numberContainer1.addView(this.numberButton1, createLayoutParams(zoomIconSize, zoomIconSize));
        // Portrait uses 50-wide spacers between the number buttons, so each row is 3 × 69 + 2 × 50
        // = 307 wide.
        numberContainer1.addView(new View(this.context), createLayoutParams(50, 150));
        this.numberButton2.setImage(R.drawable.c002_btn_number_2);
        this.numberButton2.setPressedImage(R.drawable.c002_btn_number_2_r);
        this.numberButton2.setTag(12);
        numberContainer1.addView(this.numberButton2, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer1.addView(new View(this.context), createLayoutParams(50, 150));
        this.numberButton3.setImage(R.drawable.c002_btn_number_3);
        this.numberButton3.setPressedImage(R.drawable.c002_btn_number_3_r);
        this.numberButton3.setTag(13);
        numberContainer1.addView(this.numberButton3, createLayoutParams(zoomIconSize, zoomIconSize));
        numberRow1.addView(numberContainer1);
        this.numberRowMiddle.setLayoutParams(createLayoutParams(portraitPanelWidth, 155));
        this.numberRowMiddle.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout numberContainer2 = new LinearLayout(this.context);
        numberContainer2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        numberContainer2.setLayoutParams(footerGroupParams);
        numberContainer2.setGravity(Gravity.CENTER);
        this.numberButton4.setImage(R.drawable.c002_btn_number_4);
        this.numberButton4.setPressedImage(R.drawable.c002_btn_number_4_r);
        this.numberButton4.setTag(14);
        numberContainer2.addView(this.numberButton4, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer2.addView(new View(this.context), createLayoutParams(50, 195));
        this.numberButton5.setImage(R.drawable.c002_btn_number_5);
        this.numberButton5.setPressedImage(R.drawable.c002_btn_number_5_r);
        this.numberButton5.setTag(15);
        numberContainer2.addView(this.numberButton5, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer2.addView(new View(this.context), createLayoutParams(50, 195));
        this.numberButton6.setImage(R.drawable.c002_btn_number_6);
        this.numberButton6.setPressedImage(R.drawable.c002_btn_number_6_r);
        this.numberButton6.setTag(16);
        numberContainer2.addView(this.numberButton6, createLayoutParams(zoomIconSize, zoomIconSize));
        this.numberRowMiddle.addView(numberContainer2);
        numberRow3.setLayoutParams(createLayoutParams(portraitPanelWidth, 170));
        numberRow3.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout numberContainer3 = new LinearLayout(this.context);
        numberContainer3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        numberContainer3.setLayoutParams(footerGroupParams);
        numberContainer3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        this.numberButton7.setImage(R.drawable.c002_btn_number_7);
        this.numberButton7.setPressedImage(R.drawable.c002_btn_number_7_r);
        this.numberButton7.setTag(17);
        numberContainer3.addView(this.numberButton7, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer3.addView(new View(this.context), createLayoutParams(50, 150));
        this.numberButton8.setImage(R.drawable.c002_btn_number_8);
        this.numberButton8.setPressedImage(R.drawable.c002_btn_number_8_r);
        this.numberButton8.setTag(18);
        numberContainer3.addView(this.numberButton8, createLayoutParams(zoomIconSize, zoomIconSize));
        numberContainer3.addView(new View(this.context), createLayoutParams(50, 150));
        this.numberButton9.setImage(R.drawable.c002_btn_number_9);
        this.numberButton9.setPressedImage(R.drawable.c002_btn_number_9_r);
        this.numberButton9.setTag(19);
        numberContainer3.addView(this.numberButton9, createLayoutParams(zoomIconSize, zoomIconSize));
        numberRow3.addView(numberContainer3);
        this.numberPad.setVisibility(View.INVISIBLE);

        // The main column stacks header 68, content (picture 360 plus portraitTopGap), sub-footer
        // 66 and footer 66, which adds up to the full large width, so the footer lands on the
        // bottom edge.
        LinearLayout layout = new LinearLayout(this.context);
        this.headerBar = new LinearLayout(this.context);
        LinearLayout centerColumn = new LinearLayout(this.context);
        LinearLayout contentColumn = new LinearLayout(this.context);
        this.subFooterBar = new LinearLayout(this.context);
        this.footerBar = new LinearLayout(this.context);
        layout.addView(this.headerBar);
        layout.addView(contentColumn);
        layout.addView(this.subFooterBar);
        layout.addView(this.footerBar);
        layout.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        centerColumn.setOrientation(LinearLayout.VERTICAL);
        this.disconnectButton = new ControlButton(this.context);
        this.ptzButton = new ControlButton(this.context);
        this.soundButton = new ControlButton(this.context);
        this.equipButton = new ControlButton(this.context);
        this.picButton = new ControlButton(this.context);
        this.cameraButton = new ControlButton(this.context);
        // Only the portrait header gets a background image, since it stays on screen above the
        // picture instead of floating over it.
        this.headerBar.setBackgroundResource(R.drawable.c999_bar_header);
        this.headerBar.setLayoutParams(createLayoutParams(480, 68));
        this.headerBar.setGravity(Gravity.CENTER_VERTICAL);
        this.disconnectButton = new ControlButton(this.context);
        this.disconnectButton.setImage(R.drawable.c002_btn_disconnect);
        this.disconnectButton.setPressedImage(R.drawable.c002_btn_disconnect);
        this.headerBar.addView(this.disconnectButton, createLayoutParams(132, 46));
        TitleTextView titleText = new TitleTextView(this.context);
        titleText.setText(this.cameraInfo.getTitle());
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(28F);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // The title's width is measured with the paint after the 28 text size is set, so it
        // reflects the size actually drawn.
        float textWidth = titleText.getPaint().measureText(this.cameraInfo.getTitle());
        // This is the room left for the title: the panel width minus the 132-wide disconnect
        // button and the 15 of padding on each side of the header.
        float availableWidth = panelWidth - 132 - 30;
        LinearLayout titleContainer = new LinearLayout(this.context);
        // The title is centered only if half its width fits between the bar's center and the
        // button's right edge. For example, with a width of 480 the room is 480 − 132 − 30 = 318,
        // so 318 − 240 = 78 and titles up to 156 wide are centered.
        float threshold = panelWidth / 2;
        float halfTextWidth = textWidth / 2.0F;
        if (availableWidth - threshold >= halfTextWidth) {
            titleContainer.setLayoutParams(footerGroupParams);
            titleContainer.setGravity(Gravity.CENTER);
            titleContainer.addView(titleText);
            this.headerBar.addView(titleContainer);
            // A blank 132-wide view on the right balances the disconnect button on the left, so
            // the centered title sits at the true middle of the bar.
            this.headerBar.addView(new View(this.context), createLayoutParams(132, 46));
        } else {
            // A longer title is left-aligned and capped to the available width, so the END
            // ellipsis shortens it instead of overlapping the button.
            titleText.setMaxWidth(scaleWidth((int) availableWidth));
            titleContainer.setLayoutParams(footerGroupParams);
            titleContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            titleContainer.addView(titleText);
            titleContainer.setPadding(15, 0, 0, 0);
            this.headerBar.addView(titleContainer);
        }
        // The picture has a fixed size of 480 by 360 in portrait, and the other portrait constants
        // are derived from that 360.
        contentColumn.addView(this.liveImageView, createLayoutParams(480, 360));
        contentColumn.addView(new View(this.context), createLayoutParams(480, portraitTopGap));
        ImageView editBg = new ScaledImageView(this.context);
        editBg.setImageResource(R.drawable.c999_edit_bg);
        editBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The edit background starts after a 68 spacer, below the header, and runs editBgHeight to
        // the bottom; it is added first in the root, so it shows only where the column above
        // leaves gaps.
        centerColumn.addView(new View(this.context), createLayoutParams(480, 68));
        centerColumn.addView(editBg, createLayoutParams(panelWidth, editBgHeight));
        this.subFooterBar.setBackgroundResource(R.drawable.c999_btn_base);
        this.subFooterBar.setLayoutParams(createLayoutParams(480, 66));
        this.subFooterBar.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout subFooterContainer = new LinearLayout(this.context);
        subFooterContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subFooterContainer.setLayoutParams(footerGroupParams);
        subFooterContainer.setGravity(Gravity.CENTER);
        this.subLeftButton = new SubFooterButton(this.context);
        this.subLeftButton.setTag("sub_left");
        subFooterContainer.addView(this.subLeftButton, createLayoutParams(99, 44));
        this.subRightButton = new SubFooterButton(this.context);
        this.subRightButton.setTag("sub_right");
        subFooterContainer.addView(this.subRightButton, createLayoutParams(99, 44));
        this.subFooterBar.addView(subFooterContainer);
        this.subFooterBar.setVisibility(View.INVISIBLE);
        this.footerBar.setBackgroundResource(R.drawable.c999_bar_footer);
        this.footerBar.setLayoutParams(createLayoutParams(480, 66));
        this.footerBar.setGravity(Gravity.CENTER_VERTICAL);
        this.footerBar.setOnTouchListener(this.footerTouchListener);
        // The footer is built the same way as in landscape, with the same internal listeners and
        // filler views, but it stays visible because portrait has no tap-to-hide.
        this.ptzButton = new ControlButton(this.context);
        this.ptzButton.setImage(R.drawable.c002_btn_ptz);
        this.ptzButton.setPressedImage(R.drawable.c002_btn_ptz_r);
        setPtzClickListener(this.ptzClickListener);
        this.footerBar.addView(this.ptzButton, createLayoutParams(96, 66));
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.soundButton = new ControlButton(this.context);
        this.soundButton.setImage(R.drawable.c002_btn_sound);
        this.soundButton.setPressedImage(R.drawable.c002_btn_sound_r);
        setVoiceClickListener(this.voiceClickListener);
        this.footerBar.addView(this.soundButton, createLayoutParams(96, 66));
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.cameraButton = new ControlButton(this.context);
        this.cameraButton.setImage(R.drawable.c002_btn_camera);
        this.cameraButton.setPressedImage(R.drawable.c002_btn_camera_r);
        this.footerBar.addView(this.cameraButton, createLayoutParams(96, 66));
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.picButton = new ControlButton(this.context);
        this.picButton.setImage(R.drawable.c002_btn_pic);
        this.picButton.setPressedImage(R.drawable.c002_btn_pic_r);
        setDisplaySizeClickListener(this.displaySizeClickListener);
        this.footerBar.addView(this.picButton, createLayoutParams(96, 66));
        this.footerBar.addView(new View(this.context), createWeightedLayoutParams());
        this.equipButton = new ControlButton(this.context);
        this.equipButton.setImage(R.drawable.c002_btn_equip);
        this.equipButton.setPressedImage(R.drawable.c002_btn_equip_r);
        setDeviceClickListener(this.deviceClickListener);
        this.footerBar.addView(this.equipButton, createLayoutParams(96, 66));
        // The 15 of padding on both sides matches the 30 subtracted when the room for the title
        // was computed.
        setScaledPaddingAll(this.headerBar, 15, 0, 15, 0);
        // The edit background goes first so it draws underneath; the PTZ grid and number pad are
        // added last and cover the column when they are visible.
        addView(centerColumn);
        addView(layout);
        addView(this.ptzPanel);
        addView(this.numberPad);
    }

    /**
     * Slides the sub-footer vertically from startOffset to endOffset over 200 ms. Callers pass (0,
     * height) after hiding the bar and (height, 0) after showing it, so it moves down out of place
     * or up into place. When the bar has not been laid out yet, getHeight is 0 and there is no
     * movement.
     */
    private void animateSubFooter(float startOffset, float endOffset) {
        TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, startOffset, endOffset);
        anim.setDuration(200L);
        this.subFooterBar.setAnimation(anim);
    }

    /**
     * Puts the four toggle buttons back to their plain images; callers run it before selecting a
     * mode so only the active button shows its "_r" image. The camera button has no selected state
     * and is left alone.
     */
    private void resetPtzIcons() {
        this.ptzButton.setImage(R.drawable.c002_btn_ptz);
        this.soundButton.setImage(R.drawable.c002_btn_sound);
        this.equipButton.setImage(R.drawable.c002_btn_equip);
        this.picButton.setImage(R.drawable.c002_btn_pic);
    }

    /**
     * Requires that the picture view holds a BitmapDrawable, as set through setCameraImage; with
     * any other drawable the cast fails.
     */
    public Bitmap getCameraImage() {
        Drawable image = this.liveImageView.getDrawable();
        return ((BitmapDrawable) image).getBitmap();
    }

    public int getDisplaySize() {
        return this.displaySize;
    }

    public void setCameraImage(Bitmap bitmap) {
        this.liveImageView.setImageBitmap(bitmap);
    }

    public void setDeviceClickListener(View.OnClickListener listener) {
        this.equipButton.setOnClickListener(listener);
    }

    public void setDisconnectButtonEnabled(boolean enabled) {
        this.disconnectButton.setEnabled(enabled);
    }

    public void setDisconnectClickListener(View.OnClickListener listener) {
        this.disconnectButton.setOnClickListener(listener);
    }

    /**
     * Only stores the value; it takes effect the next time PTZ mode is entered through
     * setupFooterVisibility or the preset button is pressed.
     */
    public void setDispPtzLayout(int mode) {
        this.dispPtzMode = mode;
    }

    /**
     * Only stores the value; setupFooterVisibility reads it when entering display-size mode, so
     * call it before that to get the matching selection.
     */
    public void setDisplaySize(int size) {
        this.displaySize = size;
    }

    public void setDisplaySizeClickListener(View.OnClickListener listener) {
        this.picButton.setOnClickListener(listener);
    }

    public void setFlgVoicePlay(boolean voicePlay) {
        this.voicePlayFlag = voicePlay;
    }

    public void setFooterLayoutTouchListener(View.OnTouchListener listener) {
        this.footerBar.setOnTouchListener(listener);
    }

    public void setLeftSubFooterClickListener(View.OnClickListener listener) {
        this.subLeftButton.setOnClickListener(listener);
    }

    public void setLiveImageViewClickDetectorListener(LiveImageView.LiveImageClickListener listener) {
        this.liveImageView.setIOnClickDetectorListener(listener);
    }

    public void setPtzClickListener(View.OnClickListener listener) {
        this.ptzButton.setOnClickListener(listener);
    }

    /**
     * One listener is given to the four arrows, the two zoom buttons and the nine number buttons,
     * 15 views in all; the preset button is not included. It has to be called again after each
     * rebuild, since the buttons are new objects.
     */
    public void setPtzControlTouchListener(View.OnTouchListener listener) {
        this.upButton.setOnTouchListener(listener);
        this.downButton.setOnTouchListener(listener);
        this.rightButton.setOnTouchListener(listener);
        this.leftButton.setOnTouchListener(listener);
        this.zoomInButton.setOnTouchListener(listener);
        this.zoomOutButton.setOnTouchListener(listener);
        this.numberButton1.setOnTouchListener(listener);
        this.numberButton2.setOnTouchListener(listener);
        this.numberButton3.setOnTouchListener(listener);
        this.numberButton4.setOnTouchListener(listener);
        this.numberButton5.setOnTouchListener(listener);
        this.numberButton6.setOnTouchListener(listener);
        this.numberButton7.setOnTouchListener(listener);
        this.numberButton8.setOnTouchListener(listener);
        this.numberButton9.setOnTouchListener(listener);
    }

    public void setRightSubFooterClickListener(View.OnClickListener listener) {
        this.subRightButton.setOnClickListener(listener);
    }

    public void setSnapShotClickListener(View.OnClickListener listener) {
        this.cameraButton.setOnClickListener(listener);
    }

    public void setTitleText(String text) {
    }

    public void setVoiceClickListener(View.OnClickListener listener) {
        this.soundButton.setOnClickListener(listener);
    }

    /**
     * Sets currentMode and shows the views for that mode, without animating and without clearing
     * the other icons, so callers reset the icons first. Both sub-footer buttons are re-enabled up
     * front because display-size mode disables one of them and would otherwise leave it disabled
     * for the next mode. loNone and any other value only update the mode and re-enable the
     * buttons.
     */
    public void setupFooterVisibility(OperationHolder.Operation mode) {
        this.currentMode = mode;
        this.subLeftButton.setEnabled(true);
        this.subRightButton.setEnabled(true);
        switch (mode) {
            case loPtz:
                this.headerBar.setVisibility(View.VISIBLE);
                this.footerBar.setVisibility(View.VISIBLE);
                this.subFooterBar.setVisibility(View.INVISIBLE);
                this.ptzButton.setImage(R.drawable.c002_btn_ptz_r);
                // dispPtzMode 0 shows only the PTZ grid, and 1 adds the number pad with the preset
                // button shown as selected. Any other value returns early, which leaves the panels
                // as they were and skips setting the preset's pressed image.
                switch (this.dispPtzMode) {
                    case 0:
                        this.ptzPanel.setVisibility(View.VISIBLE);
                        this.numberPad.setVisibility(View.INVISIBLE);
                        this.presetButton.setImage(R.drawable.c002_btn_preset);
                        break;
                    case 1:
                        this.ptzPanel.setVisibility(View.VISIBLE);
                        this.numberPad.setVisibility(View.VISIBLE);
                        this.presetButton.setImage(R.drawable.c002_btn_preset_r);
                        break;
                    default:
                        return;
                }
                this.presetButton.setPressedImage(R.drawable.c002_btn_preset_r);
                break;
            case loVoice:
                this.headerBar.setVisibility(View.VISIBLE);
                this.footerBar.setVisibility(View.VISIBLE);
                this.subFooterBar.setVisibility(View.VISIBLE);
                this.ptzPanel.setVisibility(View.INVISIBLE);
                this.numberPad.setVisibility(View.INVISIBLE);
                this.soundButton.setImage(R.drawable.c002_btn_sound_r);
                // The selected side of the on/off pair shows its "_r" image: with audio playing,
                // "on" is highlighted and "off" is normal; with audio stopped it is the other way
                // round.
                if (this.voicePlayFlag) {
                    this.subLeftButton.setImage(R.drawable.c002_btn_on_r);
                    this.subLeftButton.setPressedImage(R.drawable.c002_btn_on_r);
                    this.subRightButton.setImage(R.drawable.c002_btn_off);
                    this.subRightButton.setPressedImage(R.drawable.c002_btn_off_r);
                    break;
                } else {
                    this.subLeftButton.setImage(R.drawable.c002_btn_on);
                    this.subLeftButton.setPressedImage(R.drawable.c002_btn_on_r);
                    this.subRightButton.setImage(R.drawable.c002_btn_off_r);
                    this.subRightButton.setPressedImage(R.drawable.c002_btn_off_r);
                    break;
                }
            case loDevice:
                this.headerBar.setVisibility(View.VISIBLE);
                this.footerBar.setVisibility(View.VISIBLE);
                this.subFooterBar.setVisibility(View.VISIBLE);
                this.ptzPanel.setVisibility(View.INVISIBLE);
                this.numberPad.setVisibility(View.INVISIBLE);
                // Device mode always shows both sub-footer buttons in their normal state, whatever
                // the device's actual state is.
                this.equipButton.setImage(R.drawable.c002_btn_equip_r);
                this.subLeftButton.setImage(R.drawable.c002_btn_on);
                this.subLeftButton.setPressedImage(R.drawable.c002_btn_on_r);
                this.subRightButton.setImage(R.drawable.c002_btn_off);
                this.subRightButton.setPressedImage(R.drawable.c002_btn_off_r);
                break;
            case loDisplaySize:
                this.headerBar.setVisibility(View.VISIBLE);
                this.footerBar.setVisibility(View.VISIBLE);
                this.subFooterBar.setVisibility(View.VISIBLE);
                this.ptzPanel.setVisibility(View.INVISIBLE);
                this.numberPad.setVisibility(View.INVISIBLE);
                this.picButton.setImage(R.drawable.c002_btn_pic_r);
                // The current size shows as highlighted and its button is disabled, so only the
                // other size can be chosen: 0 highlights and disables the right button, 1 the
                // left. Any other value leaves the images as they were.
                switch (this.displaySize) {
                    case 0:
                        this.subLeftButton.setImage(R.drawable.c002_btn_on);
                        this.subLeftButton.setPressedImage(R.drawable.c002_btn_on_r);
                        this.subRightButton.setImage(R.drawable.c002_btn_off_r);
                        this.subRightButton.setPressedImage(R.drawable.c002_btn_off_r);
                        this.subRightButton.setEnabled(false);
                        break;
                    case 1:
                        this.subLeftButton.setImage(R.drawable.c002_btn_on_r);
                        this.subLeftButton.setPressedImage(R.drawable.c002_btn_on_r);
                        this.subLeftButton.setEnabled(false);
                        this.subRightButton.setImage(R.drawable.c002_btn_off);
                        this.subRightButton.setPressedImage(R.drawable.c002_btn_off_r);
                        break;
                }
        }
    }

    /**
     * Closes whatever mode is active: icons reset, mode set to loNone, PTZ grid and number pad
     * hidden. The sub-footer slides out only if it was visible, so calling this twice animates
     * only once. The header and footer are left as they are, and the activity is not notified.
     */
    public void hideAllPanels() {
        resetPtzIcons();
        this.currentMode = OperationHolder.Operation.loNone;
        this.ptzPanel.setVisibility(View.INVISIBLE);
        this.numberPad.setVisibility(View.INVISIBLE);
        if (this.subFooterBar.getVisibility() == View.VISIBLE) {
            this.subFooterBar.setVisibility(View.INVISIBLE);
            animateSubFooter(0.0F, this.subFooterBar.getHeight());
        }
    }

    public boolean isVoicePlayEnabled() {
        return this.voicePlayFlag;
    }

    /**
     * The picture view sits inside a nested container, so removeAllViews on this layout would not
     * detach it. Removing it from its parent first lets the new tree add it; adding a view that
     * still has a parent would throw. The mode is reset because every panel in the new tree starts
     * hidden. The activity's bindListeners is called last, after the new buttons exist, since
     * listeners set on the old buttons went away with them.
     */
    public void changeOrientation(Configuration config) {
        this.currentMode = OperationHolder.Operation.loNone;
        ViewParent parent = this.liveImageView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this.liveImageView);
        }
        removeAllViews();
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                ((BaseActivity) this.context).setFullScreen(true);
                buildLandscapeLayout();
                setLiveImageViewClickDetectorListener(this.liveImageClickListener);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ((BaseActivity) this.context).setFullScreen(false);
                buildPortraitLayout();
                setLiveImageViewClickDetectorListener(null);
                break;
        }
        ((LiveActivity) this.context).bindListeners();
    }

    /**
     * A plain LinearLayout is not clickable, and returning false leaves the event unconsumed. The
     * touch can therefore fall through to the picture underneath in the landscape frame, and the
     * flag makes liveImageClickListener ignore that one click.
     */
    private View.OnTouchListener footerTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent ev) {
            LiveControlLayout.this.touchedFlag = true;
            return false;
        }
    };
    /**
     * Used only in landscape. A click that comes from a footer touch just clears the flag. In PTZ
     * mode a tap changes nothing, so the grid stays open. In any other mode the tap closes that
     * mode, tells the activity about loNone, and toggles the header and footer together; the
     * sub-footer is always hidden, even when the bars come back.
     */
    private LiveImageView.LiveImageClickListener liveImageClickListener = new LiveImageView.LiveImageClickListener() {
        public boolean onPointClick(float x, float y) {
            if (LiveControlLayout.this.touchedFlag) {
                LiveControlLayout.this.touchedFlag = false;
                return true;
            }
            if (LiveControlLayout.this.currentMode != OperationHolder.Operation.loPtz) {
                LiveControlLayout.this.resetPtzIcons();
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loNone;
                ((LiveActivity) LiveControlLayout.this.context).setFooterMode(LiveControlLayout.this.currentMode);
            }
            // This repeats the check above; after that block the mode is either still loPtz or
            // loNone, so the bars toggle exactly when the mode is not PTZ.
            if (LiveControlLayout.this.currentMode != OperationHolder.Operation.loPtz)
                if (LiveControlLayout.this.footerBar.getVisibility() == View.VISIBLE) {
                    LiveControlLayout.this.headerBar.setVisibility(View.INVISIBLE);
                    LiveControlLayout.this.footerBar.setVisibility(View.INVISIBLE);
                    LiveControlLayout.this.subFooterBar.setVisibility(View.INVISIBLE);
                } else {
                    LiveControlLayout.this.headerBar.setVisibility(View.VISIBLE);
                    LiveControlLayout.this.footerBar.setVisibility(View.VISIBLE);
                    LiveControlLayout.this.subFooterBar.setVisibility(View.INVISIBLE);
                }
            return true;
        }
    };
    /**
     * Works as a toggle. A second press while the footer is visible and PTZ is active closes the
     * grid and number pad and slides away any open sub-footer. Any other press enters PTZ: the
     * sub-footer from a previous voice, device or size mode slides out first, then
     * setupFooterVisibility shows the grid according to dispPtzMode. Both branches report the
     * resulting mode to the activity.
     */
    private View.OnClickListener ptzClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            LiveControlLayout.this.resetPtzIcons();
            if (LiveControlLayout.this.footerBar.getVisibility() == View.VISIBLE && LiveControlLayout.this.currentMode == OperationHolder.Operation.loPtz) {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loNone;
                LiveControlLayout.this.ptzPanel.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.numberPad.setVisibility(View.INVISIBLE);
                if (LiveControlLayout.this.subFooterBar.getVisibility() == View.VISIBLE) {
                    LiveControlLayout.this.subFooterBar.setVisibility(View.INVISIBLE);
                    LiveControlLayout.this.animateSubFooter(0.0F, LiveControlLayout.this.subFooterBar.getHeight());
                }
            } else {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loPtz;
                if (LiveControlLayout.this.subFooterBar.getVisibility() == View.VISIBLE) {
                    LiveControlLayout.this.subFooterBar.setVisibility(View.INVISIBLE);
                    LiveControlLayout.this.animateSubFooter(0.0F, LiveControlLayout.this.subFooterBar.getHeight());
                }
                LiveControlLayout.this.setupFooterVisibility(LiveControlLayout.this.currentMode);
            }
            ((LiveActivity) LiveControlLayout.this.context).setFooterMode(LiveControlLayout.this.currentMode);
        }
    };
    /**
     * Switches dispPtzMode between 0 and 1 and shows or hides the number pad to match, while the
     * PTZ grid stays visible. Any other value does nothing. The activity is not notified, since
     * the mode stays loPtz.
     */
    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (LiveControlLayout.this.dispPtzMode == 0) {
                LiveControlLayout.this.ptzPanel.setVisibility(View.VISIBLE);
                LiveControlLayout.this.numberPad.setVisibility(View.VISIBLE);
                LiveControlLayout.this.presetButton.setImage(R.drawable.c002_btn_preset_r);
                LiveControlLayout.this.presetButton.setPressedImage(R.drawable.c002_btn_preset_r);
                LiveControlLayout.this.setDispPtzLayout(1);
            } else if (LiveControlLayout.this.dispPtzMode == 1) {
                LiveControlLayout.this.ptzPanel.setVisibility(View.VISIBLE);
                LiveControlLayout.this.numberPad.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.presetButton.setImage(R.drawable.c002_btn_preset);
                LiveControlLayout.this.presetButton.setPressedImage(R.drawable.c002_btn_preset_r);
                LiveControlLayout.this.setDispPtzLayout(0);
            }
        }
    };
    /**
     * Works as a toggle on the same button, like the other sub-footer modes. The sub-footer slides
     * up only when it was INVISIBLE; when switching straight from device or display-size mode it
     * is already visible, so only its images change through setupFooterVisibility.
     */
    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            LiveControlLayout.this.resetPtzIcons();
            // Both conditions are needed: a visible sub-footer that belongs to another mode means
            // this press should switch to voice, not close.
            if (LiveControlLayout.this.subFooterBar.getVisibility() == View.VISIBLE && LiveControlLayout.this.currentMode == OperationHolder.Operation.loVoice) {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loNone;
                LiveControlLayout.this.subFooterBar.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.ptzPanel.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.numberPad.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.animateSubFooter(0.0F, LiveControlLayout.this.subFooterBar.getHeight());
            } else {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loVoice;
                if (LiveControlLayout.this.subFooterBar.getVisibility() == View.INVISIBLE) {
                    LiveControlLayout.this.subFooterBar.setVisibility(View.VISIBLE);
                    LiveControlLayout.this.animateSubFooter(LiveControlLayout.this.subFooterBar.getHeight(), 0.0F);
                }
                LiveControlLayout.this.setupFooterVisibility(LiveControlLayout.this.currentMode);
            }
            ((LiveActivity) LiveControlLayout.this.context).setFooterMode(LiveControlLayout.this.currentMode);
        }
    };
    /**
     * Same toggle pattern as the voice button, for device mode; the sub-footer images are always
     * reset to the normal on/off pair.
     */
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            LiveControlLayout.this.resetPtzIcons();
            if (LiveControlLayout.this.subFooterBar.getVisibility() == View.VISIBLE && LiveControlLayout.this.currentMode == OperationHolder.Operation.loDevice) {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loNone;
                LiveControlLayout.this.subFooterBar.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.ptzPanel.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.numberPad.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.animateSubFooter(0.0F, LiveControlLayout.this.subFooterBar.getHeight());
            } else {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loDevice;
                if (LiveControlLayout.this.subFooterBar.getVisibility() == View.INVISIBLE) {
                    LiveControlLayout.this.subFooterBar.setVisibility(View.VISIBLE);
                    LiveControlLayout.this.animateSubFooter(LiveControlLayout.this.subFooterBar.getHeight(), 0.0F);
                }
                LiveControlLayout.this.setupFooterVisibility(LiveControlLayout.this.currentMode);
            }
            ((LiveActivity) LiveControlLayout.this.context).setFooterMode(LiveControlLayout.this.currentMode);
        }
    };
    /**
     * Same toggle pattern for display-size mode. The displaySize stored at that moment decides
     * which sub-footer button setupFooterVisibility disables, so a size change made while the mode
     * is open shows only after the mode is entered again.
     */
    private View.OnClickListener displaySizeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            LiveControlLayout.this.resetPtzIcons();
            if (LiveControlLayout.this.subFooterBar.getVisibility() == View.VISIBLE && LiveControlLayout.this.currentMode == OperationHolder.Operation.loDisplaySize) {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loNone;
                LiveControlLayout.this.subFooterBar.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.ptzPanel.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.numberPad.setVisibility(View.INVISIBLE);
                LiveControlLayout.this.animateSubFooter(0.0F, LiveControlLayout.this.subFooterBar.getHeight());
            } else {
                LiveControlLayout.this.currentMode = OperationHolder.Operation.loDisplaySize;
                if (LiveControlLayout.this.subFooterBar.getVisibility() == View.INVISIBLE) {
                    LiveControlLayout.this.subFooterBar.setVisibility(View.VISIBLE);
                    LiveControlLayout.this.animateSubFooter(LiveControlLayout.this.subFooterBar.getHeight(), 0.0F);
                }
                LiveControlLayout.this.setupFooterVisibility(LiveControlLayout.this.currentMode);
            }
            ((LiveActivity) LiveControlLayout.this.context).setFooterMode(LiveControlLayout.this.currentMode);
        }
    };
}
