/*
 * EditText whose text sizes, including the 20 set at construction, go through BaseActivity.toDp
 * when it is hosted by a BaseActivity.
 */
package app.widget;

import android.content.Context;
import android.widget.EditText;
import app.ui.base.BaseActivity;

/**
 * 编辑框
 *
 */
public class ScalableEditText extends EditText {
	
	public ScalableEditText(Context context) {
		super(context);
		setTextSize(20);
	}
	
	/**
	 * 设置大小
	 */
	public void setTextSize(float size) {
		if (this.getContext() instanceof BaseActivity) {
			size = ((BaseActivity)this.getContext()).toDp(size);
		}
		super.setTextSize(size);
	}
}
