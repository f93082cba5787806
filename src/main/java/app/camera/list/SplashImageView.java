/*
 * Shows the c000_bg drawable as the background of a scaled image view, centred inside a container
 * that fills the parent's width and is imageSize tall.
 */
package app.camera.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.base.ScaledFrameLayout;
import app.display.DisplaySizes;
import app.widget.ScaledImageView;
import jp.co.minovan.cctvviewer.R;

public class SplashImageView extends ScaledFrameLayout {
	
	private static final int imageMargin = DisplaySizes.DISPLAY_WIDTH_SMALL;
	private static final int imageSize = DisplaySizes.DISPLAY_WIDTH_LARGE;
	
	public SplashImageView(Context context) {		
		super(context);
		
		ImageView image = new ScaledImageView(context);
		
		// BG image
		image.setBackgroundResource(R.drawable.c000_bg);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	
		LinearLayout container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER);
		// The image takes imageMargin as its first size and imageSize as its second, the height it
		// shares with the container below.
		container.addView(image, createLayoutParams(imageMargin, imageSize));
		
		// Add the image container to this view
		addView(container, createLayoutParams(LayoutParams.MATCH_PARENT, imageSize));
	}
}
