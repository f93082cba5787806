/*
 * Info screen: panel two holds an InfoView and panel four holds the navigation bar with the info
 * button selected. The panel heights match the other bar screens, so the bar keeps its 74-unit
 * height.
 */
package jp.co.minovan.cctvviewer.activity;

import android.os.Bundle;

import app.camera.list.InfoView;
import app.camera.list2.NavigationBar;
import app.display.DisplaySizes;
import app.ui.base.SplitLayoutActivity;

/**
 * 情報画面のためのActivityの実装。
 */
public class InfoActivity
	extends SplitLayoutActivity
{
	private InfoView infoView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPanelOneHeight(0);
		setPanelTwoHeight(DisplaySizes.DISPLAY_WIDTH_LARGE - 74);
		setPanelThreeHeight(0);
		setPanelFourHeight(74);
		infoView = new InfoView(this);
		addToPanelTwo(infoView);

		// NavigationBarの設定
		NavigationBar navBar = new NavigationBar(this, this, 2);
		addToPanelFour(navBar);

	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
