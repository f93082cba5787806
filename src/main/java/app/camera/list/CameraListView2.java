/*
 * Builds a camera list screen: a header bar with an edit button, a centred title and an add
 * button, stacked above a list fed by a CamListAdapter. loadCameras pulls CameraInfo rows from
 * CameraInfoDao, copies each into a CameraItem for the adapter and keeps a running total in
 * loadedCount. That total then decides whether the edit and add buttons show and which list
 * background is used. reload empties the adapter and the total before loading again, and listeners
 * for the buttons, the rows and the load-error dialog come in through setters.
 */
package app.camera.list;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import app.camera.list2.CamListAdapter;
import app.camera.list2.CameraItem;
import app.ui.base.ScaledFrameLayout;
import app.display.DisplaySizes;
import app.model.CameraInfo;
import app.model.DisplaySettings;
import app.storage.CameraInfoDao;
import app.support.DialogHelper;
import app.widget.ControlButton;
import app.widget.CustomListView;
import app.widget.TitleTextView;
import jp.co.minovan.cctvviewer.R;

public class CameraListView2 extends ScaledFrameLayout {
	
	private static final int headerMargin = DisplaySizes.DISPLAY_WIDTH_SMALL;
	private static final int listMargin = headerMargin;
	private static final int listHeight = DisplaySizes.DISPLAY_WIDTH_LARGE - 68 - 74; // 68: header height
	private DisplaySettings appInfo;
	private CustomListView listView;
	private CamListAdapter adapter;
	private ControlButton addButton;
	private ControlButton editButton;
	/**
	 * Rows added since construction or the last reload; loadCameras passes it as the query's first
	 * argument and raises it by each batch size, and reload sets it back to zero.
	 */
	private int loadedCount;
	/**
	 * Stays null until setDialogClickListener is called, so set it before loadCameras if the error
	 * dialog's button should be handled.
	 */
	private DialogInterface.OnClickListener dialogListener;
	
	public CameraListView2(Context context) {		
		super(context);
		
		LinearLayout mainContainer = new LinearLayout(context);		

		LinearLayout listContainer = new LinearLayout(context);
		
		LinearLayout header = new LinearLayout(context);		
		
		mainContainer.addView( header );
		mainContainer.addView( listContainer );
		mainContainer.setOrientation(LinearLayout.VERTICAL);
			
		// BG image
		header.setBackgroundResource(R.drawable.c999_bar_header);
	
		// View settings
		header.setLayoutParams(createLayoutParams(headerMargin, 68)); // header height
		header.setGravity(Gravity.CENTER_VERTICAL);
		
		editButton = new ControlButton(context);
		addButton = new ControlButton(context);
		
		// BG image
		editButton.setImage( R.drawable.c001_btn_edit );
		editButton.setPressedImage( R.drawable.c001_btn_edit );
		
		header.addView(editButton, createLayoutParams(72, 46));
		
		//////S : Header에 Title 추가
		TitleTextView titleView = new TitleTextView( context );
     	titleView.setText( R.string.lbl_top_header_title );
     	titleView.setTextColor( Color.WHITE );
     	titleView.setTextSize( 28.0f );
    	LinearLayout ll = new LinearLayout(context);    	
 		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
 		
 		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
 		// Weight 1 lets the title container take all width left after the two fixed-size buttons,
 		// which pushes the add button to the right end of the header.
 		params.weight = 1.0f;
 		ll.setLayoutParams(params);
 		ll.setGravity(Gravity.CENTER);
 		ll.addView(titleView);
 		header.addView(ll);
 		//////E : Header에 Title 추가
 		
		addButton.setImage( R.drawable.c001_btn_plus );
		addButton.setPressedImage( R.drawable.c001_btn_plus );

		header.addView(addButton, createLayoutParams(49, 46));
		
		adapter = new CamListAdapter(context, R.layout.camera_list_item );		
		adapter.clear();
		
		// list
		listView = new CustomListView(context);
		// setRowOnItemClickListener looks the list up by this same id, so the two must match.
		listView.setId(1);
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
		listView.setAdapter(adapter);
		listView.setBackgroundResource(R.drawable.c999_list_bg);
		listView.setDividerHeight(0);
		
		listContainer.addView( listView, createLayoutParams(listMargin, listHeight) );
				
		setScaledPaddingAll(header, 15, 0, 15, 0);
		
		// Add the main container to this view
		addView(mainContainer);
	}
		
