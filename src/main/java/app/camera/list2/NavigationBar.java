/*
 * A black bar of three image buttons side by side that switches between the camera list, guide and
 * info screens. The constructor puts a horizontal row of buttons inside a vertical layout, gives
 * each button normal and pressed images and a default listener, and marks the button at index 0, 1
 * or 2 as selected; any other index selects none. Each default listener calls navigateTo, which
 * opens the target screen with a returnTop flag and then finishes the activity passed in. The
 * public setters replace a button's default listener.
 */
package app.camera.list2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.navigation.ActivityNavigator;
import app.ui.base.ScaledFrameLayout;
import app.widget.ControlButton;

import java.util.HashMap;
import java.util.Map;

import jp.co.minovan.cctvviewer.R;
import jp.co.minovan.cctvviewer.activity.GuideActivity;
import jp.co.minovan.cctvviewer.activity.InfoActivity;
import jp.co.minovan.cctvviewer.activity.TopActivity;

/**
 * 画面下部に表示するナビゲーションバー。
 */
public class NavigationBar
	extends ScaledFrameLayout
{
	//メンバ
	private ControlButton topButton;
	private ControlButton guideButton;
	private ControlButton infoButton;

	/**
	 * Both are assigned at the end of the constructor and read only when a button is clicked, by
	 * which time they are set.
	 */
	private Context context;
	private Activity activity;

	/**
	 * The three default listeners differ only in the target activity handed to navigateTo.
	 */
	private OnClickListener topListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			navigateTo(TopActivity.class);
		}
	};
	private OnClickListener guideListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			navigateTo(GuideActivity.class);
		}
	};
	private OnClickListener infoListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			navigateTo(InfoActivity.class);
		}
	};

	/**
	 * コンストラクタ。
	 * @param context コンテキスト。
	 * @param activity 遷移時に終了するActivity。
	 * @param index 選択状態にするボタンの番号。
	 */
	public NavigationBar(Context context, Activity activity, int index)
	{
		super(context);
		this.setBackgroundColor(Color.BLACK);

		LinearLayout mainLayout = new LinearLayout(context);
		LinearLayout subLayout = new LinearLayout(context);
		// The sub-layout keeps LinearLayout's default horizontal orientation, so the buttons sit
		// left to right in the order they are added.
		mainLayout.addView(subLayout);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		topButton = new ControlButton(context);
		guideButton = new ControlButton(context);
		infoButton = new ControlButton(context);

		subLayout.addView(topButton, getButtonSizeParam());
		subLayout.addView(guideButton, getButtonSizeParam());
		subLayout.addView(infoButton, getButtonSizeParam());

		topButton.setImage(R.drawable.c001_btn_camera);
		topButton.setPressedImage(R.drawable.c001_btn_camera_r);
		topButton.setSelectedClick(true);
		this.setTopClickListener(topListener);

		guideButton.setImage(R.drawable.c001_btn_guide);
		guideButton.setPressedImage(R.drawable.c001_btn_guide_r);
		this.setGuideClickListener(guideListener);

		infoButton.setImage(R.drawable.c001_btn_info);
		infoButton.setPressedImage(R.drawable.c001_btn_info_r);
		this.setInfoClickListener(infoListener);

		// Index 0 selects the top button, 1 the guide button and 2 the info button. The screens
		// pass 0, 1 and 2 for the camera list, guide and info.
		switch (index)
		{
		case 0:
			topButton.setSelected(true);
			break;
		case 1:
			guideButton.setSelected(true);
			break;
		case 2:
			infoButton.setSelected(true);
			break;
		default:
			break;
		}

		this.addView(mainLayout);

		this.context = context;
		this.activity = activity;

	}

	/**
	 * ボタンのサイズ指定。
	 * @return ボタンのサイズ。
	 */
	private ViewGroup.LayoutParams getButtonSizeParam()
	{
		// 160 by 74 units per button; 74 matches the panel-four height the screens reserve for
		// this bar.
		return this.createLayoutParams(160, 74);
	}

	/**
	 * 指定された画面へ遷移し、現在のActivityを終了する。
	 */
	private void navigateTo(Class<?> clazz)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// Every target gets returnTop set to "1", whichever button was pressed.
		params.put("returnTop", "1");

		ActivityNavigator.getInstance().launchActivity(context, clazz, params, true, -1);
		// With a null activity the new screen is launched but the current one stays open.
		if (this.activity != null)
		{
			activity.finish();
		}
	}

	/**
	 * Guideボタンに設定するリスナーを登録する。
	 * @param listener クリックイベントのリスナー。
	 */
	public void setGuideClickListener(OnClickListener listener)
	{
		guideButton.setOnClickListener(listener);
	}
	/**
	 * Infoボタンに設定するリスナーを登録する。
	 * @param listener クリックイベントのリスナー。
	 */
	public void setInfoClickListener(OnClickListener listener)
	{
		infoButton.setOnClickListener(listener);
	}
	/**
	 * Topボタンに設定するリスナーを登録する。
	 * @param listener クリックイベントのリスナー。
	 */
	public void setTopClickListener(OnClickListener listener)
	{
		this.topButton.setOnClickListener(listener);
	}
}
