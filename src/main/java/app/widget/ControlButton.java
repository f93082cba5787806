/*
 * Image button whose background bitmap follows the touch state. setImage and setPressedImage store
 * resource ids. onTouchEvent decodes the pressed id on ACTION_DOWN and the normal id on ACTION_UP
 * or ACTION_CANCEL, and setSelected(true) shows the pressed one. Every swap goes through the
 * private setBackgroundDrawable(int), which recycles the previous BitmapDrawable's bitmap before
 * decoding the next one. While the button is selected, touches skip the swapping and are passed on
 * only after setSelectedClick(true).
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class ControlButton extends ImageButton {

    /**
     * Zero means no resource; setBackgroundDrawable(int) falls back to this id when it is handed
     * zero.
     */
    private int imageResId = 0;
    private int pressedImageResId = 0;
    private boolean selectedClickEnabled = false;

    public ControlButton(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundDrawable(int resourceId) {
        // A zero id, such as an unset pressed image, falls back to the normal image; if both ids
        // are zero the background is left unchanged.
        if (resourceId == 0) {
            resourceId = imageResId;
        }
        if (resourceId != 0) {
            // The background bitmap that this swap replaces is recycled; the foreground image
            // stays as it is.
            Drawable drawable = this.getBackground();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmapDrawable.getBitmap().recycle();
            }

            this.setBackgroundDrawable(null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(), resourceId, options);
            this.setBackgroundDrawable(new BitmapDrawable(bm));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Selected buttons never swap images here, and returning false drops the whole gesture.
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
     * 设置是否可以对select按钮点击
     *
     * @param b true 表示可以
     */
    public void setSelectedClick(boolean b) {
        selectedClickEnabled = b;
    }

    @Override
    public void setSelected(boolean selected) {
        // Deselecting leaves the pressed background in place until the next touch release or
        // setImage call.
        super.setSelected(selected);
        if (selected) {
            setBackgroundDrawable(pressedImageResId);
        }
    }
}
