package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import jp.co.minovan.cctvviewer.activity.TopActivity;

/**
 * Launches activities and applies the application's navigation conventions.
 */
public final class ActivityNavigator {
	/**
	 * The single instance is created eagerly and holds no state.
	 */
	private static ActivityNavigator instance = new ActivityNavigator();
	private ActivityNavigator() {}
	public static ActivityNavigator getInstance() {
		return instance;
	}

	/**
	 * Simple launch of activity. requestCode is -1, means no result is requested.
	 * */
	public void launch(Context c, Class<?> cls) {
		launchActivity(c, cls, null, false, -1);
	}

	/**
	 * Simple launch of activity with extra data. requestCode is -1, means no result is requested.
	 * */
	public void launchWithExtras(Context c, Class<?> cls, Map<String, Object> extras) {
		launchActivity(c, cls, extras, false, -1);
	}

	/**
	 * Launch a new activity, and specify some extra datas and a request code for the result.
	 */
	public void launchActivity(Context c, Class<?> cls, Map<String, Object> extras, boolean clearTop, int result) {
		Intent intent = new Intent(c, cls);
		if (clearTop) {
			// Clear all on top activities.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Add extra data.
		if (extras != null) {
			// Only String and byte[] values are copied into the intent; values of any other type,
			// and nulls, are left out.
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String) {
					intent.putExtra(key, (String) value);
				} else if (value instanceof byte[]) {
					intent.putExtra(key, (byte[]) value);
				}
			}
		}
		cls.getSimpleName();
		// A non-negative request code asks for a result and needs c to be an Activity, since it is
		// cast.
		if (result >= 0) {
			((Activity)c).startActivityForResult(intent, result);
		} else {
			c.startActivity(intent);
		}
		if (clearTop && c instanceof Activity && !(c instanceof TopActivity)) {
			// Finish the current activity unless it is the top activity.
			((Activity)c).finish();
		}
		System.gc();
	}

	/**
	 * Launch a new activity with a flag to clear other activities.
	 */
	public void launchClearTop(Context c, Class<?> cls, boolean cancelCurrent) {
		// cancelCurrent sets FLAG_ACTIVITY_CLEAR_TOP and also finishes the caller when it is an
		// Activity other than TopActivity.
		launchActivity(c, cls, null, cancelCurrent, -1);
	}
}
