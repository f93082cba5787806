/*
 * Lets the user reorder, delete and open saved cameras, with the list in panel two and the
 * navigation bar in panel four. onCreate takes the sortable list and its adapter from a
 * CameraListView and connects the edit, add, row, drag and dialog listeners. onResume reloads the
 * list, so changes made on the registration screen appear on return. A drag moves rows in the
 * adapter and, when it ends, every row is saved with a list order equal to its position plus one.
 * Deletion confirmed in the adapter's dialog removes the pending camera from storage and from the
 * list, and closes the screen when no rows remain.
 */
package jp.co.minovan.cctvviewer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.camera.list.CameraListView;
import app.camera.list2.CamListAdapter;
import app.camera.list2.CameraItem;
import app.camera.list2.NavigationBar;
import app.display.DisplaySizes;
import app.model.CameraInfo;
import app.navigation.ActivityNavigator;
import app.storage.CameraInfoDao;
import app.ui.base.DataAccess;
import app.ui.base.SplitLayoutActivity;
import app.widget.SortableListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 編集画面のためのActivityの実装。
 */
public class CamEditListActivity
	extends SplitLayoutActivity
{
	private CameraListView listLayout;
	private CamListAdapter cameraAdapter;
	private SortableListView sortableListView;
	/**
	 * Index of the row being dragged, or -1 after a drag ends.
	 */
	int dragPosition;

	/**
	 * 「編集」ボタン押下時の処理を行うリスナー。
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// The edit button closes this screen rather than opening a new one.
			finish();
			// メモリ解放
			System.gc();
		}
	};

	/**
	 * 「新規カメラを追加する」ボタン押下時の処理を行うリスナー。
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// No CAMERA_CODE extra is passed, so the registration screen treats the entry as a new
			// camera.
			ActivityNavigator.getInstance().launch(CamEditListActivity.this, CamRegistActivity.class);
		}
	};

	/**
	 * リストのアイテム押下時の処理を行うリスナー。
	 */
	private AdapterView.OnItemClickListener rowClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			CameraItem camera = (CameraItem) adapterView.getItemAtPosition(position);
			Map<String, Object> params = new HashMap<String, Object>();
			// The code lets the registration screen load this camera and open in edit mode.
			params.put("CAMERA_CODE", camera.getCameraCode());
			ActivityNavigator.getInstance().launchWithExtras(CamEditListActivity.this, CamRegistActivity.class, params);
		}
	};

	private SortableListView.DragListener dragListener = new SortableListView.DragListener()
	{
		public int onDrag(int from, int to)
		{
			// from is the row's current index and to its target. A negative index or an unchanged
			// position returns from, so the row stays where it is.
			if (from >= 0 && to >= 0 && from != to)
			{
				if (from < to || from > to)
				{
					// The item is read before removal because removing shifts later rows. For
					// example, with from=2 and to=4 the item ends up at index 4 of the new list.
					CameraItem tmp = cameraAdapter.getItem(from);
					cameraAdapter.remove(cameraAdapter.getItem(from));
					cameraAdapter.insert(tmp, to);
				}
				// Keeps dragPosition on the moved row so the redraw marks it at its new index.
				dragPosition = to;
				sortableListView.invalidateViews();
				return to;
			}
			else
			{
				return from;
			}
		}

		public int onDragStart(int position)
		{
			// The redraw shows the row that has just been picked up.
			dragPosition = position;
			sortableListView.invalidateViews();
			return position;
		};

		public boolean onDragEnd(int oldPosition, int newPosition)
		{
			dragPosition = -1;
			sortableListView.invalidateViews();

			// 修正後、保存
			if (cameraAdapter.getCount()>0)
			{
				// One entity is reused for every row; each field, the password included, is
				// overwritten on each pass, so no value carries over from the previous row.
				CameraInfo camaraInfoEntity = new CameraInfo();
				DataAccess<CameraInfo> camaraInfoDao = new CameraInfoDao(CamEditListActivity.this);
				for (int i = 0; i < cameraAdapter.getCount(); i++)
				{
					camaraInfoEntity.setCameraCode(cameraAdapter.getItem(i).getCameraCode());
					// Order is position plus one, so rows at 0, 1 and 2 are stored with orders 1,
					// 2 and 3.
					camaraInfoEntity.setListOrder(i + 1);
					camaraInfoEntity.setTitle(cameraAdapter.getItem(i).getTitle());
					camaraInfoEntity.setIpAddress(cameraAdapter.getItem(i).getIpAddress());
					camaraInfoEntity.setWebPort(cameraAdapter.getItem(i).getWebPort());
					camaraInfoEntity.setDisplaySize(cameraAdapter.getItem(i).getDisplaySize());
					camaraInfoEntity.setUserName(cameraAdapter.getItem(i).getUserName());
					camaraInfoEntity.setSavePasswordFlag(cameraAdapter.getItem(i).getSavePassword());

					// The password is stored only when the save-password flag is 1; otherwise null
					// is saved.
					if(cameraAdapter.getItem(i).getSavePassword() == 1)
					{
						camaraInfoEntity.setPassword(cameraAdapter.getItem(i).getUserPassword());
					}
					else
					{
						camaraInfoEntity.setPassword(null);
					}
					camaraInfoDao.save(camaraInfoEntity);
				}
				// init is called once, after all rows are saved, as the other screens here do
				// after their DAO calls.
				camaraInfoDao.init();
			}
			return super.onDragEnd(oldPosition, newPosition);
		};
	};

	private DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// 削除時処理
			if (cameraAdapter.size()>0)
			{
				// 画面上のリストから対象の項目を削除
				CameraInfo camaraInfoEntity = new CameraInfo();
				DataAccess<CameraInfo> camaraInfoDao = new CameraInfoDao(CamEditListActivity.this);
				for (int i = 0; i < cameraAdapter.size(); i++)
				{
					camaraInfoEntity.setCameraCode(cameraAdapter.getCamera(i).getCameraCode());
					// The camera is deleted and its row removed only if its record is still found
					// in storage.
					if (camaraInfoDao.find(camaraInfoEntity) != null)
					{
						camaraInfoDao.delete(camaraInfoEntity);
						// Removes the row holding the same CameraItem object that the delete tap
						// stored.
						cameraAdapter.remove(cameraAdapter.getCamera(i));
						cameraAdapter.notifyDataSetChanged();
					}

				}
				camaraInfoDao.init();
			}
			// 全て削除した場合は一つ前の画面に戻る。
			if (cameraAdapter.getCount() <= 0)
			{
				finish();
				// メモリ解放
				System.gc();
			}
			// Clearing the flag lets the next delete tap open the dialog again.
			cameraAdapter.setDeleting(false);
		}
	};

	private DialogInterface.OnClickListener cancelDeleteListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// Cancelling leaves the list unchanged and only clears the flag.
			cameraAdapter.setDeleting(false);
		}
	};

	private DialogInterface.OnClickListener noopDialogListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPanelOneHeight(0);
		// Panel two takes DISPLAY_WIDTH_LARGE minus 74 and panel four takes 74, so the two panels
		// together equal DISPLAY_WIDTH_LARGE.
		setPanelTwoHeight(DisplaySizes.DISPLAY_WIDTH_LARGE - 74);
		setPanelThreeHeight(0);
		setPanelFourHeight(74);
		listLayout = new CameraListView(this);
		addToPanelTwo(listLayout);
		sortableListView = listLayout.getCctvSortableListView();
		cameraAdapter = listLayout.getCamArrayAdapter();
		// Both dialog listeners are set here, before the list can show a delete icon to tap.
		cameraAdapter.setPositiveListener(confirmDeleteListener);
		cameraAdapter.setNegativeListener(cancelDeleteListener);
		listLayout.setEditClickListener(editClickListener);
		listLayout.setAddClickListener(addClickListener);
		listLayout.setSortableListViewDragListener(dragListener);
		listLayout.setRowOnItemClickListener(rowClickListener);
		listLayout.setDialogClickListener(noopDialogListener);

		// NavigationBarの設定
		NavigationBar navBar = new NavigationBar(this, this, 0);
		addToPanelFour(navBar);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume also runs after returning from the registration screen, which
		// saves and finishes on submit.
		refreshList();
	}

	/**
	 * リストを更新する。
	 */
	public void refreshList()
	{
		listLayout.reload();
	}

}
