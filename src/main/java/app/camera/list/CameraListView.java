/*
 * Builds a camera list screen: a header bar with an edit button, a centred title and an add button
 * sits above a sortable list, which is filled from stored camera records. loadMore reads up to 64
 * records starting at offset through CameraInfoDao, wraps each one in a CameraItem for
 * CamListAdapter and advances offset. reload clears the adapter and starts again from zero. The
 * owner supplies the listeners for the buttons, rows, dragging and the error dialog through
 * setters, and the dialog uses whatever listener is set when a load fails.
 */
package app.camera.list;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.display.DisplaySizes;
import app.model.CameraInfo;
import app.model.DisplaySettings;
import app.storage.CameraInfoDao;
import app.support.DialogHelper;
import app.camera.list2.CamListAdapter;
import app.camera.list2.CameraItem;
import app.ui.base.ScaledFrameLayout;
import app.widget.ControlButton;
import app.widget.SortableListView;
import app.widget.TitleTextView;

import java.util.List;

import jp.co.minovan.cctvviewer.R;

public class CameraListView extends ScaledFrameLayout {
	private ControlButton addButton;
	private ControlButton editButton;
	private SortableListView listView;
	private CamListAdapter camAdapter;
	/**
	 * Count of records already loaded; the next page is queried from here, and reaching 64 hides
	 * the add button.
	 */
	private int offset;
	private DialogInterface.OnClickListener dialogListener;
	private DisplaySettings appInfoDto;

	/**
	 * List height is the large display width less the 68 used by the header bar and a further 74.
	 */
	private static final int LIST_HEIGHT = DisplaySizes.DISPLAY_WIDTH_LARGE
			- 68 - 74;

	public CameraListView(Context context) {
		super(context);

		LinearLayout topView = new LinearLayout(context);
		LinearLayout bar = new LinearLayout(context);
		LinearLayout body = new LinearLayout(context);
		topView.addView(bar);
		topView.addView(body);
		topView.setOrientation(LinearLayout.VERTICAL);

		// bar
		{
			bar.setBackgroundResource(R.drawable.c999_bar_header);
			bar.setLayoutParams(createLayoutParams(480, 68));
			bar.setGravity(Gravity.CENTER_VERTICAL);

			editButton = new ControlButton(context);
			addButton = new ControlButton(context);

			// -- 編集
			editButton.setImage(R.drawable.c001_btn_comp);
			editButton.setPressedImage(R.drawable.c001_btn_comp);
			bar.addView(editButton, createLayoutParams(72, 46));

			// -- タイトル
			TitleTextView titleTextView = new TitleTextView(context);
			titleTextView.setText(R.string.lbl_top_header_title);
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setTextSize(28);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Weight 1 gives the title container all the width the two fixed-size buttons leave,
			// so the title stays centred between them.
			llParams.weight = 1;
			linearLayout.setLayoutParams(llParams);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.addView(titleTextView);
			bar.addView(linearLayout);

			// -- 追加
			addButton.setImage(R.drawable.c001_btn_plus);
			addButton.setPressedImage(R.drawable.c001_btn_plus);
			bar.addView(addButton, createLayoutParams(49, 46));
		}

		// body
		{
			camAdapter = new CamListAdapter(context, R.layout.camera_edit_item);
			camAdapter.clear();

			listView = new SortableListView(context);
			// Must stay unique in this layout, because findViewById returns the first view it
			// finds with the id.
			listView.setId(1);  // setRowOnItemClickListenerで参照するID.
			listView.setBackgroundColor(Color.WHITE);
			listView.setScrollingCacheEnabled(false);
			listView.setAdapter(camAdapter);
			listView.setBackgroundResource(R.drawable.c999_list_bg);
			listView.setDividerHeight(0);
			listView.setSortable(true);

			// ---- 画面本体
			body.addView(listView,
					createLayoutParams(480, LIST_HEIGHT));

		}

		setScaledPaddingAll(bar, 15, 0, 15, 0);
		addView(topView);
	}

