/*
 * Holds the app's process-wide configuration as static state and helpers that read resources,
 * system services and the package manager. configure must run first: it refreshes the debug flag
 * and fills the shared DeviceInfo with the user agent, subscriber and device IDs, base URL, scheme
 * and CGI paths, all read from string resources or telephony. getSettings hands that same instance
 * to callers. The remaining helpers are independent lookups for preferences, paths, the database,
 * pixel sizes and the version name.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.db.DatabaseHelper;
import app.device.info.DeviceInfo;
import app.model.DisplaySettings;
import app.storage.DisplayPreferences;
import jp.co.minovan.cctvviewer.R;

/**
 * All members are static, so every caller shares one debug flag and one DeviceInfo for the
 * process.
 */
public final class AppConfig {

	/**
	* デバッグモード.
	*/
	private static boolean debuggable = true;
	
	/**
	* スマートフォン情報.
	*/
	private static DeviceInfo  settings = new DeviceInfo();
	
	/**
	* Configで共通の情報設定 .
	*/
	public static void configure(Context context){
		{
			
			// デバッグモード
			updateDebuggable(context);

			// Every setter here writes into the shared instance, so a repeated call overwrites the
			// earlier values in place.
			settings.setUserAgent(getUserAgent(context));
			// The TelephonyManager is only read in the pre-Q branch; on Q and later it is fetched
			// but unused.
			TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

			// Android 10 (API 29) 以降は固定値"0"を設定する
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				settings.setSubscriberId("0");
				settings.setDeviceId("0");
			}else{
				// Below Android 10, the subscriber ID and the device ID are read from the phone.
				settings.setSubscriberId(tm.getSubscriberId());
				settings.setDeviceId(tm.getDeviceId());
			}

			// Base URL and scheme are stored separately, so callers combine them with the CGI
			// paths themselves.
			settings.setBaseUrl(getBaseUrl(context));

			settings.setBaseScheme(getBaseScheme(context));
			
			// Each CGI path comes from its string resource.
			settings.setLogoutCgi(context.getApplicationContext().getString(R.string.logout_cgi));
			
			settings.setLoginCgi(context.getApplicationContext().getString(R.string.login_cgi));
			
			settings.setLiveCgi(context.getApplicationContext().getString(R.string.live_cgi));
			
			settings.setDeviceCgi(context.getApplicationContext().getString(R.string.device_cgi));
			
			settings.setPtzCgi(context.getApplicationContext().getString(R.string.ptz_cgi));
			
			settings.setDisplaySizeCgi(context.getApplicationContext().getString(R.string.display_size_cgi));
		}
		
		
	}
	
	/**
	* デバイス情報を取得.
	* @return Device Information
	*/
	public static DeviceInfo getSettings() {
		// Returns the shared instance itself; before configure runs, its fields hold whatever a
		// fresh DeviceInfo starts with.
		return settings;
	}
	
	/**
	* 保存された設定を読み込みます.
	* @return 読み込んだ設定
	*/
	public static DisplaySettings loadDisplaySettings(final Context context) {
		// A new DisplayPreferences is built on every call, so nothing is cached between load and
		// save.
		DisplayPreferences pref = new DisplayPreferences(context);
		return pref.load();
	}
	
	/**
	* {@link SharedPreferences}を取得します。.
	* @param context 実行中のContext
	* @return SharedPreferences
	*/
	public static SharedPreferences getPreferences(final Context context) {
		// Uses the application context so the preferences file "appInfo" is the same whichever
		// Activity calls this.
		return context.getApplicationContext().getSharedPreferences("appInfo",Context.MODE_PRIVATE);
	}
	
	/**
	* パッケージ名を取得します。.
	* @param context 実行中のContext
	* @return パッケージ名
	*/
	public static String getPackageName(final Context context) {
		return context.getApplicationContext().getPackageName();
	}
	
	/**
	* アプリケーションで使用するディレクトリのパスを取得します。
	* @param context {@link Context}
	* @return アプリケーションで使用するディレクトリのパスを取得します。
	*/
	public static String getDataDirPath(final Context context) {
		// The path is built by string concatenation, e.g. package "a.b" gives "/data/data/a.b".
		return "/data/data/" + getPackageName(context);
	}
	
	/**
	* Base Scheme取得 .
	* @return Base Scheme
	*/
	private static String getBaseScheme(final Context context) {
		return context.getApplicationContext().getString(R.string.base_scheme);
	}
	
	/**
	* Base URL取得 .
	* @return Base URL
	*/
	private static String getBaseUrl(final Context context) {
		return context.getApplicationContext().getString(R.string.base_url);
	}
	
	/**
	* {@link SQLiteDatabase}から、データベースを取得します。.
	* @param context 実行中のContext
	* @return {@link SQLiteDatabase}
	*/
	public static SQLiteDatabase getDatabase(final Context context) {
		// Each call creates a new DatabaseHelper and asks it for a writable database.
		return new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
	}
	
	/**
	* DP算出 .
	* @param context 実行中のContext
	* @return int
	*/
	public static final int getScaledDensityPx(final Context context) {
		
        // Converts a fixed 25 dp into physical pixels using the default display's density.
        DisplayMetrics metrics = new DisplayMetrics();
        
        //定数
        final float DEFAULT_SCALED_DENSITY = 25.0F;
        
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getMetrics(metrics);
        // Rounds up, e.g. density 1.5 gives 37.5, returned as 38; density 2.0 gives exactly 50.
        int pix = (int)Math.ceil(DEFAULT_SCALED_DENSITY * metrics.density);

        
		return pix;
	}
	
	/**
	* Baseのユーザーエージェントを取得します。.
	* @return ユーザーエージェント
	*/
	private static String getUserAgent(final Context context) {
		return context.getApplicationContext().getString(R.string.base_user_agent);
		
	}
	
	/**
	* バージョン名を取得します。.
	* @return バージョン名。取得できない場合は""
	*/
	public static String getVersionName(final Context context) {
		// バージョン名をマニフェストから取得
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String packageName = getPackageName(context);
		// Starts as "" so a missing package still returns an empty string rather than failing.
		String versionName = "";
		PackageInfo info = null;
	    try {
	    	info = pm.getPackageInfo(packageName, 0);
	    	versionName = info.versionName;
	    } catch (PackageManager.NameNotFoundException ex) {
	    	versionName = "";
	    }
	    return versionName;
	}
	
	/**
	* デバッグモードかどうかを返します。.
	* @return デバッグモードの場合はtrue
	*/
	public static boolean isDebuggable() {
		// Starts as true, so DebugLog writes output until updateDebuggable has run and possibly
		// cleared it.
		return debuggable;
	}
	
	/**
	* 設定の保存.
	*/
	public static void saveDisplaySettings(Context context, DisplaySettings info) {
		DisplayPreferences pref = new DisplayPreferences(context);
		pref.save(info);
	}
	
	/**
	* デバッグモードかどうかを更新します。.
	*/
	public static void updateDebuggable(final Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			// A failed lookup of the app's own package falls back to non-debug mode.
			appInfo = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			debuggable = false;
			return;
		}
		// Tests only the FLAG_DEBUGGABLE bit, so other flag bits do not affect the result.
		if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE){
			debuggable = true;
		} else {
			debuggable = false;
		}
	}
}
