/*
 * ImageView that decodes its background and image resources itself with inPurgeable set, and wraps
 * each result in a new BitmapDrawable.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ScaledImageView extends ImageView {

    public ScaledImageView(Context context) {
        super(context);
    }

    private BitmapDrawable loadBitmapDrawable(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), resourceId, options);
        return new BitmapDrawable(bm);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundResource(int resid) {
        // Clearing first drops the old drawable before the new bitmap is decoded, because the
        // argument on the next line is evaluated only after this call.
        this.setBackgroundDrawable(null);
        this.setBackgroundDrawable(this.loadBitmapDrawable(resid));
    }

    @Override
    public void setImageResource(int resid) {
        this.setImageDrawable(null);
        this.setImageDrawable(this.loadBitmapDrawable(resid));
    }
}
