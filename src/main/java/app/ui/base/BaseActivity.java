/*
 * Builds a black, horizontally centred LinearLayout holding one FrameLayout, mainLayout, sized
 * from DisplaySizes constants multiplied by scale factors. Subclasses get helpers that add views
 * to mainLayout and scale sizes. onCreate loads the scales and density through initScale before
 * sizing anything, and onConfigurationChanged resizes mainLayout the same way. onDestroy walks the
 * view tree with cleanupView to drop drawables and children. Subclasses must call super.onCreate
 * before addView or addViewAt, because mainLayout is created there.
 */
package app.ui.base;

import android.app.Activity;
import android.view.ViewGroup;

public class BaseActivity extends Activity
{
    /**
     * Shared click listener for views that should close the screen. It finishes the activity and
     * then requests a garbage collection.
     */
    private android.view.View.OnClickListener finishListener = new android.view.View.OnClickListener()
    {
        public void onClick(android.view.View v)
        {
            BaseActivity.this.finish();
            System.gc();
        }
    };

    private float density;
    private android.widget.FrameLayout mainLayout;
    /**
     * The default of 1 leaves sizes unchanged until initScale replaces it in onCreate.
     */
    private float widthScale=1;
    private float heightScale=1;
    @Override
    @Deprecated
    public void setContentView(int m) {
        super.setContentView(m);
    }

    /**
     * Recursively strips drawables from a view tree so they can be released. onDestroy calls it
     * with mainLayout.
     */
    public final void cleanupView( android.view.View view)
    {
        if ((view instanceof android.widget.ImageButton))
        {
            android.widget.ImageButton imageButton = (android.widget.ImageButton)view;
            imageButton.setImageDrawable(null);
        }
        else
        {
            if ((view instanceof android.widget.ImageView))
            {
                android.widget.ImageView imageView = (android.widget.ImageView)view;
                imageView.setImageDrawable(null);
            }
            else
            {
                if ((view instanceof android.widget.SeekBar))
                {
                    android.widget.SeekBar seekbar = (android.widget.SeekBar)view;
                    seekbar.setProgressDrawable(null);
                    seekbar.setThumb(null);
                }
            }
        }

        if ((view instanceof ViewGroup))
        {
            android.view.ViewGroup grp = (android.view.ViewGroup)view;

            int count = grp.getChildCount();
            for (int i = 0; i < count; i++) {
                android.view.View child = grp.getChildAt(i);
                cleanupView(child);
            }
        }

        // This runs after the recursion above, because once removeAllViews empties the frame its
        // children can no longer be reached for cleanup.
        if ((view instanceof android.widget.FrameLayout))
        {
            android.widget.FrameLayout frame_layout = (android.widget.FrameLayout)view;
            frame_layout.removeAllViews();
            frame_layout.removeAllViewsInLayout();

            frame_layout.removeCallbacks(null);
        }

        // Same goes for the view
        view.setBackgroundDrawable(null);

        view.destroyDrawingCache();
        view.removeCallbacks(null);
    }

    /**
     * Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
     * constants, pass through unchanged. A width of 100 with widthScale 1.5 becomes 150.
     */
    public android.widget.LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        if (width > 0) {
            width = scaleWidth(width);
        }

        if (height > 0) {
            height = scaleHeight(height);
        }

        return new android.widget.LinearLayout.LayoutParams(width, height);
    }

    public android.widget.LinearLayout.LayoutParams createWeightedLayoutParams()
    {
        return new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
    }

    protected android.view.View.OnClickListener getFinishListener() {
        return finishListener;
    }

    public int scaleHeight(int height) {
        return Math.round(scaleHeightFloat(height));
    }

    public float scaleHeightFloat(int height) {
        return height * heightScale;
    }

    /**
     * Takes the smaller of the two scales and divides by density. Size 30 with scales 1.5 and 2.0
     * and density 2 gives 30 * 1.5 / 2 = 22.5.
     */
    public float toDp(float size)
    {
        float scale = widthScale>heightScale?heightScale:widthScale;
        return size * scale / density;
    }

    public int scaleWidth(int width)
    {
        return Math.round(scaleWidthFloat(width));
    }

    public float scaleWidthFloat(int width) {
        return width * widthScale;
    }

    /**
     * Appends v after the current last child and returns its index, for example 3 when mainLayout
     * already holds three views.
     */
    protected int addView(android.view.View v) {
        int i = mainLayout.getChildCount();
        addViewAt(v, i);
        return i;
    }

    protected void addViewAt(android.view.View v, int position) {
        mainLayout.addView(v, position);
    }

    /**
     * refresh runs first so that the settings object holds loaded scales before they are copied
     * into this activity's fields.
     */
    protected void initScale() {
        app.support.AppConfig.getSettings().refresh(this);

        this.widthScale=app.support.AppConfig.getSettings().getWidthScale();
        this.heightScale=app.support.AppConfig.getSettings().getHeightScale();
        this.density=app.support.AppConfig.getSettings().getDensity();
    }

    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else {
            this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onConfigurationChanged(final android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses the DISPLAY_HEIGHT constants and portrait the DISPLAY_WIDTH ones,
        // matching onCreate. Any other orientation keeps the current size before requestLayout.
        if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
        {
            mainLayout.getLayoutParams().width = scaleWidth(app.display.DisplaySizes.DISPLAY_HEIGHT_LARGE);
           mainLayout.getLayoutParams().height = scaleHeight(app.display.DisplaySizes.DISPLAY_HEIGHT_SMALL);
        }
        else if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
        {
            mainLayout.getLayoutParams().width = scaleWidth(app.display.DisplaySizes.DISPLAY_WIDTH_SMALL);
            mainLayout.getLayoutParams().height = scaleHeight(app.display.DisplaySizes.DISPLAY_WIDTH_LARGE);
        }
        mainLayout.requestLayout();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before a content view is set, which is why
        // super.setContentView is the last step here.
        this.setFullScreen(false);
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The scales must be loaded before the scaleWidth and scaleHeight calls below size
        // mainLayout.
        initScale();

        final android.widget.LinearLayout s = new android.widget.LinearLayout(this);
        s.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        s.setBackgroundColor(android.graphics.Color.BLACK);

        mainLayout = new android.widget.FrameLayout(this);
        // If the orientation is neither landscape nor portrait, mainLayout is created but not
        // added to the outer layout.
        if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

            s.addView(mainLayout, new android.widget.FrameLayout.LayoutParams(scaleWidth(app.display.DisplaySizes.DISPLAY_HEIGHT_LARGE), scaleHeight(app.display.DisplaySizes.DISPLAY_HEIGHT_SMALL)));
        }
        else
            if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                s.addView(mainLayout, new android.widget.FrameLayout.LayoutParams(scaleWidth(app.display.DisplaySizes.DISPLAY_WIDTH_SMALL), scaleHeight(app.display.DisplaySizes.DISPLAY_WIDTH_LARGE)));
            }
        super.setContentView(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cleanupView(mainLayout);
        // Clears the keep-screen-on flag that onCreate added.
        this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestoreInstanceState(final android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    @Deprecated
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    @Deprecated
    public void setContentView(android.view.View view) {
        super.setContentView(view);
    }






}