	private void fillPlaceholders() {
		int displayRows = 0;
		if( loadedCount < displayRows ) {			
			// Add empty placeholder rows
			for( int i = loadedCount; i < displayRows; i++ ) {
				addPlaceholder();
			}
		}
	}

	private void addPlaceholder() {		
		CameraItem bean = new CameraItem(getContext());		
		bean.setCameraCode( "" );
		bean.setTitle( "" );
		bean.setIpAddress( null );
		bean.setWebPort( 0 );
		bean.setDisplaySize( 0 );
		bean.setUserName( null );
		bean.setUserPassword( null );
		bean.setSavePassword( 0 );
		
		adapter.add( bean );
	}

	private void setRowView( CameraInfo row) {
		
		CameraItem bean = new CameraItem(getContext());
		bean.setCameraCode( row.getCameraCode() );
		bean.setTitle( row.getTitle() );
		bean.setIpAddress( row.getIpAddress() );
		bean.setWebPort( row.getWebPort() );
		bean.setDisplaySize( row.getDisplaySize() );
		bean.setUserName( row.getUserName() );
		bean.setUserPassword( row.getPassword() );
		bean.setSavePassword( row.getSavePassword() );
		
		adapter.add( bean );				
		
		return;
	}

	public DisplaySettings getAppInfoDto() {
		return appInfo;
	}


	/**
	 * Appends the next batch rather than replacing the list; calling it again without reload adds
	 * rows after those already loaded.
	 */
	public void loadCameras() {
		
		CameraInfoDao controller = new CameraInfoDao(getContext());	
				
		// The count already loaded and 64, the same limit at which the add button is hidden, are
		// passed to the query.
		List<CameraInfo> rows = controller.queryPage(loadedCount, 64);
		// On a null result the count and button visibility stay as they were, and an OK dialog
		// built from the M999_002 message array is shown with dialogListener attached.
		if (rows == null) {
			fillPlaceholders();			
			DialogHelper.showOkDialog(getContext(), R.array.M999_002, dialogListener);
			return;
		}
		
		// The total is raised before the checks below, so they see this batch: with 3 rows already
		// loaded and 2 returned, it becomes 5.
		loadedCount += rows.size();
		
		for( int i=0; i < rows.size(); i++ ) {
			CameraInfo cameraInfoDTO = rows.get( i );
			setRowView( cameraInfoDTO );
		}
		
		// Show the Edit button and the list background depending on whether any camera exists
		if( loadedCount == 0 ) {
			editButton.setVisibility( View.INVISIBLE );
			listView.setBackgroundResource( R.drawable.c999_zero_list_bg );
		} else {
			editButton.setVisibility( View.VISIBLE );
			listView.setBackgroundResource( R.drawable.c999_list_bg );
		}
		
		// Check if the Add button should be displayed
		if (loadedCount >= 64) {
			addButton.setVisibility(View.INVISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
		
		fillPlaceholders();		

		// Tells the list to redraw once after all new items are in the adapter.
		adapter.notifyDataSetChanged();		
		
		controller.init();
	}

	/**
	 * Clearing the adapter before zeroing the count keeps loadCameras from appending a second copy
	 * of rows already shown.
	 */
	public void reload() {
		// Clear all existing data
		adapter.clear();
		
		// Reset the page counter to zero
		loadedCount = 0;
		
		// Load the cameras again
		loadCameras();
	}

	public void setAddClickListener(View.OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}
	
	public void setAppInfoDto(DisplaySettings appInfo) {
		this.appInfo = appInfo;
	}

	public void setDialogClickListener(
			DialogInterface.OnClickListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public void setEditClickListener(View.OnClickListener listener) {
		editButton.setOnClickListener(listener);
	}
	
	public void setRowOnItemClickListener(AdapterView.OnItemClickListener listener) {
			
		// The listener is attached only when the view with id 1 is a ListView; otherwise the call
		// does nothing.
		View list = findViewById(1);
		
		if (list instanceof ListView) {
			ListView absList = (ListView) list;
			absList.setOnItemClickListener(listener);
		} 
	}
}
