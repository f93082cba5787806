/*
 * Text view that either keeps a single line or, after setFit(true), shrinks its text after each
 * draw until it fits. onDraw calls shrinkTextToFit, which lowers the size by 2 through setTextSize
 * and recurses. It ends in a one-line ellipsized layout at the minimum size.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import app.ui.base.BaseActivity;

public class TitleTextView extends TextView {

	private boolean singleLineMode = true;//单行
	private boolean fitEnabled = false;
	/**
	 * Size as passed to setTextSize, before toDp, so shrinking subtracts in the caller's units and
	 * the override scales the result again.
	 */
	private float currentTextSize;
	private float minTextSize = 8;
	
	public TitleTextView(Context context) {
		super(context);
		setTextSize(20);

		setGravity(Gravity.CENTER_VERTICAL);//垂直居中
	}
	
	public float getMinSize() {
		return minTextSize;
	}
	
	protected void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		if (fitEnabled) {
			shrinkTextToFit();
		} else if (singleLineMode) {
			setSingleLine();
		}
	}
	
	/**
	 *   自适应
	 */
	private void shrinkTextToFit() {
		int areaHeight = this.getHeight();
		int lineCount = this.getLineCount();
		if (lineCount == 0) {
			return;
		}
		if (this.getText().length() == 0) {
			return;
		}
		int textHeight = this.getLineBounds(lineCount-1, new Rect());
		// getLineBounds returns the last line's baseline, so text counts as fitting only as one
		// line whose baseline lies within the view height. Starting from 20 with a minimum of 8,
		// six steps reach 8 before the text is ellipsized.
		if (lineCount == 1 && textHeight <= areaHeight) {
			return;
		}
		if (currentTextSize > minTextSize) {
			this.setTextSize(currentTextSize-2);
			shrinkTextToFit();
		} else {
			setEllipsize(TextUtils.TruncateAt.END);
			setSingleLine();
			invalidate();
		}
	}
	
	public void setFit(boolean fit) {
		fitEnabled = fit;
	}
	
	@Override
	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		singleLineMode = singleLine;
	}
	
	public void setMinSize(float size) {
		minTextSize = size;
	}

	/**
	 * 设置大小
	 */
	public void setTextSize(float size) {
		float scaledSize = size;
		if (this.getContext() instanceof BaseActivity) {
			scaledSize = ((BaseActivity)this.getContext()).toDp(size);
		}
		super.setTextSize(scaledSize);
		currentTextSize = size;
	}
}
