/*
 * Text button that swaps its background bitmap by touch state. setImage and setPressedImage store
 * resource ids; ACTION_DOWN decodes the pressed one, and ACTION_UP or ACTION_CANCEL decodes the
 * normal one. A selected button skips the swap and passes touches on only after
 * setSelectedClick(true). Text sizes, including the constructor's 20, go through the setTextSize
 * override and BaseActivity.toDp.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.Button;
import app.ui.base.BaseActivity;

public class SubFooterButton extends Button {

    private int imageResId = 0;
    private int pressedImageResId = 0;
    private boolean selectedClickEnabled = false;

    public SubFooterButton(Context context) {
        super(context);
        setTextSize(20);
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundDrawable(int resourceId) {
        // Zero falls back to the normal image id; if both ids are unset, the background is left
        // alone.
        if (resourceId == 0) {
            resourceId = imageResId;
        }
        if (resourceId != 0) {
            this.setBackgroundDrawable(null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(), resourceId, options);
            this.setBackgroundDrawable(new BitmapDrawable(bm));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Selected buttons bypass the image swap; without setSelectedClick(true) they consume
        // nothing.
        if (this.isSelected()) {
            if (selectedClickEnabled) {
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        }

        if (!this.isEnabled()) {
            // disabled无法点击
            return false;
        }

        // If no pressed image is set, ACTION_DOWN redraws the normal image.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击按钮
            setBackgroundDrawable(pressedImageResId);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 按钮恢复
            setBackgroundDrawable(imageResId);
        }
        return super.onTouchEvent(event);
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    public void setImage(int resourceId) {
        imageResId = resourceId;
        // 设置背景图片
        setBackgroundDrawable(resourceId);
    }

    public void setPressedImage(int resourceId) {
        pressedImageResId = resourceId;
    }

    /**
     * 设置大小
     */
    public void setTextSize(float size) {
        if (this.getContext() instanceof BaseActivity) {
            size = ((BaseActivity) this.getContext()).toDp(size);
        }
        super.setTextSize(size);
    }

    /**
     * 设置是否可以对select按钮点击
     *
     * @param b true 表示可以
     */
    public void setSelectedClick(boolean b) {
        selectedClickEnabled = b;
    }
}
