/*
 * FrameLayout whose sizing helpers forward to the hosting BaseActivity, so its children use the
 * same scale factors as the activity layout. When the context is not a BaseActivity, the
 * layout-param helpers return null and the scale helpers return 0.
 */
package app.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScaledFrameLayout extends FrameLayout {

    public ScaledFrameLayout(Context context) {
        super(context);
    }

    /**
     * The object returned is the LinearLayout.LayoutParams built by BaseActivity, typed here as
     * ViewGroup.LayoutParams.
     */
    protected ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        if (getContext() instanceof BaseActivity) {
            final BaseActivity base = (BaseActivity) getContext();
            return base.createLayoutParams(width, height);
        }
        return null;
    }

    protected ViewGroup.LayoutParams createWeightedLayoutParams() {
        if (getContext() instanceof BaseActivity) {
            final BaseActivity base = (BaseActivity) getContext();
            return base.createWeightedLayoutParams();
        }
        return null;
    }

    public int scaleHeight(int height) {
        if (getContext() instanceof BaseActivity) {
            final BaseActivity base = (BaseActivity) getContext();
            return base.scaleHeight(height);
        }
        return 0;
    }

    public int scaleWidth(int width) {
        if (getContext() instanceof BaseActivity) {
            final BaseActivity base = (BaseActivity) getContext();
            return base.scaleWidth(width);
        }

        return 0;
    }

    /**
     * Horizontal padding is scaled by width and vertical padding by height, so with widthScale 1.5
     * a left pad of 10 becomes 15.
     */
    protected void setScaledPaddingAll( View view , int padLeft, int padTop, int padRight, int padBottom) {
        view.setPadding( scaleWidth(padLeft), scaleHeight(padTop), scaleWidth(padRight), scaleHeight(padBottom));
    }

    /**
     * The bottom padding is always 0.
     */
    protected void setScaledPadding( View view , int padLeft, int padTop, int padRight) {
        setScaledPaddingAll( view, padLeft, padTop, padRight, 0);
    }

}
