/*
 * Recognises a two-finger touch gesture and reports its start, updates and end to a Listener.
 * onTouchEvent is fed each MotionEvent: a second finger going down copies that event as the start
 * event, and if either finger lies in the system edge band the start is held back until both have
 * moved clear. Once in progress, each move compares finger offsets against the start event, and
 * getStartSpan, getCurrentSpan and getScaleFactor compute distances from them lazily, caching them
 * until the next event. When onGestureUpdate returns true the current event becomes the new start,
 * so later scale factors are relative to that step.
 */
package app.camera.list;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TwoFingerGestureDetector {

	private boolean	inProgress	= false;
	private final Listener	listener;
	private MotionEvent	startEvent;
	private float		startDeltaX;
	private float		startDeltaY;
	private float		startPressure;
	private MotionEvent	lastEvent;
	private float		deltaX;
	private float		deltaY;
	private float		currentPressure;
	private final Context	context;
	/**
	 * Cached derived values; -1 marks them as not yet computed, which works because a distance or
	 * a ratio of distances is never negative.
	 */
	private float startSpan, currentSpan;
	private float scaleFactor;
	private boolean edgeGesture;
	private final float edgeSlop;
	private float bottomBound, rightBound;

    /**
     * onGestureBegin's result decides whether the gesture starts; true from onGestureUpdate makes
     * the current event the new start; onGestureEnd follows only a begun gesture.
     */
    public interface Listener {
        boolean onGestureBegin( TwoFingerGestureDetector detector );
        boolean onGestureUpdate( TwoFingerGestureDetector detector );
        void onGestureEnd( TwoFingerGestureDetector detector );
    }

    public TwoFingerGestureDetector( Context context_, Listener listener_ )  {
    	ViewConfiguration config = ViewConfiguration.get(context_);
        context   = context_;
        listener  = listener_;
        edgeSlop = config.getScaledEdgeSlop();
    }
    
    /**
     * getRawX and getRawY give the first pointer's screen position, so its raw-minus-local offset
     * is added to another pointer's local value: raw 500 and local 100 give offset 400, turning a
     * local 250 into 650.
     */
    private static float getAdjustedX(MotionEvent event, int index) {    
	    float offset = event.getRawX() - event.getX();	    
	    return event.getX(index) + offset;	    
	}
    
    private static float getAdjustedY(MotionEvent event, int index) {
	    float offset = event.getRawY() - event.getY();	    
	    return event.getY(index) + offset;	    
	}

    private void reset() {
        if (startEvent != null) {
                startEvent.recycle();
                startEvent = null;
        }
        if (lastEvent != null) {
                lastEvent.recycle();
                lastEvent = null;
        }
        edgeGesture = false;
        inProgress = false;
}
    
    /**
     * Needs startEvent set and both events carrying at least two pointers; keeps a copy of the
     * move event, clears the cached values and records finger offsets and combined pressures.
     */
    private void updateSpans(MotionEvent moveEvent) {   	
        if (lastEvent != null) {
                lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain( moveEvent );
        currentSpan = startSpan = scaleFactor = -1;
        MotionEvent e1 = startEvent;
        MotionEvent e2 = moveEvent;      
        
        float x1 = e1.getX(0);
        float y1 = e1.getY(0);
        float x2 = e1.getX(1);
        float y2 = e1.getY(1);

        float x3 = e2.getX(0);
        float y3 = e2.getY(0);
        float x4 = e2.getX(1);
        float y4 = e2.getY(1);

        startDeltaX = x2 - x1;
        startDeltaY = y2 - y1;
        deltaX = x4 - x3;
        deltaY = y4 - y3;

        long t1 = e1.getEventTime();
        long t2 = e2.getEventTime();

        currentPressure = e2.getPressure(0) + e2.getPressure(1);
        startPressure = e1.getPressure(0) + e1.getPressure(1); 
}
    
    public float getCurrentSpan() {
        if (currentSpan == -1) {
                float dx = deltaX;
                float dy = deltaY;
                currentSpan = (float) Math.sqrt(dx*dx + dy*dy);
        }
        return currentSpan;
}
    
    public float getStartSpan() {
        if (startSpan == -1) {
                float dx = startDeltaX;
                float dy = startDeltaY;
                startSpan = (float) Math.sqrt(dx*dx + dy*dy);
        }
        return startSpan;
}
    
    /**
     * Ratio of current to start span, so 150 over 100 gives 1.5; a start span of zero yields
     * Infinity from float division, or NaN if both spans are zero.
     */
    public float getScaleFactor() {
        if (scaleFactor == -1) {
                scaleFactor = getCurrentSpan() / getStartSpan();
        }
        return scaleFactor;
    }

    public boolean onTouchEvent( MotionEvent event_ ) {
        int action = event_.getAction();

        if (!inProgress) {        	
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
	                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	                rightBound = metrics.widthPixels - edgeSlop;
	                bottomBound = metrics.heightPixels - edgeSlop;
	                // reset recycles events left from a previous gesture, and startEvent must
	                // exist before updateSpans runs because that method reads from it.
	                reset();
	                startEvent = MotionEvent.obtain( event_ );
	                updateSpans(event_);  
	                // check if point is near the screen edge or not	
	                float ah, av, bh, bv;
	                boolean eventA, eventB;
	                eventA = eventB = false;
	                ah = event_.getRawX();
	                av = event_.getRawY();
	                bh = getAdjustedX(event_, 1);
	                bv = getAdjustedY(event_, 1);	
	                // A finger counts as near the edge when it is within edgeSlop of the left or
	                // top or past the right or bottom bound; A uses pointer 0's raw position, B
	                // pointer 1's adjusted one.
	                if (ah < edgeSlop || av < edgeSlop || ah > rightBound || av > bottomBound)	{
	                	eventA = true;
	                }	
	                if (bh < edgeSlop || bv < edgeSlop || bh > rightBound || bv > bottomBound)	{
		            	eventB = true;
		             }
	                // If either finger starts in the band the gesture is held as an edge gesture
	                // without telling the listener; only with both clear is onGestureBegin asked,
	                // and a false answer leaves the detector idle until the next
	                // ACTION_POINTER_DOWN.
	                if (eventA && eventB)	{
	                	edgeGesture = true;
	                }
	                else if (eventA)	{
	                		edgeGesture = true;
	                		float x = event_.getX(1);
			                float y = event_.getY(1);
	                }
		                else if (eventB && !eventA)	{
	                		float x = event_.getX(0);
			                float y = event_.getY(0);
			                edgeGesture = true;
		                }
		                else	{
		                	inProgress = listener.onGestureBegin( this );
		                }
	                break;  
                case MotionEvent.ACTION_MOVE:    
                	// A held edge gesture keeps waiting while any finger is still in the band;
                	// once both are out it is cleared and the listener is asked to begin.
                	if (edgeGesture)	{	
		                float av1, av2, ah1, ah2;
		                boolean eventI, eventII;
		                eventI = eventII = false;
		                ah1 = event_.getRawX();
		                av1 = event_.getRawY();
		                ah2 = getAdjustedX(event_, 1);
		                av2 = getAdjustedY(event_, 1);
		                if (ah1 < edgeSlop || av1 < edgeSlop || ah1 > rightBound || av1 > bottomBound)	{
		                	eventI = true;
		                	}	
		                if (ah2 < edgeSlop || av2 < edgeSlop || ah2 > rightBound || av2 > bottomBound)	{
			            	eventII = true;
			            	}
		                if (eventI && eventII)	{
		                	break;
		                	}
		                else if (eventI)	{
		                		float x = event_.getX(1);
		                		float y = event_.getY(1);
		                		break;
		                		}
		                	else if (eventII)	{
		                		float x = event_.getX(0);
			                	float y = event_.getY(0);
			                	break;
		                		}
		                	else	{
		                		edgeGesture = false;
		                		inProgress = listener.onGestureBegin( this );
		                	}
		                }			
                        break;
                case MotionEvent.ACTION_POINTER_UP:
                	// A held edge gesture that loses a finger before beginning is dropped without
                	// any listener call.
                	if (edgeGesture)	{
                		int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT == 0 ? 1 : 0;
                		float x = event_.getX(index);
                		float y = event_.getY(index);
                		// One finger is left, so later moves must not be read as two fingers.
                		reset();
                	}
                	break;
                }
        } else {
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                        updateSpans(event_);
                        // Updates are forwarded only while combined pressure stays above 0.67 of
                        // the start's: start 1.2 and current 0.9 gives 0.75 and is forwarded,
                        // current 0.7 gives about 0.58 and is skipped.
                        if ( currentPressure/startPressure > 0.67f ) {
                                if ( listener.onGestureUpdate( this ) ) {
                                	startEvent.recycle();
                                	startEvent = MotionEvent.obtain(event_);
                                }
                        }
                        break;
                        
                case MotionEvent.ACTION_POINTER_UP:
                	// Spans are refreshed from the lifting event, which still holds both pointers,
                	// so onGestureEnd can read the final distance before reset returns the
                	// detector to idle.
                	updateSpans(event_);
	                float x = event_.getX((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT == 0 ? 1 : 0);
	                float y = event_.getY((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT == 0 ? 1 : 0);
	                if (edgeGesture == false)	{
		                listener.onGestureEnd(this);
	                	}
	                reset();
	                break;

                // A cancel ends the gesture without refreshing spans, so the getters report values
                // from the last move.
                case MotionEvent.ACTION_CANCEL:
                	if (edgeGesture == false)	{
	                	listener.onGestureEnd( this );
                		}
                	reset();
                break;
                }
        }
        return true;
    }
}
