/*
 * Adds drag sorting to a ListView by keeping two positions, dragFrom and dragTo. The long-click
 * listener installed in the constructor starts a drag only when sorting is on and a listener is
 * set. From then on onTouchEvent takes every event: moves over another row are passed to the
 * listener, and lifting or cancelling ends the drag. The listener's return values become dragTo,
 * so the listener, not the view, decides where the dragged row stands.
 */
package app.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A long press on a row starts the drag, each
 * move over another row reports it to the DragListener, and lifting the finger ends it. A plain
 * tap still clicks the row.
 */
public class SortableListView extends ListView {

    private boolean sortable = false;
    private DragListener dragListener;
    /** Position where the drag started, or -1 while no drag runs. */
    private int dragFrom = -1;
    /**
     * The dragged row's current position as last returned by the listener; it is read only while
     * dragFrom is 0 or more.
     */
    private int dragTo = -1;

    public SortableListView(Context context) {
        super(context);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!sortable || dragListener == null) {
                    return false;
                }
                dragFrom = position;
                dragTo = dragListener.onDragStart(position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no drag running, the ListView handles the event normally, which includes detecting
        // the long press that starts a drag.
        if (dragFrom < 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // INVALID_POSITION means the finger is between or outside rows. Example: a drag
                // from row 0 moves over row 2, so onDrag(0, 2) is called. The default returns 0,
                // which leaves dragTo at 0, so onDrag is called again on every move over row 2.
                if (position != INVALID_POSITION && position != dragTo) {
                    dragTo = dragListener.onDrag(dragTo, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = dragFrom;
                // Cleared before the listener is called, so touch handling is back to normal even
                // if onDragEnd throws.
                dragFrom = -1;
                dragListener.onDragEnd(from, dragTo);
                break;
            default:
                break;
        }
        // During a drag every event is consumed, so the list neither scrolls nor clicks.
        return true;
    }

    /**
     * Told of a drag. Each method returns where the dragged row now stands.
     */
    public static class DragListener {
        public int onDragStart(int position) {
            return position;
        }

        public int onDrag(int positionFrom, int positionTo) {
            return positionFrom;
        }

        /**
         * @return true when the row ended in another place than it started
         */
        public boolean onDragEnd(int positionFrom, int positionTo) {
            // onTouchEvent ignores this result.
            return positionFrom != positionTo;
        }
    }
}
