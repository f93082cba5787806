/*
 * ListView subclass that adds nothing beyond the context constructor.
 */
package app.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * 自定义ListView
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

}
