package com.quadetec.android.quadetec.ui.commodityselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place. A bitmap copy of the pressed row floats in its
 * own window and follows the finger. On release, the listener's onDragging receives the source and
 * target adapter positions.
 */
public class DragListView extends ListView {
	
	private int fromPosition;
	
	boolean moveEnable = true;
	
	String moveItemBackgroundColor = "#FFFFFF";

	public void setMoveItemBackgroundColor(String moveItemBackgroundColor) {
		this.moveItemBackgroundColor = moveItemBackgroundColor;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException if the stored string is not a colour it
	 * recognises.
	 */
	public int getcolor(){
		return Color.parseColor(moveItemBackgroundColor);
	}

	private boolean moveEventEnabled = true;

	public void setMoveEvent(boolean moveEnable){
		this.moveEnable = moveEnable;
		this.moveEventEnabled = moveEnable;
	}
	
	private ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	private int scrollStep = 30;
	private int upperScrollBound;
	private int lowerScrollBound;
	
	// To know the y coord of touch point relative to 
	// drag view's top edge
	private int touchOffsetY;
	
	// The distance between the raw screen y coord of the touch
	// point and its y coord inside of this list.
	private int rawTouchOffset;
	
	/**
	 * The drag list's callback to coordinate with it.
	 */
	DragListener dragListener = null;
	
	public interface DragListener{
		
		/**
		 * Get the draggable region inside of the target view.
		 * @param view the target view.
		 * @return a two-element array presents the horizontal
		 * 		   draggable bounds.
		 */
		public int[] getItemDragBounds(View view);
		
		/**
		 * To decide if the item can be dragged.
		 * @param position the item's position in adapter
		 * @return true if it can be dragged, otherwise return
		 * 		   false.
		 */
		public boolean onDragDrop(int position);
		
		/**
		 * To notify the drag list has dragged an item from the
		 * source position to the destination position.
		 * @param from the source position
		 * @param to the destination position
		 */
		public void onDragging(int from, int to);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			// On ACTION_DOWN, find the item the user grabs to drag and store
			// its position into fromPosition and hoverPosition; these variables
			// will be accessed again when the item is moved to a new position.
			// On ACTION_UP, the drag window is destroyed and the item is dropped.
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// fromPosition is the variable that used to accept the position of the
			// item the user just press on.
			fromPosition = pointToPosition(x, y);
			hoverPosition = fromPosition;
			
			if( fromPosition == AdapterView.INVALID_POSITION ){
				// The user pressed down outside of any item, so the event is
				// handed to the parent class.
				return super.onInterceptTouchEvent(ev);
			}
			
			// With moving disabled, no listener, or if the listener refuses, the press is passed to
			// ListView. Because no drag view is created, later moves and the release follow it.
			if (!moveEventEnabled || !isDragEnabled(fromPosition))
				return super.onTouchEvent(ev);
			
			// Here we know that user press on an item, so we obtain the item's view
			// so that we could clone it into another image.

			ViewGroup itemView = (ViewGroup) getChildAt(fromPosition - getFirstVisiblePosition());
			// These offsets keep the finger at the same spot on the floating copy. For example,
			// with the list top at screen y 200 and a touch at y 50, rawTouchOffset is 200.
			touchOffsetY = y - itemView.getTop();
			rawTouchOffset = (int) (ev.getRawY() - y);
			
			// To check if user presses on the draggable region.
			int[] bounds = getDragBounds(itemView);
			// Both bounds are inclusive; only x strictly outside them rejects the drag.
			if( x < bounds[0] || x > bounds[1] ){
				// The user pressed on a non draggable region of the item, so we 
				// reject this 'Drag' action by setting moveEnable = false.
				moveEnable = false;
				return super.onTouchEvent(ev);
			}
			else{
				// Here is the right place that we handle user's drag touch
				// event
				moveEnable = true;
				// Scrolling starts in the outer thirds of the list, pushed out past the press
				// point by the touch slop. For example, with height 900, slop 24 and a press at y
				// 100: upper = min(76, 300) = 76 and lower = max(124, 600) = 600.
				upperScrollBound = Math.min(y - touchSlop, getHeight() / 3);
				lowerScrollBound = Math.max(y + touchSlop, getHeight() * 2 / 3);
				itemView.setDrawingCacheEnabled(true);
				// The drawing cache is on only while it is copied; the copied bitmap outlives
				// disabling the cache.
				Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
				itemView.setDrawingCacheEnabled(false);
				startDrag(bm, y);
			}
			
			return true;
		}
		else if( dragView == null || hoverPosition == AdapterView.INVALID_POSITION || moveEnable == false ){
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
				int y = (int) ev.getY(); 
				stopDrag();
				drop(y);
			break;
		case MotionEvent.ACTION_MOVE:
			dragTo((int)ev.getY(), (int)ev.getRawY());
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}
	
	/**
	 * To start the drag action
	 * @param bm
	 * @param y
	 */
	public void startDrag(Bitmap bm, int y) {

		// Removes any leftover floating view so only one exists at a time.
		stopDrag();
		
		this.layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = y - touchOffsetY + rawTouchOffset;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the floating copy to this list.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		v.setImageBitmap(bm);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(v, layoutParams);
		dragView = v;
	}

	/**
	 * To stop the drag event.
	 */
	public void stopDrag(){
		// Calling this again does nothing once dragView is null, so drop's second call is
		// harmless.
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
			windowManager = null;
		}
	}

