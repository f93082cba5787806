/*
 * Zoomable, pannable image view that draws one bitmap into a destination rectangle built from zoom
 * and offsetX/offsetY. setImageBitmap or setImageDrawable records the bitmap and its full source
 * rect, and setFrame sizes the content area and resets zoom to 1. Touch events go to a
 * TwoFingerGestureDetector for scaling and to a GestureDetector for panning and taps. Gesture
 * callbacks only change zoom and offsets and then invalidate; onDraw clamps the offsets before
 * drawing, so panning past an edge is undone on the next frame.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import app.camera.list.TwoFingerGestureDetector;

public class LiveImageView extends ImageView implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		TwoFingerGestureDetector.Listener {

	/*--------------------------------------------以下属性是代码运行中生成的属性-------------------------------------***/
	/**
	 * 手势识别
	 */
	private GestureDetector gestureDetector = null;
	private TwoFingerGestureDetector scaleDetector = null;
	/**
	 * True between onGestureBegin and onGestureEnd; single taps are not reported meanwhile.
	 */
	private boolean isScaling = false;

	/**
	 * Bitmap
	 */
	private Bitmap bitmap = null;
	private Rect srcRect = null;
	private android.graphics.RectF dstRect = new android.graphics.RectF();

	/**
	 * Stays 0, and onDraw draws nothing, until setFrame runs while a bitmap is set.
	 */
	private float zoom = 0;
	private float offsetX = 0;
	private float offsetY = 0;
	private float minZoom = 1;
	private int contentWidth;
	private int contentHeight;
	private PointF downPoint = new PointF();

	/**
	 * click call back
	 */
	protected LiveImageClickListener clickListener = null;

	public LiveImageView(Context context) {
		super(context);

		scaleDetector = new TwoFingerGestureDetector(context, this);
		gestureDetector = new GestureDetector(context, this);
	}

	private void clampHorizontal() {
		// When the zoomed content is wider than the view, offsetX is kept in [-(zoomed width -
		// view width), 0] so no gap shows at either side; for example, content 1000 at zoom 2 in a
		// view 1000 wide allows [-1000, 0]. Otherwise the content is centred.
		if(contentWidth * zoom > getWidth()) {
            // 调整左右margin, 不允许出现左右空白
            if (offsetX > 0) {
                offsetX = 0;
            } else if (offsetX < -(contentWidth * zoom - getWidth())) {
                offsetX = -(contentWidth * zoom - getWidth());
            }
        } else {
            offsetX = (getWidth() - contentWidth * zoom) / 2;
        }
	}

	private void clampVertical() {
		if(contentHeight * zoom > getHeight()) {
            // 调整上下margin, 不允许出现上下空白
			if (offsetY > 0) {
				offsetY = 0;
			} else if (offsetY < -(contentHeight * zoom - getHeight())) {
				offsetY = -(contentHeight * zoom - getHeight());
			}
		} else {
			offsetY = (getHeight() - contentHeight * zoom) / 2;
		}
	}
	
	public boolean onGestureBegin(TwoFingerGestureDetector detector) {
		isScaling = true;
		return true;
	}

	public void onGestureEnd(TwoFingerGestureDetector detector) {
		isScaling = false;
	}

	public boolean onGestureUpdate(TwoFingerGestureDetector detector) {
		//zoom in
		float fromWidth = contentWidth * zoom;
		float fromHeight = contentHeight * zoom;

		// Zoom is multiplied by the detector's scale factor and clamped to [minZoom, 16]. The
		// offsets then move back by half the size change, so the centre stays put: width 1000
		// going from zoom 1 to 1.5 grows by 500, and offsetX drops by 250.
		zoom *= detector.getScaleFactor();
		zoom = Math.max(minZoom, Math.min(zoom, 16));

		// 以中心为基准缩放
		offsetX -= ((contentWidth * zoom) - fromWidth) / 2;
		offsetY -= ((contentHeight * zoom) - fromHeight) / 2;

		invalidate();
		return true;
	}

	public boolean onDoubleTap(MotionEvent event) {
		// Uses the rectangle from the last draw. A displayed width from 1x up to just under 2x the
		// content width jumps to zoom 2 about the centre. Anything else, including exactly 2x,
		// resets to zoom 1 with zero offsets, so repeated double taps alternate between the two.
		if(dstRect.right - dstRect.left >= contentWidth && dstRect.right - dstRect.left < contentWidth * 2) {
	        float fromWidth = zoom * contentWidth;
	        float fromHeight = zoom * contentHeight;

	        zoom = 2f;
	        offsetX -= ((contentWidth * zoom) - fromWidth) / 2;
			offsetY -= ((contentHeight * zoom) - fromHeight) / 2;
	    } else {
	        zoom = 1f;
	        offsetX = 0;
	        offsetY = 0;
	    }

	    invalidate();
	    return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	public boolean onDown(MotionEvent event) {
		// Records the first touch position; onSingleTapConfirmed reports this point rather than
		// the tap event's own.
		if(event.getPointerCount() == 1) {
			downPoint.x = event.getX();
			downPoint.y = event.getY();
		}
		return true;
	}

	protected void onDraw(Canvas canvas) {
		if(bitmap != null && zoom != 0) {
			canvas.drawColor(0, PorterDuff.Mode.SCREEN);

			clampHorizontal(); // 调整左右margin, 不允许出现左右空白
			clampVertical(); // 调整上下margin, 不允许出现上下空白

			float zoomWidth = contentWidth * zoom;
			float zoomHeight = contentHeight * zoom;
			dstRect.left = offsetX;
			dstRect.top = offsetY;
			dstRect.right = offsetX + zoomWidth;
			dstRect.bottom = offsetY + zoomHeight;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent event) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// 右移时distanceX < 0; 下移时distanceY < 0
		if(e1.getPointerId(0) == e2.getPointerId(0)) {
            offsetX -= distanceX;
            offsetY -= distanceY;
            invalidate();
	    }
		return true;
	}

	public void onShowPress(MotionEvent event) {
	}

	public boolean onSingleTapConfirmed(MotionEvent event) {
		if(clickListener != null && !isScaling) {
			clickListener.onPointClick(downPoint.x, downPoint.y);
		}
		return true;
	}

	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the whole gesture stream coming
		// to this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	protected boolean setFrame(int left, int top, int right, int bottom) {
		if (bitmap == null) {
			return super.setFrame(left, top, right, bottom);
		}

		contentWidth = right - left;
		contentHeight = bottom - top;

		float bitmapWidth = contentWidth;
		float bitmapHeight = contentHeight;

		minZoom = 1;
		// In orientation 2, the content area is cut to 16:9 when the bitmap is wider than 1.6:1,
		// and to 4:3 otherwise, shortening whichever side is too long. minZoom then lets a smaller
		// bitmap zoom out to its own size. For example, with a 1920x1200 view and a 1280x720
		// bitmap, 120 < 133.3, so contentHeight becomes 1080 and minZoom becomes 1280/1920 ≈
		// 0.667.
		if(getContext().getResources().getConfiguration().orientation == 2){
            float scale = (float)(bitmap.getWidth()) / bitmap.getHeight();
            if(scale > 1.6f) {
            	if(bitmapWidth/16 < bitmapHeight/9) {
            		contentHeight = (int)(bitmapWidth * 9 / 16);
                    if(bitmap.getWidth() < bitmapWidth) {
                    	minZoom = bitmap.getWidth() / bitmapWidth;
                    }
            	} else {
            		contentWidth = (int)(bitmapHeight * 16 / 9);
            		if(bitmap.getHeight() < bitmapHeight) {
                    	minZoom = bitmap.getHeight() / bitmapHeight;
            		}
            	}
            } else {
            	if(bitmapWidth/4 < bitmapHeight/3) {
            		contentHeight = (int)(bitmapWidth * 3 / 4);
                    if(bitmap.getWidth() < bitmapWidth) {
                    	minZoom = bitmap.getWidth() / bitmapWidth;
                    }
            	} else {
            		contentWidth = (int)(bitmapHeight * 4 / 3);
            		if(bitmap.getHeight() < bitmapHeight) {
                    	minZoom = bitmap.getHeight() / bitmapHeight;
                    }
            	}
            }
        }

		zoom = 1;
	    // Centres the content area in the view; in the example above, offsetY becomes (1200 -
	    // 1080) / 2 = 60.
	    offsetX = (bitmapWidth - contentWidth) / 2;
	    offsetY = (bitmapHeight - contentHeight) / 2;
		return super.setFrame(left, top, right, bottom);
	}

	/**
	 * set on click detector listener
	 */
	public void setIOnClickDetectorListener(LiveImageView.LiveImageClickListener listener) {
		this.clickListener = listener;
	}

	public void setImageBitmap(Bitmap image) {
		super.setImageBitmap(image);

		if (image != null) {
			bitmap = image;

			srcRect = new Rect();
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = image.getWidth();
			srcRect.bottom = image.getHeight();
		}
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		if (drawable != null) {
			// Expects a BitmapDrawable; any other drawable fails this cast.
			bitmap = ((BitmapDrawable) drawable).getBitmap();

			srcRect = new Rect();
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = bitmap.getWidth();
			srcRect.bottom = bitmap.getHeight();
		}
	}

	/**
	 * 点击回调
	 */
	public interface LiveImageClickListener {
		/**
		 * 屏幕坐标 x / y 为点击的位置
		 */
		boolean onPointClick(float x, float y);
	}
}
