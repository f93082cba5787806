/*
 * Shows saved cameras as list rows, each with a bold title and a delete icon, and sends deletion
 * through a confirmation dialog. getView inflates a row or reuses a recycled one, sizes its
 * layouts through the hosting BaseActivity, and binds the delete icon to that row's camera.
 * Tapping delete stores that camera in a separate pending list, sets the deleting flag and shows
 * the dialog with the stored listeners. The owning screen sets those listeners first, reads the
 * pending camera back through size and getCamera, and clears the flag with setDeleting(false).
 */
package app.camera.list2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.DialogHelper;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.minovan.cctvviewer.R;

/**
 * 保存済みカメラのリストにデータを表示してカスタマイズするArrayAdapter。
 */
public class CamListAdapter
	extends ArrayAdapter<CameraItem>
{
	/** レイアウトID。 */
	private int itemLayout;

	/** カメラのリスト。 */
	private List<CameraItem> items;

	/**
	 * Set when a delete icon is tapped and cleared only from outside through setDeleting, so a
	 * second tap cannot open another dialog while one is pending.
	 */
	private boolean deleting = false;

	/**
	 * Handed to the dialog at tap time, so the owner must set both before the first delete tap.
	 */
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener positiveListener;

	/**
	 * コンストラクタ。
	 * @param context アプリケーションのコンテキスト。
	 * @param itemLayout レイアウトID。
	 */
	public CamListAdapter(Context context, int itemLayout)
	{
		super(context, itemLayout);
		this.itemLayout = itemLayout;
		// This list is not the adapter's row data: it holds the pending camera, so it has one
		// entry after a delete tap and none before.
		items = new ArrayList<CameraItem>();
		items.clear();
	}

	//==================================================
	//メソッド（private)
	//==================================================
	/**
	 * パラメタで渡された新しいLayoutParamsを生成する。
	 * @param width 幅。
	 * @param height 高さ。
	 */
	private ViewGroup.LayoutParams buildLayoutParams(int width, int height)
	{
		return ((BaseActivity) this.getContext()).createLayoutParams(width, height);
	}

	/**
	 * カメラのリスト内から、指定されたindex番目のカメラを返す。
	 * @param index Index。
	 * @return カメラの情報。
	 */
	public CameraItem getCamera(int index)
	{
		return items.get(index);
	}

	/**
	 * カスタムの内容を設定したViewを返す。
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 全般
		View v = convertView;
		// Reads ArrayAdapter's own rows, which are separate from the pending list.
		final CameraItem item = getItem(position);
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null parent is passed, so the row is sized only by the layout params set below.
			v = inflater.inflate(itemLayout, null);
		}

		// リスト部
		LinearLayout mainLayout = (LinearLayout)v.findViewById(R.id.list);
		mainLayout.setVisibility(View.VISIBLE);
		if (mainLayout != null && this.getContext() instanceof BaseActivity)
		{
			// Height 103 is given in the units of createLayoutParams; this only runs when the
			// context is a BaseActivity.
			ViewGroup.LayoutParams params = ((BaseActivity) this.getContext()).createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 103);
			mainLayout.setLayoutParams(params);
		}

		// 内部のレイアウト
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.title_layout);
		if (layout != null && this.getContext() instanceof BaseActivity)
		{
			// The title area is 370 units wide and fills the row's height.
			ViewGroup.LayoutParams titleParams = ((BaseActivity) this.getContext()).createLayoutParams(370, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(titleParams);
		}

		// タイトル
		TextView tvTitle = (TextView)v.findViewById(R.id.title);
		// setTextSize(float) uses scaled pixels, so 28 grows with the user's font setting.
		tvTitle.setTextSize(28);
		tvTitle.setText(item.getTitle());
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);

		// 削除ボタン
		ImageView delete = (ImageView)v.findViewById(R.id.delete);
		if (delete != null)
		{
			delete.setLayoutParams(buildLayoutParams(72, 46));
			// A new listener is attached on every bind and captures this position's camera, so a
			// recycled row deletes the camera it now shows.
			delete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (! deleting)
					{
						deleting = true;
						// Clearing before adding keeps only the latest tapped camera pending, so
						// the confirm handler sees at most one entry.
						items.clear();
						items.add(item);
						DialogHelper.showConfirmDialog(getContext(),
							R.array.M005_001,
							positiveListener,
							negativeListener);
					}
				}
			});
		}

		return v;
	}

	/**
	 * Size of the pending list (0 or 1), not the row count; use getCount for rows.
	 */
	public int size()
	{
		return items.size();
	}

	/**
	 * 削除処理中かを設定する。
	 * @param value 削除処理中かの真偽値。
	 */
	public void setDeleting(boolean value)
	{
		this.deleting = value;
	}

	/**
	 * Every row reports itself enabled, so item clicks reach the row listener.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}
	public void setNegativeListener(DialogInterface.OnClickListener negativeListener)
	{
		this.negativeListener = negativeListener;
	}
	public void setPositiveListener(DialogInterface.OnClickListener positiveListener)
	{
		this.positiveListener = positiveListener;
	}

}
