package app.camera.list2;

import android.content.Context;

import app.ui.base.ScaledFrameLayout;

/**
 * カメラのリスト表示のためのデータを保持するクラス。
 */
public class CameraItem
	extends ScaledFrameLayout
{
	//==================================================
	//フィールド（private)
	//==================================================
	/** カメラコード */
	private String cameraCode;
	/** リストの順番　*/
	private int listOrder;
	/** タイトル */
	private String title;
	/** IPアドレス */
	private String ipAddress;
	/** ポート */
	private int webPort;
	/** 表示サイズ */
	private int displaySize;
	/** ユーザ名 */
	private String userName;
	/** パスワード保存有無 */
	private int savePassword;
	/** パスワード */
	private String userPassword;

	//==================================================
	//コンストラクタ
	//==================================================
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public CameraItem(Context context)
	{
		// Fields start at Java defaults: strings are null and numbers are 0. isSavePassword is
		// false until setSavePassword(1).
		super(context);
	}

	/**
	 * Only the value 1 means the password is saved. 0 or any other value reads as false.
	 */
	public boolean isSavePassword()
	{
		return this.savePassword == 1;
	}

	//==================================================
	//ゲッター
	//==================================================
	/**
	 * cameraCodeを取得する
	 * 
	 * @return cameraCode
	 */
	public String getCameraCode()
	{
		return cameraCode;
	}

	/**
	 * 表示サイズを取得する
	 * 
	 * @return displaySize
	 */
	public int getDisplaySize()
	{
		return displaySize;
	}

	/**
	 * IPアドレスを取得する。
	 * @return IPアドレスの文字列。
	 */
	public String getIpAddress()
	{
		return ipAddress;
	}

	/**
	 * listOrderを取得する
	 * 
	 * @return listOrder
	 */
	public int getListOrder()
	{
		// CamEditListActivity rewrites this as the 1-based row position after a drag, e.g. the
		// third row becomes 3.
		return listOrder;
	}

	/**
	 * パスワードの保存情報を取得する
	 * 
	 * @return savePassword
	 */
	public int getSavePassword()
	{
		// Raw flag. Callers compare it with 1, the same rule as isSavePassword.
		return savePassword;
	}

	/**
	 * titleを取得する
	 * 
	 * @return title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * ユーザ名を取得する
	 * 
	 * @return userName
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * パスワードを取得する
	 * 
	 * @return userPassword
	 */
	public String getUserPassword()
	{
		// May hold a value whatever the save flag says. CamEditListActivity stores it only when
		// the flag is 1.
		return userPassword;
	}

	/**
	 * Webポートを取得する
	 * 
	 * @return webPort
	 */
	public int getWebPort()
	{
		// No range check here. CamRegistActivity accepts only 0 to 65535.
		return webPort;
	}

	//==================================================
	//セッター
	//==================================================
	/**
	 * cameraCodeを設定する
	 * 
	 * @param cameraCode
	 *            設定 cameraCode
	 */
	public void setCameraCode(String cameraCode)
	{
		this.cameraCode = cameraCode;
	}

	/**
	 * 表示サイズを設定する
	 * 
	 * @param displaySize
	 *            表示サイズ
	 */
	public void setDisplaySize(int displaySize)
	{
		this.displaySize = displaySize;
	}

	/**
	 * IPアドレスを設定する。
	 * @param ipAddress IPアドレスの文字列。
	 */
	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	/**
	 * listOrderを設定する
	 * 
	 * @param listOrder
	 *            リストの順番
	 */
	public void setListOrder(int listOrder)
	{
		this.listOrder = listOrder;
	}

	/**
	 * パスワードの保存情報を設定する
	 * 
	 * @param savePassword
	 *            パスワードの保存情報
	 */
	public void setSavePassword(int savePassword)
	{
		this.savePassword = savePassword;
	}

	/**
	 * titleを設定する
	 * 
	 * @param title
	 *            タイトル
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * ユーザ名を設定する
	 * 
	 * @param userName
	 *            ユーザ名
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * パスワードを設定する
	 * 
	 * @param userPassword
	 *            パスワード
	 */
	public void setUserPassword(String userPassword)
	{
		this.userPassword = userPassword;
	}

	/**
	 * Webポートを設定する
	 * 
	 * @param webPort
	 *            Webポート
	 */
	public void setWebPort(int webPort)
	{
		this.webPort = webPort;
	}
}