	/**
	 * Appends one blank row for each step offset is below zero; when offset is zero or more it
	 * adds nothing.
	 */
	private void fillEmptyRows() {
		if (offset < 0) {
			for (int i = offset; i < 0; i++) {
				addEmptyRow();
			}
		}
	}

	private void addEmptyRow() {
		CameraItem cameraInfoEdit = new CameraItem(
				getContext());
		cameraInfoEdit.setCameraCode("");
		cameraInfoEdit.setListOrder(99);
		cameraInfoEdit.setTitle("");
		cameraInfoEdit.setIpAddress(null);
		cameraInfoEdit.setWebPort(0);
		cameraInfoEdit.setDisplaySize(0);
		cameraInfoEdit.setUserName(null);
		cameraInfoEdit.setUserPassword(null);
		cameraInfoEdit.setSavePassword(0);

		camAdapter.add(cameraInfoEdit);
	}

	/**
	 * Copies every field of the stored record into a new CameraItem; the adapter is not notified
	 * here, so callers refresh once after the whole batch.
	 */
	private void setRowView(CameraInfo c) {
		CameraItem cameraInfoEdit = new CameraItem(
				getContext());
		cameraInfoEdit.setCameraCode(c.getCameraCode());
		cameraInfoEdit.setListOrder(c.getListOrder());
		cameraInfoEdit.setTitle(c.getTitle());
		cameraInfoEdit.setIpAddress(c.getIpAddress());
		cameraInfoEdit.setWebPort(c.getWebPort());
		cameraInfoEdit.setDisplaySize(c.getDisplaySize());
		cameraInfoEdit.setUserName(c.getUserName());
		cameraInfoEdit.setUserPassword(c.getPassword());
		cameraInfoEdit.setSavePassword(c.getSavePassword());

		camAdapter.add(cameraInfoEdit);
	}

	public DisplaySettings getAppInfoDto() {
		return appInfoDto;
	}

	public CamListAdapter getCamArrayAdapter() {
		return camAdapter;
	}

	public SortableListView getCctvSortableListView() {
		return listView;
	}

	public void loadMore() {

		CameraInfoDao dao = new CameraInfoDao(getContext());
		int count = 64;
		// A null list counts as a read failure: blank rows are added and the error dialog is
		// shown, while offset and the add button keep their state.
		List<CameraInfo> list = dao.queryPage(offset, count);
		if (list == null) {
			// 空行追加.
			fillEmptyRows();
			DialogHelper.showOkDialog(getContext(), R.array.M999_002,
					dialogListener);
			return;
		}

		// For example, a first page of 10 records moves offset from 0 to 10 and the add button
		// stays visible; 64 records move it to 64 and the button is hidden.
		offset += list.size();

		int size = list.size();
		for (int i = 0; i < size; i++) {
			CameraInfo temp = list.get(i);
			setRowView(temp);
		}

		// 最大件数に達した場合は追加ボタンは表示しない.
		if (offset >= 64) {
			addButton.setVisibility(View.INVISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}

		// 空行追加.
		fillEmptyRows();

		camAdapter.notifyDataSetChanged();

		dao.init();
	}

	/**
	 * Clearing first is needed, because loadMore on its own would append after the rows already
	 * shown.
	 */
	public void reload() {
		camAdapter.clear();
		offset = 0;
		loadMore();
	}

	public void setAddClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}

	public void setAppInfoDto(DisplaySettings appInfoDto) {
		this.appInfoDto = appInfoDto;
	}

	public void setDialogClickListener(DialogInterface.OnClickListener clickListener) {
		this.dialogListener = clickListener;
	}

	public void setEditClickListener(OnClickListener listener) {
		editButton.setOnClickListener(listener);
	}

	public void setRowOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
		// IDをViewから取得.
		View view = this.findViewById( 1 ) ;
		if( view instanceof ListView ) {
			((ListView)view).setOnItemClickListener( clickListener ) ;
		}
	}

	public void setSortableListViewDragListener(
			SortableListView.DragListener dragListener) {
		listView.setDragListener(dragListener);
	}

}