	private int touchSlop;
	private int hoverPosition;

	/**
	 * To response to the 'Drag to' action.
	 * @param y
	 * @param rawy
	 */
	public void dragTo(int y, int rawy) {

		if (dragView != null) {
			float alpha = 0.8f;
			layoutParams.alpha = alpha;
			// rawy is already a screen coordinate, so only the finger's offset inside the row is
			// subtracted.
			layoutParams.y = rawy - touchOffsetY;
			windowManager.updateViewLayout(dragView, layoutParams);
		}

		// Over a divider or gap, hoverPosition keeps the last item the finger was over.
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			hoverPosition = tempPosition;
		}

		int scroll = 0;
		// Each move event near the top shifts the hovered row down 30 px to reveal earlier rows.
		// The scroll speed therefore follows the rate of move events.
		if (y < upperScrollBound) {
			scroll = scrollStep;
		}
		else if (y > lowerScrollBound) {
			scroll = -scrollStep;
		}
		if (scroll != 0) {
			int currentFirstPosition = getFirstVisiblePosition();
			View currentFirstItem = getChildAt(hoverPosition - currentFirstPosition);
			setSelectionFromTop(hoverPosition, currentFirstItem.getTop() + scroll);
		}

	}

	/**
	 * To get things ready when release the mouse.
	 * @param y
	 */
	public void drop(int y) {
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			hoverPosition = tempPosition;
		}

		// Releasing above the first visible child maps to adapter position 0, not to the first
		// visible row. Releasing below the last child maps to the last item.
		if (y < getChildAt(0).getTop()) {
			hoverPosition = 0;
		}
		else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			hoverPosition = getAdapter().getCount() - 1;
		}

		// The listener is called even when the item lands where it started.
		if ((hoverPosition >= 0) && (hoverPosition < getAdapter().getCount())) {
			dragListener.onDragging( fromPosition, hoverPosition );
		}
		
		stopDrag();
		
	}

	/**
	 * Only the first listener is kept; later calls are ignored.
	 */
	public void setDragListener( DragListener listener ){
		if( this.dragListener == null ){
			this.dragListener = listener;
		}
	}
	
	private boolean isDragEnabled(int position){
		if( dragListener != null ){
			return dragListener.onDragDrop(position);
		}
		return false;
	}
	
	/**
	 * Get the bounds of the item view. The method should return 
	 * a two-element array that represents the left bound and the
	 * right bound.
	 * @param view the source view.
	 * @return a two-element array that with left bound and right
	 * 		   bound.
	 */
	public int[] getDragBounds( View view ){
		if( dragListener != null ){
			int[] value = dragListener.getItemDragBounds(view);
			if( value == null ){
				value = new int[]{ 0, view.getWidth() };
			}
			return value;
		}
		return new int[]{ 0, view.getWidth() };
	}
}
