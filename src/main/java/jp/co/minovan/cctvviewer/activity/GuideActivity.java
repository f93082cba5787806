/*
 * Guide screen: panel two holds a GuideView and panel four holds the navigation bar with the guide
 * button selected. The manual is loaded in onResume, not onCreate, so it is loaded again each time
 * the screen returns to the foreground.
 */
package jp.co.minovan.cctvviewer.activity;

import android.os.Bundle;

import app.camera.list.GuideView;
import app.camera.list2.NavigationBar;
import app.display.DisplaySizes;
import app.ui.base.SplitLayoutActivity;

/**
 * 操作説明画面のためのActivityの実装。
 */
public class GuideActivity
	extends SplitLayoutActivity
{

	private GuideView guideView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPanelOneHeight(0);
		setPanelTwoHeight(DisplaySizes.DISPLAY_WIDTH_LARGE - 74);
		setPanelThreeHeight(0);
		setPanelFourHeight(74);
		guideView = new GuideView(this);
		addToPanelTwo(guideView);

		// NavigationBarの設定
		NavigationBar navBar = new NavigationBar(this, this, 1);
		addToPanelFour(navBar);

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		guideView.loadManual();
	}

}
