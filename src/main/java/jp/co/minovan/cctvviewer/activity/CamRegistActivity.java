/*
 * Form screen that adds a camera, or edits the one whose code arrives as the CAMERA_CODE extra.
 * onCreate loads that record, or leaves camera null for a new entry, builds a CameraRegisterView
 * from it, and connects Cancel to finish and Done to submitListener. submitListener validates the
 * input, picks a camera code and list order, copies the form fields into a CameraInfo, saves it
 * and closes the screen. The saving flag blocks repeat submits; it is reset when the camera limit
 * is reached and by errorDismissListener when an error dialog is dismissed.
 */
package jp.co.minovan.cctvviewer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.camera.list.CameraRegisterView;
import app.model.CameraInfo;
import app.storage.CameraInfoDao;
import app.support.DialogHelper;
import app.support.StringUtils;
import app.ui.base.BaseActivity;
import app.ui.base.DataAccess;

import java.util.HashMap;
import java.util.Map;

import jp.co.minovan.cctvviewer.R;

/**
 * 編集画面のためのActivityの実装。
 */
public class CamRegistActivity
	extends BaseActivity
{
	//==================================================
	//フィールド（private)
	//==================================================
	/** カメラの情報 */
	private CameraInfo camera;
	/**
	 * 入力フォーム。
	 */
	private CameraRegisterView form;
	/** 登録処理を実行済みかを示すフラグ。 */
	private boolean saving = false;

	// リスナー群
	private View.OnClickListener submitListener = new View.OnClickListener()
	{
		// Together with the saving flag, this lets only one save run per tap sequence.
		public synchronized void onClick(View view)
		{
			// 登録ボタン押下時処理
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			if (! saving)
			{
				// If validation fails, saving stays true until the error dialog's
				// errorDismissListener clears it.
				saving = true;
				if (! validateForm())
				{
					return;
				}
				CameraInfo camaraInfoEntity = new CameraInfo();
				CameraInfoDao camaraInfoDao = new CameraInfoDao(CamRegistActivity.this);

				if (camera != null)
				{
					camaraInfoEntity.setCameraCode(camera.getCameraCode());
				}
				else
				{
					// A new camera's code is the current time as text.
					camaraInfoEntity.setCameraCode(StringUtils.currentTimeMillisText());
				}
				// 新規登録の場合は登録件数の上限をチェック
				if (camaraInfoDao.find(camaraInfoEntity) == null)
				{
					// Once 64 cameras are stored, a new one is refused with a notice, and saving
					// is reset so the user can try again.
					if (camaraInfoDao.countCameras()>=64)
					{
						DialogHelper.showNoticeDialog(CamRegistActivity.this,
							R.array.M004_001,
							errorDismissListener);
						saving = false;
						camaraInfoDao.init();
						return;
					}
					// New cameras go to the end of the list: if the largest order is 5, this one
					// gets 6.
					camaraInfoEntity.setListOrder(camaraInfoDao.getMaxListOrder()+1);
				}
				else
				{
					// 編集の場合は更新前のデータで移動しない
					camaraInfoEntity.setListOrder(camera.getListOrder());
				}

				camaraInfoEntity.setTitle(form.getTitleText());
				camaraInfoEntity.setIpAddress(form.getIpAddressText());
				camaraInfoEntity.setWebPort(form.getWebPortText());
				camaraInfoEntity.setDisplaySize(form.getDisplaySize());
				camaraInfoEntity.setUserName(form.getUsernameText());
				// The password is kept only when the save-password box is on; otherwise null is
				// stored.
				camaraInfoEntity.setSavePassword(form.isSavePassword());
				if (form.isSavePassword())
				{
					camaraInfoEntity.setPassword(form.getPasswordText());
				}
				else
				{
					camaraInfoEntity.setPassword(null);
				}
				camaraInfoDao.save(camaraInfoEntity);
				camaraInfoDao.init();
				// Closing the screen returns to the list, whose onResume reloads the saved data.
				finish();
				// メモリ解放
				System.gc();
			}
		}
	};

	private DialogInterface.OnClickListener errorDismissListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			saving = false;
		}
	};

	//==================================================
	//メソッド(private)
	//==================================================
	/**
	 * フォームの内容を検証する。
	 * @return 検証結果の真偽値。検証で失敗するようなことがあれば、そのタイミングでダイアログを表示する。
	 */
	private boolean validateForm()
	{
		// Each failing field adds its label on a new line. The message array's first entry becomes
		// the dialog title and its second entry goes in front of the labels.
		StringBuilder builder = new StringBuilder();
		boolean valid = true;
		String newline = System.getProperty("line.separator");
		// 入力内容検証
		if (! isValidTitle(form.getTitleText()))
		{
			builder.append(DialogHelper.getTextWithNewlines(this, R.string.lbl_cam_regist_title) + newline);
			valid = false;
		}

		if (! isValidIpAddress(form.getIpAddressText()))
		{
			builder.append(DialogHelper.getTextWithNewlines(this, R.string.lbl_cam_regist_ip_address) + newline);
			valid = false;
		}

		if (! isValidWebPort(form.getWebPortText()))
		{
			builder.append(DialogHelper.getTextWithNewlines(this, R.string.lbl_cam_regist_web_port) + newline);
			valid = false;
		}

		if (! isValidUsername(form.getUsernameText()))
		{
			builder.append(DialogHelper.getTextWithNewlines(this, R.string.lbl_cam_regist_username) + newline);
			valid = false;
		}

		// The password is checked only when it is to be saved.
		if (form.isSavePassword())
		{
			if (! isValidPassword(form.getPasswordText()))
			{
				builder.append(DialogHelper.getTextWithNewlines(this, R.string.lbl_cam_regist_password) + newline);
				valid = false;
			}
		}

		if (! valid)
		{
			Map<String ,String > map = new HashMap<String,String>();
			String[] strings = DialogHelper.getTextArrayWithNewlines(this, R.array.M004_002);
			if(strings.length > 1)
			{
				map.put("Title", strings[0]);
			}
			builder.insert(0,strings[1]);
			map.put("Text", builder.toString());
			DialogHelper.showMapDialog(this, map, errorDismissListener);
		}
		return valid;
	}

	/**
	 * タイトルの入力内容が正しいかを検証する。
	 * @param title 文字列。
	 * @return 真偽値。
	 */
	public boolean isValidTitle(String title)
	{
		// Counts display width: ASCII up to '~', the two symbols listed and the half-width
		// katakana range count 1, and any other character counts 2. For example, "Cam1" counts 4,
		// while nine full-width characters count 18 and fail. An empty title counts 0 and also
		// fails.
		int count = 0;
		for (int i = 0; i < title.length(); i++)
		{
			char c = title.charAt(i);
			if (c <= '~' || c == '¥' || c == '‾' || ('｡' <= c && c <= 'ﾟ'))
			{
				count++;
			}
			else
			{
				count += 2;
			}
		}
		return 1 <= count && count <= 16;
	}

	/**
	 * IPアドレスの入力内容が正しいかを検証する。
	 * @param ipAddress 文字列。
	 * @return 真偽値。
	 */
	public boolean isValidIpAddress(String ipAddress)
	{
		// Allows up to 64 characters from the pattern's class of letters, digits and the listed
		// punctuation, so both dotted addresses and host names pass. An empty string fails the +
		// quantifier.
		if (ipAddress.length() > 64)
		{
			return false;
		}
		if (!ipAddress.matches("^[0-9a-zA-Z-.]+$"))
		{
			return false;
		}
		return true;
	}

	/**
	 * Webポートの入力内容が正しいかを検証する。
	 * @param webPort 数値。
	 * @return 真偽値。
	 */
	public boolean isValidWebPort(int webPort)
	{
		// The whole 0 to 65535 range passes, including 0.
		return (webPort >= 0 && webPort <= 65535);
	}

	/**
	 * ユーザ名の入力内容が正しいかを検証する。
	 * @param username 文字列。
	 * @return 真偽値。
	 */
	public boolean isValidUsername(String username)
	{
		// Requires 6 to 16 characters, all ASCII letters or digits; the password uses the same
		// rule.
		if (6 <= username.length() && username.length() <= 16)
		{
			if (! username.matches("^[0-9a-zA-Z]+$"))
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * パスワードの入力内容が正しいかを検証する。
	 * @param password 文字列。
	 * @return 真偽値。
	 */
	public boolean isValidPassword(String password)
	{
		if (6 <= password.length() && password.length() <= 16)
		{
			if (! password.matches("^[0-9a-zA-Z]+$"))
			{
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 処理開始
		Intent intent = getIntent();
		String cameraCode = intent.getStringExtra("CAMERA_CODE");
		// 編集か否かを判定
		if (! StringUtils.isEmpty(cameraCode))
		{
			camera = new CameraInfo();
			camera.setCameraCode(cameraCode);
			DataAccess<CameraInfo> dao = new CameraInfoDao(this);
			// If the record is missing, an OK dialog is shown and camera stays null, so the form
			// and the submit treat the entry as a new camera.
			camera = dao.find(camera);
			if (camera == null)
			{
				DialogHelper.showOkDialog(this, R.array.M999_002, errorDismissListener); 
			}
			dao.init();

		}
		else
		{
			camera = null;
		}
		form = new CameraRegisterView(this, camera);
		form.setId(2082302);
		addView(form);
		// Cancel uses BaseActivity's finish listener, so it closes the screen without saving.
		form.setCancelClickListener(getFinishListener());
		form.setDoneClickListener(submitListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
