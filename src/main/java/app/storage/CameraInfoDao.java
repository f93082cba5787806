/*
 * Maps CameraInfo objects to and from the CAMERA_INFO table by overriding DataAccess hooks: the
 * table name, column list, key clause, row reader and value builder. Rows are identified by
 * CAMERA_CODE, which toValues writes only on insert, so an update never changes a camera's code.
 * queryPage, getMaxListOrder and countCameras run their own queries. Each of them opens the
 * database through AppConfig and closes both the cursor and the database in a finally block.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ui.base.DataAccess;
import app.model.CameraInfo;
import app.support.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides database access operations for {@link CameraInfo}.
 */
public final class CameraInfoDao extends DataAccess<CameraInfo> {

	private Context context;
	public CameraInfoDao(Context context) {
		super(context);
		this.context = context;
		setTableName("CAMERA_INFO");
		setColumns(new String[] {
			"CAMERA_CODE",
			"LIST_ORDER",
			"TITLE",
			"OBJECT_IP_ADDRESS",
			"WEB_PORT",
			"DISPLAY_SIZE",
			"OBJECT_USER_NAME",
			"OBJECT_USER_PASSWORD",
			"SAVE_PASSWORD"
		});
	}
	/* (非 Javadoc)
	 * @see app.ui.base.DataAccess#whereClause()
	 */
	@Override
	protected String whereClause() {
		// The single placeholder is filled by whereArgs with the entity's camera code, so these
		// two methods must stay in step.
		return "CAMERA_CODE" + " = ?";
	}

	/**
	 * Returns up to count cameras in ascending LIST_ORDER after skipping the first startIndex
	 * rows; for example, startIndex 10 and count 5 give the limit "10,5", which is rows 11 to 15
	 * of that ordering.
	 */
	public List<CameraInfo> queryPage(int startIndex, int count) {
		List<CameraInfo> cameraInfos = new ArrayList<>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = AppConfig.getDatabase(context);
			String orderBy = "LIST_ORDER" + " ASC";
			cursor = database.query(
					"CAMERA_INFO",
					new String[] {
						"CAMERA_CODE",
						"LIST_ORDER",
						"TITLE",
						"OBJECT_IP_ADDRESS",
						"WEB_PORT",
						"DISPLAY_SIZE",
						"OBJECT_USER_NAME",
						"OBJECT_USER_PASSWORD",
						"SAVE_PASSWORD"
					},
					null,
					null,
					null,
					null,
					orderBy,
					String.valueOf(startIndex) + "," + String.valueOf(count)
			);
			// readRow asks for each column by its name, so the projection above must list all nine
			// columns it reads.
			while (cursor.moveToNext()) {
				cameraInfos.add(readRow(cursor));
			}
			return cameraInfos;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}
	/* (非 Javadoc)
	 * @see app.ui.base.DataAccess#readRow(android.database.Cursor)
	 */
	@Override
	protected CameraInfo readRow(Cursor cursor) {
		CameraInfo cameraInfo = new CameraInfo();
		cameraInfo.setCameraCode(readString(cursor, "CAMERA_CODE"));
		cameraInfo.setListOrder(readInt(cursor, "LIST_ORDER"));
		cameraInfo.setTitle(readString(cursor, "TITLE"));
		// Blob columns go into the raw byte setters, so the bytes are kept exactly as stored;
		// CameraInfo's String getters convert them only when they are called.
		cameraInfo.setIpAddressBytes(readBlob(cursor, "OBJECT_IP_ADDRESS"));
		cameraInfo.setWebPort(readInt(cursor, "WEB_PORT"));
		cameraInfo.setDisplaySize(readInt(cursor, "DISPLAY_SIZE"));
		cameraInfo.setUserNameBytes(readBlob(cursor, "OBJECT_USER_NAME"));
		cameraInfo.setPasswordBytes(readBlob(cursor, "OBJECT_USER_PASSWORD"));
		// The flag setter is used so that whatever integer the column holds is kept as is.
		cameraInfo.setSavePasswordFlag(readInt(cursor, "SAVE_PASSWORD"));
		return cameraInfo;
	}

	@Override
	protected String[] whereArgs(CameraInfo entity) {
		return new String[] { entity.getCameraCode() };
	}

	public int getMaxListOrder() {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = AppConfig.getDatabase(context);
			String[] fields = new String[] { "max(LIST_ORDER)" };
			// An aggregate with no GROUP BY always yields exactly one row, so moveToFirst succeeds
			// even on an empty table, where that row's value is NULL.
			c = db.query("CAMERA_INFO", fields, null, null, null, null, null);
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Counts by fetching every CAMERA_CODE row and reading the cursor's row count, rather than by
	 * running a count aggregate.
	 */
	public int countCameras() {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = AppConfig.getDatabase(context);
			String[] fields = new String[] { "CAMERA_CODE" };
			c = db.query("CAMERA_INFO", fields, null, null, null, null, null);
			return c.getCount();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	protected ContentValues toValues(CameraInfo entity, boolean isInsert) {
		ContentValues values = new ContentValues();
		// CAMERA_CODE is the key that whereClause matches on, so it is put only for inserts;
		// updates leave it out and find the row through whereArgs instead.
		if (isInsert) {
			values.put("CAMERA_CODE", entity.getCameraCode());
		}
		values.put("LIST_ORDER", entity.getListOrder());
		values.put("TITLE", entity.getTitle());
		values.put("OBJECT_IP_ADDRESS", entity.getIpAddressBytes());
		values.put("WEB_PORT", entity.getWebPort());
		values.put("DISPLAY_SIZE", entity.getDisplaySize());
		values.put("OBJECT_USER_NAME", entity.getUserNameBytes());
		values.put("OBJECT_USER_PASSWORD", entity.getPasswordBytes());
		values.put("SAVE_PASSWORD", entity.getSavePassword());
		return values;
	}
}
